/*
 * Text of each element is gathered between its start and end tags, and on each end tag the local
 * name picks the MoreDataPlace field that gets it; getPlaceData hands back that one object once
 * parsing ends. The status element must close before the fields, because mStatusOk starts false
 * and fields that close earlier are dropped.
 */
package pl.quaderex.kdm.google.places;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a Places details XML response. Only an "OK" status fills the place; any other
 * status leaves it empty, so no action is offered for it.
 */
public class MoreXmlHandler extends DefaultHandler {
	protected static final String TAG_STATUS = "status";
	protected static final String TAG_PHONE = "formatted_phone_number";
	protected static final String TAG_WEBSITE = "website";
	protected static final String TAG_LAT = "lat";
	protected static final String TAG_LNG = "lng";
	private final StringBuilder tagsValueBuilder = new StringBuilder();
	private final MoreDataPlace mPlaceData = new MoreDataPlace();
	private boolean mStatusOk;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagsValueBuilder.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		super.characters(chars, start, length);
		// SAX may split one element's text over several calls, so the chunks are appended, not
		// assigned.
		tagsValueBuilder.append(chars, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		final String value = tagsValueBuilder.toString();
		if (localName.equalsIgnoreCase(TAG_STATUS)) {
			mStatusOk = value.equals("OK");
		} else if (mStatusOk) {
			if (localName.equalsIgnoreCase(TAG_PHONE)) {
				mPlaceData.setTelephone(value);
			} else if (localName.equalsIgnoreCase(TAG_WEBSITE)) {
				mPlaceData.setWebsite(value);
			} else if (localName.equalsIgnoreCase(TAG_LAT)) {
				// A non-numeric value throws NumberFormatException out of endElement and ends the
				// parse; a later lat or lng element overwrites an earlier one.
				mPlaceData.setLatitude(Double.parseDouble(value));
			} else if (localName.equalsIgnoreCase(TAG_LNG)) {
				mPlaceData.setLongitude(Double.parseDouble(value));
			}
		}
		tagsValueBuilder.setLength(0);
	}

	public MoreDataPlace getPlaceData() {
		return mPlaceData;
	}
}
