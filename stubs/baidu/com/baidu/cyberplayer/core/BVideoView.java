/*
 * Stand-in for the Baidu cyberplayer SDK's BVideoView (a video renderer that no registry serves).
 * It decodes and draws nothing: setVideoPath then start opens the stream and reports onPrepared;
 * the position counts seconds while playing; stopPlayback ends an open stream and reports
 * onCompletion. Only the members the app calls.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class BVideoView extends View {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private String mPath;
	private boolean mOpen;
	private boolean mPlaying;
	/** Seconds played before the current run started, and when that run started. */
	private int mPlayed;
	private long mStartedAt;

	public BVideoView(Context context) {
		super(context);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setAK(String ak) {
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
	}

	public void setOnInfoListener(OnInfoListener l) {
	}

	public void setDecodeMode(int mode) {
	}

	public void showCacheInfo(boolean show) {
	}

	public synchronized void setVideoPath(String path) {
		mPath = path;
		mPlayed = 0;
	}

	public void start() {
		synchronized (this) {
			if (mPath == null) {
				return;
			}
			mOpen = true;
			mPlaying = true;
			mStartedAt = SystemClock.uptimeMillis();
		}
		if (mPreparedListener != null) {
			mPreparedListener.onPrepared();
		}
	}

	public synchronized void pause() {
		if (mPlaying) {
			mPlayed = getCurrentPosition();
			mPlaying = false;
		}
	}

	public synchronized void resume() {
		if (mOpen && !mPlaying) {
			mPlaying = true;
			mStartedAt = SystemClock.uptimeMillis();
		}
	}

	public synchronized boolean isPlaying() {
		return mPlaying;
	}

	public synchronized int getCurrentPosition() {
		if (!mPlaying) {
			return mPlayed;
		}
		return mPlayed + (int) ((SystemClock.uptimeMillis() - mStartedAt) / 1000);
	}

	/** A live stream has no known length. */
	public int getDuration() {
		return 0;
	}

	public synchronized void seekTo(int second) {
		mPlayed = second;
		mStartedAt = SystemClock.uptimeMillis();
	}

	public void stopPlayback() {
		synchronized (this) {
			if (!mOpen) {
				return;
			}
			mOpen = false;
			mPlaying = false;
			mPlayed = 0;
		}
		if (mCompletionListener != null) {
			mCompletionListener.onCompletion();
		}
	}
}
