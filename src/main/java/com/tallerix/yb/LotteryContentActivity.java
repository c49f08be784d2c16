/*
 * Shows one lottery draw result. The result arrives as a JSON string in the extra "r", and the
 * extra "type" picks the ssq, qlc or d3 layout. onCreate binds the views and hides all nine ball
 * buttons. It then fills dates, amounts, prize-grade rows and balls from the JSON, hiding sections
 * whose values are empty. A JSONException stops the filling at the failing key and leaves
 * everything after it as the layout had it. The video row is kept only when m3u8path is non-empty;
 * clicking it checks the network type and then either shows a dialog or opens
 * VideoViewPlayingActivity on that path.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.VersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryContentActivity extends Activity {
	private ImageButton backCmd;
	private RelativeLayout addmoneyLay, poolmoneyLay, msgLay,
			jiang7Lay, jiang2addLay, videoLay;
	private ImageView addmoneyImg, poolmoneyImg, msgImg, jiang7Img,
			jiang2addImg, czImg, videoImg;
	private LinearLayout show2Lay;
	private TextView rqTxt, salesTxt, poolmoneyTxt, addmoneyTxt, msgTxt, contentTxt,qiTxt;
	/**
	 * Ball slots: indexes 0–6 take the comma-separated "red" numbers, index 7 takes "blue" and
	 * index 8 takes "blue2".
	 */
	private Button balls[] = new Button[9];
	/**
	 * Prize rows: indexes 0–6 are filled from prizegrades in order, and index 7 is the extra row
	 * that ssq fills from z2add/m2add when blue2 is present.
	 */
	private TextView zhus[] = new TextView[8], js[] = new TextView[8];

	private JSONObject infos;
	/**
	 * Stays "" when the JSON has no m3u8path, because optString returns "" for a missing key; an
	 * empty value hides the video row, and otherwise it becomes the Uri passed to the player.
	 */
	private String m3u8path="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotterycontent);
		backCmd = (ImageButton) findViewById(R.id.backCmd);
		backCmd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		addmoneyImg = (ImageView) this.findViewById(R.id.addmoneyImg);
		poolmoneyImg = (ImageView) this.findViewById(R.id.poolmoneyImg);
		msgImg = (ImageView) this.findViewById(R.id.msgImg);
		jiang7Img = (ImageView) this.findViewById(R.id.jiang7Img);
		jiang2addImg = (ImageView) this.findViewById(R.id.jiang2addImg);
		
		addmoneyLay = (RelativeLayout) this.findViewById(R.id.addmoneyLay);
		poolmoneyLay = (RelativeLayout) this.findViewById(R.id.poolmoneyLay);
		msgLay = (RelativeLayout) this.findViewById(R.id.msgLay);
		show2Lay = (LinearLayout) this.findViewById(R.id.show2Layout);
		jiang7Lay = (RelativeLayout) this.findViewById(R.id.jiang7Lay);
		jiang2addLay = (RelativeLayout) this.findViewById(R.id.jiang2addLay);
		czImg = (ImageView) this.findViewById(R.id.czImg);
		videoLay = (RelativeLayout) this.findViewById(R.id.videoLay);
		videoImg = (ImageView) this.findViewById(R.id.videoImg);
		videoLay.setOnClickListener(onClick);

		balls[0] = (Button) this.findViewById(R.id.cmd1);
		balls[1] = (Button) this.findViewById(R.id.cmd2);
		balls[2] = (Button) this.findViewById(R.id.cmd3);
		balls[3] = (Button) this.findViewById(R.id.cmd4);
		balls[4] = (Button) this.findViewById(R.id.cmd5);
		balls[5] = (Button) this.findViewById(R.id.cmd6);
		balls[6] = (Button) this.findViewById(R.id.cmd7);
		balls[7] = (Button) this.findViewById(R.id.cmd8);
		balls[8] = (Button) this.findViewById(R.id.cmd9);
		// All balls start hidden so each type reveals only the slots it fills; for example, d3
		// with three numbers leaves six hidden.
		for (int i = 0; i < balls.length; i++) {
			balls[i].setVisibility(View.GONE);
		}

		zhus[0] = (TextView) this.findViewById(R.id.zhu1Txt);
		zhus[1] = (TextView) this.findViewById(R.id.zhu2Txt);
		zhus[2] = (TextView) this.findViewById(R.id.zhu3Txt);
		zhus[3] = (TextView) this.findViewById(R.id.zhu4Txt);
		zhus[4] = (TextView) this.findViewById(R.id.zhu5Txt);
		zhus[5] = (TextView) this.findViewById(R.id.zhu6Txt);
		zhus[6] = (TextView) this.findViewById(R.id.zhu7Txt);
		zhus[7] = (TextView) this.findViewById(R.id.zhu2addTxt);

		js[0] = (TextView) this.findViewById(R.id.j1Txt);
		js[1] = (TextView) this.findViewById(R.id.j2Txt);
		js[2] = (TextView) this.findViewById(R.id.j3Txt);
		js[3] = (TextView) this.findViewById(R.id.j4Txt);
		js[4] = (TextView) this.findViewById(R.id.j5Txt);
		js[5] = (TextView) this.findViewById(R.id.j6Txt);
		js[6] = (TextView) this.findViewById(R.id.j7Txt);
		js[7] = (TextView) this.findViewById(R.id.j2addTxt);
		qiTxt=(TextView)this.findViewById(R.id.qiTxt);
		rqTxt = (TextView) this.findViewById(R.id.rqTxt);
		salesTxt = (TextView) this.findViewById(R.id.salesTxt);
		poolmoneyTxt = (TextView) this.findViewById(R.id.poolmoneyTxt);
		addmoneyTxt = (TextView) this.findViewById(R.id.addmoneyTxt);
		msgTxt = (TextView) this.findViewById(R.id.msgTxt);
		contentTxt = (TextView) this.findViewById(R.id.contentTxt);

		Bundle bunde = this.getIntent().getExtras();
		// Neither extra is null-checked, so the caller must always supply both "type" and "r".
		String type = bunde.getString("type");
		String str = bunde.getString("r");
		try {
			infos = new JSONObject(str);
			m3u8path=infos.optString("m3u8path");
			if(m3u8path.equals("")){
				videoImg.setVisibility(View.GONE);
				videoLay.setVisibility(View.GONE);
			}
			rqTxt.setText("开奖时间：" + infos.getString("date"));
			salesTxt.setText(infos.getString("sales") + "元");
			poolmoneyTxt.setText(infos.getString("poolmoney") + "元");

			// getString throws when addmoney2 is absent, which skips everything below through the
			// catch; with a non-empty value, both first- and second-prize bonuses are shown on two
			// lines.
			String addmoney2 = infos.getString("addmoney2");
			if (addmoney2 != null && !addmoney2.equals("")) {
				addmoneyTxt.setText("一等奖加奖金额:" + infos.getString("addmoney")
						+ "元\n二等奖加奖金额:" + addmoney2 + "元");
			} else {
				addmoneyTxt.setText(infos.getString("addmoney") + "元");
			}
			// With an empty addmoney2 and an empty addmoney, the text is only the "元" suffix, so
			// the bonus section and its icon are hidden.
			if (addmoneyTxt.getText().equals("元")) {
				addmoneyLay.setVisibility(View.GONE);
				addmoneyImg.setVisibility(View.GONE);
			}

			msgTxt.setText(infos.getString("msg"));
			if (msgTxt.getText().equals("")) {
				msgLay.setVisibility(View.GONE);
				msgImg.setVisibility(View.GONE);
			}
			contentTxt.setText(infos.getString("content"));

			JSONArray rs = infos.getJSONArray("prizegrades");
			// Row i of prizegrades fills zhus[i] and js[i], so the server's order decides which
			// grade lands in which row.
			for (int i = 0; i < rs.length(); i++) {
				JSONObject obj = rs.getJSONObject(i);
				zhus[i].setText(obj.getString("typenum"));
				js[i].setText(obj.getString("typemoney"));
			}
			//显示号码
			String red = infos.getString("red");
			String blue = infos.getString("blue");
			String blue2 = infos.getString("blue2");
			// For example, "01,05,12,20,27,33" gives six strings for balls 0–5, which leaves ball
			// 6 hidden under ssq.
			String[] reds = red.split(",");
			if (type.equals("ssq")) {				
				czImg.setBackgroundResource(R.drawable.ssq);
				qiTxt.setText("双色球第"+infos.getString("code")+"期");
				for (int i = 0; i < reds.length; i++) {
					balls[i].setText(reds[i]);
					balls[i].setVisibility(View.VISIBLE);
				}
				// The ssq blue always goes to slot 7, whatever the red count, so the blue ball
				// keeps a fixed position.
				balls[7].setText(blue);
				balls[7].setVisibility(View.VISIBLE);
				if (blue2 != null && !blue2.equals("")) {
					balls[8].setText(blue2);
					balls[8].setVisibility(View.VISIBLE);
					jiang2addLay.setVisibility(View.VISIBLE);
					jiang2addImg.setVisibility(View.VISIBLE);
					zhus[7].setText(infos.getString("z2add"));
					js[7].setText(infos.getString("m2add"));

				}
				
				// ssq has no seventh grade, so that row and its icon are hidden; qlc keeps them.
				jiang7Lay.setVisibility(View.GONE);
				jiang7Img.setVisibility(View.GONE);

			} else if (type.equals("qlc")) {
				czImg.setBackgroundResource(R.drawable.lc7);
				qiTxt.setText("七乐彩第"+infos.getString("code")+"期");
				for (int i = 0; i < reds.length; i++) {
					balls[i].setText(reds[i]);
					balls[i].setVisibility(View.VISIBLE);
				}
				// qlc shows "blue" in slot 7 but never reads blue2 or the 2add row.
				balls[7].setText(blue);
				balls[7].setVisibility(View.VISIBLE);
				
			} else if (type.equals("d3")) {
				czImg.setBackgroundResource(R.drawable.d3);
				qiTxt.setText("3D第"+infos.getString("code")+"期");
				for (int i = 0; i < reds.length; i++) {
					balls[i].setText(reds[i]);
					balls[i].setVisibility(View.VISIBLE);
				}

				// d3 has no blue ball; it also hides the second section and the prize pool.
				show2Lay.setVisibility(View.GONE);
				poolmoneyImg.setVisibility(View.GONE);
				poolmoneyLay.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener is attached only to videoLay, so this check is the only branch.
			if(v==videoLay){
				HttpHelper.checkNetwork(LotteryContentActivity.this);
				// nettype is read after HttpHelper.checkNetwork runs; the literal string "null" or
				// "2g" blocks playback with a dialog, and any other value starts the player.
				if(VersionInfo.nettype.equals("null")){
					String msg = "当前没有可用的网络，无法支持视频播放";
					showDialog(msg);
				}else if(VersionInfo.nettype.equals("2g")){
					String msg = "当前2G网络较慢，无法支持视频播放";
					showDialog(msg);
				}else{
					Intent intent = new Intent();
					intent.setClass(LotteryContentActivity.this, VideoViewPlayingActivity.class);
					intent.setData(Uri.parse(m3u8path));
					Bundle bundle = new Bundle();
					// The player receives the issue title already shown in qiTxt, for example
					// "双色球第…期".
					bundle.putString("qi", qiTxt.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}

	};
	/**
	 * An information dialog whose confirm button only closes it.
	 */
	private void showDialog(String msg) {
		new AlertDialog.Builder(LotteryContentActivity.this)
				.setTitle("提示").setMessage(msg)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
