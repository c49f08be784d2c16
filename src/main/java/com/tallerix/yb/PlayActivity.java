/*
 * Menu screen that lists three entries and a bottom bar. The three entries each open
 * PlaySelectActivity with a different "type" extra. In the bottom bar, news just finishes this
 * activity, while search, lottery, event and exchange open their activity and then finish this
 * one.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PlayActivity extends Activity {
	private LinearLayout newsLayout;// 新闻
	private LinearLayout seachLayout;// 搜索
	private LinearLayout lotteryLayout;// 视频
	private LinearLayout eventLayout;// 活动
	private LinearLayout exchangeLayout;// 兑换
	private RelativeLayout xzLayout;
	private RelativeLayout xmLayout;
	private RelativeLayout srLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		xzLayout = (RelativeLayout) this.findViewById(R.id.xzLay);
		xzLayout.setOnClickListener(onClick);
		srLayout = (RelativeLayout) this.findViewById(R.id.srLay);
		srLayout.setOnClickListener(onClick);
		xmLayout = (RelativeLayout) this.findViewById(R.id.xmLay);
		xmLayout.setOnClickListener(onClick);
		newsLayout = (LinearLayout) this.findViewById(R.id.newsLayout);
		newsLayout.setOnClickListener(onClick);
		seachLayout = (LinearLayout) this.findViewById(R.id.seachLayout);
		seachLayout.setOnClickListener(onClick);
		lotteryLayout = (LinearLayout) this.findViewById(R.id.lotteryLayout);
		lotteryLayout.setOnClickListener(onClick);
		eventLayout = (LinearLayout) this.findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(onClick);
		exchangeLayout = (LinearLayout) this.findViewById(R.id.exchangeLayout);
		exchangeLayout.setOnClickListener(onClick);
	}

	/**
	 * A single listener serves all eight views and picks a branch by comparing the view reference.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (v == newsLayout) {
				// Finishing returns to the activity below on the back stack.
				finish();
			} else if (v == xzLayout) {
				// The type values are 1 for xzLay, 2 for srLay and 3 for xmLay, even though the
				// branches test xmLay before srLay.
				intent.setClass(PlayActivity.this, PlaySelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (v == xmLayout) {
				intent.setClass(PlayActivity.this, PlaySelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (v == srLayout) {
				intent.setClass(PlayActivity.this, PlaySelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (v == seachLayout) {
				intent.setClass(PlayActivity.this, SearchActivity.class);
				startActivity(intent);
				// Finishing after the start takes this menu off the back stack, so Back from the
				// new screen skips it.
				finish();
			} else if (v == lotteryLayout) {
				intent.setClass(PlayActivity.this, LotteryActivity.class);
				startActivity(intent);
				finish();
			} else if (v == eventLayout) {
				intent.setClass(PlayActivity.this, EventActivity.class);
				startActivity(intent);
				finish();
			} else if (v == exchangeLayout) {
				intent.setClass(PlayActivity.this, ExchangeActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	private View.OnTouchListener onMenuTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.RED);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.WHITE);
				break;
			}
			return false;
		}
	};
}
