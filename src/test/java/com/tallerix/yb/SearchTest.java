/*
 * Robolectric tests for the betting-shop finder: nearby search from a GPS fix, search by city,
 * game and ticket type, the map with its markers and bubbles, and the help questions page. fix()
 * sets the last known GPS location that the search reads, find() runs a search and returns the map
 * intent it starts or null, and choose() answers the last radio dialog. Map markers are read from
 * the private "markers" list of the map, in the same order as the places the search sends, with
 * the own-position marker last.
 */
package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends AppTestCase {

	private void fix(double longitude, double latitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		// Sets the location through the shadow LocationManager, so it must be called before
		// search() for the search to see it.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private SearchActivity search() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/** Runs a search and gives what it hands to the map, or null when it shows a dialog instead. */
	private static Intent find(SearchActivity s) {
		s.findViewById(R.id.searchCmd).performClick();
		// The search is finished only when the private progress dialog has closed.
		waitFor(() -> !((Dialog) ReflectionHelpers.getField(s, "progress")).isShowing());
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void nearbySearchShowsNearPlacesOnTheMap() throws Exception {
		fix(116.404, 39.915);
		SearchActivity s = search();
		Intent intent = find(s);
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		JSONArray places = new JSONArray(intent.getStringExtra("r"));
		assertEquals(7, places.length());
		assertEquals("北京福彩投注站01号", places.getJSONObject(0).getString("name"));
		MapActivity m = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		List<Marker> markers = ReflectionHelpers.getField(((MapView) m.findViewById(R.id.bmapView)).getMap(), "markers");
		// One marker per place plus one for the user's own position, which
		// markersShowTheirBubbleAndTheMapHidesIt reads as the last marker.
		assertEquals(7 + 1, markers.size());
	}

	@Test
	public void searchWithoutAFixOrWithNothingNearSaysSo() {
		SearchActivity s = search();
		s.findViewById(R.id.searchCmd).performClick();
		assertEquals("无法获取当前定位信息", ArticleTest.dialogMessage());
		// A fix far from every known place makes the search show a dialog and start no map.
		fix(90.0, 30.0);
		SearchActivity far = search();
		assertEquals(null, find(far));
		assertEquals("当前位置周边没有查到数据。", ArticleTest.dialogMessage());
	}

	/** Picks the option with the given id in the choice dialog shown last, then confirms. */
	private static void choose(int id) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) d.findViewById(R.id.rg)).check(id);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void conditionSearchFindsOnlyMatchingPlaces() throws Exception {
		fix(116.404, 39.915);
		SearchActivity s = search();
		s.findViewById(R.id.search2Btn).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.showCityLay).getVisibility());
		s.findViewById(R.id.cityTxtLay).performClick();
		// The city dialog lists 31 options; their radio IDs are the city codes, e.g. 310000 picks
		// the city shown in the next check.
		assertEquals(31, ((RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rg)).getChildCount());
		choose(310000);
		assertEquals("上海", ((TextView) s.findViewById(R.id.cityTxt)).getText().toString());
		s.findViewById(R.id.gameTxtLay).performClick();
		choose(1);
		assertEquals("双色球", ((TextView) s.findViewById(R.id.gameTxt)).getText().toString());
		s.findViewById(R.id.tickeyTxtLay).performClick();
		choose(3);
		assertEquals("视频型彩票", ((TextView) s.findViewById(R.id.tickeyTxt)).getText().toString());
		// Picking a ticket type resets the game choice to all and narrows the game dialog to one
		// black-text option.
		assertEquals("全部", ((TextView) s.findViewById(R.id.gameTxt)).getText().toString());
		s.findViewById(R.id.gameTxtLay).performClick();
		RadioGroup games = (RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rg);
		assertEquals(1, games.getChildCount());
		assertEquals("中福在线", ((TextView) games.getChildAt(0)).getText().toString());
		assertEquals(android.graphics.Color.BLACK, ((TextView) games.getChildAt(0)).getCurrentTextColor());
		choose(4);
		JSONArray places = new JSONArray(find(s).getStringExtra("r"));
		assertEquals(1, places.length());
		assertEquals("上海福彩投注站03号", places.getJSONObject(0).getString("name"));
	}

	@Test
	public void markersShowTheirBubbleAndTheMapHidesIt() throws Exception {
		fix(116.404, 39.915);
		Intent intent = find(search());
		MapActivity m = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		MapView map = (MapView) m.findViewById(R.id.bmapView);
		BaiduMap baidu = map.getMap();
		List<Marker> markers = ReflectionHelpers.getField(baidu, "markers");
		JSONArray places = new JSONArray(intent.getStringExtra("r"));
		int i = 0;
		// Finds the place by name; marker i matches place i because markers are added in place
		// order.
		while (!places.getJSONObject(i).getString("name").equals("北京福彩投注站04号")) {
			i++;
		}
		Point p = baidu.getProjection().toScreenLocation(markers.get(i).getPosition());
		// Tapping five pixels above the marker's projected screen point hits the marker icon and
		// shows its bubble as the map's only child.
		tap(map, p.x, p.y - 5);
		assertEquals(1, map.getChildCount());
		assertEquals("名称：北京福彩投注站04号\n地址：北京市朝阳门内大街13号\n电话：010-63123453",
				((TextView) map.getChildAt(0)).getText().toString());
		Point own = baidu.getProjection().toScreenLocation(markers.get(markers.size() - 1).getPosition());
		tap(map, own.x, own.y - 5);
		assertEquals("我在这里", ((TextView) map.getChildAt(0)).getText().toString());
		// A tap near the bottom-left corner, away from any marker, removes the bubble.
		tap(map, 5, map.getHeight() - 5);
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void helpListsPagesOpensAndTakesQuestions() {
		SearchActivity s = search();
		s.findViewById(R.id.searchTxtLay).performClick();
		LotteryHelpActivity h = Robolectric.buildActivity(LotteryHelpActivity.class, started(s, LotteryHelpActivity.class)).setup().get();
		ListView list = shownList(h, R.id.question_list);
		assertEquals(20, list.getAdapter().getCount());
		// Paging from row 19 must reach 22 questions with a request for catalog 900020.
		scrollTwiceTo(list, 19, 22, "code=900020");
		list.performItemClick(null, 21, 21);
		assertEquals("900020", started(h, ContentActivity.class).getStringExtra("catalogid"));
		// An empty question shows an error message, and a filled one is sent and becomes the
		// newest question.
		ExchangeTest.ask(h, "", "您还没有填写内容。");
		ExchangeTest.ask(h, "兑奖要带身份证吗？", "您的问题已经提交");
		assertEquals("兑奖要带身份证吗？", ExchangeTest.newestQuestion());
		ExchangeTest.failsWithoutServer(h, list);
	}
}
