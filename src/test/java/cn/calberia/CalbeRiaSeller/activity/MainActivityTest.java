/*
 * Tests MainActivity: the launcher intent opens it on the first tab, each tab button shows its own
 * fragment and hides the others, and the back key brings up an exit dialog that cancel closes.
 * Other tests cover recreation keeping one copy of each tab fragment, the update offer from
 * Utils.versionUpdate, and a session the server no longer knows sending the user back to login.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.fragment.AFragment;
import cn.calberia.CalbeRiaSeller.fragment.BFragment;
import cn.calberia.CalbeRiaSeller.fragment.CFragment;
import cn.calberia.CalbeRiaSeller.fragment.DFragment;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.Utils;
import stubserver.MarketServer;

public class MainActivityTest extends SellerTestBase {

	@Test
	public void launcherOpensTheTabsAndBackAsksToExit() {
		signIn();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = open(MainActivity.class, launch);
		assertTrue(shown(main, AFragment.class));
		// The tabs are clicked in the order second, third, fourth, first, so pages.get(i) is the
		// page expected after click i, and the loop ends back on AFragment.
		int[] tabs = { R.id.activity_second, R.id.activity_third, R.id.activity_fourth, R.id.activity_first };
		List<Class<? extends Fragment>> pages = List.of(BFragment.class, CFragment.class, DFragment.class, AFragment.class);
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			for (Class<? extends Fragment> page : pages) {
				// Every page is checked after each click, so a page left visible by an earlier tab
				// also fails.
				assertEquals(page.getSimpleName(), page == pages.get(i), shown(main, page));
			}
		}
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定退出吗？", ((TextView) exit.findViewById(R.id.dialog_title)).getText().toString());
		exit.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aRecreatedScreenKeepsOneCopyOfEachTab() {
		signIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.activity_fourth);
		// The fourth tab is shown before recreate; afterwards exactly one AFragment exists, and it
		// is shown while DFragment is not.
		MainActivity main = controller.recreate().get();
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(AFragment.class::isInstance).count());
		assertTrue(shown(main, AFragment.class));
		assertFalse(shown(main, DFragment.class));
	}

	@Test
	public void belowTheSmallestVersionTheUpdateIsOfferedAndDownloaded() {
		signIn();
		MarketServer.version("1.2.0", "1.1.0");
		open(MainActivity.class);
		waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("立即更新", ((TextView) offer.findViewById(R.id.dialog_ascertain)).getText().toString());
		offer.findViewById(R.id.dialog_ascertain).performClick();
		// A progress_now view in the latest dialog shows the download dialog has replaced the
		// offer.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.progress_now) != null);
		// download/sell.apk came; the stand-in's package is no signed build of this app, so it is refused
		assertEquals("安装包校验失败，请重新下载", toast());
	}

	@Test
	public void versionsAreComparedPartByPartAsNumbers() {
		signIn(); // the offer asks the server again; with a session its answer only stays in the offer
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// installed, smallest accepted, whether the update is offered
		String[][] cases = { { "1.0.0", "1.0.1", "1" }, { "1.9.0", "1.10.0", "1" }, { "1.0", "1.0.1", "1" },
				{ "1.0.0", "1.0.0", "0" }, { "1.10.0", "1.9.0", "0" }, { "2.0", "1.9.9", "0" } };
		// Each case counts shown dialogs before and after the call. For example, 1.9.0 against
		// 1.10.0 must offer the update because 9 < 10 as numbers, though it sorts after as text.
		// 1.0 against 1.0.1 must offer it too, so a missing part counts as lower.
		for (String[] c : cases) {
			int before = ShadowDialog.getShownDialogs().size();
			Utils.versionUpdate(c[0], c[1], activity);
			assertEquals(c[0] + " vs " + c[1], before + Integer.parseInt(c[2]), ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void aStaleSessionLeadsBackToLogin() throws Exception {
		signIn();
		// After MarketServer.reset the session left by signIn must be refused, as the checks below
		// expect.
		MarketServer.reset();
		MainActivity main = open(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", toast());
		assertTrue(main.isFinishing());
		assertEquals("", SharedPreferencesFile.getString(main, "sessionId"));
	}

	private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
		// isVisible needs the fragment added, not hidden and with an attached visible view, so a
		// hidden tab still held by the manager counts as not shown.
		return main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isVisible());
	}
}
