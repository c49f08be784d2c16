/*
 * A ListView subclass that adds no behaviour; its constructors only pass through to ListView's,
 * and the attribute-taking ones allow it to be inflated from layout XML.
 */
package com.tallerix.yb.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 新闻列表，布局中使用
 */
public class FlexibleListView extends ListView {

	public FlexibleListView(Context context) {
		super(context);
	}

	public FlexibleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlexibleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
