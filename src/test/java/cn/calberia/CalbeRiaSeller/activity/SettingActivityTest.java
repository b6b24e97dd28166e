/*
 * Robolectric tests of the settings screen and the about page: clearing the cache folder, the
 * about page's content, the update check against versions set on MarketServer, a stale session
 * that leads to login, and the about page held back while the network is off.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import stubserver.MarketServer;

public class SettingActivityTest extends SellerTestBase {

	@Test
	public void clearsTheCache() throws Exception {
		signIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.activity_fourth);
		click(main, R.id.mine_setting);
		SettingActivity setting = open(SettingActivity.class, started(main));
		// The file sits in its own subfolder so the last assertion can check that clearing removes
		// the folder itself, not just the file.
		File cached = new File(setting.getCacheDir(), "pictures/1.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[100]);
		click(setting, R.id.setting_clear);
		assertEquals(setting.getString(R.string.clear_success), toast());
		assertFalse(cached.getParentFile().exists());
	}

	@Test
	public void showsTheAboutPage() throws Exception {
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.setting_women);
		AboutActivity about = open(AboutActivity.class, started(setting));
		String url = shadowOf((WebView) about.findViewById(R.id.about_web)).getLastLoadedUrl();
		// The loaded URL is fetched directly, so the check reads the page as served rather than as
		// the WebView would draw it.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), UTF_8).contains("<h3>关于我们</h3>"));
		}
	}

	@Test
	public void offersTheUpdateBelowTheSmallestVersion() {
		signIn();
		// As the test's name says, these versions leave the installed app below the smallest one,
		// so an update dialog is expected once the server answers.
		MarketServer.version("1.2.0", "1.1.0");
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.setting_update);
		waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUpToDateVersionOffersNothingAndAStaleSessionLeadsToLogin() {
		signIn();
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.setting_update);
		// The first check had a good session and a current version; clicks made with the stale
		// session lead to the login screen instead.
		GlobalVariable.sessionId = "stale";
		// a click counts again once the check before it has ended
		waitFor("the login screen", () -> {
			click(setting, R.id.setting_update);
			return shadowOf(setting).peekNextStartedActivity() != null;
		});
		assertEquals(LoginActivity.class.getName(), started(setting).getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theAboutPageWaitsForTheNetwork() {
		network(false);
		AboutActivity about = open(AboutActivity.class);
		WebView web = about.findViewById(R.id.about_web);
		// Offline the WebView is hidden and loads nothing; the retry view's click after
		// network(true) shows it and loads the about page.
		assertEquals(View.GONE, web.getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());
		network(true);
		click(about, R.id.network_error_tv);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/service/about.html"));
	}
}
