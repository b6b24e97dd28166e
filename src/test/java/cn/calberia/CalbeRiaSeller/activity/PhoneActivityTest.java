package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import stubserver.MarketServer;

public class PhoneActivityTest extends SellerTestBase {

	private static final String NEW_PHONE = "18812345678";

	private static PhoneActivity openForSeller() {
		signIn();
		return open(PhoneActivity.class, new Intent().putExtra("phoneNo", PHONE));
	}

	@Test
	public void changesThePhoneNumberThenAsksToLogInWithIt() {
		PhoneActivity phone = openForSeller();
		click(phone, R.id.mine_getcode);
		assertEquals("发送成功", toast());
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

	@Test
	public void wrongCodesAndPhonesAreRefused() {
		PhoneActivity phone = openForSeller();
		type(phone, R.id.mine_code, "123");
		click(phone, R.id.phone_next);
		assertEquals("验证码错误", toast());
		click(phone, R.id.mine_getcode);
		assertEquals("发送成功", toast());
		type(phone, R.id.mine_code, MarketServer.smsCode(PHONE).equals("0000") ? "1111" : "0000");
		click(phone, R.id.phone_next);
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(phone).getNextStartedActivity());

		PhoneUpdateActivity update = open(PhoneUpdateActivity.class);
		type(update, R.id.phoneupdate_phone, "1881234567");
		click(update, R.id.phoneupdate_getcode);
		assertEquals(update.getString(R.string.mobile_phone_number_format_is_wrong), toast());
	}
}
