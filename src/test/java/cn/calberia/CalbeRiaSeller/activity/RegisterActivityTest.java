/*
 * Covers seller registration: the phone is checked, an SMS code is sent, and registering stores
 * the phone and session and opens the main screen. The other tests refuse invalid or taken
 * numbers, show that a failed check or a failed send frees the code button for another try, and
 * that the agreement page waits for the network before loading.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import stubserver.MarketServer;

public class RegisterActivityTest extends SellerTestBase {

	private static final String NEW_PHONE = "15912345678";

	@Test
	public void registersWithTheSmsCodeAndIsLoggedIn() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.register_phone, NEW_PHONE);
		click(register, R.id.register_code_tv);
		assertEquals("发送成功", toast());
		type(register, R.id.register_code, MarketServer.smsCode(NEW_PHONE));
		type(register, R.id.register_passwd, "pass99");
		click(register, R.id.register_commit);
		assertEquals(MainActivity.class.getName(), started(register).getComponent().getClassName());
		assertEquals(NEW_PHONE, SharedPreferencesFile.getString(register, "userName"));
		// A non-empty stored session shows the new seller was logged in.
		assertFalse(SharedPreferencesFile.getString(register, "sessionId").isEmpty());
	}

	@Test
	public void theCodeNeedsAValidFreePhone() {
		RegisterActivity register = open(RegisterActivity.class);
		// 129 is not a valid mobile prefix, so the code button stays unclickable.
		type(register, R.id.register_phone, "12912345678");
		click(register, R.id.register_code_tv);
		assertFalse(register.findViewById(R.id.register_code_tv).isClickable());
		type(register, R.id.register_phone, PHONE);
		click(register, R.id.register_code_tv);
		assertEquals("该手机号已被注册", toast());
		// No code exists for the taken number, so the check stopped before any send.
		assertNull(MarketServer.smsCode(PHONE));
	}

	@Test
	public void aFailedCheckOrSendLetsTheCodeBeAskedAgain() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.register_phone, NEW_PHONE);
		serverReachable(false);
		click(register, R.id.register_code_tv);
		toast(); // the phone check failed
		// the check's host is reached, the send's is not
		System.setProperty("http.nonProxyHosts", Uri.parse(RequestAddress.CHECK).getHost());
		// http.nonProxyHosts exempts the check's host from the JVM proxy setting; the finally
		// clears it so later requests are not affected.
		try {
			click(register, R.id.register_code_tv);
			toast(); // the send failed
		} finally {
			System.clearProperty("http.nonProxyHosts");
		}
		serverReachable(true);
		click(register, R.id.register_code_tv);
		assertEquals("发送成功", toast());
	}

	@Test
	public void theAgreementPageWaitsForTheNetwork() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		click(register, R.id.register_provision);
		// The network is cut before the page opens, so the web view stays hidden and nothing is
		// loaded.
		network(false);
		ProvisionActivity provision = open(ProvisionActivity.class, started(register));
		WebView web = provision.findViewById(R.id.provision_webview);
		assertEquals(View.GONE, web.getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());
		network(true);
		click(provision, R.id.network_error_tv);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The URL the web view loaded is fetched again to check it is the user agreement page.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), UTF_8).contains("<h3>用户注册协议</h3>"));
		}
	}
}
