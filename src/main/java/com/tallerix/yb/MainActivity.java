/*
 * Builds the home screen in two phases. First, onCreate wires up the menu views and starts a
 * worker thread. That thread checks the network, fetches the news catalogs (falling back to the
 * cached copy) and collects them into titles. It then posts a message, and the main-thread handler
 * creates one radio button and one NewListFragment per catalog and installs the pager adapter.
 * Button id i always matches page i, and two listeners keep the checked button and the shown page
 * in step while scrolling the tab strip along. The click listener starts the screen that matches
 * the tapped menu view.
 */
package com.tallerix.yb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallerix.yb.biz.AppStatBiz;
import com.tallerix.yb.biz.ArticleBiz;
import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.UserInfo;
import com.tallerix.yb.helper.VersionInfo;
import com.tallerix.yb.service.MessageService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：新闻栏目标签，每个栏目一个 NewListFragment，底部菜单进入其他界面
 */
public class MainActivity extends FragmentActivity {
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private HorizontalScrollView horizontalScrollView;
	private TextView favoritesTxt;
	private LinearLayout seachLayout, lotteryLayout, eventLayout, exchangeLayout, playLayout;
	/**
	 * Filled on the worker thread with one JSONObject per catalog, taken from the "result" array
	 * in order; the handler reads it on the main thread only after the worker's message arrives,
	 * so index i here is also tab id i and pager page i.
	 */
	private List<JSONObject> titles = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		viewPager = (ViewPager) findViewById(R.id.pager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		favoritesTxt = (TextView) findViewById(R.id.favoritesTxt);
		favoritesTxt.setOnClickListener(onClick);
		seachLayout = (LinearLayout) findViewById(R.id.seachLayout);
		seachLayout.setOnClickListener(onClick);
		lotteryLayout = (LinearLayout) findViewById(R.id.lotteryLayout);
		lotteryLayout.setOnClickListener(onClick);
		eventLayout = (LinearLayout) findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(onClick);
		exchangeLayout = (LinearLayout) findViewById(R.id.exchangeLayout);
		exchangeLayout.setOnClickListener(onClick);
		playLayout = (LinearLayout) findViewById(R.id.playLayout);
		playLayout.setOnClickListener(onClick);

		// Runs on every onCreate, before the worker thread exists, so the service starts whether
		// or not the catalog load succeeds.
		startService(new Intent(this, MessageService.class));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size in pixels is stored as strings in the shared VersionInfo statics on the main
		// thread before the worker starts, e.g. a 720 x 1280 display gives "720" and "1280".
		VersionInfo.width = String.valueOf(dm.widthPixels);
		VersionInfo.height = String.valueOf(dm.heightPixels);

		// All network work runs here, off the main thread; the network check comes first, and
		// UserInfo.SessionID is cached under "appID" only after the statistics call.
		new Thread() {
			public void run() {
				HttpHelper.checkNetwork(MainActivity.this);
				AppStatBiz.subStat(MainActivity.this, "1");
				CacheHelper.writeString(MainActivity.this, "appID", UserInfo.SessionID);
				JSONObject rs = ArticleBiz.getTitles(MainActivity.this);
				// A null reply from the server falls back to the catalog list cached under
				// "title".
				if (rs == null) {
					rs = CacheHelper.readData(MainActivity.this, "title");
				}
				ArticleBiz.getFouces(MainActivity.this);
				try {
					// If rs is still null or lacks "result", the exception is caught below; titles
					// keeps any rows already added and the message is still sent, so the screen is
					// built with whatever tabs exist, possibly none.
					JSONArray ja = rs.getJSONArray("result");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Each catalog's articles are requested with the arguments "10" and "1"
						// before its title is recorded, so a tab is added only after its request
						// returned without throwing.
						ArticleBiz.getArticles(MainActivity.this, jo.getString("code"), "10", "1");
						titles.add(jo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message only marks completion; titles itself is shared through the field,
				// not carried in the Bundle.
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("regMsg", "0");
				message.setData(b);
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String regMsg = msg.getData().getString("regMsg");
			// Only "0" triggers the build, and the worker above sends nothing else.
			if (regMsg.equals("0")) {
				LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
				final List<Fragment> fragments = new ArrayList<Fragment>();
				for (int i = 0; i < titles.size(); i++) {
					RadioButton rb = (RadioButton) inflater.inflate(R.layout.tabmenu_radiobutton, radioGroup, false);
					// Using the loop index as the view id is what lets onChecked treat checkedId
					// as a page position and lets onPageChange check a button by position.
					rb.setId(i);
					rb.setText(titles.get(i).optString("name"));
					radioGroup.addView(rb);
					fragments.add(NewListFragment.newInstance(titles.get(i).optString("code"), viewPager));
				}
				// The listeners are attached before check(0), so that first check goes through
				// onChecked, which does nothing because the pager already shows page 0.
				radioGroup.setOnCheckedChangeListener(onChecked);
				viewPager.setOnPageChangeListener(onPageChange);
				viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
					public Fragment getItem(int position) {
						return fragments.get(position);
					}

					public int getCount() {
						return fragments.size();
					}
				});
				// With no catalogs, nothing is checked and the pager adapter is empty.
				if (titles.size() > 0) {
					radioGroup.check(0);
				}
			}
			super.handleMessage(msg);
		}
	};

	private RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// RadioGroup reports -1 when the check is cleared, which the first test filters out.
			// The second test ends the loop in which a swipe checks a button and that check tries
			// to set the same page again.
			if (checkedId >= 0 && viewPager.getCurrentItem() != checkedId) {
				viewPager.setCurrentItem(checkedId);
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.SimpleOnPageChangeListener() {
		public void onPageSelected(int position) {
			radioGroup.check(position);
			View rb = radioGroup.getChildAt(position);
			// Scrolls the tab strip so the selected button's left edge sits at the start; a button
			// whose left is 300 px scrolls the strip to x = 300.
			horizontalScrollView.smoothScrollTo(rb.getLeft(), 0);
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			if (v == favoritesTxt) {
				intent.setClass(MainActivity.this, FavoritesActivity.class);
				// The favourites screen receives the cached "favorites" string as its "data"
				// extra, which may be null if nothing was stored.
				intent.putExtra("data", CacheHelper.readString(MainActivity.this, "favorites"));
			} else if (v == seachLayout) {
				intent.setClass(MainActivity.this, SearchActivity.class);
			} else if (v == lotteryLayout) {
				intent.setClass(MainActivity.this, LotteryActivity.class);
			} else if (v == eventLayout) {
				intent.setClass(MainActivity.this, EventActivity.class);
			} else if (v == exchangeLayout) {
				intent.setClass(MainActivity.this, ExchangeActivity.class);
			} else if (v == playLayout) {
				intent.setClass(MainActivity.this, PlayActivity.class);
			}
			startActivity(intent);
		}
	};
}
