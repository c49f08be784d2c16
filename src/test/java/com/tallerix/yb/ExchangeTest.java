/*
 * Robolectric tests for the exchange section against the stub server. They check that the menu
 * rows start their screens and that AnswerActivity and QuestionActivity page their lists and
 * submit questions. They also check that FeedbackActivity validates, sends and clears feedback.
 * ask() types a question, sends it and waits for the dialog message, and failsWithoutServer()
 * repeats the list and question failure checks on both question screens.
 */
package com.tallerix.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerix.yb.biz.ExchangeBiz;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExchangeTest extends AppTestCase {

	/** Types a question, sends it and waits for the answer the screen shows. */
	static void ask(Activity a, String text, String shown) {
		((EditText) a.findViewById(R.id.questionTxt)).setText(text);
		a.findViewById(R.id.questionCmd).performClick();
		// The null check matters because no dialog exists before the first send, and dialogMessage
		// would then fail.
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && shown.equals(ArticleTest.dialogMessage()));
	}

	static String newestQuestion() {
		try {
			// Reads the first of 20 questions on page 1 straight from the server, the one the
			// tests expect a just-sent question to become.
			return ExchangeBiz.getQuestions("20", "1").getJSONArray("result").getJSONObject(0).getString("content");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void exchangeRowsAndMenuOpenTheirScreens() {
		ExchangeActivity e = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		// rows[i] must start screens[i]; started() takes the next started intent each time, so the
		// order of both arrays has to match.
		int[] rows = { R.id.answerLay, R.id.questionLay, R.id.feedbackLay, R.id.seachLayout, R.id.lotteryLayout, R.id.eventLayout, R.id.playLayout };
		Class<?>[] screens = { AnswerActivity.class, QuestionActivity.class, FeedbackActivity.class, SearchActivity.class,
				LotteryActivity.class, EventActivity.class, PlayActivity.class };
		for (int i = 0; i < rows.length; i++) {
			e.findViewById(rows[i]).performClick();
			started(e, screens[i]);
		}
		// The news entry finishes this screen rather than starting a new one.
		e.findViewById(R.id.newsLayout).performClick();
		assertTrue(e.isFinishing());
	}

	@Test
	public void answersPageOpenAndTakeQuestions() {
		AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class).setup().get();
		ListView list = shownList(a, R.id.question_list);
		assertEquals(20, list.getAdapter().getCount());
		// Row 19 is the last of the first 20; a single request containing "code=900010" must bring
		// the list to 22, even though the rest signal arrives twice.
		scrollTwiceTo(list, 19, 22, "code=900010");
		list.performItemClick(null, 0, 0);
		assertEquals("如何查询开奖结果", started(a, ContentActivity.class).getStringExtra("title"));
		// An empty question is refused with a dialog and no request.
		ask(a, "", "您还没有填写内容。");
		ask(a, "中奖后多久能领奖？", "您的问题已经提交");
		assertEquals("中奖后多久能领奖？", newestQuestion());
		press(DialogInterface.BUTTON_NEGATIVE);
		// After a successful send, closing the dialog clears the input.
		assertEquals("", ((EditText) a.findViewById(R.id.questionTxt)).getText().toString());
		failsWithoutServer(a, list);
	}

	/** Out of reach of the server, a page ends the list and a question keeps its text. */
	static void failsWithoutServer(Activity a, ListView list) {
		// With the server unreachable, reaching the last row must produce exactly one new toast.
		failingPageEnds(list);
		ask(a, "还在吗？", "信息发送失败，请重新提交。");
		press(DialogInterface.BUTTON_NEGATIVE);
		// After a failed send, the typed text stays so it can be sent again.
		assertEquals("还在吗？", ((EditText) a.findViewById(R.id.questionTxt)).getText().toString());
	}

	@Test
	public void questionsListRepliesPageAndShowANewOne() {
		QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		ListView list = shownList(q, R.id.question_list);
		assertEquals(20, list.getAdapter().getCount());
		TextView reply = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.COLUMN_2);
		assertEquals("您好，如何查询开奖结果请咨询当地福彩中心或查看兑奖帮助。", reply.getText().toString());
		// Here the page request is matched by "getQuestions" rather than by a catalog code.
		scrollTwiceTo(list, 19, 22, "getQuestions");
		ask(q, "", "您还没有填写内容。");
		ask(q, "双色球几点开奖？", "您的问题已经提交");

		// A freshly built screen must list the new question at row 0 with an empty reply column.
		QuestionActivity again = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		ListView fresh = shownList(again, R.id.question_list);
		android.view.View row = fresh.getAdapter().getView(0, null, fresh);
		assertEquals("双色球几点开奖？", ((TextView) row.findViewById(R.id.COLUMN_1)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.COLUMN_2)).getText().toString());
		failsWithoutServer(q, list);
	}

	@Test
	public void feedbackIsRefusedEmptyThenSentAndCleared() {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		f.findViewById(R.id.sendCmd).performClick();
		assertEquals("您还没有填写评论内容。", ArticleTest.dialogMessage());
		EditText text = (EditText) f.findViewById(R.id.commentTxt);
		text.setText("希望增加开奖提醒 & 100%准确");
		f.findViewById(R.id.sendCmd).performClick();
		waitFor(() -> "感谢您的反馈，我们会尽快处理。".equals(ArticleTest.dialogMessage()));
		// The stub server records the posted text, so the &, % and Chinese characters must arrive
		// unchanged.
		assertEquals("希望增加开奖提醒 & 100%准确", server.feedbacks.get(0));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", text.getText().toString());
		text.setText("再提一条");
		serverOutOfReach();
		f.findViewById(R.id.sendCmd).performClick();
		waitFor(() -> "信息发送失败，请重新提交。".equals(ArticleTest.dialogMessage()));
		press(DialogInterface.BUTTON_NEGATIVE);
		// Failure keeps the typed text, unlike the success path above, which cleared it.
		assertEquals("再提一条", text.getText().toString());
	}
}
