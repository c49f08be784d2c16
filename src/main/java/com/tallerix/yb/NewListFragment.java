/*
 * Shows a paged list of articles for one category key as a page inside a ViewPager. For key
 * "100010" it also shows a Gallery of focus items as the list header. onCreateView starts a worker
 * thread that loads the focus items and the first page, then sends message "0" so that handler
 * binds the adapters. A pull-down at the top calls reload, and scrolling to the last row fetches
 * the next page, each on its own thread. The list rows change only through
 * getListForSimpleAdapter's posted Runnable, and isLoad keeps a second refresh or page fetch from
 * starting while one is running.
 */
package com.tallerix.yb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallerix.yb.biz.ArticleBiz;
import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.FlexibleListView;
import com.tallerix.yb.helper.FocusAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewListFragment extends Fragment {
	private FlexibleListView listview;
	/**
	 * Category key from the arguments: "100010" adds the focus header, and "0" starts no load at
	 * all.
	 */
	private String key = null;
	private LinearLayout loadLayout;
	private LinearLayout refreshlayout;
	/**
	 * Rows last returned by getListForSimpleAdapter, written by the worker threads.
	 */
	private List listrs = null;
	private float touchY;
	private RelativeLayout listLayout;
	private int page = 1;
	/**
	 * Count of data rows loaded so far, reset on refresh; the scroll listener compares it with the
	 * last visible position to detect the end of the list.
	 */
	private int rsCount = 0;
	private int rsAllCount = 0;
	/**
	 * Row maps keyed COLUMN_1..COLUMN_4 that NewAdapter renders, kept index for index with ls.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Raw JSON for each row in list at the same index; onItemClick reads extras from it.
	 */
	private List<JSONObject> ls = new ArrayList<JSONObject>();
	/**
	 * Raw JSON for the focus items, in the same order as the entries added to the FocusAdapter, so
	 * a gallery position indexes both.
	 */
	private List<JSONObject> foucels = new ArrayList<JSONObject>();
	private Context context = null;
	private boolean isLoad = false;// 是否正在刷新或加载下一页
	private ArrayList<View> pageViews;
	private ImageView imageViews[];
	private View fouce;
	/**
	 * Static, so every instance uses the pager from the latest newInstance call.
	 */
	private static ViewPager viewPager;
	private Gallery gallery;
	private FocusAdapter adapter;
	private int fouceIndex = 0;

	private TextView titleText;
	private TextView contentText;
	private LinearLayout focusPointLay;
	private RelativeLayout videoLay;
	private LayoutInflater infate;
	private int mCurrentScrollState;// 用于控制是否ListView正在翻动
	/**
	 * First visible position from onScroll; pull-to-refresh needs it to be 0, meaning the header
	 * is at the top.
	 */
	private int touchItemIndex;
	private LinearLayout bottomLayout;

	/**
	 * The key goes into the arguments Bundle that onCreate reads back; the pager goes into the
	 * static field instead.
	 */
	static NewListFragment newInstance(String key, ViewPager mViewPager) {
		viewPager = mViewPager;
		NewListFragment infoPage = new NewListFragment();
		Bundle args = new Bundle();
		args.putString("key", key);
		infoPage.setArguments(args);
		return infoPage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		infate = getLayoutInflater(savedInstanceState);
		Bundle args = getArguments();
		key = args != null ? args.getString("key") : null;
		context = getActivity();
		// Created here so getFocus can fill it on the worker thread before handler gives it to the
		// gallery.
		adapter = new FocusAdapter(context);
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bottomLayout = (LinearLayout) getActivity().findViewById(R.id.bottomLayout);
		View view = inflater.inflate(R.layout.new_list, container, false);
		page = 1;
		fouce = inflater.inflate(R.layout.focus, null, false);
		gallery = (Gallery) fouce.findViewById(R.id.focusGallery);
		titleText = (TextView) fouce.findViewById(R.id.titleText);
		contentText = (TextView) fouce.findViewById(R.id.contentText);
		focusPointLay = (LinearLayout) fouce.findViewById(R.id.focusPointLay);
		videoLay = (RelativeLayout) fouce.findViewById(R.id.videoLay);
		videoLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, LotteryActivity.class);
				getActivity().startActivity(intent);
			}
		});
		gallery.setOnTouchListener(onTouch);
		gallery.setOnItemClickListener(onItemClickListener);
		gallery.setOnItemSelectedListener(onItemSelectedListener);
		pageViews = new ArrayList<View>();
		loadLayout = (LinearLayout) view.findViewById(R.id.loadlayout);
		refreshlayout = (LinearLayout) view.findViewById(R.id.refreshlayout);
		listLayout = (RelativeLayout) view.findViewById(R.id.listlayout);
		listview = (FlexibleListView) view.findViewById(R.id.newInfo_list);
		listview.setOnItemClickListener(onItemClick);
		listview.setOnScrollListener(onScroll);
		listview.setOnTouchListener(onTouch);

		// There is always exactly one header, either the focus view or an empty ImageView, so data
		// row i sits at list position i + 1.
		ImageView iv = new ImageView(context);
		if (key.equals("100010")) {
			listview.addHeaderView(fouce);
		} else {
			listview.addHeaderView(iv);
		}
		if (!key.equals("0")) {
			// Loading runs off the UI thread; message "0" is sent only after the focus items and
			// the first rows are read.
			new Thread() {
				public void run() {
					if (key.equals("100010")) {
						getFocus();
					}
					// With ind 0, rows kept from an earlier view are reused; otherwise the cache
					// for this key is read.
					listrs = getListForSimpleAdapter(0);
					Message message = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("regMsg", "0");
					message.setData(b);
					handler.sendMessage(message);
				}
			}.start();
		}
		return view;
	}

	/**
	 * Only fills when foucels is empty, so a recreated view does not add the items twice. Each
	 * item is added to the adapter and to foucels at the same step, which keeps their positions
	 * matched; a parse error keeps the items added before it.
	 */
	private void getFocus() {
		if (foucels.size() <= 0) {
			foucels.clear();
			String path = "fouces";
			JSONObject rs = CacheHelper.readData(context, path);
			if (rs != null) {
				try {
					if (rs.getString("state").equals("0")) {
						JSONArray ja = rs.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jo = ja.getJSONObject(i);
							map.put("image", jo.getString("image"));
							map.put("title", jo.getString("title"));
							map.put("content", jo.getString("summary"));
							adapter.addObject(map);
							foucels.add(jo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * ind 0 is the first load: it reuses rows already held, else reads the cache for this key. ind
	 * 1 is a refresh from the network and replaces the rows. ind 2 appends the current page. The
	 * rows change on the UI thread, ahead of the handler's message, and the new rows are returned:
	 * none for a missing response. A state other than "0" returns null.
	 */
	protected List getListForSimpleAdapter(int ind) {
		if (ind == 0 && list.size() > 0) {
			return list;
		}
		JSONObject rs;
		// The network is used only for a refresh or a later page, and the first page at page 1
		// comes from the cache. For example, page 3 with ind 2 requests 10 articles for page "3".
		if (page > 1 || ind == 1) {
			rs = ArticleBiz.getArticles(context, key, "10", String.valueOf(page));
		} else {
			String path = key;
			rs = CacheHelper.readData(context, path);
		}
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		final List<JSONObject> items = new ArrayList<JSONObject>();
		// A final array lets the choice made inside the try reach the posted Runnable.
		final boolean[] replace = { false };
		if (rs != null) {
			try {
				if (rs.getString("state").equals("0")) {
					if (ind == 1) {
						replace[0] = true;
						rsCount = 0;
					}
					JSONArray ja = rs.getJSONArray("result");
					// For example, a first load of 10 and then a second page of 10 give rsCount
					// 20, while a refresh starts again from 0. The early return for reused rows
					// leaves rsCount as it was.
					rsCount += ja.length();
					for (int i = 0; i < ja.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jo = ja.getJSONObject(i);
						map.put("COLUMN_1", jo.getString("image"));
						map.put("COLUMN_2", jo.getString("title"));
						map.put("COLUMN_3", jo.getString("summary"));
						map.put("COLUMN_4", jo.getString("publish"));
						rows.add(map);
						items.add(jo);
					}
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The Runnable goes on the same queue ahead of the caller's message, so list and ls are
		// updated before handleMessage notifies the adapter.
		handler.post(new Runnable() {
			public void run() {
				if (replace[0]) {
					list.clear();
					ls.clear();
				}
				list.addAll(rows);
				ls.addAll(items);
			}
		});
		return rows;
	}

	/**
	 * Counts and renders the shared list; getItem and getItemId both return the position.
	 */
	private class NewAdapter extends BaseAdapter {
		private Context mContext;

		public NewAdapter(Context s) {
			mContext = s;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// inflates a new row view for each list item
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.listitem, null);
			ImageView clo1 = (ImageView) view.findViewById(R.id.COLUMN_1);
			TextView clo2 = (TextView) view.findViewById(R.id.COLUMN_2);
			TextView clo3 = (TextView) view.findViewById(R.id.COLUMN_3);
			TextView clo4 = (TextView) view.findViewById(R.id.COLUMN_4);
			Map<String, Object> map = list.get(position);

			String path = map.get("COLUMN_1").toString();
			// Shows a placeholder while loading and a fallback drawable for an empty URI or a
			// failure. It caches in memory and on disk, and uses RGB_565 (2 bytes per pixel
			// instead of 4).
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.def_load)
					.showImageForEmptyUri(R.drawable.def_logo).showImageOnFail(R.drawable.def_logo).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(path, clo1, options);

			clo2.setText(map.get("COLUMN_2").toString());
			// Keeps the first 10 characters of the publish value, so a 19-character value shows
			// 10; shorter values leave the row's text as inflated.
			if (map.get("COLUMN_4").toString().length() > 10) {
				clo4.setText(map.get("COLUMN_4").toString().substring(0, 10));
			}
			return view;
		}
	}

	/**
	 * Dispatches on the "regMsg" string that the worker threads send.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String regMsg = msg.getData().getString("regMsg");
			if (regMsg.equals("0")) {
				listview.setAdapter(new NewAdapter(context));
				listLayout.setVisibility(View.VISIBLE);
				// One default dot per focus item; the gallery's selection listener later looks up
				// the dot at the selected position.
				for (int i = 0; i < foucels.size(); i++) {
					ImageView iv = new ImageView(context);
					iv.setImageResource(R.drawable.focuspoint_default);
					focusPointLay.addView(iv);
				}
				gallery.setAdapter(adapter);
				loadLayout.setVisibility(View.GONE);
			} else if (regMsg.equals("load")) {
				// The cast holds because a header was added before setAdapter, so the ListView
				// wraps NewAdapter in a HeaderViewListAdapter.
				HeaderViewListAdapter ha = (HeaderViewListAdapter) listview.getAdapter();
				NewAdapter na = (NewAdapter) ha.getWrappedAdapter();
				na.notifyDataSetChanged();
				isLoad = false;
			} else if (regMsg.equals("refresh")) {
				loadLayout.setVisibility(View.GONE);
				// Restores the refresh layout that reload hid.
				refreshlayout.setVisibility(View.VISIBLE);
				HeaderViewListAdapter ha = (HeaderViewListAdapter) listview.getAdapter();
				NewAdapter na = (NewAdapter) ha.getWrappedAdapter();
				na.notifyDataSetChanged();
				// Clearing isLoad here allows the next pull-to-refresh or page. It was set when
				// this reload started.
				isLoad = false;
			} else if (regMsg.equals("")) {
				// Sent when a next-page fetch returned nothing; page has already been stepped
				// back.
				Toast.makeText(context, "文章已加载到最后一条", Toast.LENGTH_SHORT).show();
				isLoad = false;
			} else if (regMsg.equals("fouce")) {
				gallery.setSelection(fouceIndex);
			}
			Thread.currentThread().interrupt();
			super.handleMessage(msg);
		}
	};
	/**
	 * Shared by the list and the gallery. On the gallery, down, move and up ask the pager not to
	 * take the touch, so horizontal swipes reach the gallery, and cancel gives it back. Returning
	 * false lets each view handle the event itself.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v == gallery) {
					viewPager.requestDisallowInterceptTouchEvent(true);
				}
				touchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (v == gallery) {
					viewPager.requestDisallowInterceptTouchEvent(true);
				}
				// pull down at the top of the list triggers a refresh
				if (isLoad == false && touchItemIndex == 0
						&& mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// For example, down at y 200 and up at y 320 is a 120 pixel pull, over 100, so
					// a refresh starts.
					if ((event.getY() - touchY) > 100 && listview.getPaddingTop() == 0) {
						isLoad = true;
						reload();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (v == gallery) {
					viewPager.requestDisallowInterceptTouchEvent(true);
				}
				float p = event.getY() - touchY;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (v == gallery) {
					viewPager.requestDisallowInterceptTouchEvent(false);
				}
				break;

			}
			return false;
		}
	};
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			touchItemIndex = firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Stored for onTouch, which needs touch-scrolling to recognise a pull.
			mCurrentScrollState = scrollState;

			int last = view.getLastVisiblePosition();
			if (scrollState == SCROLL_STATE_IDLE) {
				// Position 0 is the header, so the last data row sits at position rsCount. For
				// example, with 10 rows the positions run 0..10, and 10 equals rsCount. Not while
				// a refresh or another page is on its way.
				if (last == rsCount && isLoad == false) {
					isLoad = true;
					new Thread() {
						public void run() {
							// page is raised first so getListForSimpleAdapter(2) requests the next
							// page from the network. On a null or empty result it is lowered
							// again, so the next attempt asks for the same page: 2 becomes 3, then
							// goes back to 2.
							page++;
							listrs = getListForSimpleAdapter(2);
							String msg = "";
							if (listrs != null && listrs.size() > 0) {
								msg = "load";
							} else {
								page--;
							}
							android.os.Message message = handler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("regMsg", msg);
							message.setData(b);
							handler.sendMessage(message);
						}
					}.start();
				}
			}
		}

	};

	/**
	 * Hides the refresh layout and shows the loading one, then fetches page 1 from the network
	 * with ind 1 so the rows are replaced. "refresh" is sent even when the result is null, so
	 * isLoad is always cleared.
	 */
	private void reload() {
		refreshlayout.setVisibility(View.GONE);
		loadLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				page = 1;
				listrs = getListForSimpleAdapter(1);
				android.os.Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("regMsg", "refresh");
				message.setData(b);
				handler.sendMessage(message);
			}
		}.start();
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Position 0 is the header, and position n maps to ls entry n - 1.
			if (arg2 > 0) {
				JSONObject jo = ls.get(arg2 - 1);
				Intent intent = new Intent();
				intent.setClass(context, ContentActivity.class);
				Bundle bundle = new Bundle();
				// A missing field stops the copying at that key; the earlier extras stay and the
				// activity still starts.
				try {
					bundle.putString("id", jo.getString("id"));
					bundle.putString("title", jo.getString("title"));
					bundle.putString("publish", jo.getString("publish"));
					bundle.putString("source", jo.getString("source"));
					bundle.putString("summary", jo.getString("summary"));
					bundle.putString("image", jo.getString("image"));
					bundle.putString("catalogid", jo.getString("catalogid"));
				} catch (Exception e) {

				}
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}

	};
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		// Shows the selected item's title and summary, resets every dot, then highlights the dot
		// at this position.
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Map data = (Map) adapter.getItem(position);
			titleText.setText(data.get("title").toString());
			contentText.setText(data.get("content").toString());
			for (int i = 0; i < focusPointLay.getChildCount(); i++) {
				ImageView iv = (ImageView) focusPointLay.getChildAt(i);
				iv.setImageResource(R.drawable.focuspoint_default);
			}
			ImageView iv = (ImageView) focusPointLay.getChildAt(position);
			iv.setImageResource(R.drawable.focuspoint_select);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Gallery positions index foucels directly, since the gallery has no header.
			JSONObject jo = foucels.get(arg2);
			Intent intent = new Intent();
			intent.setClass(context, ContentActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putString("id", jo.getString("id"));
				bundle.putString("title", jo.getString("title"));
				bundle.putString("publish", jo.getString("publish"));
				bundle.putString("source", jo.getString("source"));
				bundle.putString("summary", jo.getString("summary"));
				bundle.putString("image", jo.getString("image"));
				bundle.putString("catalogid", jo.getString("catalogid"));
			} catch (Exception e) {

			}
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	};
}
