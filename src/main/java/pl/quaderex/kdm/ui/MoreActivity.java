/*
 * Shows one place whose reference, name and address come from intent extras, and fetches its
 * details when a network is available. The details XML is downloaded through the shared
 * DownloadManager into a file in the app directory. When the download finishes, the listener
 * parses that file with MoreXmlHandler into mDataPlace and signals mHandler. The handler enables
 * the web, call and route buttons only for fields with usable values, then hides the progress bar.
 * The buttons act on mDataPlace: route passes coordinates to ShowMapActivity and finishes, call
 * dials the number, and www opens the site.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.File;

import pl.quaderex.kdm.Constant;
import pl.quaderex.kdm.DownloadManager;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.google.places.MoreDataPlace;
import pl.quaderex.kdm.google.places.MoreXmlHandler;
import pl.quaderex.kdm.google.places.XmlParser;
import pl.quaderex.kdm.widget.Button;
import pl.quaderex.kdm.widget.TextView;
import pl.quaderex.util.AndroidUtils;

public class MoreActivity extends Activity {

	private MoreDataPlace mDataPlace;
	/**
	 * Place reference from the Constant.REF extra; appended to Constant.DETAILS_PATH to build the
	 * download URL.
	 */
	private String mReference;
	private Button mBtnRoute;
	private Button mBtnCall;
	private Button mBtnWww;
	
	private DownloadManager mDownloadManager;


	
	/**
	 * Only a finished download leads anywhere, by triggering parsing; start, cancel and error are
	 * just logged, leaving the buttons as the layout set them and the progress bar shown.
	 */
	private final DownloadManager.DownloadListener mDownloadListener = new DownloadManager.DownloadListener() {
		@Override
		public void onDownloadStart(final String url, final int size) {
			Log.v("", "onDownloadStart: " + url);
		}

		@Override
		public void onDownloadFinished(final String url, final int size) {
			Log.v("", "onDownloadFinished: " + url);
			parseCacheMorePlaces();
		}

		@Override
		public void onDownloadProgress(final String url, final int progress) {
		}

		@Override
		public void onDownloadCanceled(final String url) {
			Log.i("", "onDownloadCanceled: " + url);
		}

		@Override
		public void onDownloadError(int error) {
			Log.e("", "onDownloadError");
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_view);
        
        findViewById(R.id.top_bar_btn).setVisibility(View.GONE);
        // Each extra is applied only if present, so a missing name or address leaves the layout's
        // text in place.
        if (getIntent().getStringExtra(Constant.REF) != null) {
        	mReference = getIntent().getStringExtra(Constant.REF);
        }
        if (getIntent().getStringExtra(Constant.NAME) != null) {
        	TextView text = (TextView) findViewById(R.id.more_name);
        	TextView topText = (TextView) findViewById(R.id.top_bar_title);
        	text.setText(getIntent().getStringExtra(Constant.NAME));
        	topText.setText(getIntent().getStringExtra(Constant.NAME));
        }
        if (getIntent().getStringExtra(Constant.ADDRESS) != null) {
        	TextView text = (TextView) findViewById(R.id.more_address);
        	text.setText(getIntent().getStringExtra(Constant.ADDRESS));
        }
        
        setListeners();
        
        // Offline, nothing is downloaded, so mHandler never runs and never enables the buttons.
        if (isOnline())
        	donwload();
        
        
        
    }
    
    
    
    
    private void setListeners()
    {
    	mBtnRoute = (Button)findViewById(R.id.btn_show_route);
    	mBtnRoute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRoute();
			}
		});
    	
    	mBtnCall = (Button)findViewById(R.id.btn_call);
    	mBtnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call();
			}
		});
    	
    	mBtnWww = (Button)findViewById(R.id.btn_www);
    	mBtnWww.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWww();
			}
		});
    }
    
    
    /**
     * Hands the coordinates to ShowMapActivity through its static setters, then closes this screen
     * so the map can draw the route.
     */
    public void showRoute()
    {
    	ShowMapActivity.setShouldShowRoute(true);
    	ShowMapActivity.setLatitude(mDataPlace.getLatitude());
    	ShowMapActivity.setLongitude(mDataPlace.getLongitude());

    	onDestroy();
    	finish();
    }
    
    /**
     * ACTION_CALL places the call directly instead of opening a dialer; if no activity handles it,
     * the exception is logged instead of crashing.
     */
    public void call()
    {
    	try
    	{
    	Intent callIntent = new Intent(Intent.ACTION_CALL);
    	callIntent.setData(Uri.parse("tel:" + mDataPlace.getTelephone()));
    	startActivity(callIntent);
    	}
    	catch (ActivityNotFoundException e) {
    		pl.quaderex.log.Log.e(e);
    	}
    }
    
    /**
     * Reachable only after mHandler has enabled the button for a website longer than one
     * character.
     */
    public void showWww()
    {
    	Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    	viewIntent.setData(Uri.parse(mDataPlace.getWebsite()));
    	startActivity(viewIntent);
    }
    
    

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared instance only if this activity obtained it in donwload.
		if (mDownloadManager != null) {
			DownloadManager.releaseInstance();
		}
        if (mBtnRoute != null) {
        	mBtnRoute.setOnClickListener(null);
        	mBtnRoute = null;
        }
       
        if (mBtnCall != null) {
        	mBtnCall.setOnClickListener(null);
        	mBtnCall = null;
        }
        
        if (mBtnWww != null) {
        	mBtnWww.setOnClickListener(null);
        	mBtnWww = null;
        }
        
        mDataPlace = null;
	}   
	
	/**
	 * The instance is fetched once and reused. The URL's sensor parameter is true or false
	 * depending on whether the GPS provider is enabled. The target file is the same path that
	 * parseCacheMorePlaces reads.
	 */
	private void donwload(){
		if(mDownloadManager==null)
			mDownloadManager = DownloadManager.getInstance();
		
		LocationManager locationManager;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		mDownloadManager.downloadToAplicationDestination(Constant.DETAILS_PATH
				+mReference+"&sensor="+locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				+"&key=YOUR_API_KEY", -1,-1L,
				AndroidUtils.getAppDir(this)+"/"+Constant.FILE_MORE_DATA_PLACE,
				mDownloadListener);
	}
	
	
	/**
	 * A network that is still connecting also counts as online, so a download can start before the
	 * connection is fully up.
	 */
	private boolean isOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	
	/**
	 * Does nothing if the file is absent; otherwise whatever file exists at that path is parsed,
	 * replacing mDataPlace, and mHandler is signalled.
	 */
	protected void parseCacheMorePlaces() {
		File placesXmlFile = new File(AndroidUtils.getAppDir(this)+"/"+Constant.FILE_MORE_DATA_PLACE);
		if (placesXmlFile.exists()) {
			MoreXmlHandler moreHandler = new MoreXmlHandler();
            XmlParser.readXmlFile(placesXmlFile, moreHandler);
            mDataPlace = moreHandler.getPlaceData();
            mHandler.sendEmptyMessage(0);
		}	
	}
	
	/**
	 * Created as a field with the activity on the UI thread, so handleMessage updates views on
	 * that thread whichever thread sends the message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Each button is enabled and turned white only when its field passes a check: text
			// longer than one character for the website and phone, and a positive longitude for
			// the route. A longitude of 0 or below, for example, keeps the route button disabled.
			if(mDataPlace.getWebsite()!=null && mDataPlace.getWebsite().length()>1){
				mBtnWww.setEnabled(true);
				mBtnWww.setTextColor(Color.WHITE);
			}
			if(mDataPlace.getTelephone()!=null && mDataPlace.getTelephone().length()>1)
			{
				mBtnCall.setEnabled(true);
				mBtnCall.setTextColor(Color.WHITE);
			}
			if(mDataPlace.getLongitude()>0){
				mBtnRoute.setEnabled(true);
				mBtnRoute.setTextColor(Color.WHITE);
			}
			findViewById(R.id.progress_bar).setVisibility(View.GONE);
		}
		
	};

}
