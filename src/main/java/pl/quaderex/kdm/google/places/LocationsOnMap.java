/*
 * A map overlay holding one item per place, titled with its name and with its vicinity as snippet,
 * all drawn with the one marker.
 */
package pl.quaderex.kdm.google.places;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import pl.quaderex.log.Log;

public class LocationsOnMap extends ItemizedOverlay {
	private List<OverlayItem> mLocations = new ArrayList<OverlayItem>();
	private Drawable mMarker;

	public LocationsOnMap(Drawable marker, List<PlaceFromGoogle> places) {
		super(marker);
		this.mMarker = marker;
		for (PlaceFromGoogle place : places) {
			// GeoPoint takes microdegrees, so 52.2297 degrees becomes 52229700 after scaling by
			// 1E6 and truncating to int.
			GeoPoint point = new GeoPoint((int) (place.getLat() * 1E6),
					(int) (place.getLng() * 1E6));
			mLocations.add(new OverlayItem(point, place.getName(), place.getVicinity()));
		}
		// populate has to follow every change to the list, so that the base class reads size and
		// createItem again.
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Sets the marker's bounds so that its bottom centre sits on the item's point.
		boundCenterBottom(mMarker);
	}

	@Override
	protected boolean onTap(int index) {
		Log.v("" + index);
		return super.onTap(index);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mLocations.get(i);
	}

	@Override
	public int size() {
		return mLocations.size();
	}

	public void clear() {
		mLocations.clear();
		populate();
	}
	
}
