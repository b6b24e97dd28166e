package cn.calberia.CalbeRiaSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import stubserver.MarketServer;

/** Starts the server stand-in, seeded afresh for each test, and drives the app's screens. */
@RunWith(SellerTestBase.Runner.class)
public abstract class SellerTestBase {

	/** Loads the server stand-in outside the sandboxes, so that tests of every config share one. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("stubserver").build();
		}
	}

	/** The seeded seller. */
	protected static final String PHONE = "13800138000", PASSWORD = "abc123";

	@Before
	public void startServer() throws Exception {
		MarketServer.start();
		MarketServer.reset();
		GlobalVariable.sessionId = null;
	}

	/**
	 * Lets requests still on their way answer within this test, before the next one resets; the
	 * session, passwords and keys go over TLS only.
	 */
	@After
	public void settle() throws InterruptedException {
		network(true);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("API calls over plain HTTP", List.of(), MarketServer.cleartext());
	}

	/** Takes the network down (none active, and every connection refused) or brings it back. */
	protected static void network(boolean up) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		serverReachable(up);
	}

	/** Refuses every connection (the server unreachable) or lets them through again; the network stays up or down. */
	protected static void serverReachable(boolean up) {
		for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
			if (up) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, key.endsWith("Host") ? "127.0.0.1" : "9");
			}
		}
	}

	/** Signs the seeded seller in, as a login leaves the app. */
	protected static void signIn() {
		String session = MarketServer.session(PHONE);
		SharedPreferencesFile.setString(RuntimeEnvironment.getApplication(), "sessionId", session);
		GlobalVariable.sessionId = session;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
				.setup().get();
	}

	/** Runs the main looper until the condition holds; the server answers on other threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next toast and returns its text. */
	protected static String toast() {
		waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Waits until the activity starts another screen, and returns its intent. */
	protected static Intent started(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor("a started screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
