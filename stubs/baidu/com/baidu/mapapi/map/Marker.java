/*
 * Stand-in for the Baidu map SDK's Marker: a placed icon with its extra info.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final LatLng position;
	final BitmapDescriptor icon;
	private Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
