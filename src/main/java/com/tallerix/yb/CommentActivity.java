/*
 * Posts a comment on the article named by the "id" and "cid" extras and shows the "title" extra as
 * the header. onCreate reads the extras, then opens the soft keyboard shortly after the layout
 * appears. One click listener handles both buttons: send posts the text on a worker thread and
 * passes the server's message, or a failure text, to the handler. The handler closes the progress
 * dialog and shows that text, and confirming it finishes the activity only when isSend was set by
 * state 0.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallerix.yb.biz.ArticleBiz;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 发表评论
 *
 */
public class CommentActivity extends Activity {

	private ImageButton backCmd;

	private Button sendCmd;//提交按钮
	private EditText commentTxt;//评论内容填写信息框
	//获得用户填写的信息
	private String content;
	/**
	 * Written by the worker thread and read by showDialog's confirm button to decide whether to
	 * close the screen.
	 */
	private boolean isSend = false;//是否已发送成功
	private ProgressDialog progress = null;//滚轮
	
	private String id;
	private String cid;
	private String title;
	private TextView titleTxt;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		sendCmd = (Button)findViewById(R.id.sendCmd);
		sendCmd.setOnClickListener(onClick);
		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(onClick);
		titleTxt = (TextView)findViewById(R.id.titleTxt);
		commentTxt = (EditText)findViewById(R.id.commentTxt);
		
		//接收传递过来的id、cid和title参数
		Bundle bunde = this.getIntent().getExtras();
		id = bunde.getString("id");
		cid = bunde.getString("cid");
		title = bunde.getString("title");
		
		//设置到标题上
		titleTxt.setText(title);
		
		// Runs 100 ms later on a timer thread, after the layout is shown, to toggle the soft
		// keyboard open; the timer then ends.
		final Timer timer = new Timer();  //弹出键盘
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 100);
	}
	/**
	 * Serves both buttons, telling them apart by comparing the clicked view with the stored
	 * fields.
	 */
	private View.OnClickListener onClick = new View.OnClickListener(){
		public void onClick(View v) {
			if(v == backCmd){//关闭界面
				finish();
			}else if(v == sendCmd){//发送到服务端
				//获得评论内容
				content = commentTxt.getText().toString();
				// Only an empty string is refused; text made of spaces is still sent.
				if(content.equals("")){
					showDialog("您还没有填写评论内容。");
				}else{	
					progress = ProgressDialog.show(CommentActivity.this, "请稍候",// 加入进度条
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
								JSONObject json = ArticleBiz.subComment(id, cid, URLEncoder.encode(URLEncoder.encode(content)));//传递id、cid和content给服务端
								if(json != null){
									// The server's own message text is what the dialog displays;
									// only state 0 is a sent comment.
									msg = json.getString("message");
									isSend = json.getInt("state") == 0;
								} else {
									// A null response counts as a failure, and isSend stays false.
									msg = "信息发送失败，请重新提交。";
								}
							} catch (Exception e) {
								// Any exception, including a missing "message" or "state" key,
								// ends in the same failure text.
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
		}
	};
      //点击发送信息结束后悬浮提醒
	private void showDialog(String showmessage) {
		// Closes the activity on confirm after a successful send; after a failure the user stays
		// on the form to retry.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(showmessage)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isSend){
							finish();
						}
					}
				}).show();
	}
	//处理提交结果
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("regMsg");
			// Dismissal is guarded by isShowing before the result dialog appears.
			if(progress.isShowing()){
				progress.dismiss();//关闭进度圈
			}
			showDialog(message);
			super.handleMessage(msg);
		}
	};
}
