/*
 * Loads the latest draw results, older results by page, and a TV listing from the server through
 * HttpHelper.httpGet and the shared session. Replies are parsed into JSONObjects, and null is
 * returned on failure. The latest results and the first page of history are written through
 * CacheHelper, while the TV reply is never cached.
 */
package com.tallerix.yb.biz;

import android.content.Context;

import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.UserInfo;

import org.json.JSONObject;

public class LotteryBiz {

	/**
	 * Lottery State
	 */
	public static JSONObject getNewLottery(Context ctx, String game) {
		JSONObject jsonObj = null;
		String url = "/mob/getNewLotterys?game=" + game;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
			CacheHelper.writeData(ctx, "newLottery", jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Lottery State
	 */
	public static JSONObject getOldLottery(Context ctx, String name,
			String linit, String page) {
		JSONObject jsonObj = null;
		String url = "/mob/getOldLotterys?game=" + name + "&limit=" + linit
				+ "&page=" + page;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
			if (page.equals("1")) {
				// The cache key joins the game name with "Lottery", e.g. name "abc" gives key
				// "abcLottery", and only page "1" is stored.
				CacheHelper.writeData(ctx, name + "Lottery", jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Lottery State Video
	 */
	public static JSONObject getTvLottery(Context ctx) {
		JSONObject jsonObj = null;
		String url = "/mob/getTv";
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

}
