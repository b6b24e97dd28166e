/*
 * Checks the product list screen's two tabs, on sale and off sale, against MarketServer's
 * products. tab finds each tab's RecyclerView among the fragments, rows reads one text view per
 * visible row, and tapRow presses a row's button and, when asked, the confirm of the dialog it
 * opens. The main test takes a product off sale, deletes one and puts one on sale, then reopens
 * the screen to see the server kept the changes. Others cover a missing session, failure toasts,
 * and answers that arrive after the screen is destroyed.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.fragment.ShopFragment1;

public class ListProductActivityTest extends SellerTestBase {

	static final String DENIM = "10安弹力牛仔布", COTTON = "全棉斜纹白坯布";

	/** The list of tab 0 (on sale, ShopFragment1) or tab 1 (off sale); null until it is shown. */
	static RecyclerView tab(ListProductActivity screen, int i) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			// Tab 0 wants a ShopFragment1 and any other index any other fragment; fragments with
			// no view yet are skipped, which is why the result can be null.
			if ((f instanceof ShopFragment1) == (i == 0) && f.getView() != null) {
				return f.getView().findViewById(R.id.shop_recyclerview);
			}
		}
		return null;
	}

	/** The texts of view id in the list's rows on screen. */
	static List<String> rows(RecyclerView list, int id) {
		List<String> out = new ArrayList<>();
		// A null list yields no texts, so a wait may ask before the tab exists.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Taps the button in the row that shows the name, and the dialog's confirm when one opens. */
	private static void tapRow(RecyclerView list, String name, int button, boolean confirm) {
		// Every row showing the name is tapped, not only the first; the dialog is confirmed once,
		// after the loop.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.shop_name);
			if (t != null && t.getText().toString().equals(name)) {
				list.getChildAt(i).findViewById(button).performClick();
			}
		}
		if (confirm) {
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ascertain).performClick();
		}
	}

	@Test
	public void takesOfflinePutsOnlineAndDeletes() {
		signIn();
		ListProductActivity screen = open(ListProductActivity.class);
		waitFor("the products on sale", () -> rows(tab(screen, 0), R.id.shop_name).equals(List.of(DENIM)));
		tapRow(tab(screen, 0), DENIM, R.id.shop_undercarriage, true);
		assertEquals("下架成功", toast());
		click(screen, R.id.shop_tv2);
		waitFor("the products off sale", () -> rows(tab(screen, 1), R.id.shop_name).containsAll(List.of(DENIM, COTTON)));
		tapRow(tab(screen, 1), DENIM, R.id.shop_delete, true);
		assertEquals("删除成功", toast());
		waitFor("the row gone", () -> rows(tab(screen, 1), R.id.shop_name).equals(List.of(COTTON)));
		// The same button id acts on both tabs; putting a product on sale presses no confirm
		// dialog.
		tapRow(tab(screen, 1), COTTON, R.id.shop_undercarriage, false);
		assertEquals("上架成功", toast());

		ListProductActivity again = open(ListProductActivity.class);
		waitFor("the product put online", () -> rows(tab(again, 0), R.id.shop_name).equals(List.of(COTTON)));
		click(again, R.id.shop_tv2);
		// The adapter must be set before the empty image, found two parents up from the list, is
		// trusted as the sign that the load finished.
		waitFor("an empty off-sale list", () -> tab(again, 1) != null && tab(again, 1).getAdapter() != null
				&& ((View) tab(again, 1).getParent().getParent()).findViewById(R.id.default_image_out).getVisibility() == View.VISIBLE);
		assertEquals(List.of(), rows(tab(again, 1), R.id.shop_name));
	}

	@Test
	public void staleSessionLeadsToLogin() {
		ListProductActivity screen = open(ListProductActivity.class);
		assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
	}

	/** Lets answers still on their way land, for about a second. */
	private static void idleAWhile() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			// Sleeping between idles lets background threads post their answers, which the next
			// idle then runs.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void serverFailureIsToldOnceOnEachTab() throws Exception {
		signIn();
		serverReachable(false);
		ListProductActivity screen = open(ListProductActivity.class);
		assertEquals("网络错误", toast());
		idleAWhile();
		// No later toast may appear while the looper runs, so each tab reports the failure only
		// once.
		assertEquals(null, ShadowToast.getLatestToast());
		click(screen, R.id.shop_tv2);
		assertEquals("网络错误", toast());
		idleAWhile();
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void answersAfterTheListClosedAreDropped() throws Exception {
		signIn();
		// The first screen is destroyed at once, so its answers land on a dead screen; there is no
		// assertion, and the test passes if nothing throws.
		Robolectric.buildActivity(ListProductActivity.class).setup().pause().stop().destroy();
		idleAWhile();
		ActivityController<ListProductActivity> second = Robolectric.buildActivity(ListProductActivity.class).setup();
		waitFor("the products on sale", () -> rows(tab(second.get(), 0), R.id.shop_name).equals(List.of(DENIM)));
		click(second.get(), R.id.shop_tv2);
		second.pause().stop().destroy();
		idleAWhile();
	}
}
