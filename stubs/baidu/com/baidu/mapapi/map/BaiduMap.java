/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the markers, the centre and zoom, the shown
 * info window and the click listeners of a MapView, which draws them. Only the members the app
 * calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;
	private InfoWindow infoWindow;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null) {
			center = update.center;
		}
		if (update.zoom > 0) {
			zoom = update.zoom;
		}
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
		view.invalidate();
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		window.view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = getProjection().toScreenLocation(window.position);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.max(0, p.x - window.view.getMeasuredWidth() / 2);
		params.topMargin = Math.max(0, p.y - window.view.getMeasuredHeight());
		if (window.listener != null) {
			window.view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					window.listener.onInfoWindowClick();
				}
			});
		}
		view.addView(window.view, params);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}
}
