/*
 * Robolectric tests for the lucky-number screens: the mode picker, number generation per game, the
 * pick-count stepper, the birthday picker and sharing in name mode. select() opens the generator
 * in a mode given by the "type" extra, and picks() presses the generate button and splits the
 * result dialog into its heading and one line per pick. check() holds the rules every number set
 * must follow. Because picks are random, the single-line games are generated 20 times each.
 */
package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayTest extends AppTestCase {

	private PlaySelectActivity select(int type) {
		Intent intent = new Intent(context, PlaySelectActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(PlaySelectActivity.class, intent).setup().get();
	}

	/** The picks the result dialog shows, one a line, after its heading line. */
	private static String[] picks(PlaySelectActivity a, String heading) {
		a.findViewById(R.id.selectCmd).performClick();
		String[] lines = ArticleTest.dialogMessage().split("\n");
		assertEquals(heading, lines[0]);
		// Drops the heading line, so a dialog of heading plus four lines gives four picks.
		String[] out = new String[lines.length - 1];
		System.arraycopy(lines, 1, out, 0, out.length);
		return out;
	}

	/** Numbers of one pick: distinct, two digits, sorted, within 1..max. */
	private static void check(String[] numbers, int count, int max) {
		assertEquals(count, numbers.length);
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < numbers.length; i++) {
			// Requiring exactly two digits keeps the string comparison below in step with numeric
			// order, e.g. "09" sorts before "10".
			assertTrue(numbers[i].matches("\\d\\d"));
			int n = Integer.parseInt(numbers[i]);
			assertTrue(n >= 1 && n <= max);
			// HashSet.add returns false for a number already seen, which fails the pick on any
			// duplicate.
			assertTrue(seen.add(numbers[i]));
			// Each number must be strictly greater than the one before, so the pick is sorted and
			// has no repeats.
			assertTrue(i == 0 || numbers[i - 1].compareTo(numbers[i]) < 0);
		}
	}

	@Test
	public void playEntriesOpenTheirMode() {
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class).setup().get();
		int[] rows = { R.id.xzLay, R.id.srLay, R.id.xmLay };
		for (int i = 0; i < rows.length; i++) {
			p.findViewById(rows[i]).performClick();
			// Row i opens the generator with type i + 1, so the three rows map to types 1, 2 and
			// 3.
			assertEquals(i + 1, started(p, PlaySelectActivity.class).getIntExtra("type", 0));
		}
		assertEquals("星座与彩票", ((TextView) select(1).findViewById(R.id.nameTxt)).getText().toString());
		assertEquals("姓名与彩票", ((TextView) select(3).findViewById(R.id.nameTxt)).getText().toString());
	}

	@Test
	public void eachGameGivesValidPicks() {
		PlaySelectActivity a = select(1);
		a.findViewById(R.id.xz5Cmd).performClick();
		for (int round = 0; round < 20; round++) {
			// A double-colour-ball pick is "reds - blue": six red numbers within 1..33, then one
			// blue within 1..16.
			String[] pick = picks(a, "双色球幸运号码")[0].split(" - ");
			check(pick[0].split(","), 6, 33);
			check(new String[] { pick[1] }, 1, 16);
		}
		a.findViewById(R.id.qlCmd).performClick();
		check(picks(a, "七乐彩幸运号码")[0].split(","), 7, 30);
		a.findViewById(R.id.d3Cmd).performClick();
		for (int round = 0; round < 20; round++) {
			String[] digits = picks(a, "3D幸运号码")[0].split(",");
			assertEquals(3, digits.length);
			// Putting the three digits in a set and getting size 3 requires them to be different.
			assertEquals(3, new HashSet<String>(java.util.Arrays.asList(digits)).size());
			for (String d : digits) {
				assertTrue(d.matches("\\d"));
			}
		}
	}

	@Test
	public void countStepperStaysWithinOneToFiveAndSetsThePicks() {
		PlaySelectActivity a = select(1);
		a.findViewById(R.id.zhuBtnLay).performClick();
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText count = (EditText) d.findViewById(R.id.beishu_edit);
		assertEquals("1", count.getText().toString());
		d.findViewById(R.id.leftCmd).performClick();
		// The stepper starts at 1 and pressing minus there leaves it at 1.
		assertEquals("1", count.getText().toString());
		for (int i = 0; i < 6; i++) {
			d.findViewById(R.id.rightCmd).performClick();
		}
		// Six presses of plus stop at 5, the upper bound.
		assertEquals("5", count.getText().toString());
		d.findViewById(R.id.leftCmd).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("4", ((TextView) a.findViewById(R.id.zhuTxt)).getText().toString());
		assertEquals(4, picks(a, "双色球幸运号码").length);
		a.findViewById(R.id.zhuBtnLay).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.beishu_edit)).setText("0");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", ((TextView) a.findViewById(R.id.zhuTxt)).getText().toString());
		assertEquals(1, picks(a, "双色球幸运号码").length);
	}

	@Test
	public void birthdayDialogSetsTheDate() {
		PlaySelectActivity a = select(2);
		a.findViewById(R.id.srBtnLay).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months start at zero, so month 4 is shown as May.
		d.updateDate(1990, 4, 20);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1990年5月20日", ((TextView) a.findViewById(R.id.srTxt)).getText().toString());
	}

	@Test
	public void nameModeAsksForTheNameThenSharesThePicks() {
		PlaySelectActivity a = select(3);
		a.findViewById(R.id.selectCmd).performClick();
		assertEquals("请输入您的姓名", ArticleTest.dialogMessage());
		((EditText) a.findViewById(R.id.xmTxt)).setText("张三");
		String[] pick = picks(a, "双色球幸运号码");
		press(DialogInterface.BUTTON_NEGATIVE);
		// The shared text is read from the intent wrapped in EXTRA_INTENT of the started activity,
		// and must contain the heading and the first pick.
		Intent send = (Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("中国福彩幸运选号双色球幸运号码\n" + pick[0] + "\n -- 中国福利彩票官方网站  http://www.cwl.gov.cn/",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
