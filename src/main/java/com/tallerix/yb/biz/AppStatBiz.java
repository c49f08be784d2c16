/*
 * Sends an app start or state event to the server and returns the parsed JSON reply. It builds a
 * query string from the static VersionInfo fields and the device's build data, sends it through
 * HttpHelper.httpGet with the current session, and returns null if the request or parsing fails.
 */
package com.tallerix.yb.biz;

import android.content.Context;
import android.os.Build;

import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.UserInfo;
import com.tallerix.yb.helper.VersionInfo;

import org.json.JSONObject;

public class AppStatBiz {

	/**
	 * 记录app启动状态
	 */
	public static JSONObject subStat( Context ctx,String state) {
		JSONObject jsonObj = null;
		// Spaces become hyphens so the model and OS version each stay one token in the query, e.g.
		// a model "Nexus One" is sent as Nexus-One.
		String mobileCode = Build.MODEL.replace(" ", "-");
		String systemVer = Build.VERSION.RELEASE.replace(" ", "-");
		String url = "/mob/appstat?";
			url+=
					"model=" + VersionInfo.model
							+ "&screen="
							+ VersionInfo.width + "x" + VersionInfo.height
							+ "&appver=" + VersionInfo.appver + "&channel="
							+ VersionInfo.channel + "&nettype="
							+ VersionInfo.nettype + "&start=" + state
							+ "&code=" + mobileCode + "&sysver=" + systemVer;
		try {
			String data = HttpHelper.httpGet(url, UserInfo.SessionID);
			jsonObj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

}
