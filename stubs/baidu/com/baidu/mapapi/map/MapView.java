/*
 * Stand-in for the Baidu map SDK's MapView (a map renderer no registry serves): a plain view that
 * draws no tiles, only the markers' icons where the projection puts them, holds a shown info
 * window as its child, and turns a tap into a marker click or a map click.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	private Bitmap icon(Marker marker) {
		return BitmapFactory.decodeResource(getResources(), marker.icon.resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker marker : map.markers) {
			Bitmap bitmap = icon(marker);
			if (bitmap != null) {
				Point p = map.getProjection().toScreenLocation(marker.position);
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		// The last marker added is drawn on top, so it takes the tap first.
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker marker = map.markers.get(i);
			Point p = map.getProjection().toScreenLocation(marker.position);
			Bitmap bitmap = icon(marker);
			int half = bitmap != null ? bitmap.getWidth() / 2 : 16;
			int height = bitmap != null ? bitmap.getHeight() : 32;
			if (Math.abs(event.getX() - p.x) <= half && event.getY() <= p.y && event.getY() >= p.y - height) {
				if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
					return true;
				}
			}
		}
		if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(
					new Point((int) event.getX(), (int) event.getY())));
		}
		return true;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
