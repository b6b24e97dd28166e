/*
 * Tests the change-password screen: a change that succeeds and leads to logging in with the new
 * password, then each check that refuses a bad change, from the screen's rules to the server.
 * openWithPassword saves a password under passWord and waits for the server's key; submit types
 * the three fields and presses submit.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;

public class UpdatePasswordActivityTest extends SellerTestBase {

	private static UpdatePasswordActivity openWithPassword(String saved) throws Exception {
		signIn();
		// As the cases below show, the old password typed is first compared with this saved value:
		// old998 is refused on the screen, while old999 passes it and is refused only by the
		// server.
		SharedPreferencesFile.setString(RuntimeEnvironment.getApplication(), "passWord", saved);
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		// the screen asks the server for its key as it opens; a user types long after it came
		java.lang.reflect.Field key = UpdatePasswordActivity.class.getDeclaredField("publicKey");
		// publicKey is private, so it is read by reflection; null means the key has not yet come.
		key.setAccessible(true);
		waitFor("the server's key", () -> {
			try {
				return key.get(update) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return update;
	}

	private static void submit(UpdatePasswordActivity update, String old, String pwd, String again) {
		type(update, R.id.set_oldpwd, old);
		type(update, R.id.set_newpwd, pwd);
		type(update, R.id.set_okpwd, again);
		click(update, R.id.set_submit);
	}

	@Test
	public void changesThePasswordThenAsksToLogInWithIt() throws Exception {
		UpdatePasswordActivity update = openWithPassword(PASSWORD);
		submit(update, PASSWORD, "xyz789", "xyz789");
		assertEquals("修改密码成功", toast());
		assertEquals(LoginActivity.class.getName(), started(update).getComponent().getClassName());
		LoginActivityTest.logIn(PHONE, "xyz789");
	}

	@Test
	public void theRulesAndTheServerRefuseABadChange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UpdatePasswordActivity update = openWithPassword("old999");
		// One screen takes the cases in order, each breaking one rule: an empty old password, a
		// wrong one, a four-character new password, a space in the confirmation, two passwords
		// that differ, then a change the server refuses.
		String[][] cases = { { "", "xyz789", "xyz789", app.getString(R.string.current_password_cannot_be_empty) },
				{ "old998", "xyz789", "xyz789", app.getString(R.string.current_password_error) },
				{ "old999", "xy78", "xy78", app.getString(R.string.the_new_password_format_error) },
				{ "old999", "xyz789", "xyz 789", app.getString(R.string.the_confirmed_password_format_error) },
				{ "old999", "xyz789", "xyz788", "两次输入的密码不一致" },
				// the saved password is no longer the server's
				{ "old999", "xyz789", "xyz789", "原密码错误" } };
		for (String[] c : cases) {
			submit(update, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		assertNull(shadowOf(update).getNextStartedActivity());
	}
}
