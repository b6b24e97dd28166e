package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;

public class LoginActivityTest extends SellerTestBase {

	@Test
	public void logsInAndKeepsTheSession() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_phone, PHONE);
		type(login, R.id.login_psswd, PASSWORD);
		click(login, R.id.login_dl);
		Intent next = started(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(SharedPreferencesFile.getString(login, "sessionId"));
	}
}
