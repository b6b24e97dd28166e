/*
 * Drives the forgotten-password screen against MarketServer: a phone number is typed, the code
 * button is tapped, and the outcome is read from the toast or from the activity started next. One
 * test runs the whole reset and then logs in with the new password through
 * LoginActivityTest.logIn. Another shows that a failed phone check, or a failed send, leaves the
 * code button usable. The last shows that an unknown phone gets no SMS code.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import stubserver.MarketServer;

public class ForgettingActivityTest extends SellerTestBase {

	@Test
	public void setsANewPasswordWithTheSmsCodeAndLogsIn() {
		ForgettingActivity forget = open(ForgettingActivity.class);
		type(forget, R.id.forget_phone, PHONE);
		click(forget, R.id.forget_code_tv);
		assertEquals("发送成功", toast());
		type(forget, R.id.forget_code, MarketServer.smsCode(PHONE));
		type(forget, R.id.forget_passwd, "new456");
		click(forget, R.id.forget_reset);
		// Reaching MainActivity shows the reset signed the seller in; the login afterwards proves
		// the server kept the new password.
		assertEquals(MainActivity.class.getName(), started(forget).getComponent().getClassName());
		LoginActivityTest.logIn(PHONE, "new456");
	}

	@Test
	public void aFailedCheckOrSendLetsTheCodeBeAskedAgain() {
		ForgettingActivity forget = open(ForgettingActivity.class);
		type(forget, R.id.forget_phone, PHONE);
		serverReachable(false);
		click(forget, R.id.forget_code_tv);
		toast(); // the phone check failed
		// the check's host is reached, the send's is not
		System.setProperty("http.nonProxyHosts", Uri.parse(RequestAddress.CHECK).getHost());
		try {
			click(forget, R.id.forget_code_tv);
			waitFor("the get-code button free", () -> PhoneActivityTest.codeButtonFree(forget));
		} finally {
			System.clearProperty("http.nonProxyHosts");
		}
		serverReachable(true);
		click(forget, R.id.forget_code_tv);
		assertEquals("发送成功", toast());
	}

	@Test
	public void anUnknownPhoneGetsNoCode() {
		ForgettingActivity forget = open(ForgettingActivity.class);
		type(forget, R.id.forget_phone, "15912345678");
		click(forget, R.id.forget_code_tv);
		assertEquals("账号不存在", toast());
		// The server must hold no code at all for the unknown number, not just refuse it on
		// screen.
		assertNull(MarketServer.smsCode("15912345678"));
	}
}
