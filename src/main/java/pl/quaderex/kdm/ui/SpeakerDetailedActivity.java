/*
 * Shows one speaker's details: it takes a speaker id from saved state or the launching intent,
 * then fills in the name, a comma-joined subtitle, an HTML description and an avatar. onCreate
 * must call setContentView before setSpeaker, because onContentChanged binds the view fields that
 * setSpeaker uses. The avatar comes from a cache file whose path mirrors its URL, and is
 * downloaded there first when missing. Both paths post MSG_REFRESH_SPEKER_IMAGE, so the handler
 * puts in the bitmap or a placeholder and hides the progress bar. onDestroy releases the shared
 * DownloadManager and recycles the bitmap.
 */
package pl.quaderex.kdm.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import pl.quaderex.kdm.DownloadManager;
import pl.quaderex.kdm.DownloadManager.DownloadListener;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.dao.DataManager;
import pl.quaderex.kdm.dao.Speaker;
import pl.quaderex.log.Log;
import pl.quaderex.util.AndroidUtils;

public class SpeakerDetailedActivity extends Activity {
	protected static final String TAG = "SpeakerDetailedActivity";
	protected static final int MSG_REFRESH_SPEKER_IMAGE = 1;
	
	public static final String EXTRA_SPEAKER = "EXTRA_SPEAKER";
	private static final String SAVE_SPEAKER_ID = "SPEAKER_ID";

	private Speaker mSpeaker;
	private DownloadManager mDownloadManager;
	
	private ImageView mSpeakerImage;
	private ProgressBar mSpeakerProgressbar;
	private TextView mSpeakerNameView;
	private TextView mSpeakerTitleView;
	private WebView mSpeakerDescriptionView;
	private Bitmap mSpeakerBitmap;

	/**
	 * Built with the activity, so it runs on the looper of the thread that constructs it, and
	 * download callbacks reach the views only through this message. It returns true only for
	 * MSG_REFRESH_SPEKER_IMAGE. A null bitmap, left by a failed decode or a download error, falls
	 * back to the placeholder drawable.
	 */
	private final Handler mHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SPEKER_IMAGE:
				// mSpeakerImage is nulled in onDestroy, so a message that arrives late changes
				// nothing.
				if (mSpeakerImage != null) {
					if (mSpeakerBitmap != null) {
						mSpeakerImage.setImageBitmap(mSpeakerBitmap);
					} else {
						mSpeakerImage.setImageResource(R.drawable.zaslepka_photo_180x180);
					}
					mSpeakerProgressbar.setVisibility(View.GONE);
				}
				return true;
			default:
				return false;
			}
		}
	});
	
	/**
	 * Shared by both decode paths; inSampleSize 2 halves each dimension, so a 360x360 file decodes
	 * to 180x180.
	 */
	private final Options mBitampOptions;

	public SpeakerDetailedActivity() {
		mBitampOptions = new Options();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = DownloadManager.getInstance();
		
		if (!DataManager.isLoaded()) {
			Log.w(TAG, "Restoring data...");
			DataManager.loadData();
			Log.w(TAG, "Restoring data finished");
		}
		
		int speakerId;

		// A saved id takes precedence over the intent; an intent without the extra yields -1.
		if (savedInstanceState != null) {
			speakerId = savedInstanceState.getInt(SAVE_SPEAKER_ID);
		} else {
			speakerId = getIntent().getIntExtra(EXTRA_SPEAKER, -1);
		}
		
		// A negative id finishes the activity before setContentView, so no views are bound.
		if (speakerId < 0) {
			finish();
			return;
		}
		
		mDownloadManager = DownloadManager.getInstance();

		setContentView(R.layout.speaker_detailed);

		// setSpeaker also accepts null and then clears the texts and the description.
		Speaker speaker = DataManager.getSpeakerById(speakerId);

		setSpeaker(speaker);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a non-null speaker's id is stored; onCreate reads it back under the same key.
		if (mSpeaker != null) {
			savedInstanceState.putInt(SAVE_SPEAKER_ID, mSpeaker.getId());
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	
	/**
	 * setContentView triggers this, so the view fields are set before setSpeaker runs. The WebView
	 * is made transparent so the layout background shows through.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		((TextView) findViewById(R.id.top_bar_title))
				.setText(R.string.speaker_detailed_title);
		findViewById(R.id.top_bar_btn).setVisibility(View.GONE);
		mSpeakerImage = (ImageView) findViewById(R.id.speaker_detailed_speaker_image);
		mSpeakerProgressbar = (ProgressBar) findViewById(R.id.speaker_detailed_speaker_progress);
		mSpeakerNameView = (TextView) findViewById(R.id.speaker_detailed_speaker_name);
		mSpeakerTitleView = (TextView) findViewById(R.id.speaker_detailed_speaker_title);
		mSpeakerDescriptionView = (WebView) findViewById(R.id.speaker_detailed_speaker_description);
		mSpeakerDescriptionView.setBackgroundColor(Color.TRANSPARENT);
		
		mSpeakerProgressbar.setVisibility(View.GONE);
	}

	/**
	 * The DownloadManager is released only while this activity still holds it. The view references
	 * are then dropped and the decoded bitmap recycled.
	 */
	@Override
	protected void onDestroy() {
		if (mDownloadManager != null) {
			DownloadManager.releaseInstance();
			mDownloadManager = null;
		}
		super.onDestroy();
		
		if (mSpeakerImage != null) {
			mSpeakerImage.setImageBitmap(null);
			mSpeakerImage = null;
		}

		if (mSpeakerNameView != null) {
			mSpeakerNameView = null;
		}

		if (mSpeakerTitleView != null) {
			mSpeakerTitleView = null;
		}

		if (mSpeakerDescriptionView != null) {
			mSpeakerDescriptionView.destroy();
			mSpeakerDescriptionView = null;
		}
		
		if (mSpeakerBitmap != null) {
			mSpeakerBitmap.recycle();
			mSpeakerBitmap = null;
		}
		
		if (mSpeakerProgressbar != null) {
			mSpeakerProgressbar = null;
		}
	}

	/**
	 * The previous bitmap is recycled and the placeholder shown before any new image load starts.
	 */
	public void setSpeaker(Speaker speaker) {
		if (mSpeakerBitmap != null) {
			mSpeakerBitmap.recycle();
			mSpeakerBitmap = null;
		}
		mSpeakerImage.setImageResource(R.drawable.zaslepka_photo_180x180);
		
		mSpeaker = speaker;

		if (speaker != null) {
			String imageUrl = speaker.getAvatar();

			if (imageUrl != null) {
				mSpeakerProgressbar.setVisibility(View.VISIBLE);
				loadImage(imageUrl, MSG_REFRESH_SPEKER_IMAGE);
			} else {
				mSpeakerProgressbar.setVisibility(View.GONE);
			}

			mSpeakerNameView.setText(speaker.getName());
			// A separator is added only after a non-empty part. For example, position "CTO",
			// company null and country "PL" give "CTO, PL".
			String subtitle = "";
			if (speaker.getPosition() != null) {
				subtitle += speaker.getPosition();
			}
			if (speaker.getCompany() != null) {
				if (subtitle.length() > 0) {
					subtitle += ", ";
				}
				subtitle += speaker.getCompany();
			}
			if (speaker.getCountry() != null) {
				if (subtitle.length() > 0) {
					subtitle += ", ";
				}
				subtitle += speaker.getCountry();
			}
			mSpeakerTitleView.setText(subtitle);

			String desc = speaker.getDescription();
			if (desc != null) {
				// The asset base URL lets the relative webview.css link, put in front of the
				// description, resolve to the app's bundled stylesheet.
				mSpeakerDescriptionView
						.loadDataWithBaseURL(
								"file:///android_asset/",
								"<link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" />\n"
										+ desc, "text/html", "utf-8",
								"about:blank");
			} else {
				mSpeakerDescriptionView.loadData("", "text/html", null);
			}
		} else {
			mSpeakerNameView.setText(null);
			mSpeakerTitleView.setText(null);
			mSpeakerDescriptionView.loadData("", "text/html", null);
		}
	}
	
	public void loadImage(String imageUrl, final int speakerNr) {
		String cacheDir = AndroidUtils.getAppDir(this) + "/cache/";
		String dst = cacheDir;
		
		if (imageUrl.startsWith("http://")) {
			dst += imageUrl.substring(7, imageUrl.length());
		} else if (imageUrl.startsWith("https://")) {
			dst += imageUrl.substring(8, imageUrl.length());
		} else {
			return;
		}
		final File file = new File(dst);
		
		// The canonical check turns away URLs whose ".." segments would climb out of the cache
		// directory.
		if (!isInsideDir(file, new File(cacheDir))) {
			return;
		}
		
		// A cached file is decoded at once on the calling thread.
		if (file.exists()) {
			if (mSpeakerBitmap != null) {
				mSpeakerBitmap.recycle();
			}
			
			mBitampOptions.inSampleSize = 2;
			mSpeakerBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mBitampOptions);
			mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER_IMAGE);
		} else {
			// On a miss the image is downloaded to the same file. Error and cancel still send the
			// refresh message, so the progress bar is hidden and the placeholder shows when no
			// bitmap is held.
			mDownloadManager.downloadToAplicationDestination(imageUrl, -1, -1, file.getAbsolutePath(), new DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, int size) {
					Log.i(TAG, "Download start: " + url);
				}
				
				@Override
				public void onDownloadProgress(String url, int downloadBytes) {}
				
				@Override
				public void onDownloadFinished(String url, int size) {
					Log.i(TAG, "Download finished: " + url);
					if (mSpeakerBitmap != null) {
						mSpeakerBitmap.recycle();
					}
					
					mBitampOptions.inSampleSize = 2;
					mSpeakerBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), mBitampOptions);
					mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER_IMAGE);
				}
				
				@Override
				public void onDownloadError(int errorId) {
					Log.e(TAG, "Download error: " + errorId);
					mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER_IMAGE);
				}
				
				@Override
				public void onDownloadCanceled(String url) {
					Log.w(TAG, "Download canceled: " + url);
					mHandler.sendEmptyMessage(MSG_REFRESH_SPEKER_IMAGE);
				}
			});
		}		
	}

	/**
	 * The trailing separator stops a sibling such as ".../cache2" from matching ".../cache". An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File file, File dir) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

}
