/*
 * Robolectric tests for the home screen: catalog tabs, the per-tab news list with its focus
 * gallery, pull-to-refresh, paging and the entries that open other screens. start() builds the
 * activity before each test and waits for the catalog tabs; list() then waits for a tab's fragment
 * view and its adapter, and title() reads a row. Requests the app sends are checked through the
 * shared server.requests log. The news list has a header at position 0, so article n is at list
 * position n + 1.
 */
package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.service.MessageService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestCase {
	private MainActivity main;
	private RadioGroup tabs;
	private ViewPager pager;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
		pager = (ViewPager) main.findViewById(R.id.pager);
		// The tabs are added only after the catalog load returns, so tests start only once at
		// least one tab exists.
		waitFor(() -> tabs.getChildCount() > 0);
	}

	/** The news list of the tab at position, once its first load has shown it. */
	private ListView list(int position) {
		// The fragment's view may not exist yet when the pager has not built that page, so the
		// test polls for it before looking up the list.
		waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
		ListView list = (ListView) page.findViewById(R.id.newInfo_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The title a news row shows; position 0 is the list's header. */
	static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.COLUMN_2)).getText().toString();
	}

	@Test
	public void startShowsCatalogsFocusAndFirstCatalogArticles() {
		assertEquals(4, tabs.getChildCount());
		assertEquals("要闻", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("地方动态", ((RadioButton) tabs.getChildAt(3)).getText().toString());
		ListView list = list(0);
		// One header row plus the ten articles of the first page.
		assertEquals(1 + 10, list.getAdapter().getCount());
		assertEquals("福彩发行工作会议召开", title(list, 1));
		Gallery gallery = (Gallery) ((View) list.getParent()).getRootView().findViewById(R.id.focusGallery);
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals("福彩发行工作会议召开", ((Map) gallery.getAdapter().getItem(0)).get("title"));
		assertNotNull(CacheHelper.readString(main, "appID"));
		// The app ID written to the cache at start must be 32 characters long.
		assertEquals(32, CacheHelper.readString(main, "appID").length());
		// The first request the app sends is the appstat call, and it reports the screen size as
		// widthxheight from the display metrics.
		assertTrue(server.requests.get(0).startsWith("mob/appstat"));
		DisplayMetrics display = main.getResources().getDisplayMetrics();
		assertTrue(server.requests.get(0).contains("screen=" + display.widthPixels + "x" + display.heightPixels));
		assertEquals(MessageService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void choosingATabShowsItsCatalog() {
		// Radio button IDs equal pager positions, so checking ID 2 selects page 2, and moving the
		// pager to 1 checks ID 1.
		tabs.check(2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("双色球头奖开出多注", title(list(2), 1));
		pager.setCurrentItem(1);
		assertEquals(1, tabs.getCheckedRadioButtonId());
	}

	@Test
	public void pullDownReloadsFromTheServer() {
		ListView list = list(0);
		int before = server.requests.size();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// The scroll state is set by hand before the touch, then a 300-pixel downward drag from y
		// 100 to 400 triggers the pull-down.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> server.requests.size() > before);
		assertTrue(server.requests.get(before).contains("code=100010"));
		// A reload asks for page 1 again of the first catalog, code 100010.
		assertTrue(server.requests.get(before).contains("page=1"));
		waitFor(() -> main.findViewById(R.id.refreshlayout).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
		// After the reload the list holds 11 rows again, the header plus ten, so the fresh page
		// replaces the old rows rather than adding to them.
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageThenSaysItIsTheLast() {
		ListView list = list(0);
		// Paging from row 10 must reach 14 rows, the header plus 13 articles, with a request for
		// catalog 100010.
		scrollTwiceTo(list, 10, 1 + 13, "code=100010");
		assertEquals("福彩线上服务平台升级", title(list, 13));
		scrollTo(list, 13);
		waitFor(() -> "文章已加载到最后一条".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, list.getAdapter().getCount());
		failingPageEnds(list);
	}

	@Test
	public void rowAndFocusItemOpenTheArticle() {
		ListView list = list(0);
		// List position 2 is article 1 after the header, and gallery position 1 is the same
		// article, so both clicks open the same title.
		list.performItemClick(null, 2, 2);
		Intent intent = started(main, ContentActivity.class);
		assertEquals("双色球派奖活动启动", intent.getStringExtra("title"));
		assertEquals("100010", intent.getStringExtra("catalogid"));
		assertEquals(19, intent.getStringExtra("publish").length());
		Gallery gallery = (Gallery) main.findViewById(R.id.focusGallery);
		gallery.performItemClick(null, 1, 1);
		assertEquals("双色球派奖活动启动", started(main, ContentActivity.class).getStringExtra("title"));
	}

	@Test
	public void favouritesAndBottomMenuOpenTheirScreens() {
		// Stores one favourite so the favourites screen gets it wrapped in the
		// state/message/result envelope shown below.
		CacheHelper.writeFavorites(main, "{\"id\":\"1\"}", true);
		main.findViewById(R.id.favoritesTxt).performClick();
		assertEquals("{\"state\":0,\"message\":\"收藏成功\",\"result\":[{\"id\":\"1\"}]}",
				started(main, FavoritesActivity.class).getStringExtra("data"));
		int[] entries = { R.id.seachLayout, R.id.lotteryLayout, R.id.eventLayout, R.id.exchangeLayout, R.id.playLayout };
		Class<?>[] screens = { SearchActivity.class, LotteryActivity.class, EventActivity.class, ExchangeActivity.class, PlayActivity.class };
		// entries and screens are matched by index, so both arrays must stay in the same order and
		// length.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			started(main, screens[i]);
		}
	}
}
