/*
 * Shows a screen for finding prize-claim addresses, either near the device's current position or
 * by chosen city, ticket type and game. onCreate wires every view to one click listener and starts
 * the Baidu location client, which fills X and Y once. The search button runs a MapBiz query on a
 * background thread, which posts a message back to the handler. The handler dismisses the progress
 * dialog and either opens MapActivity with the JSON result or shows an error dialog. The three
 * picker dialogs build radio buttons whose ids are the values that the shared onChecked listener
 * stores in cityid, tickeyid and gameid.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tallerix.yb.biz.MapBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	/**
	 * Bottom menu entries; except newsLayout, each one opens another screen and finishes this one.
	 */
	private LinearLayout newsLayout, lotteryLayout, exchangeLayout,
			eventLayout, playLayout;
	private ImageButton backCmd;// 返回按钮
	private Button searchCmd;// 查询
	private Button search1Cmd, search2Cmd;
	private RelativeLayout searchTxtLay;// 帮助
	private RelativeLayout cityTxtLay;// 城市
	private RelativeLayout tickeyTxtLay;// 彩票类型
	private RelativeLayout gameTxtLay;// 彩票游戏

	/**
	 * Array indices double as ids: tickeyid and gameid hold an index into these arrays, and index
	 * 0 means all.
	 */
	private final String[] TICKEY = { "全部", "乐透数字型彩票", "即开型彩票", "视频型彩票", "基诺型彩票" };
	private final String[] GAME = { "全部", "双色球", "3D", "七乐彩", "中福在线", "开乐彩", "其他乐透数字游戏" };
	private TextView cityTxt, tickeyTxt, gameTxt;
	private RadioGroup cityrg, tickeyrg, gamerg;
	/**
	 * Both start at 0, the all entry, until a picker sets them through onChecked; they are sent to
	 * MapBiz.getMapByOther only in city mode.
	 */
	private int gameid, tickeyid;

	private ProgressDialog progress = null;
	private JSONArray result = null;
	private LocationClient locationClient = null;
	/**
	 * X is longitude and Y latitude; both stay 0 until the first location fix, and the search
	 * button treats 0 as no fix yet.
	 */
	private double X, Y;// 经纬度
	/**
	 * search1Cmd clears this flag and search2Cmd sets it; it picks the query and is passed on to
	 * MapActivity.
	 */
	private boolean showCity = false;// true:根据条件来搜索；
	private JSONArray citys = null;// json 格式(数组)
	/**
	 * Default city code used until a city is picked; city radio button ids are parsed codes, so a
	 * pick replaces it with the same kind of value.
	 */
	private int cityid = 110000;
	private LinearLayout bottomLayout;
	private LinearLayout seachLayout;
	private LinearLayout showCityLay;
	private TextView showTxt;

	/**
	 * Scan interval in milliseconds handed to the location client.
	 */
	private static final int UPDATE_TIME = 5000;

	private static int LOCATION_COUTNS = 0;

	/**
	 * 菜单按下时变红，抬起时恢复白色
	 */
	private View.OnTouchListener onMenuTouch = new View.OnTouchListener() {
		// Returns false so the view still gets its normal click handling after the colour change.
		public boolean onTouch(View view, MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundColor(Color.RED);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundColor(Color.WHITE);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * The single button has an empty handler, so pressing it only closes the dialog.
	 */
	private void showDialog(String msg) {
		new AlertDialog.Builder(SearchActivity.this).setTitle("提示").setMessage(
				msg).setNegativeButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 自定义键盘处理，后退键
	 */
	private DialogInterface.OnKeyListener onKey = new DialogInterface.OnKeyListener() {
		// The back key finishes the whole activity, not just the dialog; returning false lets the
		// dialog handle the key as well.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();// 返回键关闭页面
				break;
			}
			return false;
		}
	};

	/**
	 * 自定义回调接口
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		// Branches compare the clicked view by identity with the stored fields; the intent is used
		// only by the help and navigation branches.
		public void onClick(View v) {
			Intent intent = new Intent();
			if (v == backCmd) {// back
				finish();
			} else if (v == search1Cmd) {
				// Nearby mode: hides the city, type and game filters and highlights the first tab.
				showCity = false;
				showCityLay.setVisibility(View.GONE);
				searchCmd.setText("查找周边兑奖地址");
				search1Cmd.setTextColor(Color.parseColor("#D72946"));
				search2Cmd.setTextColor(Color.BLACK);
			} else if (v == search2Cmd) {
				// Filter mode: shows the filter row and highlights the second tab.
				showCity = true;
				showCityLay.setVisibility(View.VISIBLE);
				searchCmd.setText("查找兑奖地址");
				search1Cmd.setTextColor(Color.BLACK);
				search2Cmd.setTextColor(Color.parseColor("#D72946"));
			} else if (v == cityTxtLay) {
				showDialogByCity();
			} else if (v == tickeyTxtLay) {
				showDialogByTickey();
			} else if (v == gameTxtLay) {
				showDialogByGame();
			} else if (v == searchTxtLay) {
				intent.setClass(SearchActivity.this, LotteryHelpActivity.class);
				startActivity(intent);
			} else if (v == newsLayout) {
				// Only finishes this screen, returning to whatever started it.
				finish();
			} else if (v == lotteryLayout) {
				intent.setClass(SearchActivity.this, LotteryActivity.class);
				startActivity(intent);
				finish();
			} else if (v == exchangeLayout) {
				intent.setClass(SearchActivity.this, ExchangeActivity.class);
				startActivity(intent);
				finish();
			} else if (v == eventLayout) {
				intent.setClass(SearchActivity.this, EventActivity.class);
				startActivity(intent);
				finish();
			} else if (v == playLayout) {
				intent.setClass(SearchActivity.this, PlayActivity.class);
				startActivity(intent);
				finish();
			} else if (v == searchCmd) {
				// Both coordinates must be non-zero, which here means the location listener has
				// already stored a fix.
				if (X != 0 && Y != 0) {
					progress = ProgressDialog.show(SearchActivity.this, "请稍候",
							"当前定位信息已获取，正在查找周边地址");
					// Swallowing the back key keeps the progress dialog from being cancelled while
					// the query runs; only the handler dismisses it.
					progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								// 点击 搜索时 遮罩层处理后退键
								return true;
							} else {
								return false;
							}
						}
					});
					// The query runs off the UI thread; result is written here and read in the
					// handler only after the message is sent.
					new Thread() {
						public void run() {
							String msg = "";// 与handle通讯,传递信息
							try {
								JSONObject obj = null;
								if (showCity) {
									obj = MapBiz.getMapByOther(cityid, tickeyid,
											gameid);
								} else {
									obj = MapBiz.getMapByXY(X, Y);
								}
								if (obj != null) {
									// A state of 0 means success, and the string "0" is used as
									// the success marker, since every other value of msg is error
									// text to display.
									int state = obj.getInt("state");
									if (state == 0) {
										result = obj.getJSONArray("result");//传递结果集
										msg = "0";
									} else {
										msg = "当前位置周边没有查到数据。";
									}
								} else {
									msg = "信息查询失败，请重新提交。";
								}
							} catch (Exception e) {
								e.printStackTrace();
								msg = "信息查询失败，请重新提交。";
							}
							// The message is posted even after an exception, so the handler always
							// runs and dismisses the progress dialog.
							Message message = handler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("regMsg", msg);
							message.setData(data);
							handler.sendMessage(message);
						}
					}.start();
				} else {
					showDialog("无法获取当前定位信息");
				}
			}
		}
	};

	private Handler handler = new Handler() {
		// The handler is created on the main thread, so this runs there and may touch views and
		// dialogs.
		public void handleMessage(Message msg) {
			String regMsg = msg.getData().getString("regMsg");
			// 请求后返回数据
			if (progress.isShowing()) {
				progress.dismiss();
			}
			// On success MapActivity gets the mode, both coordinates and the result array
			// serialized as a string.
			if (regMsg.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, MapActivity.class);
				//需要向MapActivity 传递参数
				Bundle bundle = new Bundle();
				bundle.putBoolean("showCity", showCity);
				bundle.putDouble("x", X);
				bundle.putDouble("y", Y);
				bundle.putString("r", result.toString());//传递JSON结果集
				intent.putExtras(bundle);//传bundle到Mapacity
				startActivity(intent);
			} else {
				showDialog(regMsg);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// 将json数据转对象
		String citysJson = getResources().getString(R.string.citys);
		try {
			citys = new JSONArray(citysJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 底部菜单
		newsLayout = (LinearLayout) findViewById(R.id.newsLayout);
		newsLayout.setOnClickListener(onClick);
		lotteryLayout = (LinearLayout) findViewById(R.id.lotteryLayout);
		lotteryLayout.setOnClickListener(onClick);

		exchangeLayout = (LinearLayout) findViewById(R.id.exchangeLayout);
		exchangeLayout.setOnClickListener(onClick);
		eventLayout = (LinearLayout) findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(onClick);
		playLayout = (LinearLayout) findViewById(R.id.playLayout);
		playLayout.setOnClickListener(onClick);

		showTxt = (TextView) findViewById(R.id.showTxt);
		cityTxt = (TextView) findViewById(R.id.cityTxt);
		tickeyTxt = (TextView) findViewById(R.id.tickeyTxt);
		gameTxt = (TextView) findViewById(R.id.gameTxt);

		backCmd = (ImageButton) findViewById(R.id.backCmd);// 返回按钮
		backCmd.setOnClickListener(onClick);
		searchCmd = (Button) findViewById(R.id.searchCmd);// 查询按钮
		searchCmd.setOnClickListener(onClick);
		search1Cmd = (Button) findViewById(R.id.search1Btn);
		search1Cmd.setOnClickListener(onClick);
		search2Cmd = (Button) findViewById(R.id.search2Btn);
		search2Cmd.setOnClickListener(onClick);
		// 默认状态下第1个选项被选中
		search1Cmd.setTextColor(Color.parseColor("#D72946"));
		searchTxtLay = (RelativeLayout) findViewById(R.id.searchTxtLay);// 帮助
		searchTxtLay.setOnClickListener(onClick);

		cityTxtLay = (RelativeLayout) findViewById(R.id.cityTxtLay);// 城市
		cityTxtLay.setOnClickListener(onClick);

		tickeyTxtLay = (RelativeLayout) findViewById(R.id.tickeyTxtLay);// 彩票类型
		tickeyTxtLay.setOnClickListener(onClick);

		gameTxtLay = (RelativeLayout) findViewById(R.id.gameTxtLay);// 游戏
		gameTxtLay.setOnClickListener(onClick);

		showCityLay = (LinearLayout) findViewById(R.id.showCityLay);// 城市

		// The client is configured for GPS, bd09ll coordinates and a scan every UPDATE_TIME
		// milliseconds, then started with an immediate request.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2); // 设置定位优先级
		option.setProdName("LocationDemo"); // 设置产品线
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
		locationClient.registerLocationListener(new BDLocationListener() {
			// After the first non-null fix it stores the coordinates and stops the client, so
			// later scans do not update X and Y.
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					X = location.getLongitude();// 经度
					Y = location.getLatitude();// 纬度

					StringBuffer sb = new StringBuffer(256);

					sb.append("我的位置:\n");
					sb.append("经度 ");
					sb.append(X);
					sb.append(" --- 纬度 ");
					sb.append(Y);

					LOCATION_COUTNS++;

					locationClient.stop();
				}
			}

			public void onReceivePoi(BDLocation poiLocation) {

			}
		});
	}

	/**
	 * The client is stopped only if it is still running; the listener usually stops it earlier.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * 按游戏名称选择，根据已选彩票类型重新生成选项
	 */
	private void showDialogByGame() {
		// The options depend on tickeyid, and each button id equals its GAME index so onChecked
		// can look up the label. For example, tickeyid 1 loops over 1 to 6 and skips 4 and 5,
		// giving ids 1, 2, 3 and 6. Type 2 adds no buttons, type 3 only id 4, and type 4 only id
		// 5.
		LayoutInflater inf = LayoutInflater.from(this);// 依赖一个xml
		View view = inf.inflate(R.layout.alert_dialog_type, null);
		// A new group is inflated on every call, and the field is replaced so onChecked's identity
		// test matches the group now on screen.
		gamerg = (RadioGroup) view.findViewById(R.id.rg);
		if (tickeyid == 0) {
			for (int i = 0; i < GAME.length; i++) {
				RadioButton rb = new RadioButton(this);
				rb.setText(GAME[i]);
				rb.setTextColor(Color.BLACK);
				rb.setId(i);
				gamerg.addView(rb);
			}
		} else if (tickeyid == 1) {// 乐透数字型彩票
			for (int i = 1; i < GAME.length; i++) {
				if (i >= 4 && i <= 5) {// 去掉视频型,基诺型
					continue;
				}
				RadioButton rb = new RadioButton(this);
				rb.setText(GAME[i]);
				rb.setTextColor(Color.BLACK);
				rb.setId(i);
				gamerg.addView(rb);
			}
		} else if (tickeyid == 2) {// 即开型
		} else if (tickeyid == 3) {// 视频型彩票
			RadioButton rb = new RadioButton(this);
			rb.setText(GAME[4]);
			rb.setTextColor(Color.BLACK);
			rb.setId(4);
			gamerg.addView(rb);
		} else if (tickeyid == 4) {// 基诺型
			RadioButton rb = new RadioButton(this);
			rb.setText(GAME[5]);
			rb.setTextColor(Color.BLACK);
			rb.setId(5);
			gamerg.addView(rb);
		}
		gamerg.setOnCheckedChangeListener(onChecked);
		new AlertDialog.Builder(this).setTitle("请选择").setView(view).setOnKeyListener(
				onKey).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * 按彩票类型选择，确定后重置游戏选项
	 */
	private void showDialogByTickey() {
		// Adds one button per TICKEY entry, with ids 0 to 4 equal to the array index.
		LayoutInflater inf = LayoutInflater.from(this);// 依赖一个xml
		View view = inf.inflate(R.layout.alert_dialog_type, null);
		tickeyrg = (RadioGroup) view.findViewById(R.id.rg);
		for (int i = 0; i < TICKEY.length; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(TICKEY[i]);
			rb.setTextColor(Color.BLACK);
			rb.setId(i);
			tickeyrg.addView(rb);
		}
		tickeyrg.setOnCheckedChangeListener(onChecked);
		new AlertDialog.Builder(this).setTitle("请选择").setView(view).setOnKeyListener(
				onKey).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming a type resets the game to all, because the old gameid may not
						// appear in the new type's game list.
						gameTxt.setText(GAME[0]);
						gameid = 0;
					}
				}).show();
	}

	/**
	 * Shared by all three pickers; the group is matched by identity against the most recently
	 * built one. checkedId is used directly as an index for types and games, but for cities it is
	 * a city code, so the label is found by scanning the buttons.
	 */
	private RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group == cityrg) {
				cityid = checkedId;
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton rb = (RadioButton) group.getChildAt(i);
					if (rb.getId() == checkedId) {
						cityTxt.setText(rb.getText());
					}
				}
			} else if (group == tickeyrg) {// 选中某个
				tickeyid = checkedId;
				tickeyTxt.setText(TICKEY[tickeyid]);
			} else if (group == gamerg) {// 选中某个
				gameid = checkedId;
				gameTxt.setText(GAME[gameid]);
			}
		}
	};

	/**
	 * 按城市选择，选项来自 citys 数据
	 */
	private void showDialogByCity() {
		// Each city entry needs a name and a code. Any failure, including a null citys, is caught
		// after the loop, so the dialog still opens with the cities added up to that point.
		LayoutInflater inf = LayoutInflater.from(this);// 依赖一个xml
		View view = inf.inflate(R.layout.alert_dialog_type, null);
		cityrg = (RadioGroup) view.findViewById(R.id.rg);
		try {
			for (int i = 0; i < citys.length(); i++) {
				JSONObject obj = citys.getJSONObject(i);
				RadioButton rb = new RadioButton(this);
				rb.setText(obj.getString("name"));
				rb.setTextColor(Color.BLACK);
				// The code string is parsed to the button id, so a code such as "110000" becomes
				// id 110000, the same form as the default cityid.
				rb.setId(Integer.parseInt(obj.getString("code")));
				cityrg.addView(rb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cityrg.setOnCheckedChangeListener(onChecked);
		new AlertDialog.Builder(this).setTitle("请选择").setView(view).setOnKeyListener(
				onKey).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

}
