/*
 * Shared string constants: Google Places search and details URL prefixes, two XML file names and
 * three one-letter values.
 */
package pl.quaderex.kdm;

public class Constant {

	/**
	 * Both URLs end with an open query parameter, so the location or reference value is appended
	 * to them directly.
	 */
	public static final String SEARCH_PATH = "https://maps.googleapis.com/maps/api/place/search/xml?location=";
	public static final String DETAILS_PATH = "https://maps.googleapis.com/maps/api/place/details/xml?reference=";

	public static final String FILE_LODGING_PLACES = "lodging_places.xml";
	public static final String FILE_MORE_DATA_PLACE = "more_data_place.xml";

	public static final String KEY_API_GOOGLE = "YOUR_GOOGLE_API_KEY";

	public static final String REF = "R";
	public static final String NAME = "N";
	public static final String ADDRESS = "A";

}
