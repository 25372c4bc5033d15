/*
 * A process-wide singleton that listens to GPS and network location updates, keeps the last fix
 * from each, and reports the position from the highest-ranked provider that has delivered a fix.
 * start registers the platform listeners and stop removes them. Each platform callback goes
 * through setLocation, which stores the coordinates and notifies registered listeners only when a
 * better provider delivers its first fix. getLatitude, getLongitude and getDistance read the fix
 * of the current provider.
 */
package pl.quaderex.kdm.google.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.quaderex.log.Log;

public class MyLocationManager {

	private static final String TAG = "MyLocationManager";

	/**
	 * Ranks are compared as numbers, so GPS outranks network and both outrank none.
	 */
	private static final int PROVIDER_NONE = 0;
	private static final int PROVIDER_NETWORK = 1;
	private static final int PROVIDER_GPS = 2;
	private int mCurrentProvider = PROVIDER_NONE;

	private static MyLocationManager sInstance;

	/**
	 * Creates the instance once under a class lock, using the application context; later calls
	 * ignore their argument.
	 */
	public static MyLocationManager getInstance(Context context) {
		synchronized (MyLocationManager.class) {
			if (sInstance == null) {
				sInstance = new MyLocationManager(context.getApplicationContext());
			}
		}
		return sInstance;
	}

	private final WeakReference<Context> mContextRef;
	private final List<MyLocationListener> mMyLocationListeners;
	private LocationListener mLocationListenerNetwork;
	private double mNetworkLatitude;
	private double mNetworkLongitude;
	private LocationListener mLocationListenerGPS;
	private double mGpsLatitude;
	private double mGpsLongitude;

	private MyLocationManager(Context context) {
		mMyLocationListeners = new CopyOnWriteArrayList<MyLocationListener>();
		mContextRef = new WeakReference<Context>(context);
	}

	public static interface MyLocationListener {
		void onLocationChanged(double latitude, double longitude);
	}

	/**
	 * A listener added after a provider has reported is called at once with the current
	 * coordinates, so it doesn't wait for the next notification.
	 */
	public void registerLocationListener(MyLocationListener l) {
		if (l != null) {
			mMyLocationListeners.add(l);
			if (mCurrentProvider != PROVIDER_NONE) {
				l.onLocationChanged(getLatitude(), getLongitude());
			}
		}
	}

	public void unregisterLocationListener(MyLocationListener l) {
		if (l != null) {
			mMyLocationListeners.remove(l);
		}
	}

	/**
	 * Asks GPS for every update (0 ms, 0 m) and the network provider for updates at most every 30
	 * s and 10 m. A listener that is already present isn't registered twice, so repeated calls add
	 * nothing.
	 */
	public void start() {
		boolean useGps = true;
		Log.i(TAG, "start useGps=" + useGps);

		LocationManager lm = (LocationManager) mContextRef.get().getSystemService(Context.LOCATION_SERVICE);

		if (useGps) {
			if (mLocationListenerGPS == null) {
				mLocationListenerGPS = new LocationlistenerImpl(this, PROVIDER_GPS);
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListenerGPS);
			}
		}
		if (mLocationListenerNetwork == null) {
			mLocationListenerNetwork = new LocationlistenerImpl(this, PROVIDER_NETWORK);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000L, 10.0f, mLocationListenerNetwork);
		}
	}

	/**
	 * Nulling both listeners after removal lets a later start register them again.
	 */
	public void stop() {
		Log.i(TAG, "stop");
		LocationManager lm = (LocationManager) mContextRef.get().getSystemService(Context.LOCATION_SERVICE);

		if (mLocationListenerNetwork != null) {
			lm.removeUpdates(mLocationListenerNetwork);
			mLocationListenerNetwork = null;
		}

		if (mLocationListenerGPS != null) {
			lm.removeUpdates(mLocationListenerGPS);
			mLocationListenerGPS = null;
		}
	}

	protected synchronized void setLocation(double latitude, double longitude, int provider) {
		switch (provider) {
			case PROVIDER_NETWORK:
				mNetworkLatitude = latitude;
				mNetworkLongitude = longitude;
				break;

			case PROVIDER_GPS:
				mGpsLatitude = latitude;
				mGpsLongitude = longitude;
				break;
		}
		Log.i(TAG, "setLocation: " + latitude + ", " + longitude + " " + provider + "-" + mCurrentProvider);

		// Listeners hear only a rise in rank. A first network fix (0 to 1) notifies, and further
		// network fixes only update the stored pair. A GPS fix (2 > 1) notifies again, and after
		// that no call notifies, though getLatitude keeps returning the newest GPS values.
		if (provider > mCurrentProvider) {
			mCurrentProvider = provider;
			for (MyLocationListener l : mMyLocationListeners) {
				l.onLocationChanged(latitude, longitude);
			}
		}
	}
	
	/**
	 * Distance in metres from the current position to the given point, truncated to int; before
	 * any fix it measures from 0,0.
	 */
	public synchronized int getDistance(double latitude, double longitude){
		double myLatitude = getLatitude();
		double myLongitude = getLongitude();
		float[] results = new float[3];
		Location.distanceBetween(myLatitude, myLongitude, latitude, longitude, results);
		return (int) results[0];
	}
	
	/**
	 * Reads the pair of the current provider, or 0 when none has reported; getLongitude follows
	 * the same rule.
	 */
	public double getLatitude(){
		double myLatitude;
		switch (mCurrentProvider) {
			case PROVIDER_NETWORK:
				myLatitude = mNetworkLatitude;
				break;

			case PROVIDER_GPS:
				myLatitude = mGpsLatitude;
				break;
			default:
				myLatitude = 0d;
				break;
		}
		return myLatitude;
	}
	
	public double getLongitude(){
		double myLongitude;
		switch (mCurrentProvider) {
			case PROVIDER_NETWORK:
				myLongitude = mNetworkLongitude;
				break;

			case PROVIDER_GPS:
				myLongitude = mGpsLongitude;
				break;
			default:
				myLongitude = 0d;
				break;
		}
		return myLongitude;
	}

	/**
	 * Holds the manager through a weak reference, so the platform's listener registration alone
	 * doesn't keep the manager reachable; each instance is bound to one provider rank.
	 */
	private static class LocationlistenerImpl implements LocationListener {
		private final WeakReference<MyLocationManager> mLocationManagerRef;
		private final int mProvider;

		public LocationlistenerImpl(MyLocationManager locationManager, int provider) {
			mLocationManagerRef = new WeakReference<MyLocationManager>(locationManager);
			mProvider = provider;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Null locations are ignored, and an update is dropped once the manager has been
			// collected.
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				Log.d(TAG, "onLocationChanged: " + latitude + ", " + longitude);
				MyLocationManager locationManager = mLocationManagerRef.get();
				if (locationManager != null) {
					locationManager.setLocation(latitude, longitude, mProvider);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled: provider=" + provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "onProviderEnabled: provider=" + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "onStatusChanged: provider=" + provider + " status=" + status);
		}

	}

}
