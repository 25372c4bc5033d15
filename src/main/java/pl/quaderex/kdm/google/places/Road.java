/*
 * A plain route holder with name, colour, line width and description; both arrays start empty
 * rather than null.
 */
package pl.quaderex.kdm.google.places;

public class Road {
	public Point[] mPoints = new Point[0]; // punkty trasy
	public double[][] mRoute = new double[0][]; // dlugosc, szerokosc trasy

	public String mName;
	public int mColor;
	public int mWidth;
	public String mDescription;
}
