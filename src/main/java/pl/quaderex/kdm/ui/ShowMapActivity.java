/*
 * Shows a map centred on the device's position, marks lodging places found near it, and can draw a
 * route from that position to a destination held in static fields. At startup onCreate takes a
 * last known fix and starts LoadData, which resolves the position and address off the main thread,
 * then centres the map and asks for places. Places come from a download saved to a cache file, or
 * from that file when offline, and parsing the file adds the markers overlay. Each network
 * location update rebuilds all overlays, and showRoute fetches a route on a worker thread and
 * hands it to mHandler, which rebuilds the overlays with the route on top. mLatitude/mLongitude in
 * microdegrees, mPlacesList and mRoad are the state these paths share, and tapping a marker opens
 * the balloon while tapping elsewhere hides it.
 */
package pl.quaderex.kdm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.quaderex.kdm.Constant;
import pl.quaderex.kdm.DownloadManager;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.google.places.BallonView;
import pl.quaderex.kdm.google.places.MyLocationManager;
import pl.quaderex.kdm.google.places.PlaceFromGoogle;
import pl.quaderex.kdm.google.places.PlacesXmlHandler;
import pl.quaderex.kdm.google.places.Road;
import pl.quaderex.kdm.google.places.RoadProvider;
import pl.quaderex.kdm.google.places.XmlParser;
import pl.quaderex.util.AndroidUtils;

public class ShowMapActivity extends MapActivity {

	private Context mContext;
	private MapView mMapView;
	private MapController mMapController;
	/**
	 * Zoom applied in onCreate, refreshed from the map on each location update and reapplied after
	 * a route is drawn.
	 */
	private int mZoom = 16;
	private LocationManager mLocationManager;
	private MyLocationManager mMyLocationManager;
	private MyPlaceLocation mMyPlace;
	private Address mAddress;
	private Location mLocation;
	private LoadData mLoadTask;
	private DownloadManager mDownloadManager;
	private BallonView mBalloonView;
	/**
	 * Static, so it can be set while no instance exists; onResume consumes it once.
	 */
	private static boolean sShouldShowRoute = false;
	private PlaceFromGoogle mCurrentPlace;
	private MyLocationManager.MyLocationListener mMyLocationListener;
	private LocationListener mLocListener;
	private List<PlaceFromGoogle> mPlacesList;
	private LinearLayout mParentLayout;
	/**
	 * Position in microdegrees (degrees times 1E6, truncated), used for the own-place marker, the
	 * places query and the route origin.
	 */
	private int mLatitude;
	private int mLongitude;
	private LocationsOnMap mLocations;
	private Road mRoad;

	/**
	 * Route destination in degrees, static, read by showRoute on its worker thread.
	 */
	private static double sLatitude;
	private static double sLongitude;
		
	  /**
	   * Only a finished download acts, parsing the saved file into markers; start, cancel and
	   * error only log.
	   */
	  private final DownloadManager.DownloadListener mDownloadListener = new DownloadManager. DownloadListener() {
		 	 @Override
		 	 public void onDownloadStart(String fileName, int downloadId) { 	
		 		 Log.v("", "onDownloadStart: " + fileName);
		 	
		 	 }  
		 	 @Override
		 	 public void onDownloadFinished(String fileName, int downloadId) {
		 		 Log.v("", "onDownloadFinished: " + fileName);
		 		 // The download was saved to the same path that parseCachePlaces reads.
		 		 parseCachePlaces();
		 	 }  
		 	 
		 	 @Override
		 	 public void onDownloadCanceled(String fileName) {
		 		 Log.i("", "onDownloadCanceled: " + fileName);
		 	
		 	 }

		 	 @Override
		 	 public void onDownloadProgress(String fileName, int progress) {	
		 		
		 	 }  
		 	 @Override
		 	 public void onDownloadError(int errorId) {
		 		 Log.e("", "onDownloadError");
		 	
		 	 }
		  };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		mMapView = (MapView) findViewById(R.id.mapview);
		mParentLayout = (LinearLayout) findViewById(R.id.show_map_layout);
		
		DisplayMetrics metrics =  new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		mMapController = mMapView.getController();

		mMapController.setZoom(mZoom);
		// NullOverlay goes in first so it is the bottom layer, and every overlay rebuild re-adds
		// it first.
		mMapView.getOverlays().add(new NullOverlay());
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		new Geocoder(this);
		
		// A GPS fix is preferred and a network fix is the fallback; if both are null, getLoaction
		// tries again in the background.
		mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
		if (mLocation == null) {
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		mLoadTask = new LoadData(this);
		mLoadTask.execute(new Object());
		
		// The balloon is a child view of the map, hidden until a marker is tapped; showBalloon
		// sets its map position.
		mBalloonView = new BallonView(mContext);
		mMapView.addView(mBalloonView, MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT);
		mBalloonView.setVisibility(View.GONE);
		
		findViewById(R.id.top_bar_btn).setVisibility(View.GONE);
		 		
		setLcoationListener();

    }	
	

	private void setLcoationListener() {
		mLocListener = new LocationListener() {
			
			public void onLocationChanged(Location location) {
		    	if (location != null) { 
		    		if (mMapView != null) {
		    			// The user's current zoom is kept so the route rebuild can restore it.
		    			mZoom = mMapView.getZoomLevel();
						mLocation = location;
						mLocation.setProvider(LocationManager.NETWORK_PROVIDER);
						List<Overlay> listOfOverlays = mMapView.getOverlays();
						// Overlays are rebuilt in startup order: NullOverlay, own-place marker via
						// showLocation, route if one was fetched, then places markers.
						listOfOverlays.clear();
						listOfOverlays.add(new NullOverlay());
						// mLocation is now non-null, so getLoaction only recomputes microdegrees,
						// the own-place marker and the address.
						getLoaction();
						showLocation();
						if (mRoad != null) {
							// The route is fetched again from the new origin, and the handler then
							// rebuilds the overlays once more.
							showRoute();
						}
						// mPlacesList is normally set by now, so the existing places are re-added
						// without a new download.
						setPointsOnMap();
						mMapView.invalidate();
						pl.quaderex.log.Log.v("new place");
		    		}
		    	}
	        };

			@Override
			public void onProviderDisabled(String provider) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
	    };
	    
	    // Network provider only, with minTime 0 and minDistance 0, so every reported fix triggers
	    // a full rebuild; removed in onDestroy.
	    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocListener);
	}


	protected boolean isRouteDisplayed() {
		return false;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after requesting the route so later resumes do not fetch it again.
		if (isShouldShowRoute()) {
			showRoute();
			setShouldShowRoute(false);
		}
	}


	@Override
	protected void onPause() {

		super.onPause();
			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the updates registered in setLcoationListener.
		mLocationManager.removeUpdates(mLocListener);
		if (mMapView != null) {

			mMapView = null;
		}
		if (mDownloadManager != null) {
			// The shared DownloadManager instance is released only if this activity obtained it in
			// donwload.
			DownloadManager.releaseInstance();
		}
		if (mPlacesList != null) {
			mPlacesList.clear();
			mPlacesList = null;
		}
		if (mParentLayout != null) {
			mParentLayout.removeAllViews();
			mParentLayout = null;
		}
		if (mBalloonView != null) {
			mBalloonView.destroy();
			mBalloonView = null;
		}
		if (mLocations != null) {
			mLocations.destroy();
			mLocations = null;
		}
		if (mLoadTask != null) {
			// cancel(true) may interrupt doInBackground; onCancelled then clears mLoadTask.
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
		mMapController = null;	
	}

	/**
	 * Runs getLoaction off the main thread because the Geocoder lookup can block on the network,
	 * then on the main thread centres the map and loads places. The activity is held weakly so a
	 * pending task does not keep a destroyed activity alive, and each step does nothing once it is
	 * gone.
	 */
	public static class LoadData extends AsyncTask<Object,Object,Object> 
	{
		private final WeakReference<ShowMapActivity> mShowMapActivity;
	

        public LoadData(ShowMapActivity context){
        	mShowMapActivity = new WeakReference<ShowMapActivity>(context);
        }

        @Override
        protected Object doInBackground(Object... params) {
        	// Only the position and its address are read here; showLocation moves the map.
        	final ShowMapActivity showMapActivity = mShowMapActivity.get();
        	if (showMapActivity != null) {
        		showMapActivity.getLoaction();
        	}
            
            return null;
        }
        
        @Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			final ShowMapActivity showMapActivity = mShowMapActivity.get();
			if (showMapActivity != null) {
				showMapActivity.showLocation();
				showMapActivity.setPointsOnMap();
				// Clearing the reference lets onDestroy skip cancelling a task that has already
				// finished.
				showMapActivity.mLoadTask = null;
			}
		}
        
        @Override
    	protected void onCancelled() {
    		super.onCancelled();
    		final ShowMapActivity showMapActivity = mShowMapActivity.get();
    		if (showMapActivity != null) {
    			showMapActivity.mLoadTask = null;
    		}
    	}

	}
	
	  public void hideBalloon() {
	    	if (mBalloonView!= null) {
	    		mBalloonView.setVisibility(View.GONE);
	    	}
	 }
	    
	 public boolean isBalloonShow() {
		 if (mBalloonView != null) {

			 if (mBalloonView.getVisibility()== View.VISIBLE) {
				 return  true;
			 }
		 }
	    	return false;
	    }
	 
	 /**
	  * Empties the markers, takes their overlay off the map and redraws.
	  */
	 private void removePointsFromMap() {

	    	if (mLocations != null) { 
	    			mLocations.clear();		
	    			mMapView.getOverlays().remove(mLocations);	    		
	    			mMapView.invalidate(); 
	    	}		
	  }
	  
	  private void setPointsOnMap() {
		  // A null list fetches the places, or reads the cache when offline. Parsing then calls
		  // this method again with the new list, empty when the answer held no places.
		  if (mPlacesList != null) {
	    		
	    		// Each call builds and adds a new overlay, and an earlier one stays in the list
	    		// unless the overlays were cleared first, as the location and route paths do.
	    		mLocations = new LocationsOnMap(getResources().getDrawable(R.drawable.ico_green_mark_a), mPlacesList);

	    		mMapView.getOverlays().add(mLocations);
		} else {
		    				getLodgingPlaces();
		}
	  }
	  
	  private void getLodgingPlaces() {
		  		// Online, the file is downloaded and parsed when the download finishes; offline,
		  		// any file left by an earlier download is parsed, and with no file no markers
		  		// appear and mPlacesList stays null.
		  		if (isOnline()) {
		  			donwload();
		  		} else {
		  			parseCachePlaces();
		  		}
		  		
	 }
	  
	  
	  private void donwload() {

		 if (mDownloadManager == null) {

			 mDownloadManager = DownloadManager.getInstance();
		}
		 LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		 // Microdegrees go back to degrees in the query, e.g. 19500000 / 1E6 gives 19.5; the
		 // radius is 1000, the type lodging, and sensor tells whether the GPS provider is enabled.
		 double lat = mLatitude;
		 double lng = mLongitude;
		 mDownloadManager.downloadToAplicationDestination(
					 Constant.SEARCH_PATH+lat/1E6+","+lng/1E6+"&radius=1000&types=lodging&sensor="+locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)+"&key=YOUR_API_KEY", 
					-1, -1, (AndroidUtils.getAppDir(this)+"/"+Constant.FILE_LODGING_PLACES), mDownloadListener);
	}

    private void getLoaction() {
		// A position already known (onCreate's last known one, or a reported update) is kept.
		if (mLocation == null) {
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (mLocation == null) {
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
		}
		if (mLocation != null) {
			
			// Degrees to microdegrees, truncated toward zero: latitude 19.5 gives 19500000,
			// longitude 50.25 gives 50250000.
			mLatitude = (int) (mLocation.getLatitude() * 1E6);
			mLongitude = (int) (mLocation.getLongitude() * 1E6);
			// Balloon data for the own-place marker; its vicinity is filled in later by
			// showLocation from the geocoded address.
			mCurrentPlace = new PlaceFromGoogle();
			mCurrentPlace.setName(getString(R.string.current_location));
	       
	       	Drawable drawable = this.getResources().getDrawable(R.drawable.ico_green_mark_b);
	       	// Built after mLatitude/mLongitude are set, because its constructor reads them.
	       	mMyPlace = new MyPlaceLocation(drawable);	       	
	       	
	       	Geocoder gcd = new Geocoder(this, Locale.getDefault());
	       	List<Address> addresses;
			try {
				// At most one address is asked for; an IOException leaves mAddress unchanged, so
				// the title and vicinity are not updated.
				addresses = gcd.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
				if (addresses.size() > 0) { 
		        	mAddress = addresses.get(0);
		        }
			} catch (IOException e) {
				pl.quaderex.log.Log.e(e);
			}	        
        }
    }
    

    private void showLocation() {
    	
       if (mMyPlace != null) {
    	   // Without a fix mMyPlace is null, so the map is neither moved nor marked.
    	   mMapController.animateTo(new GeoPoint(mLatitude, mLongitude));
    	   mMapView.getOverlays().add(mMyPlace);
       }

       if (mAddress != null) {
    	   final TextView placeNameText = (TextView)findViewById(R.id.top_bar_title);
    	   // The title shows the locality, and the first address line becomes the own place's
    	   // vicinity in its balloon.
    	   placeNameText.setText(mAddress.getLocality());
    	   mCurrentPlace.setVicinity(mAddress.getAddressLine(0)); 
       }
       
       

    }
    
    private void parseCachePlaces() {
    	final File xmlFile = new File(AndroidUtils.getAppDir(this)+"/"+Constant.FILE_LODGING_PLACES);
    	
    	if (xmlFile.exists()) {
    		PlacesXmlHandler handler = new PlacesXmlHandler();
    		// The handler gets a fresh list, so the parsed places replace earlier ones instead of
    		// adding to them.
    		handler.setPlacesList(new ArrayList<PlaceFromGoogle>());
			XmlParser.readXmlFile(xmlFile, handler);
			mPlacesList = handler.getPlacesList();

			setPointsOnMap();
			
			// Message 1 makes mHandler redraw the map.
			mHandler.sendEmptyMessage(1);
    	} 
    }
    
    /**
     * Created during field initialisation without a looper argument, so it is bound to the thread
     * building the activity; showRoute's worker thread posts here to get overlay changes done on
     * that thread. Message 1 only redraws, and message 0 rebuilds the overlays with the route.
     */
    Handler mHandler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		
    			// After onDestroy mMapView is null, so late messages are ignored.
    			if (mMapView != null) {
    				if (msg.what == 1) {
        				
        				mMapView.invalidate();
        			} else if (msg.what == 0) {

                       // Built before the clear; its constructor centres the map on the route and
                       // sets zoom 7, which setZoom(mZoom) below overrides. With mRoad null it
                       // draws nothing.
                       MapOverlay mapOverlay = new MapOverlay(mRoad, mMapView); 
               		   List<Overlay> listOfOverlays = mMapView.getOverlays(); 
               		   listOfOverlays.clear(); 
               		   listOfOverlays.add(new NullOverlay());
               		   Drawable drawable = ShowMapActivity.this.getResources().getDrawable(R.drawable.ico_green_mark_b);
               		   // A new one is built from the current mLatitude/mLongitude, because a
               		   // MyPlaceLocation keeps its position fixed once constructed.
               		   MyPlaceLocation myPlace = new MyPlaceLocation(drawable); 
               		   listOfOverlays.add(myPlace);
               		   // Adds places markers only if the cache file exists.
               		   parseCachePlaces();
               		   // Added last, so the route line is drawn over the markers.
               		   listOfOverlays.add(mapOverlay); 
               		   mMapView.invalidate();
               		   mMapController.setZoom(mZoom);
        			}
    			}	   
    	    }
    	  
    	 };
    	 
    private boolean isOnline() {
		 ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		  NetworkInfo netInfo = cm.getActiveNetworkInfo();
		  // Online means an active network that is connected or connecting.
		  if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    return true;
		  }
		  return false; 
	 }
    
    
    /**
     * Invisible overlay whose draw paints nothing; it exists to catch map taps, consumes each one
     * it receives and hides an open balloon.
     */
    private class NullOverlay extends com.google.android.maps.Overlay { 

    	public NullOverlay() { super(); } 
    	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) { return false; } 

    	@Override
    	public boolean onTap(GeoPoint p, MapView mapView) {
    		if (isBalloonShow()) {
    			hideBalloon();
    		} 
    		
    		return true;
    		}
    	}
    
    
    /**
     * Single-item overlay for the device position, fixed at the coordinates mLatitude/mLongitude
     * held when it was built.
     */
    class MyPlaceLocation extends ItemizedOverlay {
    	private final Drawable mMarker;
    	private final List<OverlayItem> mMyLocation = new ArrayList<OverlayItem>(); 
    	
    	public MyPlaceLocation(Drawable marker) {
    		super(marker);
    		mMarker = marker;
    		int lat = mLatitude;
       	    int lon = mLongitude;
       	    GeoPoint point = new GeoPoint(lat,lon);  
            mMyLocation.add(new OverlayItem(point, "", "")); 
            // populate must run after the item list is filled, since it asks createItem for each
            // index below size().
            populate();	
    	}
    	
    	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Sets the marker bounds so its bottom centre sits on the point.
			boundCenterBottom(mMarker);
		}

    	@Override
    	protected boolean onTap(int index) {
    		pl.quaderex.log.Log.v("myPlace"+ index);
    		// The balloon shows mCurrentPlace, the name and vicinity of the current location.
    		showBalloon(mCurrentPlace, mMyLocation.get(index), mMarker);
    		return true;
    	}
    	
    	@Override 
    	protected OverlayItem createItem(int i) {
    		return mMyLocation.get(i); 
    	} 
    	
    	@Override 
    	public int size() { 
    		// Matches the one item added in the constructor.
    		return 1; 
    	} 
    	
    } 
    
 /**
  * One marker per place; mLocations and mPlaces share indexes, so onTap can find the place behind
  * a tapped item.
  */
 class LocationsOnMap extends ItemizedOverlay {
    	private final Drawable mMarker;
    	private List<OverlayItem> mLocations = new ArrayList<OverlayItem>(); 
    	private List<PlaceFromGoogle> mPlaces = new ArrayList<PlaceFromGoogle>();
    	
    	public LocationsOnMap(Drawable marker, List<PlaceFromGoogle> places) {
    		super(marker);
    		mMarker = marker;
    		mPlaces = places;
    		for (PlaceFromGoogle place: places) {
       	    // Place coordinates go from degrees to microdegrees, truncated.
       	    int lat = (int) (place.getLat() * 1E6);
       	    int lon = (int) (place.getLng() * 1E6);
       	    
               GeoPoint point = new GeoPoint(lat,lon);  
               mLocations.add(new OverlayItem(point, place.getName(), place.getVicinity())); 
    		}
            populate();	
    	}
    	
    	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(mMarker);
		}

    	@Override
    	protected boolean onTap(int index) {
    		pl.quaderex.log.Log.v(""+ index);
    		showBalloon(mPlaces.get(index), mLocations.get(index), mMarker);
    	  	return true;
    	}
    	
    	@Override 
    	protected OverlayItem createItem(int i) {
    		return mLocations.get(i); 
    	} 
    	
    	@Override 
    	public int size() { 
    		return mLocations.size(); 
    	} 
    	
		/**
		 * Empties the items but keeps mPlaces, then repopulates so the map shows none.
		 */
		public void clear() {
			mLocations.clear();
			populate();
		}
    
    	/**
    	 * Called from onDestroy; afterwards both lists are null and the overlay cannot be used.
    	 */
    	public void destroy() {
    		if (mLocations != null) {
    			mLocations.clear();
    			mLocations = null;
    		}
    		if (mPlaces != null) {
    			mPlaces.clear();
    			mPlaces = null;
    		}
    	}
    	
    	

    }
    
    private void showBalloon(PlaceFromGoogle placeFromGoogle, OverlayItem	overlayItem, Drawable marker) {
		ViewGroup.LayoutParams lp =  mBalloonView.getLayoutParams();
		MapView.LayoutParams glp = (MapView.LayoutParams)lp;
		glp.point = overlayItem.getPoint();
		glp.x = 0;
		// A negative y raises the balloon by the marker height so it sits above the marker, e.g. a
		// 48-pixel marker puts the balloon's bottom centre 48 pixels above the point.
		glp.y = -marker.getIntrinsicHeight();
		glp.alignment = MapView.LayoutParams.BOTTOM_CENTER;
		mBalloonView.setLayoutParams(lp);
		mBalloonView.setPlace(placeFromGoogle);
		mBalloonView.setVisibility(View.VISIBLE);	
		
	}
    
    /**
     * Draws a route as a blue 3-pixel polyline through the road's points.
     */
    class MapOverlay extends com.google.android.maps.Overlay {
    	
    	ArrayList<GeoPoint> mPoints;
    	Road mRoad;
    	
    	public MapOverlay(Road road,MapView mv) {
    		if (road!=null) {
    			mRoad = road;
    			if (road.mRoute.length>0){
	    			mPoints = new ArrayList<GeoPoint>();
	    			for (int i=0; i<road.mRoute.length; i++) {
	    				// Each route entry holds longitude at index 0 and latitude at index 1, in
	    				// degrees, converted here to microdegrees.
	    				mPoints.add(new GeoPoint((int)(road.mRoute[i][1]*1000000),
	    						(int)(road.mRoute[i][0]*1000000))); 
	    			}
    			 
    			// Midpoint of the first and last points only, first + (last - first) / 2 with
    			// integer division: 19500000 and 19600000 give 19550000.
    			int moveToLat = (mPoints.get(0).getLatitudeE6()+(mPoints.get(mPoints.size()-1).getLatitudeE6()-mPoints.get(0).getLatitudeE6())/2);
    			int moveToLong = (mPoints.get(0).getLongitudeE6()+(mPoints.get(mPoints.size()-1).getLongitudeE6()-mPoints.get(0).getLongitudeE6())/2);
    			GeoPoint moveTo = new GeoPoint(moveToLat,moveToLong);
    			 
    			MapController mapController = mv.getController();
    			mapController.animateTo(moveTo);
    			mapController.setZoom(7); 
    		}
    	}
    	}
    	
    	public boolean draw(Canvas canvas, MapView mv, boolean shadow, long when) {
    		super.draw(canvas, mv, shadow);
    		drawPath(mv, canvas);
    		return true;
    	}
    	
    	public void drawPath(MapView mv, Canvas canvas) {
    		// The -1 values are never drawn; the first iteration only records a start point.
    		int x1 = -1, y1 = -1, x2 = -1, y2 = -1;
    		
    		Paint paint = new Paint();
    		paint.setColor(Color.BLUE);
    		paint.setStyle(Paint.Style.STROKE);
    		paint.setStrokeWidth(3);
    		if (mPoints != null) {
	    		for (int i=0; i < mPoints.size(); i++) {		
	    			
	    			// Projection converts Longitude/Latitude into on-screen pixels. 
	    			Point point = new Point(); 
	    			mv.getProjection().toPixels(mPoints.get(i), point);
	    			x2 = point.x;
	    			y2 = point.y;
	    			// A line from the previous point to this one; a single point draws nothing.
	    			if (i > 0) {
	    				canvas.drawLine(x1, y1, x2, y2, paint);
	    			}
	    			x1 = x2;
	    			y1 = y2;
	    		}
    		}
    	}
    }
	    
	 /**
	  * Runs on a new thread because it opens a network connection. The origin is
	  * mLatitude/mLongitude converted back to degrees and the destination is sLatitude/sLongitude;
	  * the result goes into mRoad and message 0 has mHandler draw it.
	  */
	 public void showRoute () {
		 	new Thread() {
			public void run() {
				double fromLat = mLatitude;
				double fromLon = mLongitude;
		
			   String url = RoadProvider.getUrl(fromLat/1000000 ,fromLon/1000000 , getLatitude(), getLongitude());
			   InputStream is = getConnection(url);
			   mRoad = RoadProvider.getRoute(is);
		   	   mHandler.sendEmptyMessage(0);
				}
			}.start();

	 }

	 /**
	  * Returns null when the URL is malformed or the connection fails, and showRoute passes that
	  * on to RoadProvider.getRoute.
	  */
	 private InputStream getConnection(String url) { 
		 InputStream is = null;
		 try {
			 URLConnection conn = new URL(url).openConnection();
		 	is = conn.getInputStream();
		 	} catch (MalformedURLException e) { 
			 e.printStackTrace();
		 } catch (IOException e) { 
			 e.printStackTrace();
		 }
		 	return is;
		 	}


	public static boolean isShouldShowRoute() {
		return sShouldShowRoute;
	}


	/**
	 * Setting true makes the next onResume request a route.
	 */
	public static void setShouldShowRoute(boolean shouldShowRoute) {
		sShouldShowRoute = shouldShowRoute;
	}

	/**
	 * Destination latitude in degrees, used by showRoute.
	 */
	public static double getLatitude() {
		return sLatitude;
	}

	public static void setLatitude(double latitude) {
		sLatitude = latitude;
	}

	public static double getLongitude() {
		return sLongitude;
	}

	/**
	 * Destination longitude in degrees, used by showRoute.
	 */
	public static void setLongitude(double longitude) {
		sLongitude = longitude;
	} 
    
}
