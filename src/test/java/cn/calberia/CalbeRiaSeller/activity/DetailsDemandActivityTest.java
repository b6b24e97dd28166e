/*
 * Checks the demand details screen: the fields and attribute rows of seeded demand 201, the
 * favourite and follow buttons whose new state shows on the next opening, the unknown-id and
 * no-network paths, and that a failed request is not sent again. details opens a demand by id and
 * treats a non-empty productdetail_type as the sign that it has loaded. The favourite and follow
 * state lives on the server, so each fresh screen shows what the clicks before it left.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;

/** Job 12: a demand's details; the demand kept as a favourite, its buyer followed. */
public class DetailsDemandActivityTest extends SellerTestBase {

	/**
	 * Each click flips a state, and the next fresh screen shows the flip: not favourite and
	 * followed, then favourite and unfollowed, then back again.
	 */
	@Test
	public void showsTheDemandAndKeepsItAsAFavourite() {
		signIn();
		DetailsDemandActivity screen = details("201");
		assertEquals("做男装牛仔裤，需要弹力好、不掉色", text(screen, R.id.productdetail_content));
		assertEquals("3000米", text(screen, R.id.productdetail_num));
		assertEquals("15.00 - 20.00 / 米", text(screen, R.id.productdetail_price));
		assertEquals("牛仔", text(screen, R.id.productdetail_classification));
		assertEquals("300-350 g/m²", text(screen, R.id.productdetail_weight));
		ListView attrs = screen.findViewById(R.id.stock_lv);
		// Four attribute rows are expected; the second carries the warp and weft composition.
		assertEquals(4, attrs.getChildCount());
		assertEquals("经纬纱成分", ((TextView) attrs.getChildAt(1).findViewById(R.id.item_attr_name)).getText().toString());
		assertEquals("棉、氨纶", ((TextView) attrs.getChildAt(1).findViewById(R.id.item_attr_value)).getText().toString());
		assertEquals("收藏", text(screen, R.id.productdetail_collection));
		assertEquals("已关注", text(screen, R.id.productdetail_follow));
		click(screen, R.id.product_collection);
		assertEquals("收藏成功", toast());
		click(screen, R.id.product_follow);
		assertEquals("取消关注", toast());

		DetailsDemandActivity again = details("201");
		assertEquals("已收藏", text(again, R.id.productdetail_collection));
		assertEquals("关注该客户", text(again, R.id.productdetail_follow));
		click(again, R.id.product_collection);
		assertEquals("取消收藏", toast());
		click(again, R.id.product_follow);
		assertEquals("关注成功", toast());
		DetailsDemandActivity third = details("201");
		assertEquals("收藏", text(third, R.id.productdetail_collection));
		assertEquals("已关注", text(third, R.id.productdetail_follow));
	}

	@Test
	public void noNetworkShowsItsViewAndAnUnknownDemandTheServersMessage() {
		signIn();
		DetailsDemandActivity unknown = open(DetailsDemandActivity.class, new Intent().putExtra("id", "299"));
		// The loading dialog is taken right after opening, before the answer closes it.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("该需求不存在", toast());
		waitFor("the loading dialog closed", () -> !loading.isShowing());
		// For an unknown id the server's message is shown as a toast and the product content stays
		// hidden.
		assertEquals(View.GONE, unknown.findViewById(R.id.product_relative).getVisibility());
		network(false);
		DetailsDemandActivity screen = open(DetailsDemandActivity.class, new Intent().putExtra("id", "202"));
		waitFor("the no-network view", () -> screen.findViewById(R.id.network_error_tv) != null);
		network(true);
		click(screen, R.id.network_error_tv);
		// The retry loads demand 202, whose code fills productdetail_type.
		waitFor("the demand", () -> text(screen, R.id.productdetail_type).equals("XQ2002"));
	}

	@Test
	public void aFailedRequestWhileOnlineIsNotRepeated() throws Exception {
		signIn();
		// every connection goes to a proxy that counts and drops it: the server is unreachable, the network up
		AtomicInteger tries = new AtomicInteger();
		// Port 0 picks any free port, on the loopback address only.
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Thread refuser = new Thread(() -> {
				try {
					while (true) {
						// Each connection is closed as soon as it is accepted and then counted, so
						// every request fails while the network stays up.
						proxy.accept().close();
						tries.incrementAndGet();
					}
				} catch (IOException closed) {
					// the test is over
				}
			});
			// As a daemon the thread cannot keep the JVM alive; closing the socket at the end of
			// try makes accept throw and ends the loop.
			refuser.setDaemon(true);
			refuser.start();
			// Connections that honour the standard HTTPS proxy properties are sent to the counting
			// socket.
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
			open(DetailsDemandActivity.class, new Intent().putExtra("id", "202"));
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor("the failure", () -> !loading.isShowing());
			// The count right after the failure is the baseline; 25 idles of 20 ms, about half a
			// second, give any retry the time to arrive.
			int failed = tries.get();
			assertTrue(failed > 0);
			for (int i = 0; i < 25; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals(failed, tries.get());
		} finally {
			// Runs even when an assertion fails, so later tests find the server reachable.
			serverReachable(true);
		}
	}

	/** Opens the details of a demand and waits for them. */
	static DetailsDemandActivity details(String id) {
		// Also used by other tests; it returns only once productdetail_type has text.
		DetailsDemandActivity screen = open(DetailsDemandActivity.class, new Intent().putExtra("id", id));
		waitFor("the details", () -> !text(screen, R.id.productdetail_type).isEmpty());
		return screen;
	}
}
