package pl.quaderex.kdm.google.places;

/**
 * One place from a Places search response: name, vicinity, the reference that asks for its
 * details, and its position in degrees.
 */
public class PlaceFromGoogle {

	private String mName;
	private String mVicinity;
	private String mReference;
	private double mLat;
	private double mLng;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getVicinity() {
		return mVicinity;
	}

	public void setVicinity(String vicinity) {
		mVicinity = vicinity;
	}

	public String getReference() {
		return mReference;
	}

	public void setReference(String reference) {
		mReference = reference;
	}

	public double getLat() {
		return mLat;
	}

	public void setLat(double lat) {
		mLat = lat;
	}

	public double getLng() {
		return mLng;
	}

	public void setLng(double lng) {
		mLng = lng;
	}
}
