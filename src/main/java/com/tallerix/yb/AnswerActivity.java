/*
 * Shows a feedback form above a paged list of article titles from catalog "900010". onCreate wires
 * the back button, the submit button and the list listeners, then loads page 1 on a worker thread
 * behind a progress dialog. Each worker thread (submit, first page, next page) reports only a
 * string code under "regMsg" to the handler on the UI thread: "0" builds the adapter, "1" confirms
 * the submission, "load" and "endload" finish a next-page load, and any other text appears in a
 * dialog. list, ls, page, rsCount and loading are shared by these paths, and tapping a row opens
 * ContentActivity with that row's article fields from ls.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tallerix.yb.biz.ArticleBiz;
import com.tallerix.yb.biz.ExchangeBiz;
import com.tallerix.yb.helper.CacheHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class AnswerActivity extends Activity {

	private ImageButton backCmd;//后退按钮

	private EditText questionTxt;//问题内容填写信息框
	private Button questionCmd;//提交按钮
	//获得用户填写的信息
	private String content;
	private ProgressDialog progress = null;// 滚轮
	/**
	 * Becomes true only after the server answers with state 0; showDialog reads it so that
	 * confirming the success dialog clears the input box.
	 */
	private boolean isSend;
	/**
	 * Set on the UI thread before a next-page thread starts and cleared by the handler on "load"
	 * or "endload", so scrolling starts at most one page request at a time.
	 */
	private boolean loading;// 正在加载下一页
	
	/**
	 * One-based page number. It is raised before a next-page fetch and lowered again if that fetch
	 * brings no rows, so it names the last page that produced rows.
	 */
	private int page = 1; // 分页用
	/**
	 * Grows by the size of every page with state "0". The scroll listener compares it with the
	 * last visible position to tell when the user reached the end.
	 */
	private int rsCount = 0;// 已加载的条数
	/**
	 * Holds the page most recently returned; it is used only to pick the code sent to the handler.
	 */
	private List listrs = null;// 结果集

	private SimpleAdapter adapter = null;
	private ListView listview;
	/**
	 * Backing rows for the SimpleAdapter, one map per title under "COLUMN_1"; rows are added only
	 * in runnables posted to the UI thread.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<JSONObject> ls=new ArrayList<JSONObject>();//与ListView各项对应的文章数据
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);

		//对返回按钮的监听
		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//意见反馈信息关联XML文件
		questionTxt = (EditText) findViewById(R.id.questionTxt);
		questionCmd = (Button) findViewById(R.id.questionCmd);
		questionCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {// 对用户有没有的输入的信息的判断
				//提交按钮时，获得文本框内的内容
				content = questionTxt.getText().toString();
				// Only an empty string is refused; text made of spaces is still submitted.
				if (content.equals("")) {
					showDialog("您还没有填写内容。");
				} else {
					// Cleared before each attempt so that an earlier success cannot make a later
					// failure dialog clear the text.
					isSend = false;
					progress = ProgressDialog.show(AnswerActivity.this, "请稍候",// 加入进度条
							"评论内容提交中");
					// Consumes the back key so the dialog stays up until the handler dismisses it.
					progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK){
								return true;
							} else {
								return false;
							}
						}
					});
					new Thread(){
						public void run(){
							String msg = "";
							try {
								JSONObject json = ExchangeBiz.subQuestion(URLEncoder.encode(URLEncoder.encode(content)));//获得提交信息（意见反馈内容需要编码两次）
								// Success needs a non-null response whose integer "state" is 0;
								// the code "1" then makes the handler show the confirmation.
								if(json != null && json.getInt("state") == 0){
									msg = "1";
									isSend = true;
								} else {
									msg = "信息发送失败，请重新提交。";
								}
							} catch (Exception e) {
								e.printStackTrace();
								msg = "信息发送失败，请重新提交。";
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
		});
		
		listview=(ListView)findViewById(R.id.question_list);
		listview.setOnScrollListener(onScroll);
		listview.setOnItemClickListener(onItemClick);
		
		// The key listener below swallows back, so this dialog closes only when the handler gets
		// the first-page result.
		progress = ProgressDialog.show(this, "请稍候", "获取数据中",true,true);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				} else {
					return false;
				}
			}
		});
		
		new Thread(){
			public void run(){
				// Sends "0" only when page 1 has rows; otherwise the failure text reaches
				// showDialog through the handler's last branch.
				listrs = getListForSimpleAdapter();
				String msg = "";
				if(listrs != null && listrs.size() > 0){
					msg = "0";
				} else {
					msg = "数据获取获取失败，请稍候再试！";
				}
				Message message = handler.obtainMessage();//信息发送
				Bundle bundle = new Bundle();
				bundle.putString("regMsg", msg);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Fetches page `page` of catalog "900010" at 20 items per page. Rows are appended to list and
	 * ls in the same order, so a list position also indexes ls; the appending runs on the UI
	 * thread, ahead of the handler's message. Returns the new page's rows, empty for a null
	 * response; null only when state is not "0".
	 */
	private List<Map<String, Object>> getListForSimpleAdapter(){
		JSONObject jsonObject = ArticleBiz.getArticles(AnswerActivity.this, "900010", "20", String.valueOf(page));
		if(jsonObject == null && page == 1){//如果请求返回的数据为空且page=1(也就是说是第一页中查询出来的数据为空),则读取缓存
			jsonObject = CacheHelper.readData(AnswerActivity.this, "900010");
		}
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		final List<JSONObject> items = new ArrayList<JSONObject>();
		if(jsonObject != null){
			try {
				if(jsonObject.getString("state").equals("0")){//state为0表示请求成功
					JSONArray array = jsonObject.getJSONArray("result");
					// With 20 rows per page, rsCount is 20 after page 1 and 40 after page 2.
					rsCount += array.length();//累计已加载的条数
					//循环
					for(int i = 0; i < array.length(); i++){
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject json = array.getJSONObject(i);
						map.put("COLUMN_1", json.getString("title"));//title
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

	
	//提示对话框
	private void showDialog(String showmessage) {
		// The confirm button clears the question only when isSend is true; for failures it just
		// closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(showmessage)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isSend){
							questionTxt.setText("");
						}
						
					}
				}).show();
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("regMsg");
			// The adapter is created once over list; later pages reuse it and only refresh.
			if(message.equals("0")){
				adapter=new SimpleAdapter(AnswerActivity.this, list, R.layout.answeritem, new String[] {"COLUMN_1"}, new int[] {R.id.COLUMN_1});
				listview.setAdapter(adapter);
			}else if(message.equals("1")){
				showDialog("您的问题已经提交");//发送成功后进行的提示
			}else if(message.equals("load")){
				// The rows were already appended by the posted runnable, so a refresh is enough.
				SimpleAdapter la = (SimpleAdapter)listview.getAdapter();
				la.notifyDataSetChanged();
				loading = false;
			}else if(message.equals("endload")){
				Toast.makeText(AnswerActivity.this, "已加载到最后一条", Toast.LENGTH_SHORT).show();
				loading = false;
			}else{
				showDialog(message);		
			}
			// Runs for every code, closing whichever progress dialog was last assigned.
			progress.dismiss();
			super.handleMessage(msg);
		}
	};
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> adapter, View view, int index,long arg3) {//index：点击的那一列的序号
			if(index >= 0){
				// The row position indexes ls directly, which holds because ls and list are
				// appended in the same order.
				JSONObject json = ls.get(index);
				Intent intentt = new Intent();
				intentt.setClass(AnswerActivity.this, ContentActivity.class);
				//将点击的列表中的文章参数传递到文章的contentActivity界面
				Bundle bunde = new Bundle();
				// Each getString throws on a missing key; the catch then leaves the remaining keys
				// unset but ContentActivity still opens.
				try {
					bunde.putString("id", json.getString("id"));
					bunde.putString("title", json.getString("title"));
					bunde.putString("publish", json.getString("publish"));
					bunde.putString("source", json.getString("source"));
					bunde.putString("summary", json.getString("summary"));
					bunde.putString("image", json.getString("image"));
					bunde.putString("catalogid", json.getString("catalogid"));
				} catch (Exception e) {
				}
				//将参数传递到ContentActivity
				intentt.putExtras(bunde);
				startActivity(intentt);
			}
		}
	};
	
	//实现分页效果滚轮拉动手动加载
	
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		// Left empty: paging is decided only when scrolling stops.
		public void onScroll(AbsListView view, int firstVisableItem,
				int visableItemCount, int totalItemCount) {
			// firstVisableItem：当前能看见的第一个列表项的索引值
			// visableItemCount：当前能看见的列表项个数（小半个也算）
			// totalItemCount：列表项的总数
		}
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 回调顺序如下
			// 第1次：scrollState = SCROLL_STATE_TOUCH_SCROLL(1) 滑动开始
			// 第2次：scrollState = SCROLL_STATE_FLING(2) 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
			// 第3次：scrollState = SCROLL_STATE_IDLE(0) 滑动停止

			int lastItemIndex = view.getLastVisiblePosition();
			Log.i("yb", "---SCROLL_STATE_FLING---" + lastItemIndex + "----" + rsCount+"---"+ page+"---");
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Loads more only when scrolling stops on the last loaded row and no page is on its
				// way. With rsCount 20, stopping on row 19 requests page 2.
				if(lastItemIndex == rsCount - 1 && !loading){	
					loading = true;
					new Thread(){
						public void run(){
							// The page number changes on the worker thread before the fetch it
							// names.
							page++;
							listrs=getListForSimpleAdapter();
							String msg = "";
							if(listrs != null && listrs.size() > 0){
								msg = "load";
							}else{
								// An empty or failed page undoes the increment, so a later scroll
								// asks for the same page again; "endload" shows a toast.
								page--;
								msg = "endload";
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
}
