/*
 * Stores strings and JSON objects in one private SharedPreferences file named "SP" under
 * caller-chosen keys, and reads them back with empty strings treated as absent. writeFavorites
 * keeps a favourites list as a JSON-shaped string under the key "favorites" and edits that text
 * directly rather than parsing it. Each write uses commit, so it runs synchronously and returns
 * whether the store succeeded.
 */
package com.tallerix.yb.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheHelper {
	public static JSONObject readData(Context context, String key) {
		JSONObject jsonObj = null;
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		String result = mySharedPreferences.getString(key, null);

		// A missing or empty entry gives null, and so does text that is not a valid JSON object.
		if (result != null && !result.equals("")) {
			try {
				jsonObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}

	public static String readString(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		String result = mySharedPreferences.getString(key, null);
		if (result != null && result.equals("")) {
			result = null;
		}
		return result;
	}

	/**
	 * @param isCollect
	 *            true为加入收藏，false为取消收藏
	 */
	public static boolean writeFavorites(Context context , String key , boolean isCollect) {
		// The template is used only when no list is stored yet; its placeholder is replaced by the
		// key, giving a result array with that single entry.
		String favorites = "{\"state\":0,\"message\":\"收藏成功\",\"result\":[json]}";
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		String older = mySharedPreferences.getString("favorites", null);
		if (older == null){
			favorites = favorites.replace("json", key);
		}
		else if(isCollect){		
			// Appending cuts the text before the last "]}" and closes it again, adding a comma
			// unless the array is empty; e.g. [a]} plus b becomes [a,b]}, and []} plus b becomes
			// [b]}.
			favorites = older.substring(0,older.lastIndexOf("]}"))
					+ (older.endsWith("[]}") ? "" : ",") + key + "]}";
		}
		else{
			// Removal tries "key," first, then ",key", then the bare key, so the neighbouring
			// comma goes with the entry; e.g. removing b from [a,b,c]} leaves [a,c]}.
			// String.replace removes every occurrence, not just the first.
			if (older.indexOf((key+",")) > 0){
				favorites = older.replace((key+","), "");
			}
			else if(older.indexOf("," + key)> 0){
				favorites = older.replace("," + key, "");
			}
			else{
				favorites = older.replace(key, "");
			}
		}
		SharedPreferences.Editor sharedata = mySharedPreferences.edit();
		sharedata.putString("favorites", favorites);
		return sharedata.commit();
	}

	public static boolean writeData(Context context, String key, JSONObject val) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = mySharedPreferences.edit();
		sharedata.putString(key, val.toString());
		return sharedata.commit();
	}

	public static boolean writeString(Context context, String key, String val) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = mySharedPreferences.edit();
		sharedata.putString(key, val);
		return sharedata.commit();
	}

	public static boolean clearData(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = mySharedPreferences.edit();
		sharedata.remove(key);
		return sharedata.commit();
	}
}
