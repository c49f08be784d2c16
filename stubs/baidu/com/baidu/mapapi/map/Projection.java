/*
 * Stand-in for the Baidu map SDK's Projection: a plain linear projection between degrees and the
 * map view's pixels, around the map's centre at its zoom level.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	public Point toScreenLocation(LatLng ll) {
		double scale = pixelsPerDegree();
		int x = map.view.getWidth() / 2 + (int) Math.round((ll.longitude - map.center.longitude) * scale);
		int y = map.view.getHeight() / 2 + (int) Math.round((map.center.latitude - ll.latitude) * scale);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point p) {
		double scale = pixelsPerDegree();
		return new LatLng(map.center.latitude - (p.y - map.view.getHeight() / 2) / scale,
				map.center.longitude + (p.x - map.view.getWidth() / 2) / scale);
	}
}
