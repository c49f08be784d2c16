package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class VideoViewPlayingActivityTest extends AppTestCase {

	@Test
	public void replayShowsThePeriodAndPlaysTheStreamWithPlayPause() {
		String url = server.path() + "/video/ssq/2026145.m3u8";
		Intent intent = new Intent(context, VideoViewPlayingActivity.class).setData(Uri.parse(url)).putExtra("qi", "双色球第2026145期");
		VideoViewPlayingActivity a = Robolectric.buildActivity(VideoViewPlayingActivity.class, intent).setup().get();
		assertEquals("双色球第2026145期", ((TextView) a.findViewById(R.id.qiTxt)).getText().toString());
		BVideoView player = (BVideoView) a.findViewById(R.id.video_view);
		waitFor(player::isPlaying);
		assertEquals(url, ReflectionHelpers.getField(player, "mPath"));
		a.findViewById(R.id.play_btn).performClick();
		assertFalse(player.isPlaying());
		a.findViewById(R.id.play_btn).performClick();
		assertTrue(player.isPlaying());
	}
}
