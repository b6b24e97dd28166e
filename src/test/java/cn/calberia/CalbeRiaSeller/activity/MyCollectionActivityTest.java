/*
 * Tests the favourites list (MyCollectionActivity) and the followed-buyers list (FollowActivity),
 * reusing rows and clickRow from MyOrdersActivityTest. Un-favouriting a demand in
 * DetailsDemandActivity and returning its result removes the row and shows the empty image. A
 * remark saved in RemarkActivity renames the followed buyer. A second account shows empty images,
 * and a load that fails while offline is not sent again once the server is back.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static cn.calberia.CalbeRiaSeller.activity.MyOrdersActivityTest.clickRow;
import static cn.calberia.CalbeRiaSeller.activity.MyOrdersActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import stubserver.MarketServer;

public class MyCollectionActivityTest extends SellerTestBase {

	@Test
	public void aFavouriteRemovedOnItsDemandLeavesTheList() {
		signIn();
		MyCollectionActivity screen = open(MyCollectionActivity.class);
		RecyclerView list = screen.findViewById(R.id.collection_recyclerView);
		waitFor("favourites", () -> rows(list, R.id.card_tname).equals(List.of("求购童装汗布")));
		clickRow(list, R.id.card_tname, "求购童装汗布");
		Intent next = started(screen);
		DetailsDemandActivity demand = open(DetailsDemandActivity.class, next);
		waitFor("the demand", () -> text(demand, R.id.productdetail_collection).equals("已收藏"));
		click(demand, R.id.product_collection);
		assertEquals("取消收藏", toast());
		click(demand, R.id.title_back);
		// Only the detail's result code goes back, with no intent; the list drops the row on it,
		// and a fresh screen then confirms the server also lost the favourite.
		shadowOf(screen).receiveResult(next, shadowOf(demand).getResultCode(), null);
		waitFor("the row removed", () -> rows(list, R.id.card_tname).isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.default_image).getVisibility());

		MyCollectionActivity again = open(MyCollectionActivity.class);
		// swipeRefreshLayout turning visible is taken as the end of the load.
		waitFor("the list loaded", () -> again.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
		assertTrue(rows(again.findViewById(R.id.collection_recyclerView), R.id.card_tname).isEmpty());
	}

	@Test
	public void aFollowedBuyerGetsARemark() {
		signIn();
		FollowActivity follow = open(FollowActivity.class);
		RecyclerView list = follow.findViewById(R.id.follow_recyclerView);
		waitFor("followed buyers", () -> rows(list, R.id.item_follow_name).equals(List.of("老客户")));
		// The row's follow_linear child is tapped, not the row itself.
		list.getChildAt(0).findViewById(R.id.follow_linear).performClick();
		Intent next = started(follow);
		RemarkActivity remark = open(RemarkActivity.class, next);
		assertEquals("老客户", text(remark, R.id.remark_et));
		// A remark of a single space counts as empty and is refused with a toast.
		type(remark, R.id.remark_et, " ");
		click(remark, R.id.title_submit);
		assertEquals(remark.getString(R.string.please_input_remark), toast());
		type(remark, R.id.remark_et, "裕丰张总");
		click(remark, R.id.title_submit);
		waitFor("the remark saved", remark::isFinishing);
		shadowOf(follow).receiveResult(next, shadowOf(remark).getResultCode(), null);
		waitFor("the new remark", () -> rows(list, R.id.item_follow_name).equals(List.of("裕丰张总")));
	}

	private static void loaded(Activity screen) {
		waitFor("the list loaded", () -> screen.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withoutFavouritesOrFollowedBuyersTheEmptyImageShows() {
		// This account's session comes straight from MarketServer, skipping the login screen, and
		// is set both in preferences and in GlobalVariable.
		String session = MarketServer.session("13800138001");
		SharedPreferencesFile.setString(RuntimeEnvironment.getApplication(), "sessionId", session);
		GlobalVariable.sessionId = session;
		MyCollectionActivity favourites = open(MyCollectionActivity.class);
		loaded(favourites);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.default_image).getVisibility());
		FollowActivity follow = open(FollowActivity.class);
		loaded(follow);
		assertEquals(View.VISIBLE, follow.findViewById(R.id.default_image).getVisibility());
	}

	@Test
	public void aLoadThatFailsOnlineIsNotSentAgain() throws InterruptedException {
		signIn();
		serverReachable(false);
		MyCollectionActivity favourites = open(MyCollectionActivity.class);
		FollowActivity follow = open(FollowActivity.class);
		// Both screens must finish loading while still offline, before the server comes back.
		loaded(favourites);
		loaded(follow);
		serverReachable(true);
		// About a second of idling with 20 ms sleeps: any retry would land and fill the lists,
		// which must stay empty.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(rows(favourites.findViewById(R.id.collection_recyclerView), R.id.card_tname).isEmpty());
		assertTrue(rows(follow.findViewById(R.id.follow_recyclerView), R.id.item_follow_name).isEmpty());
	}
}
