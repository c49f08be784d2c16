/*
 * Asks the server for map data either by a coordinate pair or by city, tickey and game codes. It
 * returns the parsed JSON reply, or null when the request or parsing fails.
 */
package com.tallerix.yb.biz;

import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.UserInfo;

import org.json.JSONObject;

public class MapBiz {

	/**
	 * 根据坐标
	 */
	public static JSONObject getMapByXY(double x, double y) {
		JSONObject jsonObj = null;
		// Doubles use Java's default text form, e.g. 116.4 stays 116.4 but 0.0001 becomes 1.0E-4.
		String url = "/mob/getMapXY?x=" + x + "&y=" + y;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * 根据城市和游戏种类
	 */
	public static JSONObject getMapByOther(int city, int tickey, int game) {
		JSONObject jsonObj = null;
		String url = "/mob/getMapCity?city=" + city + "&tickey=" + tickey
				+ "&game=" + game;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

}
