package com.tallerix.yb;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsCatalogTabs() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		final RadioGroup rg = (RadioGroup) a.findViewById(R.id.radioGroup);
		waitFor(() -> rg.getChildCount() > 0);
		assertEquals(4, rg.getChildCount());
		assertEquals("要闻", ((RadioButton) rg.getChildAt(0)).getText().toString());
	}
}
