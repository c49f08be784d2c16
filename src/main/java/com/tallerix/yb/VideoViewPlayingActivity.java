/*
 * Plays the video back on a background HandlerThread. Each onResume posts EVENT_PLAY, and
 * EventHandler blocks until any earlier playback has reported completion or an error. Only then
 * does it set the source, seek and start. The player callbacks and the handler share mPlayerStatus
 * and the SYNC_Playing monitor, and onPause stores the position so the next play resumes from it.
 * The on-screen button toggles between pause and resume and swaps its icon.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;

/**
 * 开奖视频回放：intent 的 data 为视频地址，"qi" 为期号
 */
public class VideoViewPlayingActivity extends Activity
implements BVideoView.OnCompletionListener, BVideoView.OnPreparedListener, BVideoView.OnErrorListener {

	/**
	 * PLAYER_IDLE is the only state in which EventHandler starts a new playback without waiting.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	/**
	 * The monitor that onCompletion and onError notify to release a waiting EventHandler.
	 */
	private final Object SYNC_Playing = new Object();
	private final int EVENT_PLAY = 0;
	private BVideoView mVV = null;
	private ImageButton mPlaybtn = null;
	private String mVideoSource = null;
	/**
	 * The position in milliseconds saved by onPause; zero means start from the beginning.
	 */
	private int mLastPos = 0;
	private EventHandler mEventHandler;
	private HandlerThread mHandlerThread;

	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == EVENT_PLAY) {
				// 等待上一次播放结束
				synchronized (SYNC_Playing) {
					// On the first EVENT_PLAY the status is IDLE, so the handler passes straight
					// through; otherwise its thread sleeps until a completion or error callback
					// sets IDLE and notifies.
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				mVV.setVideoPath(mVideoSource);
				// The saved position is used once and then cleared: after a pause at 42000 ms,
				// this seeks to 42000 and resets mLastPos to 0.
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
					mLastPos = 0;
				}
				mVV.showCacheInfo(true);
				mVV.start();
				// PREPARING is set after start(); onPrepared later moves it to PREPARED, and only
				// completion or an error returns it to IDLE.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotteryvideo);
		// The intent must carry a data URI and a "qi" extra, since both are dereferenced without
		// checks.
		mVideoSource = getIntent().getData().toString();
		((TextView) findViewById(R.id.qiTxt)).setText(getIntent().getExtras().getString("qi"));
		findViewById(R.id.backCmd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mPlaybtn = (ImageButton) findViewById(R.id.play_btn);
		mPlaybtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The icon shows the action the next tap performs: pausing shows the play icon,
				// and resuming shows the pause icon.
				if (mVV.isPlaying()) {
					mPlaybtn.setImageResource(R.drawable.play_btn_style);
					mVV.pause();
				} else {
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					mVV.resume();
				}
			}
		});
		mVV = (BVideoView) findViewById(R.id.video_view);
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		// The looper must exist before EventHandler is built, so the thread is started first and
		// getLooper() blocks until it is ready.
		mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
	}

	@Override
	public void onPrepared() {
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
	}

	@Override
	public void onCompletion() {
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
	}

	@Override
	public boolean onError(int what, int extra) {
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		// Returning true reports the error as handled to the player.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlaybtn.setImageResource(R.drawable.pause_btn_style);
		mEventHandler.sendEmptyMessage(EVENT_PLAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停时停止播放，回来时从此处继续
		mLastPos = mVV.getCurrentPosition();
		mVV.stopPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the handler thread's looper; any EVENT_PLAY still queued is not run.
		mHandlerThread.quit();
	}
}
