/*
 * Covers changing the seller's phone number: a code is sent to the current number and checked, a
 * second screen sends a code to the new number, and confirming leads back to login, where the new
 * number must work with the old password. Codes are read from the stub server rather than guessed.
 * codeButtonFree reads a screen's private isClick flag so failed sends can be shown to free the
 * get-code button again; it is package-visible for use by other tests.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import stubserver.MarketServer;

public class PhoneActivityTest extends SellerTestBase {

	private static final String NEW_PHONE = "18812345678";

	/**
	 * Signs in first, then opens the screen with the seller's current number.
	 */
	private static PhoneActivity openForSeller() {
		signIn();
		return open(PhoneActivity.class, new Intent().putExtra("phoneNo", PHONE));
	}

	@Test
	public void changesThePhoneNumberThenAsksToLogInWithIt() {
		PhoneActivity phone = openForSeller();
		click(phone, R.id.mine_getcode);
		assertEquals("发送成功", toast());
		// The code the server sent to the phone is read from the stub server.
		type(phone, R.id.mine_code, MarketServer.smsCode(PHONE));
		click(phone, R.id.phone_next);
		PhoneUpdateActivity update = open(PhoneUpdateActivity.class, started(phone));
		type(update, R.id.phoneupdate_phone, NEW_PHONE);
		click(update, R.id.phoneupdate_getcode);
		assertEquals("发送成功", toast());
		type(update, R.id.phoneupdate_code, MarketServer.smsCode(NEW_PHONE));
		click(update, R.id.phoneupdate_ok);
		assertEquals(LoginActivity.class.getName(), started(update).getComponent().getClassName());
		LoginActivityTest.logIn(NEW_PHONE, PASSWORD);
	}

	/** Whether the screen's get-code button takes a tap again (its isClick flag). */
	static boolean codeButtonFree(Activity screen) {
		try {
			// Reads the private isClick flag by reflection; a screen without that boolean field
			// fails the test with an AssertionError.
			java.lang.reflect.Field free = screen.getClass().getDeclaredField("isClick");
			free.setAccessible(true);
			return free.getBoolean(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aFailedSendLetsTheCodeBeAskedAgain() {
		PhoneActivity phone = openForSeller();
		serverReachable(false);
		click(phone, R.id.mine_getcode);
		// After a failed send the flag must become true again, so a second tap can ask again.
		waitFor("the get-code button free", () -> codeButtonFree(phone));
		serverReachable(true);
		click(phone, R.id.mine_getcode);
		assertEquals("发送成功", toast());

		PhoneUpdateActivity update = open(PhoneUpdateActivity.class);
		type(update, R.id.phoneupdate_phone, NEW_PHONE);
		serverReachable(false);
		click(update, R.id.phoneupdate_getcode);
		waitFor("the get-code button free", () -> codeButtonFree(update));
		serverReachable(true);
		click(update, R.id.phoneupdate_getcode);
		assertEquals("发送成功", toast());
	}

	@Test
	public void wrongCodesAndPhonesAreRefused() {
		PhoneActivity phone = openForSeller();
		type(phone, R.id.mine_code, "123");
		click(phone, R.id.phone_next);
		assertEquals("验证码错误", toast());
		click(phone, R.id.mine_getcode);
		assertEquals("发送成功", toast());
		// Picks a code certain to differ from the one sent: 1111 if the real one is 0000,
		// otherwise 0000.
		type(phone, R.id.mine_code, MarketServer.smsCode(PHONE).equals("0000") ? "1111" : "0000");
		click(phone, R.id.phone_next);
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(phone).getNextStartedActivity());

		PhoneUpdateActivity update = open(PhoneUpdateActivity.class);
		// Ten digits, one short of a mobile number, so the format check refuses it before any
		// send.
		type(update, R.id.phoneupdate_phone, "1881234567");
		click(update, R.id.phoneupdate_getcode);
		assertEquals(update.getString(R.string.mobile_phone_number_format_is_wrong), toast());
	}
}
