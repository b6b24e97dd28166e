/*
 * Checks the feedback form: sending it from the Mine tab closes the screen with a success toast,
 * each bad field stops the send with its own message, and without signing in the send leads to the
 * login screen.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;

public class FeedbackActivityTest extends SellerTestBase {

	@Test
	public void sendsTheFeedback() {
		signIn();
		MainActivity main = open(MainActivity.class);
		// The fourth tab holds the Mine page with the feedback entry.
		click(main, R.id.activity_fourth);
		click(main, R.id.mine_feedback);
		FeedbackActivity feedback = open(FeedbackActivity.class, started(main));
		type(feedback, R.id.feedback_suggest, "希望报价后能看到买家是否已读");
		type(feedback, R.id.feedback_phone, PHONE);
		click(feedback, R.id.feedback_submit);
		assertEquals(feedback.getString(R.string.feedback_succeed), toast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void checksTheFormBeforeSending() {
		signIn();
		FeedbackActivity feedback = open(FeedbackActivity.class);
		// Each row is the suggestion, the phone and the toast expected: empty suggestion, empty
		// phone, ten digits, then an eleven-digit number the format check still rejects.
		String[][] cases = { { "", PHONE, feedback.getString(R.string.the_feedback_can_not_be_empty) },
				{ "太慢", "", feedback.getString(R.string.phone_num_can_not_be_empty) },
				{ "太慢", "1380013800", feedback.getString(R.string.please_input_11_telephone_num) },
				{ "太慢", "17800138000", feedback.getString(R.string.mobile_phone_number_format_is_wrong) } };
		for (String[] c : cases) {
			// Both fields are typed again for each case, so one row's text never carries into the
			// next.
			type(feedback, R.id.feedback_suggest, c[0]);
			type(feedback, R.id.feedback_phone, c[1]);
			click(feedback, R.id.feedback_submit);
			assertEquals(c[2], toast());
		}
		// None of the rejected sends closes the screen.
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void aStaleSessionLeadsToLogin() {
		// No signIn here, so the send is answered as a stale session, which starts LoginActivity
		// and shows a message.
		FeedbackActivity feedback = open(FeedbackActivity.class);
		type(feedback, R.id.feedback_suggest, "太慢");
		type(feedback, R.id.feedback_phone, PHONE);
		click(feedback, R.id.feedback_submit);
		Intent next = started(feedback);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(toast().isEmpty());
	}
}
