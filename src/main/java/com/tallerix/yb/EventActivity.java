/*
 * Lists event articles in a ListView, loaded on background threads from ArticleBiz.getHd, with the
 * locally cached "hd" data used when that returns null. Each row is kept twice in matching order:
 * as a column map for the adapter and as the raw JSON that a tap passes on to ContentActivity.
 * Loader threads call getListForSimpleAdapter and then post a "regMsg" code to the handler, which
 * attaches the adapter, refreshes it or shows an end-of-list toast. The load-more thread runs when
 * scrolling stops on the last row. The navigation layouts open the other sections and close this
 * one.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallerix.yb.biz.ArticleBiz;
import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.VersionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 活动页面Activity
public class EventActivity extends Activity {

    /**
     * Bottom navigation entries, all routed through the same click listener.
     */
    private LinearLayout newsLayout;
    private LinearLayout seachLayout;
    private LinearLayout lotteryLayout;
    private LinearLayout exchangeLayout;
    private LinearLayout playLayout;
    private ListView listview;
    /**
     * Shown in onCreate and dismissed by the handler on every message it receives.
     */
    private ProgressDialog progress = null;

    /**
     * Moved forward before a load-more fetch and moved back when that fetch adds nothing.
     */
    private int page = 1;
    /**
     * Running total of rows appended since the last clear; the scroll listener compares the last
     * visible position with it to detect the end of the list.
     */
    private int rsCount = 0;
    private List listrs = null;
    /**
     * Adapter rows: COLUMN_1 is the image address, COLUMN_2 the title, COLUMN_3 the summary.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Raw JSON rows kept in the same order as list, so a clicked position indexes the matching
     * object.
     */
    private List<JSONObject> ls = new ArrayList<JSONObject>();

    private String key = "100010";

    // 页面切换控制
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {


            // One Intent serves every branch; only the target class changes.
            Intent it = new Intent();
            if (v == newsLayout) {
                // Finishing returns to whatever screen opened this one.
                finish();
            } else if (v == playLayout) {
                it.setClass(EventActivity.this, PlayActivity.class);
                startActivity(it);
                finish();

            } else if (v == exchangeLayout) {
                it.setClass(EventActivity.this, ExchangeActivity.class);
                startActivity(it);
                finish();
            } else if (v == seachLayout) {
                it.setClass(EventActivity.this, SearchActivity.class);
                startActivity(it);
                finish();

            } else if (v == lotteryLayout) {
                it.setClass(EventActivity.this, LotteryActivity.class);
                startActivity(it);
                finish();
            }
        }
    };

    /**
     * Turns the touched view red while pressed and white on release; returning false leaves the
     * event for the view's own click handling.
     */
    private View.OnTouchListener onMenuTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(0xFFFF0000);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(0xFFFFFFFF);
                    break;
            }
            return false;
        }
    };

    private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int last = view.getLastVisiblePosition();
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动
                // Positions are zero-based: with rsCount 10 the tenth data row is position 9, so
                // this matches position 10, one row past the data.
                if (last == rsCount) {// 滚动到最后一行
                    new Thread() {
                        public void run() {
                            page++;
                            // Any mode other than 0 or 1 fetches and appends without clearing
                            // existing rows.
                            listrs = getListForSimpleAdapter(2);
                            String msg = "";
                            // A null result (non-zero state) or an empty one both count as no more
                            // rows.
                            if (listrs == null || listrs.size() <= 0) {
                                msg = "";
                                page--;
                            } else {
                                msg = "load";
                            }
                            Message m = handler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("regMsg", msg);
                            m.setData(b);
                            handler.sendMessage(m);
                        }
                    }.start();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position indexes ls directly, relying on ls and the adapter rows having the same
            // order.
            if (position >= 0) {
                JSONObject obj = ls.get(position);
                Intent it = new Intent();
                it.setClass(EventActivity.this, ContentActivity.class);
                Bundle bunde = new Bundle();

                // A missing key throws and is swallowed, leaving the extras set before the failure
                // and omitting the rest.
                try {
                    bunde.putString("id", obj.getString("id"));
                    bunde.putString("title", obj.getString("title"));
                    bunde.putString("publish", obj.getString("publish"));
                    bunde.putString("source", obj.getString("source"));
                    bunde.putString("summary", obj.getString("summary"));
                    bunde.putString("image", obj.getString("image"));
                    bunde.putString("catalogid", obj.getString("catalogid"));
                } catch (Exception err) {
                }
                it.putExtras(bunde);
                startActivity(it);
            }
        }
    };

    // 数据加载完成后更新列表
    private Handler handler = new Handler() {
        // Codes: "0" is the first load and attaches a new adapter, "load" and "refresh" redraw the
        // current one, "" means nothing more was found.
        public void handleMessage(Message msg) {
            String regMsg = msg.getData().getString("regMsg");
            if (regMsg.equals("0")) {// 初次加载
                listview.setAdapter(new NewAdapter(EventActivity.this));
            } else if (regMsg.equals("load")) {// 加载更多
                // The list's adapter is a HeaderViewListAdapter wrapping NewAdapter, so the
                // wrapped adapter is taken out before notifying it.
                HeaderViewListAdapter ha = (HeaderViewListAdapter) listview
                        .getAdapter();
                NewAdapter na = (NewAdapter) ha.getWrappedAdapter();
                na.notifyDataSetChanged();
            } else if (regMsg.equals("refresh")) {// 刷新
                HeaderViewListAdapter ha = (HeaderViewListAdapter) listview
                        .getAdapter();
                NewAdapter na = (NewAdapter) ha.getWrappedAdapter();
                na.notifyDataSetChanged();
            } else if (regMsg.equals("")) {// 已无更多文章
                Toast.makeText(EventActivity.this, "文章已加载到最后一条", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
            Thread.currentThread().interrupt();
            super.handleMessage(msg);
        }
    };

    // 页面创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);
        // 导航设置

        newsLayout = (LinearLayout) findViewById(R.id.newsLayout);
        newsLayout.setOnClickListener(onClick);

        seachLayout = (LinearLayout) findViewById(R.id.seachLayout);
        seachLayout.setOnClickListener(onClick);

        lotteryLayout = (LinearLayout) findViewById(R.id.lotteryLayout);
        lotteryLayout.setOnClickListener(onClick);

        exchangeLayout = (LinearLayout) findViewById(R.id.exchangeLayout);
        exchangeLayout.setOnClickListener(onClick);



        playLayout = (LinearLayout) findViewById(R.id.playLayout);
        playLayout.setOnClickListener(onClick);


        listview = (ListView) findViewById(R.id.event_list);
        listview.setOnItemClickListener(onItemClick);
        listview.setOnScrollListener(onScroll);// 滚动事件

        // Indeterminate and cancelable; the key listener below handles the back key.
        progress = ProgressDialog.show(EventActivity.this, "请稍候", "获取数据中",
                true, true);
        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true for the back key consumes it, so back does not cancel the dialog
                // while data loads.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        new Thread() {
            @Override
            public void run() {
                // Mode 0 reuses rows already held instead of fetching again.
                listrs = getListForSimpleAdapter(0);
                Message m = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("regMsg", "0");
                m.setData(b);
                handler.sendMessage(m);
            }
        }.start();
    }


    // 获取列表数据
    protected List getListForSimpleAdapter(int ind) {
        // Local variable that shadows the field; both branches end up pointing it at this.list.
        List<Map<String, Object>> list = null;
        if (ind == 0 && this.list.size() > 0) {
            list = this.list;
        } else {
            // Tries the network first and falls back to the locally cached "hd" data when that
            // returns null.
            JSONObject data = ArticleBiz.getHd(EventActivity.this);// 获取数据
            if (data == null) {
                data = CacheHelper.readData(EventActivity.this, "hd");// 本地获取
            }
            if (data != null) {
                try {
                    // Any state other than "0" returns null, which the load-more path treats as
                    // end of data.
                    if (data.getString("state").equals("0")) {
                        if (ind == 1) {
                            // Mode 1 clears both parallel lists and the counter together so they
                            // stay the same length.
                            this.list.clear();// 清空记录
                            this.ls.clear();// 清空记录
                            rsCount = 0;
                        }
                        JSONArray rs = data.getJSONArray("result");
                        // For example, a first page of 10 then a second of 8 leaves rsCount at 18.
                        rsCount = rsCount + rs.length();
                        for (int i = 0; i < rs.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject obj = rs.getJSONObject(i);
                            map.put("COLUMN_1", obj.getString("image"));
                            map.put("COLUMN_2", obj.getString("title"));
                            map.put("COLUMN_3", obj.getString("summary"));
                            this.list.add(map);
                            this.ls.add(obj);
                        }
                    } else {
                        return null;
                    }
                } catch (JSONException e) {
                    // Rows appended before a parse error stay in the lists, and the method still
                    // returns the list.
                    e.printStackTrace();
                }
            }
            // Returning the field itself means the existing adapter sees appended rows once
            // notifyDataSetChanged runs.
            list = this.list;
        }
        return list;
    }

    // 自定义适配器
    private class NewAdapter extends BaseAdapter {
        private Context mContext;

        public NewAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            // Reads the outer list field, so the count follows every append or clear.
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflates a new row from eventitem for each call.
            View view = inflater.inflate(R.layout.eventitem, null);
            ImageView clo1 = (ImageView) view.findViewById(R.id.COLUMN_1);
            TextView clo2 = (TextView) view.findViewById(R.id.COLUMN_2);
            TextView clo3 = (TextView) view.findViewById(R.id.COLUMN_3);
            // Sizes come from VersionInfo strings parsed as integers; for example, a height of
            // 1920 gives an image 480 pixels tall at full width.
            clo1.setLayoutParams(new RelativeLayout.LayoutParams(
                    Integer.parseInt(VersionInfo.width), Integer
                    .parseInt(VersionInfo.height) / 4));// 宽为屏幕宽，高为屏幕高的1/4
            Map<String, Object> map = list.get(position);
            String path = map.get("COLUMN_1").toString(); //图片地址

            // Without an image: hide it, show a one-line title and a two-line summary. With an
            // image: a two-line title, and the summary text is left unset.
            if (path.equals("")) {
                clo1.setVisibility(View.GONE);
                clo2.setMaxLines(1);
                clo2.setText(map.get("COLUMN_2").toString());
                clo3.setMaxLines(2);
                clo3.setText(map.get("COLUMN_3").toString());
            } else {
                clo2.setMaxLines(2);
                clo2.setText(map.get("COLUMN_2").toString());
            }

            // The default logo shows while loading and on failure; images are cached in memory and
            // on disk, and RGB_565 uses two bytes per pixel.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.def_logo)
                    .showImageOnFail(R.drawable.def_logo).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Still called when the image view is hidden and the address is empty.
            ImageLoader.getInstance().displayImage(path, clo1, options);

            return view;
        }
    }
}
