/*
 * Tests the seller's offers screen, MyOrdersActivity, with its four state tabs, and the screens a
 * row opens: EnquiriesOrdersActivity for an enquiry, and DetailsDemandActivity then
 * OrdersInfoActivity for a taken demand. rows and clickRow read and tap rows by a text view and
 * are shared with MyCollectionActivityTest; tab reaches a tab's list through the screen's
 * mFragment list. Later tests cover failed loads, a destroyed screen and MyOrdersAdapter on its
 * own. There, a row re-bound to a new order must not keep a late answer for its old one, and
 * addMoreItem must report the added rows as an insert.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.adapter.MyOrdersAdapter;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;

public class MyOrdersActivityTest extends SellerTestBase {

	/** The texts of view id in the list's rows on screen. */
	static List<String> rows(RecyclerView list, int id) {
		List<String> out = new ArrayList<>();
		// Only the children on screen are read, and rows without the view are skipped, so the
		// result may be shorter than the child count.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Taps the row whose view id shows the text. */
	static void clickRow(RecyclerView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text)) {
				// The main looper is idled after the click, so work the click posted runs before
				// the caller looks for the started activity.
				list.getChildAt(i).performClick();
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + text);
	}

	private static RecyclerView tab(MyOrdersActivity screen, int i) {
		// The fragment is taken from mFragment by index and its view must already exist, so a tab
		// that was never shown throws here.
		return screen.mFragment.get(i).getView().findViewById(R.id.orders_recyclerview);
	}

	@Test
	public void anOfferOnAnEnquiryShowsBuyerSellerAndOffer() {
		signIn();
		MyOrdersActivity screen = open(MyOrdersActivity.class);
		// First three rows must appear, then the delivery time, which can arrive after the rows
		// themselves.
		waitFor("my offers", () -> rows(tab(screen, 0), R.id.item_orders_name).size() == 3);
		waitFor("delivery time", () -> rows(tab(screen, 0), R.id.item_orders_period).contains("7天"));
		clickRow(tab(screen, 0), R.id.item_orders_name, "询价全棉斜纹白坯布");
		Intent next = started(screen);
		assertEquals(EnquiriesOrdersActivity.class.getName(), next.getComponent().getClassName());
		EnquiriesOrdersActivity details = open(EnquiriesOrdersActivity.class, next);
		waitFor("the offer", () -> details.findViewById(R.id.enquiries_orders_info).getVisibility() == View.VISIBLE
				&& text(details, R.id.enquiries_seller_name).equals("王记牛仔布行"));
		assertEquals("XJ3002", text(details, R.id.enquiries_demand_number));
		assertEquals("159****0003", text(details, R.id.enquiries_buyer_phone));
		assertEquals("¥ 9.50 /米", text(details, R.id.enquiries_seller_price));
		assertEquals("7天", text(details, R.id.enquiries_seller_days));
	}

	@Test
	public void eachStateTabListsTheOffersInThatState() {
		signIn();
		MyOrdersActivity screen = open(MyOrdersActivity.class);
		waitFor("all offers", () -> rows(tab(screen, 0), R.id.item_orders_name).size() == 3);
		int[] tabs = { R.id.orders_tv2, R.id.orders_tv3, R.id.orders_tv4 };
		String[] offers = { "询价全棉斜纹白坯布", "求购亚麻混纺面料", "求购印花雪纺" };
		for (int i = 0; i < 3; i++) {
			click(screen, tabs[i]);
			// Tab button i shows fragment i + 1, index 0 being the all-offers tab; each state tab
			// must list exactly its one offer.
			RecyclerView list = tab(screen, i + 1);
			waitFor("tab " + (i + 2), () -> !rows(list, R.id.item_orders_name).isEmpty());
			assertEquals(List.of(offers[i]), rows(list, R.id.item_orders_name));
		}
	}

	@Test
	public void aTakenDemandOpensTheOfferWithTheSeller() {
		signIn();
		MyOrdersActivity screen = open(MyOrdersActivity.class);
		click(screen, R.id.orders_tv3);
		RecyclerView done = tab(screen, 2);
		waitFor("done offers", () -> !rows(done, R.id.item_orders_name).isEmpty());
		clickRow(done, R.id.item_orders_name, "求购亚麻混纺面料");
		Intent next = started(screen);
		assertEquals(DetailsDemandActivity.class.getName(), next.getComponent().getClassName());
		DetailsDemandActivity demand = open(DetailsDemandActivity.class, next);
		waitFor("the demand", () -> text(demand, R.id.productdetail_order).equals("已接单信息"));
		click(demand, R.id.productdetail_order);
		next = started(demand);
		assertEquals(OrdersInfoActivity.class.getName(), next.getComponent().getClassName());
		OrdersInfoActivity offer = open(OrdersInfoActivity.class, next);
		waitFor("the offer", () -> text(offer, R.id.orders_info_bigPrice).equals("¥ 22.00 / 米")
				&& text(offer, R.id.orders_info_name).equals("王记牛仔布行"));
		assertEquals("现货", text(offer, R.id.orders_info_period));
		assertEquals("现货，当天可发", text(offer, R.id.orders_info_remark));
	}

	/** Runs the main looper for a while, so that answers still on their way land. */
	private static void idleAWhile() {
		for (int i = 0; i < 25; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the screen for the demand and checks the failure's toast and the loading dialog. */
	private static void failsToLoad(Class<? extends android.app.Activity> type, String id, String told) {
		// The id goes in the extra named id; the latest dialog right after opening is taken to be
		// the loading dialog.
		open(type, new Intent().putExtra("id", id));
		Dialog loading = ShadowDialog.getLatestDialog();
		// A failed load must both show its toast and close the loading dialog.
		assertEquals(told, toast());
		waitFor("the loading dialog to close", () -> !loading.isShowing());
	}

	@Test
	public void anOfferOrDemandThatFailsToLoadIsToldAndStopsLoading() {
		signIn();
		// The first two ids get a server answer whose message becomes the toast; the last two
		// never reach the server.
		failsToLoad(OrdersInfoActivity.class, "201", "暂无报价信息");
		failsToLoad(EnquiriesOrdersActivity.class, "999", "该需求不存在");
		serverReachable(false);
		failsToLoad(OrdersInfoActivity.class, "204", "网络错误");
		failsToLoad(EnquiriesOrdersActivity.class, "206", "网络错误");
	}

	@Test
	public void anUnreachableServerIsToldOnceOnEachTab() {
		signIn();
		serverReachable(false);
		MyOrdersActivity screen = open(MyOrdersActivity.class);
		// The trailing 0 means there is no tab left to click, so the last round only checks the
		// last tab's toast.
		int[] tabs = { R.id.orders_tv2, R.id.orders_tv3, R.id.orders_tv4, 0 };
		for (int tab : tabs) {
			assertEquals("网络错误", toast());
			idleAWhile();
			assertEquals(0, ShadowToast.shownToastCount());
			if (tab != 0) {
				click(screen, tab);
			}
		}
	}

	@Test
	public void leavingWhileTheListLoadsDoesNotCrash() {
		signIn();
		// There is no assertion: the screen is destroyed right after setup, and the test passes if
		// the answers that land while idling throw nothing.
		Robolectric.buildActivity(MyOrdersActivity.class).setup().pause().stop().destroy();
		idleAWhile();
	}

	private static Demand_home order(String json) {
		// Gson's lenient reading accepts the unquoted keys and single quotes in these JSON
		// strings.
		return new Gson().fromJson(json, Demand_home.class);
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnOrder() {
		signIn();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Row 0 has expireDateType 0 and today's date and must show 3天; order 206 has type 2, and
		// its 7天 arrives later from the server.
		List<Demand_home> orders = new ArrayList<>(List.of(
				order("{id:202,type:0,name:'a',expireDateType:0,createDate:'" + today + "'}"),
				order("{id:206,type:2,name:'b'}"),
				order("{id:207,type:0,name:'c',expireDateType:9,createDate:'" + today + "',picUrls:[]}")));
		MyOrdersAdapter adapter = new MyOrdersAdapter(RuntimeEnvironment.getApplication(), orders);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		RecyclerView.ViewHolder row = adapter.createViewHolder(parent, MyOrdersAdapter.TYPE_ITEM);
		RecyclerView.ViewHolder other = adapter.createViewHolder(parent, MyOrdersAdapter.TYPE_ITEM);
		TextView period = row.itemView.findViewById(R.id.item_orders_period);
		adapter.bindViewHolder(row, 0);
		assertEquals("3天", period.getText().toString());
		// row is bound to order 206 and at once to 207, while other keeps 206, so the late answer
		// for 206 must land only in other and leave row's period empty.
		adapter.bindViewHolder(row, 1);
		adapter.bindViewHolder(other, 1);
		adapter.bindViewHolder(row, 2);
		TextView otherPeriod = other.itemView.findViewById(R.id.item_orders_period);
		waitFor("the offer's delivery time", () -> otherPeriod.getText().toString().equals("7天"));
		// The extra idling gives any late answer for 206 time to reach row before the final check.
		idleAWhile();
		assertEquals("", period.getText().toString());
	}

	@Test
	public void anotherPageReportsTheRowsAppended() {
		List<Demand_home> orders = new ArrayList<>(List.of(order("{id:1}"), order("{id:2}"), order("{id:3}")));
		MyOrdersAdapter adapter = new MyOrdersAdapter(RuntimeEnvironment.getApplication(), orders);
		List<String> inserted = new ArrayList<>();
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int start, int count) {
				inserted.add(start + "+" + count);
			}
		});
		// Three rows plus two new ones must be reported as one insert of 2 starting at index 3,
		// recorded as "3+2".
		adapter.addMoreItem(List.of(order("{id:4}"), order("{id:5}")));
		assertEquals(List.of("3+2"), inserted);
	}
}
