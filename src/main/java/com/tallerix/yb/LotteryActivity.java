/*
 * Shows the latest draw of three lottery games, a paged history list for each game, and a
 * live-draw video stream. Worker threads fetch data through LotteryBiz, falling back to
 * CacheHelper in some cases, and report back by sending the main-thread handler a string under
 * "regMsg". The handler updates the views and dismisses the progress dialog. A one-second ticker
 * thread moves the live stream from countdown to live to ended. Playback starts on a separate
 * HandlerThread, which waits on SYNC_Playing until the player is idle. The game type, the per-game
 * lists and the page counters are shared by the UI thread and the worker threads, and onCreate
 * must run loadData1 before the other loaders because it creates the dialog they test.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.tallerix.yb.biz.LotteryBiz;
import com.tallerix.yb.helper.CacheHelper;
import com.tallerix.yb.helper.HttpHelper;
import com.tallerix.yb.helper.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own BVideoView listener: onPrepared starts the position-refresh loop, while
 * onCompletion and onError set the status back to idle and wake the event thread waiting inside
 * EVENT_PLAY.
 */
public class LotteryActivity extends Activity
implements BVideoView.OnInfoListener, BVideoView.OnCompletionListener,
BVideoView.OnPreparedListener, BVideoView.OnErrorListener, BVideoView.OnPlayingBufferCacheListener {

	private Button qlBtn;
	private Button d3Btn;
	/**
	 * Latest double-colour buttons: the split red numbers fill from index 0, index 6 takes the
	 * blue number, and index 7 is set and made visible only when the second blue value is
	 * non-empty.
	 */
	private Button[] ssqCmd = new Button[8];
	/**
	 * Latest qlc buttons: red numbers fill from index 0 and the blue number always goes to index
	 * 7.
	 */
	private Button[] qlCmd = new Button[8];
	/**
	 * Latest d3 buttons: one per split value of the "red" field.
	 */
	private Button[] d3Cmd = new Button[3];
	/**
	 * Created by loadData1, then tested with isShowing by loadData2, loadData3 and the click
	 * listener, so it must exist before any of them run; every handler message dismisses it.
	 */
	private ProgressDialog progress = null;
	/**
	 * Last result of getListForSimpleAdapter, written by worker threads and only tested for being
	 * non-empty.
	 */
	private List listrs = null;
	private RelativeLayout ssqLayout;
	private RelativeLayout d3Layout;
	private RelativeLayout qlLayout;
	private Button search1Btn;
	private Button search2Btn;
	private Button search3Btn;
	private LinearLayout newsLayout;
	private LinearLayout seachLayout;
	private LinearLayout eventLayout;
	private LinearLayout playLayout;
	private LinearLayout exchangeLayout;
	private Button ssqBtn;
	/**
	 * One of "ssq", "qlc" or "d3"; it picks the list, page counter, adapter rows and request type,
	 * and worker threads read it too.
	 */
	private String gameType;
	private ListView listview;
	/**
	 * Per-game history rows with keys COLUMN_1 (code), COLUMN_2 (date), RED, BLUE, BLUE2 and data
	 * (the raw JSON); rows are added only on the UI thread through handler.post.
	 */
	private List<Map<String, Object>> ssqlist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> qllist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> d3list = new ArrayList<Map<String, Object>>();
	/**
	 * Scratch copy of the current game's page number, set before each fetch and before each scroll
	 * check.
	 */
	private int page = 1;
	/**
	 * getListForSimpleAdapter adds fetched counts to this, but the scroll listener overwrites it
	 * with the current list size before comparing.
	 */
	private int rsCount = 0;
	/**
	 * Per-game page numbers starting at 1; load-more raises one before fetching and lowers it
	 * again when that page returns no rows.
	 */
	private int ssqpage = 1;
	private int qlpage = 1;
	private int d3page = 1;
	/**
	 * Set when a load-more thread starts; the "load" and "endload" messages clear it, so only one
	 * extra page is fetched at a time.
	 */
	private boolean loading;// 正在加载下一页
	/**
	 * Latest draws, taken by position from the result array: entry 0 is ssq, 1 is qlc and 2 is d3.
	 */
	private JSONObject ssqData;
	private JSONObject qlData;
	private JSONObject d3Data;
	private TextView ssqQiTxt;
	private TextView d3QiTxt;
	private TextView qlQiTxt;
	private TextView ssqRqTxt;
	private TextView d3RqTxt;
	private TextView qlRqTxt;
	private LinearLayout newLayout;
	private LinearLayout oldLayout;
	private LinearLayout tvLayout;
	private ImageButton backCmd;
	
	// back, forward, and play
	private ImageButton mPlaybtn = null;
	private ImageButton mPrebtn = null;
	private ImageButton mForwardbtn = null;
	private ImageButton zoombtn = null;
	// controla viewlay
	private LinearLayout mController = null;
	private RelativeLayout videoLay = null;
	private RelativeLayout titleLay = null;
	private LinearLayout tabLay = null;
	private TableLayout bottomLayout;
	private ImageView tvImage;
	private SeekBar mProgress = null;
	private TextView mDuration = null;
	private TextView mCurrPostion = null;
	private TextView qiTxt = null;
	
	// video view
	// set your ak
	private String AK = "YOUR_BAIDU_AK";
	/**
	 * Stream path and name from the first entry of the tv data.
	 */
	private String mVideoSource = null;
	private String mVideoName = null;
	private String mVideoTime = null;
	/**
	 * Player position saved by onPause or restored after a configuration change; EVENT_PLAY seeks
	 * to it once and then resets it to 0.
	 */
	private int mLastPos = 0;

	private EventHandler mEventHandler;
	private HandlerThread mHandlerThread;
	/**
	 * Live state driven by "tv1" messages: 0 counting down, 1 live, 2 ended.
	 */
	private int mVideoState;
	/**
	 * Ticks left before going live; the ticker lowers it once a second in state 0.
	 */
	private int countDown;
	/**
	 * Ticks left in the live window; the ticker lowers it once a second in state 1.
	 */
	private int countShow;
	/**
	 * Time of the last ACTION_DOWN, used to tell a tap from a longer press.
	 */
	private long mTouchTime;
	
	/**
	 * IDLE means no active stream; EVENT_PLAY sets PREPARING after start, and onPrepared sets
	 * PREPARED.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private BVideoView mVV = null;
	/**
	 * Lock and monitor that the completion and error callbacks notify and EVENT_PLAY waits on.
	 */
	private final Object SYNC_Playing = new Object();
	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	/**
	 * Created in init3, acquired in onResume and released in onPause and onDestroy, so the screen
	 * stays on only while the activity is in front.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mIsHwDecode = false;

	/**
	 * Keeps the ticker loop running; "tv" sets it, the ended state and onDestroy clear it, and it
	 * also gates resuming, replay and tap handling.
	 */
	private boolean tvflag = false;
	/**
	 * EVENT_PLAY goes to the event thread's handler and UI_EVENT_UPDATE_CURRPOSITION to
	 * mUIHandler, so the two ids never share a queue.
	 */
	private final int EVENT_PLAY = 0;
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;

	/**
	 * Position-refresh loop on the main thread: each message reads the player position and
	 * duration, updates the labels and seek bar, and schedules the next message.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EVENT_UPDATE_CURRPOSITION:
				int currPosition = mVV.getCurrentPosition();
				int duration = mVV.getDuration();
				// Both values go to the formatter, which reads its argument as seconds.
				updateTextViewWithTimeFormat(mCurrPostion, currPosition);
				updateTextViewWithTimeFormat(mDuration, duration);
				mProgress.setMax(duration);
				// The seek bar follows playback only while it is playing, so a paused stream keeps
				// its last position.
				if (mVV.isPlaying()) {
					mProgress.setProgress(currPosition);
				}
				// Re-posting every 200 ms keeps the loop alive until onCompletion, onError,
				// onStartTrackingTouch or onDestroy removes the pending message.
				if (mVV != null) {
					mUIHandler.sendEmptyMessageDelayed(
							UI_EVENT_UPDATE_CURRPOSITION, 200);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPlayingBufferCache(int percent) {

	}

	/**
	 * Consumes every info event by returning true; no code is chosen by it.
	 */
	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCompletion() {
		Log.v("LotteryActivity", "onCompletion");
		// The status change and notify share the lock, so a thread waiting in EVENT_PLAY sees IDLE
		// when it wakes.
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		// Stops the refresh loop; a later onPrepared or seek restarts it.
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	}

	@Override
	public void onPrepared() {
		Log.v("LotteryActivity", "onPrepared");

		// Set without the lock; only the change to IDLE needs to wake the waiting thread.
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;

		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
	}

	@Override
	public boolean onError(int what, int extra) {
		Log.v("LotteryActivity", "onError");
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		return true;
	}

	/**
	 * Runs on mHandlerThread's looper, so the blocking wait in EVENT_PLAY never holds up the UI
	 * thread.
	 */
	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				// If a previous stream is still active, block until onCompletion or onError
				// notifies SYNC_Playing and the status returns to idle. Both are tested under the
				// lock, so a notify cannot fall between them.
				synchronized (SYNC_Playing) {
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
							Log.v("LotteryActivity", "wait player status to idle");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Reached only once the previous stream is idle, so a new source never replaces
				// one still playing.
				mVV.setVideoPath(mVideoSource);
				// Seeks to a saved position once, for example after onPause or a rotation; zeroing
				// it stops later starts from jumping back.
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
					mLastPos = 0;
				}
				mVV.showCacheInfo(true);
				mVV.start();
				// Stays PREPARING until onPrepared, and a later EVENT_PLAY waits for IDLE.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery);
		
		backCmd = (ImageButton) this.findViewById(R.id.backCmd);
		// The back button closes the activity.
		backCmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The order matters: each initN binds the views that its loader's handler message writes
		// to, init2 sets gameType before loadData2 reads it, and loadData1 creates the progress
		// dialog that loadData2 and loadData3 test.
		init1();
		this.loadData1();
		init2();
		this.loadData2();
		init3();
		this.loadData3();
	}
	
	/**
	 * Prepares the wake lock and the video controls before loadData3 can deliver a "tv" message
	 * that writes to qiTxt.
	 */
	private void init3() {
		PowerManager pMgr = (PowerManager) LotteryActivity.this.getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard lit, and ON_AFTER_RELEASE keeps the screen
		// on briefly after release.
		mWakeLock = pMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		initUI();
		
	}

	/**
	 * Fetches today's live-draw entry on a worker thread and reports "tv", "tvnull" or a message
	 * to show to the user.
	 */
	private void loadData3() {
		// An earlier loader may still be showing the dialog; in that case it is reused and not
		// stacked.
		if (!progress.isShowing()) {
			progress = ProgressDialog.show(this, "请稍候", "获取数据中", true, true);
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true for the back key consumes it, so back does not cancel the
					// dialog while data loads.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}

		new Thread() {
			public void run() {
				String msg = "";			
				try {
					
					// The network type is read from VersionInfo.nettype after this check; with no
					// network or 2G, the stream is not fetched and a message is shown.
					HttpHelper.checkNetwork(LotteryActivity.this);
					if(VersionInfo.nettype.equals("null")){
						msg = "当前没有可用的网络，无法支持视频播放";
					}else if(VersionInfo.nettype.equals("2g")){
						msg = "当前2G网络较慢，无法支持视频播放";
					}else{
						tvData = LotteryBiz.getTvLottery(LotteryActivity.this);
						
						if (tvData != null) {				
							try {
								if (tvData.getString("state").equals("0")) {
									JSONArray result = tvData.getJSONArray("result");
									// Only the first result entry is used; an empty array becomes
									// "tvnull".
									if(result.length()>0){
										JSONObject obj = result.getJSONObject(0);
										mVideoState = obj.getInt("state");
										countDown = obj.getInt("countdown");									
										countShow = obj.getInt("countshow");
										mVideoSource = obj.getString("path");
										mVideoName = obj.getString("name");
										
										// "tv" makes the handler show the stream name and start
										// the ticker thread.
										msg = "tv";
									}else{
										msg = "tvnull";
									}
								}
							} catch (JSONException e) {
								msg = "数据获取失败，请稍候再试！";
								e.printStackTrace();
							}
						}else{
							msg = "数据获取失败，请稍候再试！";
						}
					}

				} catch (Exception e) {
					msg = "数据获取获取失败，请稍候再试！";
					e.printStackTrace();
				}
				// Handled on the main thread by handler; any text other than the known codes is
				// shown in a dialog.
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("regMsg", msg);
				message.setData(data);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Binds the navigation and latest-draw views and routes their clicks to the shared onClick
	 * listener.
	 */
	private void init1() {
		newsLayout = (LinearLayout) this.findViewById(R.id.newsLayout);
		newsLayout.setOnClickListener(onClick);
		seachLayout = (LinearLayout) this.findViewById(R.id.seachLayout);
		seachLayout.setOnClickListener(onClick);
		exchangeLayout = (LinearLayout) this.findViewById(R.id.exchangeLayout);
		exchangeLayout.setOnClickListener(onClick);
		eventLayout = (LinearLayout) this.findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(onClick);
		playLayout = (LinearLayout) this.findViewById(R.id.playLayout);
		playLayout.setOnClickListener(onClick);
		ssqLayout = (RelativeLayout) this.findViewById(R.id.ssqLayout);
		ssqLayout.setOnClickListener(onClick);
		d3Layout = (RelativeLayout) this.findViewById(R.id.d3Layout);
		d3Layout.setOnClickListener(onClick);
		qlLayout = (RelativeLayout) this.findViewById(R.id.qlLayout);
		qlLayout.setOnClickListener(onClick);
		newLayout = (LinearLayout) this.findViewById(R.id.newLayout);
		oldLayout = (LinearLayout) this.findViewById(R.id.oldLayout);
		tvLayout = (LinearLayout) this.findViewById(R.id.tvLayout);
		search1Btn = (Button) this.findViewById(R.id.search1Btn);
		search1Btn.setOnClickListener(onClick);
		search2Btn = (Button) this.findViewById(R.id.search2Btn);
		search2Btn.setOnClickListener(onClick);
		search3Btn = (Button) this.findViewById(R.id.search3Btn);
		search3Btn.setOnClickListener(onClick);
		ssqQiTxt = (TextView) this.findViewById(R.id.ssqQiTxt);
		d3QiTxt = (TextView) this.findViewById(R.id.d3QiTxt);
		qlQiTxt = (TextView) this.findViewById(R.id.qlQiTxt);
		ssqRqTxt = (TextView) this.findViewById(R.id.ssqRqTxt);
		d3RqTxt = (TextView) this.findViewById(R.id.d3RqTxt);
		qlRqTxt = (TextView) this.findViewById(R.id.qlRqTxt);
		ssqCmd[0] = (Button) this.findViewById(R.id.ssqCmd1);
		ssqCmd[1] = (Button) this.findViewById(R.id.ssqCmd2);
		ssqCmd[2] = (Button) this.findViewById(R.id.ssqCmd3);
		ssqCmd[3] = (Button) this.findViewById(R.id.ssqCmd4);
		ssqCmd[4] = (Button) this.findViewById(R.id.ssqCmd5);
		ssqCmd[5] = (Button) this.findViewById(R.id.ssqCmd6);
		ssqCmd[6] = (Button) this.findViewById(R.id.ssqCmd7);
		ssqCmd[7] = (Button) this.findViewById(R.id.ssqCmd8);
		qlCmd[0] = (Button) this.findViewById(R.id.qlCmd1);
		qlCmd[1] = (Button) this.findViewById(R.id.qlCmd2);
		qlCmd[2] = (Button) this.findViewById(R.id.qlCmd3);
		qlCmd[3] = (Button) this.findViewById(R.id.qlCmd4);
		qlCmd[4] = (Button) this.findViewById(R.id.qlCmd5);
		qlCmd[5] = (Button) this.findViewById(R.id.qlCmd6);
		qlCmd[6] = (Button) this.findViewById(R.id.qlCmd7);
		qlCmd[7] = (Button) this.findViewById(R.id.qlCmd8);
		d3Cmd[0] = (Button) this.findViewById(R.id.d3Cmd1);
		d3Cmd[1] = (Button) this.findViewById(R.id.d3Cmd2);
		d3Cmd[2] = (Button) this.findViewById(R.id.d3Cmd3);
	}

	private JSONObject newData;
	private JSONObject tvData;

	/**
	 * First loader: it always creates the progress dialog, then fills ssqData, qlData and d3Data
	 * on a worker thread.
	 */
	private void loadData1() {
		progress = ProgressDialog.show(this, "请稍候", "获取数据中", true, true);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});

		new Thread() {
			public void run() {
				String msg = "";			
				try {
					// If the "all" request returns null, the saved "newLottery" copy is used.
					newData = LotteryBiz
							.getNewLottery(LotteryActivity.this, "all");
					if (newData == null) {
						newData = CacheHelper.readData(
								LotteryActivity.this, "newLottery");
					}

					if (newData != null) {
						try {
							if (newData.getString("state").equals("0")) {
								JSONArray result = newData.getJSONArray("result");
								// Entries past index 2 are ignored; fewer than three leave some
								// fields null and lead to the failure message.
								for (int i = 0; i < result.length(); i++) {
									JSONObject obj = result.getJSONObject(i);
									switch (i) {
									case 0:
										ssqData = obj;
										break;
									case 1:
										qlData = obj;
										break;
									case 2:
										d3Data = obj;
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// "1" is sent only when all three games have a draw, because the handler
					// writes all three cards at once.
					if (ssqData != null && d3Data != null && qlData != null) {
						msg = "1";
					} else {
						msg = "数据获取获取失败，请稍候再试！";
					}
				} catch (Exception e) {
					msg = "数据获取获取失败，请稍候再试！";
					e.printStackTrace();
				}
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("regMsg", msg);
				message.setData(data);
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Binds the game selector and history list, and starts on "ssq" with its button highlighted.
	 */
	private void init2() {
		ssqBtn = (Button) this.findViewById(R.id.ssqCmd);
		ssqBtn.setOnClickListener(onClick);		
		qlBtn = (Button) this.findViewById(R.id.qlCmd);
		qlBtn.setOnClickListener(onClick);
		d3Btn = (Button) this.findViewById(R.id.d3Cmd);
		d3Btn.setOnClickListener(onClick);
		
		gameType = "ssq";
		ssqBtn.setBackgroundResource(R.drawable.red_box_left);
		ssqBtn.setTextColor(Color.WHITE);
		
		listview = (ListView) findViewById(R.id.lottery_list);
		listview.setOnItemClickListener(onItemClick);
		listview.setOnScrollListener(onScroll);

	}
	
	private void loadData2() {
		// The row count follows gameType, so a switch of game must reach the list before its next layout.
		if (listview.getAdapter() != null) {
			((LotteryAdapter) listview.getAdapter()).notifyDataSetChanged();
		}
		// The dialog shows only when the selected game has no rows yet; a game already loaded is
		// shown again without one.
		if (!progress.isShowing()) {
			List<Map<String, Object>> ll = null;
			if(gameType.equals("ssq")){
				ll = ssqlist;
			}else if(gameType.equals("qlc")){
				ll = qllist;
			}else if(gameType.equals("d3")){
				ll = d3list;
			}
			if(ll.size()==0){
				progress = ProgressDialog.show(this, "请稍候", "获取数据中", true, true);
				progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_BACK;
					}
				});
			}
			
		}
		
		// Fetching or reusing rows happens off the UI thread, and "0" then installs a new adapter
		// over the shared lists.
		new Thread() {
			public void run() {
				String msg = "";
				// ind 0 reuses a list that already has rows and fetches only the first time.
				listrs = getListForSimpleAdapter(0);

				if (listrs != null && listrs.size() > 0) {
					msg = "0";
				} else {
					msg = "数据获取获取失败，请稍候再试！";
				}
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("regMsg", msg);
				message.setData(data);
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * ind 0 returns the cached list when it already has rows and only fetches on first use. Any
	 * other ind always fetches the current page for gameType, 20 rows per page. The fetched rows
	 * join the type's list on the UI thread, ahead of the handler's message, and are returned:
	 * none when the fetch failed.
	 */
	private List<Map<String, Object>> getListForSimpleAdapter(int ind) {
		List<Map<String, Object>> list = null;

		JSONObject data = null;
		if (gameType.equals("ssq")) {
			if (ind == 0 && ssqlist.size() > 0) {
				return ssqlist;
			}
			page = ssqpage;
		}
		if (gameType.equals("qlc")) {
			if (ind == 0 && qllist.size() > 0) {
				return qllist;
			}
			page = qlpage;
		}
		if (gameType.equals("d3")) {
			if (ind == 0 && d3list.size() > 0) {
				return d3list;
			}
			page = d3page;
		}
		// Requests one page of 20 rows for the current game at the page number chosen above.
		data = LotteryBiz.getOldLottery(LotteryActivity.this,
				gameType, "20", String.valueOf(page));
		// The cache is used only for page 1, under gameType plus "Lottery", for example
		// "ssqLottery".
		if (data == null && page == 1) {
			data = CacheHelper.readData(this, gameType
					+ "Lottery");
		}
		// Rows are collected in a separate list because this runs on a worker thread, and the
		// shared lists are only changed on the UI thread.
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (data != null) {
			try {
				// a non-zero state means the request failed: report no list
				if (!data.getString("state").equals("0")) {
					return list;
				}
				JSONArray result = data.getJSONArray("result");
				// Adds this page's count; the scroll listener resets the total from the list size
				// before it checks.
				rsCount += result.length();
				for (int i = 0; i < result.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject obj = result.getJSONObject(i);
					map.put("COLUMN_1", obj.getString("code"));
					map.put("COLUMN_2", obj.getString("date"));
					map.put("RED", obj.getString("red"));
					map.put("BLUE", obj.getString("blue"));
					map.put("BLUE2", obj.getString("blue2"));
					map.put("data", obj);
					rows.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (gameType.equals("ssq")) {
			list = ssqlist;
		} else if (gameType.equals("qlc")) {
			list = qllist;
		} else if (gameType.equals("d3")) {
			list = d3list;
		}
		final List<Map<String, Object>> target = list;
		// This post goes on the main queue before the caller's message, so the rows are already in
		// the list when "0" or "load" reaches the adapter.
		handler.post(new Runnable() {
			public void run() {
				target.addAll(rows);
			}
		});
		return rows;
	}
	
	/**
	 * Created on the main thread, so every worker's message and post runs on the UI thread in send
	 * order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String regMsg = msg.getData().getString("regMsg");
			// "1": fills the three latest-draw cards from the JSON stored by loadData1.
			if (regMsg.equals("1")) {
				try {
					
					ssqQiTxt.setText("双色球第" + ssqData.getString("code") + "期");
					ssqRqTxt.setText("开奖日期：" + ssqData.getString("date"));
					String ma = ssqData.getString("red");
					String tma = ssqData.getString("blue");
					String luck = ssqData.getString("blue2");
					// Red numbers are comma-separated; for example "03,11,17" fills buttons 0 to
					// 2.
					String[] reds = ma.split(",");
					for (int i = 0; i < reds.length; i++) {
						ssqCmd[i].setText(reds[i]);
					}
					ssqCmd[6].setText(tma);
					// Button 7 is shown only when the second blue value is non-empty.
					if (luck != null && !luck.equals("")) {
						ssqCmd[7].setText(luck);
						ssqCmd[7].setVisibility(View.VISIBLE);
					}

					qlQiTxt.setText("七乐彩第" + qlData.getString("code") + "期");
					qlRqTxt.setText("开奖日期：" + qlData.getString("date"));					
					ma = qlData.getString("red");
					tma = qlData.getString("blue");
					reds = ma.split(",");
					for (int i = 0; i < reds.length; i++) {
						qlCmd[i].setText(reds[i]);
					}
					qlCmd[7].setText(tma);
					d3QiTxt.setText("3D第" + d3Data.getString("code") + "期");
					d3RqTxt.setText("开奖日期：" + d3Data.getString("date"));
					reds = d3Data.getString("red").split(",");
					for (int i = 0; i < reds.length; i++) {
						d3Cmd[i].setText(reds[i]);
					}							
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (regMsg.equals("0")) {
				LotteryAdapter na = new LotteryAdapter(LotteryActivity.this);
				listview.setAdapter(na);
			}else if (regMsg.equals("load")) {
				LotteryAdapter na = (LotteryAdapter)listview.getAdapter();
				na.notifyDataSetChanged();
				loading = false;
			}else if(regMsg.equals("endload")){
				Toast.makeText(LotteryActivity.this, "已加载到最后一条", Toast.LENGTH_SHORT).show();
				loading = false;
			}else if(regMsg.equals("tv")){
				qiTxt.setText("今日直播："+mVideoName+"开奖");
				tvflag = true;
				tvThread.start();
			}else if(regMsg.equals("tvnull")){
				qiTxt.setText("今日无开奖");
			}else if(regMsg.equals("tv1")){
				switch(mVideoState){
					case 0:
						qiTxt.setText("今日直播："+mVideoName+"开奖  ");
						// The switch to live happens once countDown reaches 0 or less. The
						// live window is then fixed at 8 * 60 * 60 = 28800 ticks, about eight
						// hours at one tick per second.
						if (countDown <= 0) {
							mVideoState = 1;
							
							countShow = 8 * 60 * 60;
						}
						break;
					case 1:
						qiTxt.setText("正在直播："+mVideoName+"开奖  ");
						
						// The event thread is created on the first live tick only. Later ticks
						// skip this, so EVENT_PLAY is posted once from here. A tick that arrives
						// after onDestroy cleared tvflag starts nothing.
						if (mEventHandler == null && tvflag) {					
							mHandlerThread = new HandlerThread(
									"event handler thread",
									Process.THREAD_PRIORITY_BACKGROUND);
							mHandlerThread.start();
							mEventHandler = new EventHandler(
									mHandlerThread.getLooper());
							mEventHandler.sendEmptyMessage(EVENT_PLAY);
						}
						
						// Only an exact 0 ends the live window: after being set to 28800 in state
						// 0, countShow falls by one per tick until it reaches 0.
						if(countShow==0){
							mVideoState = 2;
						}
						break;
					case 2:
						qiTxt.setText("直播结束："+mVideoName+"开奖  ");	
						// The end state hides the bar, stops the stream and ends the event thread;
						// clearing tvflag makes the ticker leave its loop after its next tick.
						updateControlBar(false);
						if (mEventHandler != null) {
							mVV.stopPlayback();
							mHandlerThread.quit();
						}
						tvflag = false;
						break;
				}				
			}
			else {
				// Any other text is a message for the user, such as a load failure.
				showDialog(regMsg);
			}
			// Every message dismisses the dialog, whichever loader showed it.
			progress.dismiss();
			super.handleMessage(msg);
		}
	};
	
	private LinearLayout lotteryLayout;

	/**
	 * Shows red while pressed and white on release; returning false lets the view still handle the
	 * click.
	 */
	private View.OnTouchListener onMenuTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundColor(Color.RED);
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundColor(Color.WHITE);
				break;
			}
			return false;
		}
	};

	/**
	 * Opens the detail screen for the tapped row: the position indexes the current game's list,
	 * and the row's raw JSON is passed as a string under "r".
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.i("yb", "------onItemClick----------------"+arg2);
			Map<String, Object> map = null;
			if (gameType.equals("ssq")) {
				map = ssqlist.get(arg2);
			}else if (gameType.equals("qlc")) {
				map = qllist.get(arg2);
			}else if (gameType.equals("d3")) {
				map = d3list.get(arg2);
			}			
			JSONObject data = (JSONObject)map.get("data");		
			Intent intent = new Intent();
			intent.setClass(LotteryActivity.this, LotteryContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", gameType);
			bundle.putString("r", data.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			
		}
	};

	/**
	 * Load-more: when scrolling stops with the last row on screen, the next page of the current
	 * game is fetched on a worker thread.
	 */
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			
			// Refreshes page and rsCount from the current game, since both are shared by all
			// games.
			if (gameType.equals("ssq")) {
				page = ssqpage;
				rsCount = ssqlist.size();
			}
			if (gameType.equals("qlc")) {
				page = qlpage;
				rsCount = qllist.size();
			}
			if (gameType.equals("d3")) {
				page = d3page;				
				rsCount = d3list.size();
			}
			
			// With 20 rows, the last index is 19, which matches rsCount - 1 and triggers a load.
			int last = arg0.getLastVisiblePosition();
			// Load more only once scrolling has stopped with the final row on screen, and no page
			// is on its way.
			if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& (last == rsCount - 1) && !loading) {
				loading = true;
				new Thread(){
					public void run() {
						// The counter goes up before the fetch so getListForSimpleAdapter requests
						// the next page.
						if (gameType.equals("ssq")) {
							ssqpage++;
						}
						if (gameType.equals("qlc")) {
							qlpage++;
						}
						if (gameType.equals("d3")) {
							d3page++;
						}

						listrs = getListForSimpleAdapter(1);
						
						String msg;
						// An empty or failed page lowers the counter back, so the next scroll to
						// the end asks for the same page again.
						if(listrs != null && listrs.size() > 0){
							msg = "load";
						}else{
							if (gameType.equals("ssq")) {
								ssqpage--;
							}
							if (gameType.equals("qlc")) {
								qlpage--;
							}
							if (gameType.equals("d3")) {
								d3page--;
							}
							msg = "endload";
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

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			
		}
	};

	/**
	 * One listener for every clickable view, matched by identity.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Clicks are ignored while the dialog shows, so no view acts on data still being
			// loaded.
			if(progress.isShowing()){
				return;
			}
			if(v==ssqLayout){
				intent.setClass(LotteryActivity.this, LotteryContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "ssq");
				bundle.putString("r", ssqData.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(v==d3Layout){
				intent.setClass(LotteryActivity.this, LotteryContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "d3");
				bundle.putString("r", d3Data.toString());
				intent.putExtras(bundle);
				startActivity(intent);				
			}else if(v==qlLayout){
				intent.setClass(LotteryActivity.this, LotteryContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "qlc");
				bundle.putString("r", qlData.toString());
				intent.putExtras(bundle);
				startActivity(intent);		
			}else if(v==search1Btn){
				tvLayout.setVisibility(View.GONE);	
				newLayout.setVisibility(View.VISIBLE);
				oldLayout.setVisibility(View.GONE);
				search3Btn.setTextColor(Color.BLACK);
				search2Btn.setTextColor(Color.BLACK);
				search1Btn.setTextColor(Color.parseColor("#D72946"));
				// Leaving the live tab pauses a playing stream and sets the play icon.
				if(mVV.isPlaying()){
					mPlaybtn.setImageResource(R.drawable.play_btn_style);
					mVV.pause();
				}
			}else if(v==search2Btn){
				tvLayout.setVisibility(View.GONE);
				oldLayout.setVisibility(View.VISIBLE);
				newLayout.setVisibility(View.GONE);
				search1Btn.setTextColor(Color.BLACK);
				search3Btn.setTextColor(Color.BLACK);
				search2Btn.setTextColor(Color.parseColor("#D72946"));
				// Opening history loads or reuses the current game's list.
				loadData2();
				if(mVV.isPlaying()){
					mPlaybtn.setImageResource(R.drawable.play_btn_style);
					mVV.pause();
				}
			}else if(v==search3Btn){
				tvLayout.setVisibility(View.VISIBLE);
				oldLayout.setVisibility(View.GONE);
				newLayout.setVisibility(View.GONE);
				search1Btn.setTextColor(Color.BLACK);
				search2Btn.setTextColor(Color.BLACK);
				search3Btn.setTextColor(Color.parseColor("#D72946"));
				// Returning to the live tab resumes only while the stream is live and not already
				// playing.
				if(!mVV.isPlaying()&&tvflag){
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					mVV.resume();
				}				
			}else if(v==ssqBtn){				
				ssqBtn.setBackgroundResource(R.drawable.red_box_left);
				ssqBtn.setTextColor(Color.WHITE);
				qlBtn.setBackgroundColor(Color.WHITE);
				qlBtn.setTextColor(Color.parseColor("#D72946"));
				d3Btn.setBackgroundColor(Color.WHITE);
				d3Btn.setTextColor(Color.parseColor("#D72946"));			
				gameType = "ssq";
				loadData2();
			}else if(v==qlBtn){
				qlBtn.setBackgroundResource(R.drawable.red_box_center);
				qlBtn.setTextColor(Color.WHITE);
				d3Btn.setBackgroundColor(Color.WHITE);
				d3Btn.setTextColor(Color.parseColor("#D72946"));
				ssqBtn.setBackgroundColor(Color.WHITE);
				ssqBtn.setTextColor(Color.parseColor("#D72946"));			
				gameType = "qlc";
				loadData2();
			}else if(v==d3Btn){
				d3Btn.setBackgroundResource(R.drawable.red_box_right);
				d3Btn.setTextColor(Color.WHITE);
				qlBtn.setBackgroundColor(Color.WHITE);
				qlBtn.setTextColor(Color.parseColor("#D72946"));
				ssqBtn.setBackgroundColor(Color.WHITE);
				ssqBtn.setTextColor(Color.parseColor("#D72946"));			
				gameType = "d3";
				loadData2();
			}else if(v==newsLayout){
				finish();
			}else if(v==seachLayout){
				intent.setClass(LotteryActivity.this, SearchActivity.class);
				startActivity(intent);
				finish();
			}else if(v==exchangeLayout){
				intent.setClass(LotteryActivity.this, ExchangeActivity.class);
				startActivity(intent);
				finish();
			}else if(v==eventLayout){
				intent.setClass(LotteryActivity.this, EventActivity.class);
				startActivity(intent);
				finish();
			}else if(v==playLayout){
				intent.setClass(LotteryActivity.this, PlayActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};
	
	/**
	 * Builds history rows from the list of the current gameType, so changing gameType changes what
	 * every row shows.
	 */
	private class LotteryAdapter extends BaseAdapter {
		private Context mContext;

		public LotteryAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Returns the size of the current game's list, or 0 for any other gameType.
		 */
		public int getCount() {
			return gameType.equals("ssq") ? ssqlist.size() : (gameType
					.equals("qlc") ? qllist.size() : (gameType.equals("d3") ? d3list
					.size() : 0));
		}

		/**
		 * Returns the position itself; row data is read from the lists directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row for each call and does not reuse convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.lotteryitem, null);

			Button cmd[] = { (Button) view.findViewById(R.id.qlCmd1),
					(Button) view.findViewById(R.id.qlCmd2),
					(Button) view.findViewById(R.id.qlCmd3),
					(Button) view.findViewById(R.id.qlCmd4),
					(Button) view.findViewById(R.id.qlCmd5),
					(Button) view.findViewById(R.id.qlCmd6),
					(Button) view.findViewById(R.id.qlCmd7),
					(Button) view.findViewById(R.id.qlCmd8),
					(Button) view.findViewById(R.id.qlCmd9) };
			// All nine number buttons start hidden, and only the ones this game uses are shown
			// below.
			for (Button button : cmd) {
				button.setVisibility(View.GONE);
			}

			TextView clo1 = (TextView) view.findViewById(R.id.COLUMN_1);
			TextView clo2 = (TextView) view.findViewById(R.id.COLUMN_2);
			try {
				Map<String, Object> map = null;
				if (gameType.equals("ssq")) {
					map = ssqlist.get(position);
				} else if (gameType.equals("qlc")) {
					map = qllist.get(position);
				} else if (gameType.equals("d3")) {
					map = d3list.get(position);
				}
				String red = map.get("RED").toString();
				String blue = map.get("BLUE").toString();
				String blue2 = map.get("BLUE2").toString();

				String[] reds = red.split(",");
				if (gameType.equals("ssq")) {
					clo1.setText("双色球第" + map.get("COLUMN_1").toString() + "期");
					for (int i = 0; i < reds.length; i++) {
						cmd[i].setText(reds[i]);
						cmd[i].setVisibility(View.VISIBLE);
					}

					// For ssq, slot 8 holds the second blue value and is shown only when it is
					// non-empty.
					if (blue2 != null && !blue2.equals("")) {
						cmd[8].setText(blue2);
						cmd[8].setVisibility(View.VISIBLE);
					}

					// Slot 7 holds the blue number for ssq and qlc; d3 shows its split digits
					// only.
					cmd[7].setText(blue);
					cmd[7].setVisibility(View.VISIBLE);
				} else if (gameType.equals("qlc")) {
					clo1.setText("七乐彩第" + map.get("COLUMN_1").toString() + "期");
					for (int i = 0; i < reds.length; i++) {
						cmd[i].setText(reds[i]);
						cmd[i].setVisibility(View.VISIBLE);
					}
					cmd[7].setText(blue);
					cmd[7].setVisibility(View.VISIBLE);
				} else if (gameType.equals("d3")) {
					clo1.setText("3D第" + map.get("COLUMN_1").toString() + "期");
					for (int i = 0; i < reds.length; i++) {
						cmd[i].setText(reds[i]);
						cmd[i].setVisibility(View.VISIBLE);
					}
				}
				// The draw date goes in the second column for every game.
				clo2.setText("开奖时间：" + map.get("COLUMN_2").toString());

			} catch (Exception e) {
			}

			return view;
		}
	}
	
	/**
	 * Simple notice with one button that only closes it.
	 */
	private void showDialog(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}
	
	/**
	 * Ticker: it sleeps one second, lowers the counter of the current state, and sends "tv1",
	 * looping while tvflag is true.
	 */
	private Thread tvThread = new Thread(){
		public void run() {
			while(tvflag){
				try {
					sleep(1000);
					switch(mVideoState){
						case 0:
							countDown--;
							break;
						case 1:
							countShow--;
							break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The tick is sent even if the sleep was interrupted.
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("regMsg", "tv1");
				message.setData(data);
				handler.sendMessage(message);
			}
		}
	};
	
	/**
	 * Whether the control bar is showing; initUI and a short tap call updateControlBar with its
	 * opposite.
	 */
	private boolean barShow = true;

	/**
	 * 初始化控制条
	 */
	private void initUI() {
		// Binds the player controls and the stream label, then sets up the video view for the
		// current orientation.
		mPlaybtn = (ImageButton) findViewById(R.id.play_btn);
		zoombtn = (ImageButton) findViewById(R.id.zoom_btn);
		mPrebtn = (ImageButton) findViewById(R.id.pre_btn);
		mForwardbtn = (ImageButton) findViewById(R.id.next_btn);
		mController = (LinearLayout) findViewById(R.id.controlbar);
		videoLay = (RelativeLayout) findViewById(R.id.videoLay);
		titleLay = (RelativeLayout) findViewById(R.id.titleLay);
		tabLay = (LinearLayout) findViewById(R.id.tabLay);
		bottomLayout = (TableLayout) findViewById(R.id.bottomLayout);
		mProgress = (SeekBar) findViewById(R.id.media_progress);
		mDuration = (TextView) findViewById(R.id.time_total);
		mCurrPostion = (TextView) findViewById(R.id.time_current);
		qiTxt = (TextView) findViewById(R.id.qiTxt);
		registerCallbackForControl();

		// The key is set on the class before the view is looked up and given listeners.
		BVideoView.setAK(AK);

		mVV = (BVideoView) findViewById(R.id.video_view);

		mVV.setOnPreparedListener(LotteryActivity.this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);

		// 0: hardware decoding, 1: software decoding
		mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
		
		// Portrait shows the title, tabs and draw cards with the video at half height; landscape
		// hides them and fills the screen with video.
		if(this.getResources().getConfiguration().orientation == this.getResources().getConfiguration().ORIENTATION_PORTRAIT){
			zoombtn.setImageResource(R.drawable.zoomin_btn_style);
			titleLay.setVisibility(View.VISIBLE);
			tvLayout.setPadding(0, 10, 0, 0);
			tabLay.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			ssqLayout.setVisibility(View.VISIBLE);
			qlLayout.setVisibility(View.VISIBLE);
			d3Layout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					Integer.parseInt(VersionInfo.height)/2);
			videoLay.setLayoutParams(params);
		}else{
			zoombtn.setImageResource(R.drawable.zoomout_btn_style);
			titleLay.setVisibility(View.GONE);
			tvLayout.setVisibility(View.VISIBLE);
			tvLayout.setPadding(0, 0, 0, 0);
			tabLay.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			ssqLayout.setVisibility(View.GONE);
			qlLayout.setVisibility(View.GONE);
			d3Layout.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			videoLay.setLayoutParams(params);
		}

		// After a configuration change, this value is the position returned by
		// onRetainNonConfigurationInstance, and EVENT_PLAY seeks to it.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			mLastPos = (Integer) data;
		}

		// barShow starts true, so the first call hides the bar.
		updateControlBar(barShow?false:true);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the player position across recreation so playback continues from it.
		int data = mVV.getCurrentPosition();
		return Integer.valueOf(data);
	}
	
	/**
	 * 注册控制条回调事件
	 */
	private void registerCallbackForControl() {

		// Toggles pause and resume, with the icon showing the action the next tap will take.
		mPlaybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVV.isPlaying()) {
					mPlaybtn.setImageResource(R.drawable.play_btn_style);
					mVV.pause();

				} else {
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					mVV.resume();
				}

			}
		});
		
		// Flips between portrait and landscape; if the activity is recreated, initUI lays out the
		// new orientation and the position carries over.
		zoombtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT){
					LotteryActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					LotteryActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});

		// Restarts the stream: it stops any active playback, drops a pending EVENT_PLAY and queues
		// one new start, which waits until the player is idle.
		mPrebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
					mVV.stopPlayback();
				}
				if (mEventHandler.hasMessages(EVENT_PLAY)) {
					mEventHandler.removeMessages(EVENT_PLAY);
				}
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
			}
		});

		// This button has no action.
		mForwardbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});


		SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateTextViewWithTimeFormat(mCurrPostion, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the refresh loop while dragging, so it does not overwrite the thumb
				// position.
				mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int iseekPos = seekBar.getProgress();
				// Seeks to the released value, then restarts the refresh loop.
				mVV.seekTo(iseekPos);
				Log.v("LotteryActivity", "seek to " + iseekPos);
				
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			}
		};
		mProgress.setOnSeekBarChangeListener(osbc1);
	}

	/**
	 * 将时间转化为时分秒
	 * 
	 * @param view
	 * @param second
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		// Splits seconds into fields; 3725 gives 01:02:05, and 125 gives 02:05 because the hour
		// field is dropped when it is 0.
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the position before stopping, so the EVENT_PLAY posted by onResume resumes from
		// it.
		mLastPos = mVV.getCurrentPosition();
		mVV.stopPlayback();
		// onResume takes the lock again.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();		
		Log.v("LotteryActivity", "onResume");
		// Takes the wake lock again when the activity returns to the front.
		if (mWakeLock != null && mWakeLock.isHeld() == false) {
			mWakeLock.acquire();
		}
		
		// The stream restarts on resume only after the event thread exists, a source is known and
		// the draw is still live.
		if (mEventHandler != null) {
			if(mVideoSource!=null){
				if(tvflag){
					mEventHandler.sendEmptyMessage(EVENT_PLAY);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap shorter than 400 ms on the visible live panel toggles the control bar; longer
		// presses and other states are ignored.
		if (mEventHandler != null) {
			if(mVideoSource!=null){
				if(tvLayout.getVisibility()==View.VISIBLE){
					if(tvflag){
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							mTouchTime = System.currentTimeMillis();
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							if((System.currentTimeMillis()-mTouchTime)<400){
								updateControlBar(barShow?false:true);
							}					
						}
					}
				}
				
			}
		}
		// Returns true so this view consumes the touch and still gets the matching ACTION_UP.
		return true;
	}
	
    /**
     * Uses INVISIBLE, not GONE, so hiding the bar keeps its space in the layout.
     */
    public void updateControlBar(boolean show) {
        if (show) {           
        	mController.setVisibility(View.VISIBLE); 
        } else {
            mController.setVisibility(View.INVISIBLE);            
        }
        barShow = show;
    }	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("LotteryActivity", "onDestroy");
		// Clearing tvflag ends the ticker after its current sleep and stops later ticks from
		// starting the event thread.
		tvflag = false;
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		if (mEventHandler != null) {
			// Ends the event thread's looper; the handler fields are cleared so onResume and touch
			// handling skip playback.
			mHandlerThread.quit();
			mHandlerThread = null;
			mEventHandler = null;
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
