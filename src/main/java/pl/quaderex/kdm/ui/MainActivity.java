/*
 * Shows the main menu with buttons that open the about, map and agenda screens, and refreshes
 * shared data through DataManager. On each resume, if DataManager asks for a reload, a LoadTask
 * runs DataManager.loadData off the UI thread. Its pre, post and cancel callbacks call back into
 * the activity to show the progress bar and disable the buttons, then re-enable them. If data is
 * still not loaded afterwards, the activity shows NoConnectionDialog. The task holds the activity
 * only weakly, and onDestroy cancels a running task before clearing the button listeners.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

import pl.quaderex.kdm.R;
import pl.quaderex.kdm.dao.DataManager;
import pl.quaderex.kdm.widget.NoConnectionDialog;

public class MainActivity extends Activity {

	private Button mAboutButton;
	private Button mMapButton;
	private Button mAgendaButton;
	
	/**
	 * Non-null only while a load is running; cleared by the finish and cancel callbacks and by
	 * onDestroy.
	 */
	private LoadTask mLoadTask;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Checked on every resume, including the first one after onCreate, so returning to this
        // screen can start a fresh load.
        if (DataManager.needReload()) {
        	mLoadTask = new LoadTask(this);
        	mLoadTask.execute((Void)null);
        }        
    }
    
    /**
     * Runs on the UI thread from LoadTask.onPostExecute; the buttons are re-enabled even when
     * loading failed, and the dialog reports that case.
     */
    public void onLoadFinished(final Void result) {
    	mLoadTask = null;
    	
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
		mAboutButton.setEnabled(true);
		mMapButton.setEnabled(true);
		mAgendaButton.setEnabled(true);
		
		if (!DataManager.isLoaded()) {
			final Dialog dlg = new NoConnectionDialog(this);
			dlg.show();
		}
    }
    
    /**
     * Hides only the progress bar; the buttons stay disabled as onLoadStart left them.
     */
    public void onLoadCalcelled() {
    	mLoadTask = null;
    	
    	findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
    
    public void onLoadStart() {
    	findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		mAboutButton.setEnabled(false);
		mMapButton.setEnabled(false);
		mAgendaButton.setEnabled(false);
    }
    
    /**
     * setContentView in onCreate triggers this callback, so the buttons are looked up and wired
     * here rather than in onCreate.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        
        mAboutButton = (Button) findViewById(R.id.main_btn_about);
        mMapButton = (Button) findViewById(R.id.main_btn_map);
        mAgendaButton = (Button) findViewById(R.id.main_btn_agenda);
        
        mAboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        
        mMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(MainActivity.this, ShowMapActivity.class);
                startActivity(intent);
            }
        });
        
        mAgendaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	final Intent intent = new Intent(MainActivity.this, AgendaActivity.class);
                startActivity(intent);
            }
        });

        // Buttons start enabled only if events are already held, for example from an earlier load;
        // otherwise they wait for onLoadFinished.
        final boolean isEnabled = (DataManager.getEvents() != null);
        mAboutButton.setEnabled(isEnabled);
        mMapButton.setEnabled(isEnabled);
        mAgendaButton.setEnabled(isEnabled);
    }
    
    @Override
    protected void onDestroy() {
    	// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so onLoadFinished
    	// does not run for an activity being destroyed.
    	if (mLoadTask != null) {
    		mLoadTask.cancel(true);
    		mLoadTask = null;
    	}
    	
        super.onDestroy();
        
        if (mAboutButton != null) {
        	mAboutButton.setOnClickListener(null);
        	mAboutButton = null;
        }
        
        if (mMapButton != null) {
        	mMapButton.setOnClickListener(null);
        	mMapButton = null;
        }
        
        if (mAgendaButton != null) {
        	mAgendaButton.setOnClickListener(null);
        	mAgendaButton = null;
        }        
    }
    
    public static class LoadTask extends AsyncTask<Void, Void, Void> {
    	
    	/**
    	 * Weak so a running task does not keep a finished activity alive; each callback checks for
    	 * null and skips the activity if it was collected.
    	 */
    	private final WeakReference<MainActivity> mMainActivity;
    	
    	public LoadTask(final MainActivity activity) {
    		mMainActivity = new WeakReference<MainActivity>(activity);
    	}
    	
        @Override
        protected void onPreExecute() {
        	MainActivity activity = mMainActivity.get();
        	if (activity != null) {
        		activity.onLoadStart();
        	}
        }
        
        @Override
        protected void onCancelled() {
        	MainActivity activity = mMainActivity.get();
        	if (activity != null) {
        		activity.onLoadCalcelled();
        	}        	
        }
    	
		protected Void doInBackground(Void... args) {
			// The activity is only checked, never used; if it was collected, the load is skipped
			// and the task ends with no effect.
			final Activity activity = mMainActivity.get();
			if (activity != null) {
				DataManager.loadData();
			}
			
			return null;
		}
		
        protected void onPostExecute(final Void result) {
        	MainActivity activity = mMainActivity.get();
        	if (activity != null) {
        		activity.onLoadFinished(result);
        	}
        }    	
    }    
}
