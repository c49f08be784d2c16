package com.tallerix.yb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its host runs it: the stub server, a WIFI network, the manifest's launcher
 * activity; waits for its loading and prints what the screen shows. Not part of the test run:
 * mvn -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartRunner extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.radioGroup);
		waitFor(() -> tabs.getChildCount() > 0);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.newInfo_list);
		waitFor(() -> list.getAdapter() != null);
		StringBuilder out = new StringBuilder("== " + launcher.getSimpleName() + " ==\n标签:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			out.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
		}
		Gallery gallery = (Gallery) screen.findViewById(R.id.focusGallery);
		out.append("\n焦点图:");
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			out.append("\n  ").append(((Map) gallery.getAdapter().getItem(i)).get("title"));
		}
		out.append("\n").append(((TextView) tabs.getChildAt(0)).getText()).append(":");
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			out.append("\n  ").append(((TextView) row.findViewById(R.id.COLUMN_4)).getText())
					.append("  ").append(((TextView) row.findViewById(R.id.COLUMN_2)).getText());
		}
		System.out.println(out);
	}
}
