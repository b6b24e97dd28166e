/*
 * Tests LoginActivity and the session it leaves behind. logIn fills in the phone and password and
 * asserts that MainActivity starts next; other tests reuse it. The checks cover the stored
 * sessionId and the seller's name on the mine tab, the format and wrong-password toasts, the
 * show-password toggle, and logout from SettingActivity ending the session on the server. The last
 * test checks the push registration id sent at login and the JPush resume and pause logs.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.jpush.android.api.JPushInterface;
import stubserver.MarketServer;

public class LoginActivityTest extends SellerTestBase {

	/** Logs in from the login screen; the password goes RSA-encrypted with the server's /rsa key. */
	static Intent logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_psswd, password);
		click(login, R.id.login_dl);
		Intent next = started(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void logsInAndKeepsTheSession() {
		Intent next = logIn(PHONE, PASSWORD);
		assertFalse(SharedPreferencesFile.getString(RuntimeEnvironment.getApplication(), "sessionId").isEmpty());
		// the main screen takes the kept session: the mine tab shows the seller
		MainActivity main = open(MainActivity.class, next);
		click(main, R.id.activity_fourth);
		waitFor("the seller's name", () -> "王先生".equals(text(main, R.id.mine_name)));
	}

	@Test
	public void phoneAndPasswordRulesShowTheirToasts() {
		LoginActivity login = open(LoginActivity.class);
		String phoneWrong = login.getString(R.string.mobile_phone_number_format_is_wrong);
		String pwdWrong = login.getString(R.string.password_format_error);
		// Each case is phone, password and expected toast: a phone starting with 12 or one ten
		// digits long gets the phone error, a five-character password or one with an underscore
		// gets the password error, and a well-formed wrong password reaches the server.
		String[][] cases = { { "12800138000", PASSWORD, phoneWrong }, { "1380013800", PASSWORD, phoneWrong },
				{ PHONE, "abc12", pwdWrong }, { PHONE, "abc_123", pwdWrong }, { PHONE, "abc124", "手机号或密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.login_phone, c[0]);
			type(login, R.id.login_psswd, c[1]);
			click(login, R.id.login_dl);
			// The phone/password pair is the assertion message, so a failing case names itself.
			assertEquals(c[0] + "/" + c[1], c[2], toast());
		}
		// No case, the server's refusal included, may start another activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		TextView pwd = login.findViewById(R.id.login_psswd);
		// The toggle alternates: the first tap shows the text, the second hides it again.
		click(login, R.id.login_psswd_hide);
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(login, R.id.login_psswd_hide);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void logoutInTheSettingsEndsTheSession() {
		logIn(PHONE, PASSWORD);
		// as the main screen, opened before the settings, has taken it
		GlobalVariable.sessionId = SharedPreferencesFile.getString(RuntimeEnvironment.getApplication(), "sessionId");
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.setting_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ascertain).performClick();
		// The intent the logout started opens the login screen, which must come back with the
		// phone filled in and the password empty.
		LoginActivity login = open(LoginActivity.class, started(setting));
		assertTrue(setting.isFinishing());
		assertEquals(PHONE, text(login, R.id.login_phone));
		assertEquals("", text(login, R.id.login_psswd));
		// the session still held in memory is no longer accepted
		assertEquals(LoginActivity.class.getName(), started(open(MainActivity.class)).getComponent().getClassName());
	}

	@Test
	public void loginSendsThePushIdAndTheMainScreenPausesPush() {
		Intent next = logIn(PHONE, PASSWORD);
		// The server must hold the same JPush registration id that the device reports, stored
		// under this phone.
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), MarketServer.deviceId(PHONE));
		// The log check below needs debug mode on; it is switched off in finally so later tests
		// run without it.
		JPushInterface.setDebugMode(true);
		try {
			Robolectric.buildActivity(MainActivity.class, next).setup().pause();
		} finally {
			JPushInterface.setDebugMode(false);
		}
		String name = MainActivity.class.getName();
		// Only messages ending in MainActivity's name are kept, and they must be exactly one
		// resume followed by one pause.
		assertEquals(List.of("resumed: " + name, "paused: " + name), ShadowLog.getLogsForTag("JPush").stream()
				.map(l -> l.msg).filter(m -> m.endsWith(name)).collect(Collectors.toList()));
	}
}
