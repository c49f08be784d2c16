/*
 * Robolectric tests for the helpers and MessageService against the stub server. They check the
 * service's message text and that it runs a single poller thread that ends on destroy. They also
 * check how HttpHelper.checkNetwork maps each network kind, how httpGet keeps or renews the
 * session and reports errors, and how byte downloads and posts behave. Finally, they check that
 * CacheHelper's favourites list removes entries from any position and that an empty string reads
 * back as null.
 */
package com.tallerix.yb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import com.tallerix.yb.biz.ArticleBiz;
import com.tallerix.yb.biz.LotteryBiz;
import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.NetWorkInfo;
import com.tallerix.yb.helper.UserInfo;
import com.tallerix.yb.helper.VersionInfo;
import com.tallerix.yb.service.MessageService;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class HelperTest extends AppTestCase {

	@Test
	public void serviceMessageNamesTheNewestSsqDrawOrNothing() throws Exception {
		// Stores the session under "appID" before the service is built, as MainActivity's worker
		// does.
		CacheHelper.writeString(context, "appID", UserInfo.SessionID);
		MessageService service = Robolectric.buildService(MessageService.class).create().get();
		JSONObject ssq = LotteryBiz.getNewLottery(context, "all").getJSONArray("result").getJSONObject(0);
		// The expected text is built from the newest draw's code, red and blue fields, with red
		// and blue joined by "-".
		assertEquals("双色球" + ssq.getString("code") + "期开奖号码" + ssq.getString("red") + "-" + ssq.getString("blue"), service.getservermessage());
		serverOutOfReach();
		// With no server to reach, the message must be the empty string rather than an exception.
		assertEquals("", Robolectric.buildService(MessageService.class).create().get().getservermessage());
	}

	@Test
	public void serviceStartedAgainKeepsOnePollerAndItsEndLeavesTheApp() throws Exception {
		int before = pollers();
		// Two start commands on one created service must add only one poller thread.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(before + 1, pollers());
		// Reads the private messagethread field so the test can wait on that exact thread.
		Thread poller = ReflectionHelpers.getField(service.get(), "messagethread");
		service.destroy();
		// Waits at most 5 seconds for the thread to end after destroy.
		poller.join(5000);
		assertFalse(poller.isAlive());
	}

	private static int pollers() {
		int n = 0;
		// The count is compared with the value taken before, because pollers from earlier tests
		// may still be alive.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.getClass().getName().endsWith("MessageService$MessageThread") && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	private void network(int type, String name, String extra) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf(info).setExtraInfo(extra);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void checkNetworkTellsWifiMobileAndNone() {
		assertEquals("wifi", VersionInfo.nettype);
		// AppTestCase's setup yields "wifi" and the upper-cased type name followed by the extra
		// info in parentheses.
		assertEquals("WIFI(\"ssid\")", NetWorkInfo.NetWorkType);
		network(ConnectivityManager.TYPE_MOBILE, "mobile", "3gnet");
		HttpHelper.checkNetwork(context);
		// A mobile network maps to "3g", with its extra "3gnet" shown in parentheses after
		// "MOBILE".
		assertEquals("3g", VersionInfo.nettype);
		assertEquals("MOBILE(3gnet)", NetWorkInfo.NetWorkType);
		network(ConnectivityManager.TYPE_MOBILE, "mobile", null);
		HttpHelper.checkNetwork(context);
		// Missing extra info still gives "3g"; only the type decides nettype.
		assertEquals("3g", VersionInfo.nettype);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HttpHelper.checkNetwork(context);
		// With no active network, nettype becomes the string "null", and httpGet then throws
		// "Network unreachable".
		assertEquals("null", VersionInfo.nettype);
		try {
			HttpHelper.httpGet("/mob/getTitles", "");
			fail();
		} catch (Exception e) {
			assertEquals("Network unreachable", e.getMessage());
		}
	}

	@Test
	public void httpGetKeepsTheSessionAndFailsOnAnError() throws Exception {
		HttpHelper.httpGet("/mob/getTitles", UserInfo.SessionID);
		String session = UserInfo.SessionID;
		// The first request leaves a 32-character session in UserInfo.SessionID; sending it back
		// keeps it, and sending "unknown" yields a new one.
		assertEquals(32, session.length());
		HttpHelper.httpGet("/mob/getTitles", UserInfo.SessionID);
		assertEquals(session, UserInfo.SessionID);
		HttpHelper.httpGet("/mob/getTitles", "unknown");
		assertNotEquals(session, UserInfo.SessionID);
		try {
			HttpHelper.httpGet("/mob/noSuchThing", UserInfo.SessionID);
			fail();
		} catch (Exception e) {
			// An unknown path throws with the message "-200".
			assertEquals("-200", e.getMessage());
		}
	}

	@Test
	public void httpGetByteAndHttpPost() throws Exception {
		String image = ArticleBiz.getFouces(context).getJSONArray("result").getJSONObject(0).getString("image");
		byte[] png = HttpHelper.httpGetByte(image, UserInfo.SessionID);
		// Only the first four bytes are compared: 0x89 followed by "PNG".
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		byte[] answer = HttpHelper.httpPost("/mob/subFeedback", Arrays.asList(new BasicNameValuePair("comment", "开奖直播很清楚")));
		// httpPost returns raw bytes, which decode to JSON with state 0, and the stub server
		// records the comment text.
		assertEquals(0, new JSONObject(new String(answer, "UTF-8")).getInt("state"));
		assertEquals("开奖直播很清楚", server.feedbacks.get(0));
	}

	@Test
	public void favouritesListAddsAndRemovesAnyEntry() throws Exception {
		CacheHelper.writeFavorites(context, "{\"id\":\"1\"}", true);
		CacheHelper.writeFavorites(context, "{\"id\":\"2\"}", true);
		CacheHelper.writeFavorites(context, "{\"id\":\"3\"}", true);
		CacheHelper.writeFavorites(context, "{\"id\":\"4\"}", true);
		// Removing ids 2, 1 and 4 tests a middle entry, the first entry and the last entry,
		// leaving only 3.
		CacheHelper.writeFavorites(context, "{\"id\":\"2\"}", false);
		CacheHelper.writeFavorites(context, "{\"id\":\"1\"}", false);
		CacheHelper.writeFavorites(context, "{\"id\":\"4\"}", false);
		JSONObject left = CacheHelper.readData(context, "favorites");
		assertEquals(1, left.getJSONArray("result").length());
		assertEquals("3", left.getJSONArray("result").getJSONObject(0).getString("id"));
		// Removing the last remaining entry and then adding id 5 must leave exactly one entry, id
		// 5.
		CacheHelper.writeFavorites(context, "{\"id\":\"3\"}", false);
		CacheHelper.writeFavorites(context, "{\"id\":\"5\"}", true);
		left = CacheHelper.readData(context, "favorites");
		assertEquals(1, left.getJSONArray("result").length());
		assertEquals("5", left.getJSONArray("result").getJSONObject(0).getString("id"));
		CacheHelper.writeString(context, "empty", "");
		// An empty stored string reads back as null, not as "".
		assertNull(CacheHelper.readString(context, "empty"));
	}
}
