/*
 * Lists help articles of catalog "900020" page by page and lets the user submit a question.
 * onCreate and the scroll listener each fetch on a worker thread via getListForSimpleAdapter,
 * which queues the new rows onto the UI thread through handler and then posts a status string.
 * handler maps "0", "1", "load", "endload" or any other text to setting the adapter, confirming a
 * submission, refreshing, an end-of-list toast or an error dialog. It then dismisses progress.
 * list and ls grow in step, so one row position indexes both, while page, rsCount and loading
 * coordinate paging between the scroll listener and handler.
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

public class LotteryHelpActivity extends Activity {
	private ImageButton backCmd;
	private EditText questionTxt;
	private Button questionCmd;
	/**
	 * Written on the UI thread just before the submit thread starts, which then reads it.
	 */
	private String content;
	/**
	 * Set when a submission succeeds and cleared when the next one starts; while set, a dialog's
	 * confirm empties the input.
	 */
	private boolean isSend;
	private boolean loading;// 正在加载下一页
	/**
	 * Holds whichever progress dialog was shown last; handler dismisses it on every message.
	 */
	private ProgressDialog progress =null;
	
	private ListView listview;
	/**
	 * The 1-based page to request; it is advanced before a next-page fetch and stepped back when
	 * that fetch brings nothing.
	 */
	private int page = 1;
	/**
	 * The total rows received so far, compared with the last visible position to detect the end of
	 * the list.
	 */
	private int rsCount = 0;
	private List listrs = null;

	private SimpleAdapter adapter = null;
	/**
	 * Adapter rows (title under COLUMN_1), kept index-aligned with the source objects in ls.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<JSONObject> ls = new ArrayList<JSONObject>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotteryhelp);
		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		questionTxt = (EditText) this.findViewById(R.id.questionTxt);
		questionCmd = (Button) this.findViewById(R.id.questionCmd);
		questionCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				content = questionTxt.getText().toString();
				// Empty input only shows a dialog; nothing is sent.
				if (content.equals("")) {
					showDialog("您还没有填写内容。");
				}else{
					isSend = false;
					progress = ProgressDialog.show(LotteryHelpActivity.this, "请稍候","评论内容提交中");
					// Swallowing the back key keeps the dialog up until handler dismisses it.
					progress.setOnKeyListener(new DialogInterface.OnKeyListener(){   
		                  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                       if (keyCode == KeyEvent.KEYCODE_BACK){
		                             return true;
		                       }else{
		                             return false; //默认返回 false   
		                       }   
		                  }   
		            });
					new Thread() {
						public void run() {
							String rs = "";
							try {
								// The text is URL-encoded twice before sending; for example, a
								// space becomes "+" and then "%2B", and "中" becomes "%E4%B8%AD"
								// and then "%25E4%25B8%25AD".
								String yyy=URLEncoder.encode(URLEncoder.encode(content));								
								JSONObject info = ExchangeBiz.subQuestion(yyy);
								// A "state" other than 0, missing or not an int is a failure.
								if (info == null || info.getInt("state") != 0) {
									rs = "信息发送失败，请重新提交。";
								} else {
									// "1" makes handler show the submitted dialog; its confirm
									// then clears the input because isSend is now true.
									rs = "1";
									isSend=true;
								}
							} catch (Exception e) {
								e.printStackTrace();
								rs = "信息发送失败，请重新提交。";
							}
							Message message = handler.obtainMessage(); // 获取一个空的消息实体
							Bundle data = new Bundle();
							data.putString("regMsg", rs);
							message.setData(data);
							handler.sendMessage(message);
						}
					}.start();
				}
			}
		});

		listview = (ListView) findViewById(R.id.question_list);
		listview.setOnScrollListener(onScroll);
		listview.setOnItemClickListener(onItemClick);
		// Cancelable is passed as true, but the key listener below still blocks back, so only
		// handler closes it.
		progress = ProgressDialog.show(this, "请稍候", "获取数据中", true, true);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
		new Thread() {
			public void run() {
				// listrs holds the rows this load brought.
				listrs = getListForSimpleAdapter();
				String rs = "";
				// A null or empty first page falls through to handler's default branch, which
				// shows this text as an error.
				if (listrs != null && listrs.size() > 0) {
					rs = "0";
				} else {
					rs = "数据获取获取失败，请稍候再试！";
				}
				Message message = handler.obtainMessage(); // 获取一个空的消息实体
				Bundle data = new Bundle();
				data.putString("regMsg", rs);
				message.setData(data);
				handler.sendMessage(message);
			}
		}.start();
	
	}
	private List<Map<String, Object>> getListForSimpleAdapter() {
		// Requests page this.page with a page size of 20; only page 1 falls back to the cached
		// copy when the network call returns null.
		JSONObject data = ArticleBiz.getArticles(this, "900020", "20", String.valueOf(this.page));
		if (data == null && this.page == 1) {
			data = CacheHelper.readData(this, "900020");
		}

		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		final List<JSONObject> items = new ArrayList<JSONObject>();
		if (data != null) {
			try {
				String state = data.getString("state");
				if (!state.equals("0")) {
					return null;
				}
				JSONArray result = data.getJSONArray("result");
				// rsCount grows by the array length before any row is parsed.
				rsCount = rsCount + result.length();
				for (int i = 0; i < result.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject obj = result.getJSONObject(i);
					map.put("COLUMN_1", obj.getString("title"));
					rows.add(map);
					items.add(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The rows join list and ls on the UI thread, ahead of the handler's message. Returns this
		// page's rows, none when it failed; null only when state is not "0".
		handler.post(new Runnable() {
			public void run() {
				list.addAll(rows);
				ls.addAll(items);
			}
		});
		return rows;
	}
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			if (pos >= 0) {
				// pos indexes ls directly because each row was added to list and ls together.
				JSONObject obj = ls.get(pos);
				Intent intent = new Intent();
				intent.setClass(LotteryHelpActivity.this, ContentActivity.class);
				Bundle bundle = new Bundle();
				// A missing key throws and skips the remaining extras, but the detail activity
				// still opens with what was put.
				try {
					bundle.putString("id", obj.getString("id"));
					bundle.putString("title", obj.getString("title"));
					bundle.putString("publish", obj.getString("publish"));
					bundle.putString("source", obj.getString("source"));
					bundle.putString("summary", obj.getString("summary"));
					bundle.putString("image", obj.getString("image"));
					bundle.putString("catalogid", obj.getString("catalogid"));
				} catch (Exception e) {

				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int p_pos = view.getLastVisiblePosition();
			Log.i("yb", "---SCROLL_STATE_FLING---" + p_pos + "----" + rsCount + "---" + page + "---");
			// Fetches the next page only when scrolling stops on the last loaded row, e.g. 20 rows
			// loaded gives rsCount 20 and triggers at position 19, unless a page is on its way.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (p_pos == rsCount - 1) && !loading) {
				// Set before the thread starts, so further idle scrolls at the end start no second
				// fetch until handler clears it.
				loading = true;
				new Thread() {
					public void run() {
						// For example, after page 1 this requests page 2, and rsCount moves from
						// 20 to 40 if 20 rows come back.
						page = page + 1;
						listrs = getListForSimpleAdapter();
						String rs = "";
						if (listrs != null && listrs.size() > 0) {
							rs = "load";
						} else {
							// Stepping back makes a later scroll to the end ask for the same page
							// again.
							page = page - 1;
							rs = "endload";
						}
						Message message = handler.obtainMessage(); // 获取一个空的消息实体
						Bundle data = new Bundle();
						data.putString("regMsg", rs);
						message.setData(data);
						handler.sendMessage(message);
					}
				}.start();
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String regMsg = msg.getData().getString("regMsg");
			// By now the runnable posted in getListForSimpleAdapter has already filled list, so
			// the new adapter shows the first page.
			if (regMsg.equals("0")) {
				adapter = new SimpleAdapter(LotteryHelpActivity.this, list,
						R.layout.answeritem, new String[] { "COLUMN_1" },
						new int[] { R.id.COLUMN_1 });
				listview.setAdapter(adapter);
			}else if(regMsg.equals("1")){
				showDialog("您的问题已经提交");
			}else if (regMsg.equals("load")) {
				// The rows were appended on this thread just before; the adapter is told here.
				SimpleAdapter la = (SimpleAdapter) listview.getAdapter();
				la.notifyDataSetChanged();
				loading = false;
			} else if (regMsg.equals("endload")) {
				Toast.makeText(LotteryHelpActivity.this, "已加载到最后一条", Toast.LENGTH_SHORT).show();
				loading = false;
			} else {
				showDialog(regMsg);
			}
			// This runs for every message, so both the load and the submit dialogs close here.
			progress.dismiss();
			super.handleMessage(msg);
		}
	};

	private void showDialog(String msg) {
		new AlertDialog.Builder(LotteryHelpActivity.this)
				.setTitle("提示").setMessage(msg)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the question only after a successful submission; failure dialogs
						// keep the typed text.
						if(isSend){
							questionTxt.setText("");
						}
					}
				}).show();
	}
}
