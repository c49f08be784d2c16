/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the map SDK is a renderer no registry serves).
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
