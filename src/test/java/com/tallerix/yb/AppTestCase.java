package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.NetWorkInfo;
import com.tallerix.yb.helper.UserInfo;
import com.tallerix.yb.helper.VersionInfo;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/**
 * The host for the app's tests: the stub server in-process with HttpHelper.path pointed at it,
 * a WIFI network, and the network check the app's start makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected AppServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = new AppServer(0);
		HttpHelper.path = server.path();
		UserInfo.SessionID = "";
		NetWorkInfo.NetWorkType = "";
		VersionInfo.nettype = "wifi";
		wifi(context);
		HttpHelper.checkNetwork(context);
	}

	@After
	public void stopServer() {
		server.stop();
		ImageLoader.getInstance().destroy();
	}

	static void wifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(wifi).setExtraInfo("\"ssid\"");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the screen's worker threads have brought what is waited for. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause();
		}
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A short wait. The screens' handlers interrupt the thread they run on, which here is this one. */
	private static void pause() {
		Thread.interrupted();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.interrupted();
		}
	}

	/**
	 * The same scroll, coming to rest twice before the next page has come: the list asks the
	 * server (the request holding each part) for one page, which brings it to the given rows.
	 */
	void scrollTwiceTo(ListView list, int position, int rows, String... request) {
		long before = requests(request);
		scrollTo(list, position);
		comeToRest(list);
		waitFor(() -> list.getAdapter().getCount() == rows);
		settle();
		assertEquals(before + 1, requests(request));
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** Runs the main looper for half a second, for workers still on their way. */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** How many requests the server has had that hold each of the parts. */
	long requests(String... parts) {
		synchronized (server) {
			return server.requests.stream().filter(r -> java.util.Arrays.stream(parts).allMatch(r::contains)).count();
		}
	}

	/** Scrolls to the list's last row with the server out of reach and waits for the end notice. */
	static void failingPageEnds(ListView list) {
		settle();
		int toasts = ShadowToast.shownToastCount();
		serverOutOfReach();
		scrollTo(list, list.getAdapter().getCount() - 1);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
	}

	/** Points the app at a port where no server listens. */
	static void serverOutOfReach() {
		HttpHelper.path = "http://127.0.0.1:1/mobile_app";
	}

	/** Presses a button of the dialog shown last, as a user does. */
	static void press(int which) {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the screen started last, as the class it is meant to be. */
	static Intent started(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		if (expected != null) {
			org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/** The list with the given id once the screen's first load has filled it. */
	static ListView shownList(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** A user's scroll that comes to rest with the given row the last one shown. */
	static void scrollTo(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		comeToRest(list);
	}

	private static void comeToRest(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
