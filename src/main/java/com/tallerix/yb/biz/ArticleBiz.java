/*
 * Loads article content, article lists, comments, titles and home-page images from the server, and
 * submits comments. Each method builds a relative URL, calls HttpHelper.httpGet with
 * UserInfo.SessionID and parses the body into a JSONObject. A network, status or parse failure is
 * only printed, and the method returns null rather than throwing. Some methods also store the
 * parsed reply through CacheHelper.writeData, either under a fixed key or under the catalog code.
 * That write runs only after parsing has succeeded.
 */
package com.tallerix.yb.biz;

import android.content.Context;

import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.UserInfo;

import org.json.JSONObject;

public class ArticleBiz {

	/**
	 * Article State 加載文章
	 * 
	 * @param aid
	 */
	public static JSONObject getContent(String aid) {
		JSONObject jsonObj = null;
		// The aid is appended unchanged, and the reply is returned as parsed, with no caching.
		String url = "/mob/getContent?aid=" + aid;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Article State 加載文章列表，第一页写入缓存
	 */
	public static JSONObject getArticles(Context ctx, String catalog,
			String linit, String page) {
		JSONObject jsonObj = null;
		String url = "/mob/getArticles?code=" + catalog + "&limit=" + linit
				+ "&page=" + page;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
			// Only page "1" is cached, keyed by the catalog code, so each catalog keeps just its
			// first page. A null page throws inside the try after jsonObj is set, so the parsed
			// reply is still returned but nothing is cached.
			if (page.equals("1")) {
				CacheHelper.writeData(ctx, catalog, jsonObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	/**
	 * Article State 加載文章評論列表
	 * 
	 * @param aid
	 */
	public static JSONObject getComments(Context ctx, String aid,
			String linit, String page) {
		JSONObject jsonObj = null;
		String url = "/mob/getComments?aid=" + aid + "&limit=" + linit
				+ "&page=" + page;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	/**
	 * Article State 加載文章title
	 */
	public static JSONObject getTitles(Context ctx) {
		JSONObject jsonObj = null;
		String url = "/mob/getTitles";
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
			// Stored under the fixed key "title"; each successful call overwrites the earlier
			// copy.
			CacheHelper.writeData(ctx, "title", jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Article State 加載首页焦点图
	 */
	public static JSONObject getFouces(Context ctx) {
		JSONObject jsonObj = null;
		String url = "/mob/getImagePlay";
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
			// Stored under the fixed key "fouces", spelled as in the method name, replacing any
			// earlier copy.
			CacheHelper.writeData(ctx, "fouces", jsonObj);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Article State 加載首页宣传图
	 */
	public static JSONObject getHd(Context ctx) {
		JSONObject jsonObj = null;
		String url = "/mob/getImageHd";
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
			CacheHelper.writeData(ctx, "hd", jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Comment State 發佈評論
	 * 
	 * @param aid
	 */
	public static JSONObject subComment(String aid,String cid, String comment) {
		JSONObject jsonObj = null;
		// Although this call submits data, it goes through the same GET helper as the reads, with
		// the comment text placed in the query string as given.
		String url = "/mob/subComment?aid=" + aid + "&catalogid=" + cid + "&comment=" + comment;

		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
