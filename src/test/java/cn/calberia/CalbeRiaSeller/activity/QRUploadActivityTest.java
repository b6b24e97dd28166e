/*
 * Covers confirming a scanned H5 login code: a signed-in seller reaches the scan screen from the
 * main screen's third tab, waits for the public key, and submits the typed code, with the stored
 * password going along.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;

public class QRUploadActivityTest extends SellerTestBase {

	/** Signs in as a login leaves the app: session, phone and password kept. */
	private static QRUploadActivity openSignedIn(String password) {
		signIn();
		// The phone and password are stored as a real login would leave them; the password passed
		// in decides whether the server accepts the submit.
		SharedPreferencesFile.setString(RuntimeEnvironment.getApplication(), "userName", PHONE);
		SharedPreferencesFile.setString(RuntimeEnvironment.getApplication(), "passWord", password);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.activity_third);
		click(main, R.id.manager_qrcode);
		QRUploadActivity qr = open(QRUploadActivity.class, started(main));
		// the H5 public key arrives after the screen opens
		waitFor("the public key", () -> ReflectionHelpers.getField(qr, "publicKey") != null);
		return qr;
	}

	@Test
	public void confirmsTheScannedCode() {
		QRUploadActivity qr = openSignedIn(PASSWORD);
		type(qr, R.id.qr_upload_code, "H5-8842");
		click(qr, R.id.qr_upload_submit);
		assertEquals("扫码确认成功", toast());
		assertEquals("", text(qr, R.id.qr_upload_code));
	}

	@Test
	public void refusesAnEmptyCodeAndAWrongPassword() {
		QRUploadActivity qr = openSignedIn("abc999");
		// An empty code is refused on the device alone, so no dialog is ever shown.
		click(qr, R.id.qr_upload_submit);
		assertEquals("请输入二维码编码", toast());
		assertNull(ShadowDialog.getLatestDialog());
		type(qr, R.id.qr_upload_code, "H5-8842");
		click(qr, R.id.qr_upload_submit);
		// The stored abc999 password is wrong, so the server refuses, and the code is kept for
		// another try.
		assertEquals("账号或密码错误", toast());
		assertEquals("H5-8842", text(qr, R.id.qr_upload_code));
	}
}
