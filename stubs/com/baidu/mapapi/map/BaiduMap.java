// Stand-in for the Baidu map SDK's BaiduMap: draws nothing, only keeps what it is given (overlays,
// markers, listeners, the shown info window, the map status). The getters below the callers'
// members are for tests.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private OnMapTouchListener mapTouchListener;
	private InfoWindow infoWindow;
	private MapStatus mapStatus;

	BaiduMap() {
	}

	/** Keeps the options; MarkerOptions also make a Marker. */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		if (options instanceof MarkerOptions) {
			MarkerOptions mo = (MarkerOptions) options;
			markers.add(new Marker(mo.title, mo.position));
		}
	}

	/** Removes all overlays, markers and the info window. */
	public void clear() {
		overlays.clear();
		markers.clear();
		infoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	/** The markers added, so that what the map shows can be read back. */
	public List<Marker> getMarkers() {
		return markers;
	}
}
