/*
 * Tests the system message list against MarketServer: its three messages, each tap opening the
 * demand or order it names, a retry view while the network is off, and what the list shows after a
 * load made while the server could not be reached.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static cn.calberia.CalbeRiaSeller.activity.MyOrdersActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;

public class SystemMessageActivityTest extends SellerTestBase {

	/**
	 * row counts the list's child views, so it equals the adapter position only while the list is
	 * scrolled to its top; the intent returned is started(screen) after the click.
	 */
	private static Intent tap(SystemMessageActivity screen, int row) {
		RecyclerView list = screen.findViewById(R.id.message_recyclerview);
		list.getChildAt(row).performClick();
		return started(screen);
	}

	@Test
	public void eachMessageOpensTheDemandOrOrderItNames() {
		signIn();
		SystemMessageActivity screen = open(SystemMessageActivity.class);
		RecyclerView list = screen.findViewById(R.id.message_recyclerview);
		waitFor("messages", () -> rows(list, R.id.message_tv).size() == 3);
		assertEquals("您对需求 求购亚麻混纺面料 的报价已被采纳", rows(list, R.id.message_tv).get(2));

		// Message 0 names a demand and message 1 an order; each started intent is then opened to
		// check that it loads the item named.
		Intent next = tap(screen, 0);
		assertEquals(DetailsDemandActivity.class.getName(), next.getComponent().getClassName());
		DetailsDemandActivity demand = open(DetailsDemandActivity.class, next);
		waitFor("the demand", () -> text(demand, R.id.productdetail_content).equals("做男装牛仔裤，需要弹力好、不掉色"));

		next = tap(screen, 1);
		assertEquals(OrdersManagerDetailsActivity.class.getName(), next.getComponent().getClassName());
		OrdersManagerDetailsActivity order = open(OrdersManagerDetailsActivity.class, next);
		waitFor("the order", () -> "DD5003".equals(text(order, R.id.ordersmanager_details_number)));
	}

	@Test
	public void withoutNetworkTheListOffersARetry() {
		signIn();
		network(false);
		SystemMessageActivity screen = open(SystemMessageActivity.class);
		waitFor("the no-network view", () -> screen.findViewById(R.id.network_error_tv) != null);
		assertEquals(View.GONE, screen.findViewById(R.id.swipeRefreshLayout).getVisibility());
		// A retry while still offline only gives the no-network toast; the one after network(true)
		// loads the three messages.
		click(screen, R.id.network_error_tv);
		assertEquals(screen.getString(R.string.internet_no), toast());

		network(true);
		click(screen, R.id.network_error_tv);
		RecyclerView list = screen.findViewById(R.id.message_recyclerview);
		waitFor("messages", () -> rows(list, R.id.message_tv).size() == 3);
	}

	@Test
	public void aLoadThatFailsOnlineIsNotSentAgain() throws InterruptedException {
		signIn();
		// The network is up but the server is not, so the first load fails online. After the
		// server is back, 50 rounds of idling and 20 ms sleeps, about one second, pass and the
		// list must still be empty.
		serverReachable(false);
		SystemMessageActivity screen = open(SystemMessageActivity.class);
		waitFor("the list shown", () -> screen.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
		serverReachable(true);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(rows(screen.findViewById(R.id.message_recyclerview), R.id.message_tv).isEmpty());
	}
}
