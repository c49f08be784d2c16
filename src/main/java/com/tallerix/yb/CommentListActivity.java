/*
 * Lists the comments of the article whose "id" extra opened the screen, ten per page, through
 * CommentAdapter over list. onCreate shows the progress bar and loads page 1 on a worker thread.
 * When scrolling stops on the last loaded row and the server's total exceeds rsCount, another
 * thread loads the next page. Each worker sends "0" (first page has rows), "1" (a later page has
 * rows) or an empty string, and the rows themselves are appended by a runnable posted to the UI
 * thread before that message. The handler hides the progress bar, then creates the adapter,
 * refreshes it, or shows the empty-result text and a toast.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallerix.yb.biz.ArticleBiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 *
 */
public class CommentListActivity extends Activity {

	private ImageButton backCmd;
	private String id;
	
	private ListView listview = null;//评论数据列表
	/**
	 * Holds the page most recently returned; it is used only to pick the code sent to the handler.
	 */
	private List listrs = null;//结果集
	
	private TextView nullTxt = null;//查询时无数据使用到的变量
	private ProgressDialog progress = null;//滚轮
	private ProgressBar searchprogressBar = null;//加载时的进度条
	
	/**
	 * One-based page number, raised on the worker thread before each next-page fetch.
	 */
	private int page = 1; //分页用
	/**
	 * Total rows loaded so far, so rsCount - 1 is the position of the last loaded row.
	 */
	private int rsCount = 0;//加载到第几条
	/**
	 * Taken from "count" on every successful response; more pages are requested only while it
	 * exceeds rsCount.
	 */
	private int rsAllCount = 0;//一共有多少条
	private List<JSONObject> ls=new ArrayList<JSONObject>();//与ListView各项对应的评论数据
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);

		Bundle bunde = this.getIntent().getExtras();
		id = bunde.getString("id");
		
		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		this.listview = (ListView)findViewById(R.id.comment_list);
		this.listview.setOnScrollListener(onScroll);
		
		nullTxt = (TextView)findViewById(R.id.loadTxt);
		searchprogressBar = (ProgressBar)findViewById(R.id.progressBar1);
		searchprogressBar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run(){
				listrs=getListForSimpleAdapter();//加载第一页评论
				String msg = "";
				// An empty or failed first page leaves msg empty, which the handler treats as no
				// data.
				if(listrs != null && listrs.size() > 0){
					msg = "0";
				}
				Message message = handler.obtainMessage();//信息发送的建立 
				Bundle bundle = new Bundle();
				bundle.putString("regMsg", msg);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}.start();
		
	}
	/**
	 * Read by CommentAdapter on every getCount and getView; rows are added only on the UI thread.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();//评论列表显示数据
	/**
	 * Requests 10 comments per page for this article and appends them to list and ls on the UI
	 * thread, ahead of the handler's message. Returns this page's rows, or null when state is not
	 * "0".
	 */
	private List<Map<String, Object>> getListForSimpleAdapter(){
		// Asks for ten comments of article id on the current page.
		JSONObject jsonObject = ArticleBiz.getComments(CommentListActivity.this, id, "10", String.valueOf(page));
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		final List<JSONObject> items = new ArrayList<JSONObject>();
		if(jsonObject != null){
			try {
				if(jsonObject.getString("state").equals("0")){
					JSONArray array = jsonObject.getJSONArray("result");
					// With a count of 25, rsCount goes 10, 20, 25 over three pages, and paging
					// stops once nothing is left.
					rsAllCount = jsonObject.getInt("count");//评论总数
					rsCount += array.length();//累计已加载的条数
					for(int i = 0; i < array.length(); i++){
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject json = array.getJSONObject(i);
						map.put("COLUMN_1", json.getString("name"));//name
						map.put("COLUMN_2", json.getString("comment"));//comment
						rows.add(map);
						items.add(json);
					}
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		handler.post(new Runnable(){
			public void run(){
				list.addAll(rows);
				ls.addAll(items);
			}
		});
		return rows;
	}

	//实现分页效果
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisableItem,int visableItemCount, int totalItemCount) {
			// firstVisableItem：当前能看见的第一个列表项的索引值
			// visableItemCount：当前能看见的列表项个数（小半个也算）
			// totalItemCount：列表项的总数
		}
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 回调顺序如下
			// 第1次：scrollState = SCROLL_STATE_TOUCH_SCROLL(1) 滑动开始
			// 第2次：scrollState = SCROLL_STATE_FLING(2) 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
			// 第3次：scrollState = SCROLL_STATE_IDLE(0) 滑动停止

			int firstVisibleItem = view.getFirstVisiblePosition();
			int lastItemIndex = view.getLastVisiblePosition();
			int visibleItemCount = view.getChildCount();
			
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Both conditions must hold. With rsCount 10 and a count of 25, stopping on row 9
				// requests page 2, but stopping there with a count of 10 does nothing.
				if(lastItemIndex == rsCount - 1 && (rsAllCount - rsCount) > 0){	
					searchprogressBar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run(){
							page++;
							listrs=getListForSimpleAdapter();
							String msg = "";
							if(listrs != null && listrs.size() > 0){
								msg = "1";
							}
							Message message = handler.obtainMessage();//信息发送
							Bundle bundle = new Bundle();
							bundle.putString("regMsg", msg);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}.start();
				}
			}		
		}
	};
private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		String message = msg.getData().getString("regMsg");
		// The bar is hidden for every result, success or not.
		searchprogressBar.setVisibility(View.GONE);
		if(message.equals("0")){
			// The adapter is created once on the first page; later pages reuse it.
			listview.setAdapter(new CommentAdapter(CommentListActivity.this));
		}else if(message.equals("1")){
			CommentAdapter la = (CommentAdapter)listview.getAdapter();//取得当前的适配器
			la.notifyDataSetChanged();//通知适配器刷新列表
		}else{
			// Reached whenever a fetch brings no rows, on the first or a later page, so both the
			// empty text and the toast are shown.
			nullTxt.setText("查询失败，没有查到数据");
			Toast.makeText(CommentListActivity.this, "已加载到最后一条", Toast.LENGTH_SHORT).show();
		}
		Thread.currentThread().interrupt();
		super.handleMessage(msg);
	}
};
/**
 * Reads list directly, so rows appended to list appear after notifyDataSetChanged without
 * rebuilding the adapter.
 */
private class CommentAdapter extends BaseAdapter{
	private Context mContext;
	public CommentAdapter(Context context){
		mContext = context;
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		// Returns the position itself rather than the row map.
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		//加载评论项布局
		View view = LayoutInflater.from(mContext).inflate(R.layout.commentitem, null);
		TextView clo1 = (TextView)view.findViewById(R.id.COLUMN_1);
		TextView clo2 = (TextView)view.findViewById(R.id.COLUMN_2);
		//获得map集合
		Map<String, Object> map = list.get(position);
		// COLUMN_1 holds the commenter's name and COLUMN_2 the comment text, as put by
		// getListForSimpleAdapter.
		clo1.setText(map.get("COLUMN_1").toString());
		clo2.setText(map.get("COLUMN_2").toString());
		return view;
	}
}
}
