package pl.quaderex.kdm.google.places;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import pl.quaderex.log.Log;

/**
 * Fetches driving directions as KML and reads them into a Road: the document name, the
 * placemarks along the way as points, the route line as [longitude, latitude] pairs, and the
 * line's colour and width.
 */
public class RoadProvider {

	/**
	 * All four values are in degrees.
	 */
	public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
		return "http://maps.google.com/maps?f=d&hl=en&saddr=" + fromLat + "," + fromLon
				+ "&daddr=" + toLat + "," + toLon + "&ie=UTF8&om=0&output=kml";
	}

	/**
	 * Returns null when the stream is missing or cannot be read.
	 */
	public static Road getRoute(InputStream is) {
		try {
			StringBuilder kml = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					kml.append(line).append('\n');
				}
			} finally {
				br.close();
			}
			KmlHandler handler = new KmlHandler();
			XmlParser.readXmlFromString(kml.toString(), handler);
			return handler.mRoad;
		} catch (Exception e) {
			Log.e(e);
			return null;
		}
	}

	private static class KmlHandler extends DefaultHandler {
		private final Road mRoad = new Road();
		private final List<Point> mPoints = new ArrayList<Point>();
		private final StringBuilder mText = new StringBuilder();
		// the placemark being read, and whether it holds the route line
		private Point mPlacemark;
		private boolean mIsRoute;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			mText.setLength(0);
			if (localName.equals("Placemark")) {
				mPlacemark = new Point();
				mIsRoute = false;
			} else if (localName.equals("LineString")) {
				mIsRoute = true;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			mText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			final String text = mText.toString().trim();
			if (localName.equals("name")) {
				if (mPlacemark != null) {
					mPlacemark.mName = text;
				} else if (mRoad.mName == null) {
					mRoad.mName = text;
				}
			} else if (localName.equals("description") && mPlacemark != null) {
				mPlacemark.mDescription = text;
			} else if (localName.equals("href") && mPlacemark != null) {
				mPlacemark.mIconUrl = text;
			} else if (localName.equals("color")) {
				// KML colours are aabbggrr
				long abgr = Long.parseLong(text, 16);
				mRoad.mColor = Color.argb((int) (abgr >> 24) & 0xff, (int) abgr & 0xff,
						(int) (abgr >> 8) & 0xff, (int) (abgr >> 16) & 0xff);
			} else if (localName.equals("width")) {
				mRoad.mWidth = (int) Float.parseFloat(text);
			} else if (localName.equals("coordinates") && mPlacemark != null) {
				// "lon,lat[,alt]" tuples separated by white space
				String[] tuples = text.split("\\s+");
				if (mIsRoute) {
					mRoad.mRoute = new double[tuples.length][];
					for (int i = 0; i < tuples.length; i++) {
						String[] lonLat = tuples[i].split(",");
						mRoad.mRoute[i] = new double[] { Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]) };
					}
				} else {
					String[] lonLat = tuples[0].split(",");
					mPlacemark.mLongitude = Double.parseDouble(lonLat[0]);
					mPlacemark.mLatitude = Double.parseDouble(lonLat[1]);
				}
			} else if (localName.equals("Placemark")) {
				if (mIsRoute) {
					mRoad.mDescription = mPlacemark.mDescription;
				} else {
					mPoints.add(mPlacemark);
				}
				mPlacemark = null;
			} else if (localName.equals("Document")) {
				mRoad.mPoints = mPoints.toArray(new Point[mPoints.size()]);
			}
		}
	}
}
