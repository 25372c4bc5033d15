/*
 * A plain holder for a named map point with coordinates, a description and an icon URL.
 */
package pl.quaderex.kdm.google.places;

public class Point {

	String mName;
	double mLatitude;
	double mLongitude;
	String mDescription;

	String mIconUrl;
}
