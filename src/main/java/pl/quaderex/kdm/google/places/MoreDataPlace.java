package pl.quaderex.kdm.google.places;

/**
 * Details of one place from a Places details response. Text fields stay null and the position 0
 * when the response lacks them.
 */
public class MoreDataPlace {

	private String mWebsite;
	private String mTelephone;
	private double mLatitude;
	private double mLongitude;

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		mWebsite = website;
	}

	public String getTelephone() {
		return mTelephone;
	}

	public void setTelephone(String telephone) {
		mTelephone = telephone;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
}
