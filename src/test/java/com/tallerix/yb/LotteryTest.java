/*
 * Robolectric tests for the lottery screens: the main lottery activity (latest draw panels,
 * history list with paging, live broadcast player) and the single-draw detail activity. Each
 * expected value is fetched from the test server with LotteryBiz.getOldLottery through draw(), so
 * the assertions compare the screen against the same data the server returns. The broadcast
 * schedule is shared server state: it is set to empty before every test, and broadcast() replaces
 * it with one entry and pins the server clock at noon. Most tests first build the activity through
 * lottery(), which returns only after its three loads have finished.
 */
package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.tallerix.yb.biz.LotteryBiz;
import com.tallerix.yb.helper.HttpHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LotteryTest extends AppTestCase {

	@Before
	public void noBroadcast() {
		// An empty schedule means no live broadcast, so the status line shows the no-draw text
		// unless a test calls broadcast(), which overwrites this.
		server.setSchedule(new JSONArray());
	}

	/** The lottery screen once its three loads have come back. */
	private LotteryActivity lottery() {
		LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		TextView qi = (TextView) a.findViewById(R.id.qiTxt);
		ListView list = (ListView) a.findViewById(R.id.lottery_list);
		// The three conditions match the three loads: the history adapter is set, the status line
		// has text, and the progress dialog, read from the private "progress" field, is closed.
		waitFor(() -> list.getAdapter() != null && qi.getText().length() > 0
				&& !((Dialog) ReflectionHelpers.getField(a, "progress")).isShowing());
		return a;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private JSONObject draw(String game, int index) throws Exception {
		// Takes the entry at index from the first result page fetched with the arguments "20" and
		// "1" for that game.
		return LotteryBiz.getOldLottery(context, game, "20", "1").getJSONArray("result").getJSONObject(index);
	}

	@Test
	public void latestDrawsShowOnTheirPanels() throws Exception {
		LotteryActivity a = lottery();
		JSONObject ssq = draw("ssq", 0), qlc = draw("qlc", 0), d3 = draw("d3", 0);
		assertEquals("双色球第" + ssq.getString("code") + "期", text(a.getWindow().getDecorView(), R.id.ssqQiTxt));
		assertEquals("开奖日期：" + ssq.getString("date"), text(a.getWindow().getDecorView(), R.id.ssqRqTxt));
		// Index 5 of the comma-split red numbers is the sixth red ball, which the panel shows in
		// ssqCmd6.
		assertEquals(ssq.getString("red").split(",")[5], text(a.getWindow().getDecorView(), R.id.ssqCmd6));
		assertEquals(ssq.getString("blue"), text(a.getWindow().getDecorView(), R.id.ssqCmd7));
		assertEquals(ssq.getString("blue2"), text(a.getWindow().getDecorView(), R.id.ssqCmd8));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ssqCmd8).getVisibility());
		assertEquals("七乐彩第" + qlc.getString("code") + "期", text(a.getWindow().getDecorView(), R.id.qlQiTxt));
		assertEquals(qlc.getString("blue"), text(a.getWindow().getDecorView(), R.id.qlCmd8));
		// The draw's red string with its commas removed must equal the three digit views joined in
		// order, e.g. "1,2,3" against "1" + "2" + "3".
		assertEquals(d3.getString("red").replace(",", ""), text(a.getWindow().getDecorView(), R.id.d3Cmd1)
				+ text(a.getWindow().getDecorView(), R.id.d3Cmd2) + text(a.getWindow().getDecorView(), R.id.d3Cmd3));
		// The status line shows this text because the schedule was emptied in noBroadcast().
		assertEquals("今日无开奖", text(a.getWindow().getDecorView(), R.id.qiTxt));
	}

	@Test
	public void screenKeepsTheWakeLockOnlyInFront() {
		ActivityController<LotteryActivity> c = Robolectric.buildActivity(LotteryActivity.class).setup();
		// The lock is read right after setup, so it is the one the activity took while starting.
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		c.pause();
		assertFalse(lock.isHeld());
		c.resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void historyListsEachGameWithPaging() throws Exception {
		LotteryActivity a = lottery();
		a.findViewById(R.id.search2Btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.oldLayout).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.lottery_list);
		// The first history page holds 20 rows, the size asked for in draw().
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("双色球第" + draw("ssq", 1).getString("code") + "期", text(row, R.id.COLUMN_1));
		// A double-colour-ball row hides qlCmd9, a column used only by other games.
		assertEquals(View.GONE, row.findViewById(R.id.qlCmd9).getVisibility());

		// Paging from row 19 must grow the list to 22 with a request naming the ssq game; a second
		// page of only two rows means the data has ended.
		scrollTwiceTo(list, 19, 22, "game=ssq");
		scrollTo(list, 21);
		// Scrolling to the last row, 21, after the short page must produce the last-item toast
		// without adding rows.
		waitFor(() -> "已加载到最后一条".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(22, list.getAdapter().getCount());
		// HttpHelper.path is saved and put back around failingPageEnds so the game switches that
		// follow reach the server again.
		String path = HttpHelper.path;
		failingPageEnds(list);
		HttpHelper.path = path;

		a.findViewById(R.id.qlCmd).performClick();
		// Idling the main looper runs the work posted by the click before the list count is
		// polled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor(() -> list.getAdapter().getCount() == 20);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("七乐彩第" + draw("qlc", 0).getString("code") + "期", text(row, R.id.COLUMN_1));
		assertEquals(draw("qlc", 0).getString("blue"), text(row, R.id.qlCmd8));
		a.findViewById(R.id.d3Cmd).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.COLUMN_1).startsWith("3D"));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.qlCmd4).getVisibility());
		// List position 2 has no header offset, so it must open history entry 2 of the 3D game.
		list.performItemClick(null, 2, 2);
		Intent intent = started(a, LotteryContentActivity.class);
		assertEquals("d3", intent.getStringExtra("type"));
		assertEquals(draw("d3", 2).getString("code"), new JSONObject(intent.getStringExtra("r")).getString("code"));
	}

	@Test
	public void panelOpensItsDraw() throws Exception {
		LotteryActivity a = lottery();
		a.findViewById(R.id.qlLayout).performClick();
		Intent intent = started(a, LotteryContentActivity.class);
		assertEquals("qlc", intent.getStringExtra("type"));
		assertEquals(draw("qlc", 0).getString("code"), new JSONObject(intent.getStringExtra("r")).getString("code"));
	}

	private LotteryContentActivity detail(String type, JSONObject draw) {
		// The detail screen takes the game as "type" and the whole draw as a JSON string in "r".
		Intent intent = new Intent(context, LotteryContentActivity.class).putExtra("type", type).putExtra("r", draw.toString());
		return Robolectric.buildActivity(LotteryContentActivity.class, intent).setup().get();
	}

	@Test
	public void drawDetailShowsWhatEachGameHas() throws Exception {
		JSONObject ssq = draw("ssq", 0);
		LotteryContentActivity a = detail("ssq", ssq);
		View v = a.getWindow().getDecorView();
		assertEquals("双色球第" + ssq.getString("code") + "期", text(v, R.id.qiTxt));
		assertEquals(ssq.getString("blue2"), text(v, R.id.cmd9));
		// The newer ssq draw (index 0) carries blue2, z2add and a bonus message, so the
		// second-prize-add row, the message and the bonus amount are shown.
		assertEquals(View.VISIBLE, v.findViewById(R.id.jiang2addLay).getVisibility());
		assertEquals(ssq.getString("z2add"), text(v, R.id.zhu2addTxt));
		// Prize grade index 5 is the sixth grade, shown in j6Txt.
		assertEquals(ssq.getJSONArray("prizegrades").getJSONObject(5).getString("typemoney"), text(v, R.id.j6Txt));
		assertEquals(View.GONE, v.findViewById(R.id.jiang7Lay).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.msgLay).getVisibility());
		assertTrue(text(v, R.id.addmoneyTxt).startsWith("一等奖加奖金额:"));

		// Draw 1 of the same game lacks those extras, so every view tied to them, including the
		// video row, must be hidden.
		v = detail("ssq", draw("ssq", 1)).getWindow().getDecorView();
		assertEquals(View.GONE, v.findViewById(R.id.cmd9).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.jiang2addLay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.msgLay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.addmoneyLay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.videoLay).getVisibility());

		JSONObject qlc = draw("qlc", 0);
		v = detail("qlc", qlc).getWindow().getDecorView();
		assertEquals(qlc.getString("blue"), text(v, R.id.cmd8));
		// Only the seven-happy-lottery game shows a seventh prize grade.
		assertEquals(View.VISIBLE, v.findViewById(R.id.jiang7Lay).getVisibility());

		v = detail("d3", draw("d3", 0)).getWindow().getDecorView();
		assertEquals(View.GONE, v.findViewById(R.id.show2Layout).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.poolmoneyLay).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.cmd4).getVisibility());
	}

	@Test
	public void replayOpensThePlayerOrSaysThereIsNoNetwork() throws Exception {
		JSONObject ssq = draw("ssq", 0);
		LotteryContentActivity a = detail("ssq", ssq);
		a.findViewById(R.id.videoLay).performClick();
		Intent intent = started(a, VideoViewPlayingActivity.class);
		assertEquals(ssq.getString("m3u8path"), intent.getDataString());
		// The stream URL points at the test server, so the replay never leaves the test
		// environment.
		assertTrue(intent.getDataString().startsWith(server.path()));
		assertEquals("双色球第" + ssq.getString("code") + "期", intent.getStringExtra("qi"));

		// Removing the active network makes the same click show the no-network dialog instead of
		// starting the player.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.videoLay).performClick();
		assertEquals("当前没有可用的网络，无法支持视频播放", ArticleTest.dialogMessage());
	}

	/** A broadcast of today from (now + offset) seconds, lasting length seconds, at noon on the server's clock. */
	private void broadcast(int offset, int length) throws Exception {
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		noon.set(Calendar.SECOND, 0);
		server.setClock(noon.getTimeInMillis());
		// Turns the offset into a clock time around noon; floorDiv and floorMod keep negative
		// offsets right, e.g. offset -60 gives hour 12 + (-1) = 11, minute 3540 / 60 = 59, second
		// 0, so "11:59:00", while offset 2 gives "12:00:02".
		String time = String.format("%02d:%02d:%02d", 12 + Math.floorDiv(offset, 3600), Math.floorMod(offset, 3600) / 60, Math.floorMod(offset, 60));
		server.setSchedule(new JSONArray().put(new JSONObject().put("weekdays", new JSONArray("[1,2,3,4,5,6,7]"))
				.put("time", time).put("length", length).put("name", "双色球").put("path", "live/ssq.m3u8")));
	}

	@Test
	public void countdownTurnsLiveAndPlaysTheStream() throws Exception {
		// The broadcast starts two seconds after the server's noon, so the status line first shows
		// the countdown text, then must switch to live.
		broadcast(2, 1800);
		LotteryActivity a = lottery();
		TextView qi = (TextView) a.findViewById(R.id.qiTxt);
		assertTrue(qi.getText().toString().startsWith("今日直播：双色球开奖"));
		a.findViewById(R.id.search3Btn).performClick();
		BVideoView player = (BVideoView) a.findViewById(R.id.video_view);
		waitFor(() -> qi.getText().toString().startsWith("正在直播：双色球开奖") && player.isPlaying());
		// The player's private mPath must be the server path joined with the schedule's
		// "live/ssq.m3u8".
		assertEquals(server.path() + "/live/ssq.m3u8", ReflectionHelpers.getField(player, "mPath"));

		a.findViewById(R.id.play_btn).performClick();
		assertFalse(player.isPlaying());
		a.findViewById(R.id.play_btn).performClick();
		assertTrue(player.isPlaying());
		a.findViewById(R.id.pre_btn).performClick();
		// pre_btn restarts the stream, so it must be playing again from position 0.
		waitFor(() -> player.isPlaying() && player.getCurrentPosition() == 0);
		ReflectionHelpers.setField(a, "tvflag", false);
	}

	@Test
	public void liveBroadcastEndsAndStopsThePlayer() throws Exception {
		// Started 60 seconds before noon and lasting 65, the broadcast ends five seconds after the
		// server's noon, so the test sees it go live and then end.
		broadcast(-60, 65);
		LotteryActivity a = lottery();
		TextView qi = (TextView) a.findViewById(R.id.qiTxt);
		BVideoView player = (BVideoView) a.findViewById(R.id.video_view);
		waitFor(() -> qi.getText().toString().startsWith("正在直播") && player.isPlaying());
		waitFor(() -> qi.getText().toString().startsWith("直播结束：双色球开奖"));
		assertFalse(player.isPlaying());
		// When the broadcast ends the control bar becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.controlbar).getVisibility());
	}

	@Test
	public void zoomShowsTheLiveVideoInLandscapeAndTheOldScreenStops() throws Exception {
		broadcast(-60, 1800);
		ActivityController<LotteryActivity> controller = Robolectric.buildActivity(LotteryActivity.class).setup();
		LotteryActivity a = controller.get();
		a.findViewById(R.id.search3Btn).performClick();
		BVideoView old = (BVideoView) a.findViewById(R.id.video_view);
		waitFor(() -> old.isPlaying());
		a.findViewById(R.id.zoom_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

		RuntimeEnvironment.setQualifiers("+land");
		// The configuration change recreates the activity, so b is a new instance with its own
		// player, and old belongs to the destroyed screen.
		LotteryActivity b = controller.configurationChange().visible().get();
		BVideoView player = (BVideoView) b.findViewById(R.id.video_view);
		waitFor(() -> player.isShown() && player.isPlaying());
		int ticks = (Integer) ReflectionHelpers.getField(b, "countShow");
		// Waiting until the private countShow counter has dropped by at least three gives the old
		// player time to stop before it is checked.
		waitFor(() -> (Integer) ReflectionHelpers.getField(b, "countShow") <= ticks - 3);
		assertFalse(old.isPlaying());

		int[] at = new int[2];
		player.getLocationInWindow(at);
		// Taps the centre of the landscape player, computed from its window position plus half its
		// size, to bring up the control bar.
		tap(b.getWindow().getDecorView(), at[0] + player.getWidth() / 2, at[1] + player.getHeight() / 2);
		assertEquals(View.VISIBLE, b.findViewById(R.id.controlbar).getVisibility());
		b.findViewById(R.id.zoom_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, b.getRequestedOrientation());
		ReflectionHelpers.setField(b, "tvflag", false);
	}
}
