/*
 * Sends feedback and questions to the server and pages through posted questions. Each method
 * appends its arguments to a relative query URL, calls HttpHelper.httpGet with the shared session
 * ID and parses the reply into a JSONObject. None of these methods caches anything; on failure the
 * stack trace is printed and null is returned.
 */
package com.tallerix.yb.biz;

import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.UserInfo;

import org.json.JSONObject;

public class ExchangeBiz {
	/**
	 * Subscribe a feedback
	 * 
	 * @param message
	 */
	public static JSONObject subFeedback(String message) {
		JSONObject jsonObj = null;

		String url = "/mob/subFeedback?comment=" + message;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return jsonObj;
	}

	/**
	 * Subscribe a question
	 * 
	 * @param question
	 */
	public static JSONObject subQuestion(String question) {
		JSONObject jsonObj = null;

		String url = "/mob/subQuestion?comment=" + question;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;

	}

	/**
	 * Download question
	 * 
	 * @param linit
	 * @param page
	 */
	public static JSONObject getQuestions(String linit, String page) {
		JSONObject jsonObj = null;
		// Both values pass through as strings, e.g. limit "10" and page "2" give
		// /mob/getQuestions?limit=10&page=2.
		String url = "/mob/getQuestions?limit=" + linit + "&page=" + page;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
