/*
 * Static device and build values that AppStatBiz sends in its report; HttpHelper overwrites
 * nettype whenever it classifies the network.
 */
package com.tallerix.yb.helper;

import org.json.JSONObject;

public class VersionInfo {
	
	public static String appid = "";
	
	public static String model = "android";
	
	public static String nettype = "wifi";
	
	public static String appver = "1.1";
	
	public static String width = "320";
	
	public static String height = "480";
	
	public static String channel = "cwl";
	
	public static JSONObject newVer;
}
