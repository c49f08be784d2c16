/*
 * Lets the user type feedback and submit it. The send button checks for text, shows a progress
 * dialog and posts the text through ExchangeBiz.subFeedback on a worker thread. The worker passes
 * the server's message, or a failure text, to the main-thread handler, which dismisses the dialog
 * and shows the message in an alert. The isSend flag, set by the worker and read by the alert's
 * button, decides whether the input is cleared.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.tallerix.yb.biz.ExchangeBiz;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	private EditText commentTxt;
	private ImageButton backCmd;
	private Button sendCmd;
	private ProgressDialog progress = null;
	private String content;
	private String title;
	private String id;
	private String cid;
	private boolean isSend = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		sendCmd = (Button) findViewById(R.id.sendCmd);
		sendCmd.setOnClickListener(this.onClick);

		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(this.onClick);

		commentTxt = (EditText) findViewById(R.id.commentTxt);
		 
		// The keyboard toggle runs on a Timer thread 100 ms after creation, which then ends.
		// Toggling hides the keyboard if it is already shown.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);			
				timer.cancel();
			}
		}, 100);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == backCmd) {
				FeedbackActivity.this.finish();
			} else if (v == sendCmd) {
				content = commentTxt.getText().toString();

				// Only a completely empty field is rejected; whitespace-only text is still sent.
				if (content.equals("")) {
					showDialog("您还没有填写评论内容。");
					return;
				} else {
					// Reset before each send so that a failed attempt never clears the text
					// because of an earlier success.
					isSend = false;
					progress = ProgressDialog.show(FeedbackActivity.this,
							"请稍候", "反馈内容提交中");
					progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)
							{
								return true;
							}else
							{
								return false;
							}
						}
					});
						
					new Thread() {
						public void run() {
							String msg="";
							try {
								// The text is URL-encoded twice with the one-argument encoder: "a
								// b" becomes "a+b" and then "a%2Bb".
								JSONObject obj=ExchangeBiz.subFeedback(URLEncoder.encode(URLEncoder.encode(content)));
								
								if(obj!=null){
									// With a reply, its "message" is shown whatever the state; a
									// null reply or any exception, including a missing key, shows
									// the fixed failure text instead.
									msg=obj.getString("message");	
									
									// Only an accepted send (state 0) has its text cleared
									// when the dialog is confirmed.
									isSend=obj.getInt("state")==0;
								}else{
									msg="信息发送失败，请重新提交。";									
								}
							} catch (Exception e) {
								e.printStackTrace();
								msg="信息发送失败，请重新提交。";
							}
							
							Message message = handler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("regMsg", msg);
							message.setData(data);
							handler.sendMessage(message);
						}
					}.start();
				}
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String regMsg = msg.getData().getString("regMsg");

			// The progress dialog is closed before the alert is shown, so the two never overlap.
			if (progress.isShowing()) {
				progress.dismiss();
			}

			showDialog(regMsg);

			super.handleMessage(msg);
		}
	};

	private void showDialog(String msg) {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The input is cleared only after the server accepted it.
								if(isSend){
									commentTxt.setText("");
								}
							}
						}).show();
	}
}
