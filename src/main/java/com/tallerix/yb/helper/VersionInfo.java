package com.tallerix.yb.helper;

import org.json.JSONObject;

public class VersionInfo {
	
	public static String appid = "".intern();
	
	public static String model = "android".intern();
	
	public static String nettype = "wifi".intern();
	
	public static String appver = "1.1".intern();
	
	public static String width = "320".intern();
	
	public static String height = "480".intern();
	
	public static String channel = "cwl".intern();
	
	public static JSONObject newVer;
}
