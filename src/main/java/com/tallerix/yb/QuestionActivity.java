/*
 * Shows a paged list of questions with their replies and lets the user submit a new question.
 * Worker threads call ExchangeBiz, then send the handler a Bundle whose "regMsg" value picks the
 * UI step. "0" binds the adapter, "1" confirms a sent question, "load" and "endload" finish a
 * scroll load, and any other text is shown in a dialog. The threads and the UI share page,
 * rsCount, loading and isSend, while rows reach the shared list only through runnables posted to
 * the UI thread.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tallerix.yb.biz.ExchangeBiz;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends Activity {
	private ImageButton backCmd;
	private Button questionCmd;
	private EditText questionTxt;
	private ListView listview;

	private String content;
	/**
	 * True only after the server accepted the last submitted question; the dialog's confirm button
	 * reads it to decide whether to clear the input.
	 */
	private boolean isSend;
	private boolean loading;// 正在加载下一页

	private ProgressDialog progress = null;
	/**
	 * One-based page number sent with each request; a scroll load raises it first and lowers it
	 * again when that page brings no rows.
	 */
	private int page = 1;
	/**
	 * Running total of rows received over all pages, compared with the last visible position to
	 * spot the end of the loaded list.
	 */
	private int rsCount = 0;
	/**
	 * Rows of the most recent fetch, used by the worker threads only to choose which message to
	 * send.
	 */
	private List listrs = null;
	private SimpleAdapter adapter = null;
	/**
	 * Backing list of the one adapter; it is only appended to, and only on the UI thread.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String regMsg = bundle.getString("regMsg");
			if (regMsg.equals("0")) {
				// Built once, after the first page; each row maps "content" to COLUMN_1 and
				// "replycontent" to COLUMN_2 of the questionitem layout.
				adapter = new SimpleAdapter(QuestionActivity.this, list,
						R.layout.questionitem, new String[] { "COLUMN_1",
								"COLUMN_2" }, new int[] { R.id.COLUMN_1,
								R.id.COLUMN_2 });
				listview.setAdapter(adapter);
			}else if(regMsg.equals("1")){
				showDialog("您的问题已经提交");
			} else if(regMsg.equals("load")){
				// The adapter already wraps the shared list, and the rows were appended on this
				// thread just before, so they only need a change notification.
				SimpleAdapter la = (SimpleAdapter)listview.getAdapter();
				la.notifyDataSetChanged();
				loading = false;
			} else if(regMsg.equals("endload")){
				Toast.makeText(QuestionActivity.this, "已加载到最后一条", Toast.LENGTH_SHORT).show();
				loading = false;
			} else {
				showDialog(regMsg);
			}
			// Runs for every message kind, so each worker's reply closes the progress dialog it
			// opened.
			progress.dismiss();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);

		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuestionActivity.this.finish();
			}
		});

		questionTxt = (EditText) findViewById(R.id.questionTxt);
		questionCmd = (Button) findViewById(R.id.questionCmd);
		questionCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = questionTxt.getText().toString();
				if (content.equals("")) {
					showDialog("您还没有填写内容。");
				} else {
					// Cleared before each send so a failed retry does not clear the input text
					// from an earlier success.
					isSend = false;
					progress = ProgressDialog.show(QuestionActivity.this,
							"请稍候", "评论内容提交中");
					// Consuming the back key keeps the dialog up until the worker thread reports
					// back.
					progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)
								return true;
							return false;
						}
					});
					new Thread() {
						public void run() {
							String result = "";
							JSONObject json;
							try {
								// content is URL-encoded twice before submission
								json = ExchangeBiz.subQuestion(URLEncoder
										.encode(URLEncoder.encode(content)));
								// A "state" other than 0, missing or not an integer is a
								// failure.
								if (null != json && json.getInt("state") == 0) {
									result = "1";	
									isSend = true;
								} else {
									result = "信息发送失败，请重新提交。";
								}
							} catch (Exception e) {
								e.printStackTrace();
								result = "信息发送失败，请重新提交。";
							}
							Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("regMsg", result);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
		
		listview = (ListView) findViewById(R.id.question_list);
		listview.setOnScrollListener(onScroll);
		
		// Opened before the first fetch starts; the handler's "0" or error message closes it.
		progress = ProgressDialog.show(QuestionActivity.this, "请稍候",
				"获取数据中", true, true);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		new Thread() {
			public void run() {
				String result = "";
				listrs = getListForSimpleAdapter();
				// An empty or failed first page shows an error dialog and sets no adapter.
				if (null != listrs && listrs.size() > 0) {
					result = "0";
				} else {
					result = "数据获取获取失败，请稍候再试！";
				}

				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("regMsg", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private List<Map<String, Object>> getListForSimpleAdapter() {
		// Asks for a fixed page size of 20 rows at the current page number.
		JSONObject json = ExchangeBiz.getQuestions("20", String.valueOf(page));
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (null != json) {
			try {
				// Here "state" is compared as a string, so any other value returns null and the
				// caller treats it like an empty page.
				if (json.getString("state").equals("0")) {
					JSONArray ja = json.getJSONArray("result");
					// After pages of 20 and 7 rows, rsCount is 27, so the next scroll load waits
					// for position 26 to be the last visible row.
					rsCount += ja.length();
					for (int i = 0; i < ja.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject o = ja.getJSONObject(i);
						map.put("COLUMN_1", o.getString("content"));
						map.put("COLUMN_2", o.getString("replycontent"));
						rows.add(map);
					}
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The rows join the shared list on the UI thread, ahead of the handler's message. Only this
		// page's rows are returned, none for a failed request; null only when state is not "0".
		handler.post(new Runnable() {
			public void run() {
				list.addAll(rows);
			}
		});
		return rows;
	}
	
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int lastVisibleItem = view.getLastVisiblePosition();
			Log.i("yb","---SCROLL_STATE_FLING---"+lastVisibleItem+"----"+rsCount+"---"+page+"---");
			// load the next page once scrolling stops on the last loaded item
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// With 20 rows loaded, this fires only when position 19 is the last visible row.
				// A page already on its way is waited for.
				if (lastVisibleItem == (rsCount - 1) && !loading) {
					loading = true;
					new Thread() {
						public void run() {
							// If page 3 comes back empty, page drops back to 2 and the Toast says
							// the end is reached; the next stop at the bottom asks for page 3
							// again.
							page = page + 1;
							String load = "";
							listrs = getListForSimpleAdapter();
							if (null != listrs && listrs.size() > 0) {
								load = "load";
							} else {
								page = page - 1;
								load = "endload";
							}
							Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("regMsg", load);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Shows a one-button alert with the given text; confirming clears the question field only
	 * after a successful send.
	 */
	private void showDialog(String messages) {
		new AlertDialog.Builder(QuestionActivity.this).setTitle("提示")
				.setMessage(messages)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// isSend is set by a successful send and reset by the next one.
						if (isSend){
							questionTxt.setText("");
						}
					}
				}).show();
	}
}
