/*
 * Robolectric tests that drive the article-related screens against the in-process stub server.
 * They cover ContentActivity's load, failure and retry, favouriting through FavoritesActivity,
 * sharing, comment sending and paged comment lists, and the events list. row() builds the extras a
 * news row would pass from the first article of catalog 100010, and loaded() waits until the
 * comment count has arrived. Several tests switch the app to an unreachable address partway
 * through to exercise the failure paths.
 */
package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerix.yb.biz.ArticleBiz;
import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTestCase {

	/** The extras a news row hands to the article page, for the first row of catalog 100010. */
	private Intent row() throws Exception {
		// Fetches on the test thread straight from the stub server; getString throws if any of the
		// seven fields is missing, which fails the test before any screen opens.
		JSONObject jo = ArticleBiz.getArticles(context, "100010", "10", "1").getJSONArray("result").getJSONObject(0);
		Bundle b = new Bundle();
		for (String k : new String[] { "id", "title", "publish", "source", "summary", "image", "catalogid" }) {
			b.putString(k, jo.getString(k));
		}
		return new Intent(context, ContentActivity.class).putExtras(b);
	}

	private ContentActivity open(Intent intent) {
		// setup() drives the activity through create, start and resume, so its background loads
		// have already begun on return.
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	/** The article page once its body and comment count have come. */
	private ContentActivity loaded(Intent intent) {
		ContentActivity a = open(intent);
		// The button text reads "13" only after the stub server's comment count has reached the
		// screen, which makes it the signal that loading finished.
		waitFor(() -> ((Button) a.findViewById(R.id.commentCmd)).getText().toString().equals("13"));
		return a;
	}

	private static String page(ContentActivity a) {
		// Takes the last loadDataWithBaseURL call made on the article's WebView and requires it to
		// declare UTF-8.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL();
		assertEquals("UTF-8", page.encoding);
		return page.data;
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void articleShowsHeadBodyAndCommentCount() throws Exception {
		Intent intent = row();
		ContentActivity a = open(intent);
		Button count = (Button) a.findViewById(R.id.commentCmd);
		waitFor(() -> count.getText().toString().equals("13"));
		String html = page(a);
		assertTrue(html.contains(intent.getStringExtra("title")));
		// Only the first 10 characters of publish appear, after the source and two &nbsp;
		// entities, inside a fixed inline style.
		assertTrue(html.contains("<div style='color:#868686;margin-top:10px;margin-bottom:10px;font-size:12px'>" + intent.getStringExtra("source") + "&nbsp;&nbsp;" + intent.getStringExtra("publish").substring(0, 10) + "</div>"));
		assertTrue(html.contains("<p>福彩发行工作会议召开。"));
		assertEquals(View.GONE, a.findViewById(R.id.waitLay).getVisibility());
		count.performClick();
		assertEquals(intent.getStringExtra("id"), started(a, CommentListActivity.class).getStringExtra("id"));
	}

	@Test
	public void unknownArticleShowsTheServersMessage() throws Exception {
		// An id the stub server does not know, so the load text must show the server's own message
		// rather than the generic failure text.
		Intent intent = row().putExtra("id", "9999");
		TextView load = (TextView) open(intent).findViewById(R.id.loadTxt);
		waitFor(() -> load.getText().toString().equals("文章不存在或已删除"));
	}

	@Test
	public void failedLoadRefusesFavouriteAndRetriesOnTap() throws Exception {
		Intent intent = row();
		// The server is made unreachable before opening, so the first load fails; restoring
		// HttpHelper.path and tapping waitLay then retries the load.
		serverOutOfReach();
		ContentActivity a = open(intent);
		TextView load = (TextView) a.findViewById(R.id.loadTxt);
		waitFor(() -> load.getText().toString().equals("载入失败，点击重试"));
		// Before a successful load, favouriting is refused with a toast instead of being stored.
		a.findViewById(R.id.favoritesLay).performClick();
		assertEquals("文章未加载无法收藏", ShadowToast.getTextOfLatestToast());
		HttpHelper.path = server.path();
		a.findViewById(R.id.waitLay).performClick();
		waitFor(() -> ((Button) a.findViewById(R.id.commentCmd)).getText().toString().equals("13"));
		assertTrue(page(a).contains("<p>福彩发行工作会议召开。"));
	}

	@Test
	public void favouriteOnListsItFavouriteOffAndClearRemoveIt() throws Exception {
		Intent intent = row();
		ContentActivity a = loaded(intent);
		a.findViewById(R.id.favoritesLay).performClick();
		assertEquals("文章已收藏", ShadowToast.getTextOfLatestToast());
		// A successful favourite switches the icon to the favorites_f drawable.
		assertEquals(R.drawable.favorites_f, shadowOf(((android.widget.ImageButton) a.findViewById(R.id.favoritesCmd)).getDrawable()).getCreatedFromResId());

		FavoritesActivity f = favourites();
		ListView list = shownList(f, R.id.favorites_list);
		assertEquals(1, list.getAdapter().getCount());
		// performItemClick passes no view, position 0 and id 0, and the row must open the article
		// with its title.
		list.performItemClick(null, 0, 0);
		assertEquals(intent.getStringExtra("title"), started(f, ContentActivity.class).getStringExtra("title"));

		// A favourite opens from the cache, already marked.
		ContentActivity again = loaded(intent);
		again.findViewById(R.id.favoritesLay).performClick();
		assertEquals("文章已取消收藏", ShadowToast.getTextOfLatestToast());
		ListView emptied = shownList(favourites(), R.id.favorites_list);
		assertEquals(0, emptied.getAdapter().getCount());

		// The first screen is pressed again before clearing, so that clearing then has to leave
		// neither the "favorites" string nor data cached under the article's id.
		a.findViewById(R.id.favoritesLay).performClick();
		FavoritesActivity g = favourites();
		shownList(g, R.id.favorites_list);
		g.findViewById(R.id.clearCmd).performClick();
		assertEquals("收藏已清空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, CacheHelper.readString(context, "favorites"));
		assertEquals(null, CacheHelper.readData(context, intent.getStringExtra("id")));
		ListView none = shownList(favourites(), R.id.favorites_list);
		assertEquals(0, none.getAdapter().getCount());
	}

	private FavoritesActivity favourites() {
		// Passes the cached favourites string as "data", the same way MainActivity's menu opens
		// this screen.
		Intent intent = new Intent(context, FavoritesActivity.class).putExtra("data", CacheHelper.readString(context, "favorites"));
		return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
	}

	@Test
	public void shareSendsTitleAndLink() throws Exception {
		Intent intent = row();
		ContentActivity a = loaded(intent);
		a.findViewById(R.id.shareLay).performClick();
		// No class is checked because sharing starts a chooser; the actual send intent is wrapped
		// inside its EXTRA_INTENT.
		Intent send = (Intent) started(a, null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the title, a separator with the site name, and a page link built from
		// the article id.
		assertEquals(intent.getStringExtra("title") + " -- 中国福利彩票官方网站  http://www.cwl.gov.cn/zx/yw/" + intent.getStringExtra("id") + ".shtml",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentIsRefusedEmptyThenStoredAndListedWithPaging() throws Exception {
		Intent intent = new Intent(context, CommentActivity.class).putExtra("id", "1001").putExtra("cid", "100010").putExtra("title", "福彩发行工作会议召开");
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// An empty comment is refused by a dialog before any request is sent.
		c.findViewById(R.id.sendCmd).performClick();
		assertEquals("您还没有填写评论内容。", dialogMessage());
		((EditText) c.findViewById(R.id.commentTxt)).setText("支持福彩，100% 公益 & 爱心");
		c.findViewById(R.id.sendCmd).performClick();
		// Sending happens off the main thread, so the dialog appears only after waiting.
		waitFor(() -> dialogMessage().equals("评论发表成功"));
		// The negative button of the success dialog finishes the screen, while the same button
		// after a failure (772) keeps it open for another try.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(c.isFinishing());
		// Id 9999 makes the stub server refuse the comment.
		Intent gone = new Intent(intent).putExtra("id", "9999");
		CommentActivity refused = Robolectric.buildActivity(CommentActivity.class, gone).setup().get();
		((EditText) refused.findViewById(R.id.commentTxt)).setText("好文章");
		refused.findViewById(R.id.sendCmd).performClick();
		waitFor(() -> dialogMessage().equals("评论发表失败"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(refused.isFinishing());

		// The list opens with the same extras; its first page holds 10 rows, with the comment just
		// sent at row 0.
		CommentListActivity l = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		ListView list = shownList(l, R.id.comment_list);
		assertEquals(10, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.COLUMN_2);
		assertEquals("支持福彩，100% 公益 & 爱心", first.getText().toString());
		// Coming to rest on row 9, the last row of page one, loads the next page, which brings the
		// list to 14.
		scrollTo(list, 9);
		waitFor(() -> list.getAdapter().getCount() == 14);
		int requests = server.requests.size();
		// After a page of only 4 rows, scrolling to the new last row must send no further request.
		scrollTo(list, 13);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(requests, server.requests.size());
	}

	@Test
	public void eventsListTheServersEventsAndOpenOne() {
		EventActivity e = Robolectric.buildActivity(EventActivity.class).setup().get();
		ListView list = shownList(e, R.id.event_list);
		assertEquals(5, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.COLUMN_2);
		assertEquals("双色球加奖活动", title.getText().toString());
		// Position 1 and id 1 select the second event, which opens as an article carrying that
		// event's title.
		list.performItemClick(null, 1, 1);
		assertEquals("双色球加奖活动", started(e, ContentActivity.class).getStringExtra("title"));
		assertFalse(e.isFinishing());
	}
}
