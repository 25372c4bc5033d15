/*
 * A map balloon view that shows a place's name and vicinity and, when tapped, opens MoreActivity
 * for that place, or a no-connection dialog when the device is offline. setPlace must run before
 * any tap, since the click path reads the stored place. destroy releases the child views and the
 * click listener.
 */
package pl.quaderex.kdm.google.places;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.quaderex.kdm.Constant;
import pl.quaderex.kdm.R;
import pl.quaderex.kdm.ui.MoreActivity;
import pl.quaderex.kdm.widget.NoConnectionDialog;

public class BallonView extends FrameLayout implements View.OnClickListener {

	private LinearLayout mLayout;
	private TextView mNamePlace;
	private TextView mAddressPlace;
	private PlaceFromGoogle mPlace;

	public BallonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BallonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BallonView(Context context) {
		super(context);
		init();
	}

	/**
	 * Inflates the balloon layout into this frame and caches its child views; every constructor
	 * calls it, so the views exist from construction on.
	 */
	private void init() {
		final Context context = getContext();
		LayoutInflater.from(context).inflate(R.layout.map_balloon, this);

		mNamePlace = (TextView) findViewById(R.id.map_balloon_name);
		mAddressPlace = (TextView) findViewById(R.id.map_balloon_address);
		mLayout = (LinearLayout) findViewById(R.id.ballon_layout);
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the balloon of the user's own position has no details to show
				if (!v.getContext().getString(R.string.current_location)
						.equals(mPlace.getName())) {
					openMoreActivity(v);
				}
			}
		});
	}

	/**
	 * Passes the place reference, name and vicinity as extras under the Constant keys; with no
	 * network it shows the dialog instead of starting the activity.
	 */
	protected void openMoreActivity(View v) {
		if (isOnline(v.getContext())) {
			Intent moreIntent = new Intent(v.getContext(), MoreActivity.class);
			moreIntent.putExtra(Constant.REF, mPlace.getReference());
			moreIntent.putExtra(Constant.NAME, mPlace.getName());
			moreIntent.putExtra(Constant.ADDRESS, mPlace.getVicinity());
			v.getContext().startActivity(moreIntent);
		} else {
			NoConnectionDialog dlg = new NoConnectionDialog(v.getContext());
			dlg.showDialog();
		}
	}

	/**
	 * Clears the texts and the click listener, then drops the references; setPlace can't be used
	 * afterwards because the text views are null.
	 */
	public void destroy() {
		if (mNamePlace != null) {
			mNamePlace.setText(null);
			mNamePlace = null;
		}
		if (mAddressPlace != null) {
			mAddressPlace.setText(null);
			mAddressPlace = null;
		}
		if (mLayout != null) {
			mLayout.setOnClickListener(null);
			mLayout = null;
		}
	}

	public void setPlace(PlaceFromGoogle place) {
		mPlace = place;
		mNamePlace.setText(place.getName());
		mAddressPlace.setText(place.getVicinity());
	}

	/**
	 * Unlike the inner layout's listener, this path has no current-location check.
	 */
	@Override
	public void onClick(View v) {
		openMoreActivity(v);
	}

	/**
	 * A network that is still connecting counts as online; no active network gives false.
	 */
	private boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
