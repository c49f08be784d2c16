/*
 * Initialises the shared ImageLoader, which must be set up before any displayImage call;
 * Application.onCreate runs before every activity's onCreate.
 */
package com.tallerix.yb;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：在任何界面显示列表之前初始化 ImageLoader
 */
public class YbApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
