/*
 * A SAX handler that builds a list of places from a places-search XML response. Each result
 * element starts a new place, the text of its name, vicinity, lat, lng and reference elements is
 * stored into it, and the closing result adds it to the list. The list is created only when the
 * status element reads OK, so getPlacesList returns null for any other status unless setPlacesList
 * supplied one.
 */
package pl.quaderex.kdm.google.places;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlacesXmlHandler extends DefaultHandler {
	protected static final String TAG_LNG = "lng";
	protected static final String TAG_LAT = "lat";
	protected static final String TAG_REF = "reference";
	protected static final String TAG_VICINITY = "vicinity";
	protected static final String TAG_NAME = "name";
	protected static final String TAG_RESULT = "result";
	protected static final String TAG_STATUS = "status";
	/**
	 * Collects the text of the current element; characters may arrive in several chunks, so the
	 * text is appended here and read at the element's end.
	 */
	private final StringBuilder tagsValueBuilder = new StringBuilder();
	private List<PlaceFromGoogle> mPlacesList;
	private PlaceFromGoogle mPlace;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase(TAG_RESULT)) {
			mPlace = new PlaceFromGoogle();
		}
		tagsValueBuilder.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		super.characters(chars, start, length);
		tagsValueBuilder.append(chars, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Tag names are matched on localName, ignoring case, which needs a namespace-aware parser.
		if (localName.equalsIgnoreCase(TAG_STATUS)) {
			if (!tagsValueBuilder.toString().equals("OK")) {
				return;
			}
			mPlacesList = new ArrayList<PlaceFromGoogle>();
		} else if (localName.equalsIgnoreCase(TAG_NAME)) {
			mPlace.setName(tagsValueBuilder.toString());
		} else if (localName.equalsIgnoreCase(TAG_VICINITY)) {
			mPlace.setVicinity(tagsValueBuilder.toString());
		} else if (localName.equalsIgnoreCase(TAG_LAT)) {
			// Double.parseDouble throws NumberFormatException on text that isn't a number.
			mPlace.setLat(Double.parseDouble(tagsValueBuilder.toString()));
		} else if (localName.equalsIgnoreCase(TAG_LNG)) {
			mPlace.setLng(Double.parseDouble(tagsValueBuilder.toString()));
		} else if (localName.equalsIgnoreCase(TAG_REF)) {
			mPlace.setReference(tagsValueBuilder.toString());
		} else if (localName.equalsIgnoreCase(TAG_RESULT)) {
			mPlacesList.add(mPlace);
		}
		tagsValueBuilder.setLength(0);
	}

	public List<PlaceFromGoogle> getPlacesList() {
		return mPlacesList;
	}

	public void setPlacesList(List<PlaceFromGoogle> placesList) {
		this.mPlacesList = placesList;
	}
}
