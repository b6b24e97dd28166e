/*
 * Drives the store info screen's two pages, the shop and the seller's own data, against
 * MarketServer. Each edit is made through a dialog or the picture helpers shared with
 * HeadActivityTest, then checked on the screen and in the record that ask fetches from
 * merchant/info or user/get, often waited for, since the save may reach the server after the
 * screen text has changed. The last tests cover rows that do nothing before data arrives, answers
 * that come after the activity is destroyed, and both pages hidden until the network comes back.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static cn.calberia.CalbeRiaSeller.activity.HeadActivityTest.ask;
import static cn.calberia.CalbeRiaSeller.activity.HeadActivityTest.pickPicture;
import static cn.calberia.CalbeRiaSeller.activity.HeadActivityTest.savedPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import stubserver.MarketServer;

/** Job 20: the shop's and the seller's own data edited, and the shop certified. */
public class StoreInfoActivityTest extends SellerTestBase {

	/**
	 * findViewById's generic return lets one helper type both the kind checkboxes and the sex
	 * choice as CompoundButton.
	 */
	private static CompoundButton box(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	@Test
	public void editsTheShop() throws Exception {
		signIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.activity_third);
		click(main, R.id.manager_authentication);
		StoreInfoActivity store = open(StoreInfoActivity.class, started(main));
		waitFor("the shop", () -> text(store, R.id.store_authentication).equals("已认证"));
		assertEquals("牛仔,针织", text(store, R.id.store_mainbusi));

		click(store, R.id.shop_info_majorBusiness);
		Dialog kinds = ShadowDialog.getLatestDialog();
		// The assertions pin box 1 to 牛仔, box 2 to 针织 and box 3 to 化纤: the dialog opens with 1 and
		// 2 ticked, and leaving 2 and 3 ticked turns the row into 针织,化纤.
		assertTrue(box(kinds, R.id.assortment_checkbox1).isChecked() && box(kinds, R.id.assortment_checkbox2).isChecked());
		box(kinds, R.id.assortment_checkbox1).setChecked(false);
		box(kinds, R.id.assortment_checkbox3).setChecked(true);
		kinds.findViewById(R.id.dialog_ascertain).performClick();
		assertEquals("针织,化纤", text(store, R.id.store_mainbusi));
		waitFor("the kinds saved", () -> ask("merchant/info").optString("mainBusi").equals("针织,化纤"));

		click(store, R.id.shop_info_head);
		pickPicture(store);
		savedPicture("merchant/info", "iconUrl", "/9");
		click(store, R.id.shop_info_show);
		pickPicture(store);
		savedPicture("merchant/info", "backPicUrl", "/10");

		// a certified shop's data can only be looked at
		click(store, R.id.shop_info_authentication);
		AuthenticationActivity auth = open(AuthenticationActivity.class, started(store));
		assertEquals("王记牛仔布行", text(auth, R.id.auth_shopname));
		assertFalse(auth.findViewById(R.id.auth_submit).isEnabled() || auth.findViewById(R.id.auth_shopname).isEnabled());
	}

	@Test
	public void certifiesTheShop() throws Exception {
		// This account gets its session from MarketServer directly instead of through signIn; its
		// shop starts uncertified, as the wait for 未认证 shows.
		GlobalVariable.sessionId = MarketServer.session("13800138001");
		StoreInfoActivity store = open(StoreInfoActivity.class);
		waitFor("the shop", () -> text(store, R.id.store_authentication).equals("未认证"));
		click(store, R.id.shop_info_authentication);
		AuthenticationActivity auth = open(AuthenticationActivity.class, started(store));
		type(auth, R.id.auth_shopname, "李氏面料");
		type(auth, R.id.auth_area, "广东省 广州市 海珠区");
		type(auth, R.id.auth_address, "中大布匹市场B区12");
		// Each submit fails on the next missing part in turn: with no phone number the form counts
		// as incomplete, with everything typed but no licence it asks for the licence, and after
		// the upload it is accepted.
		click(auth, R.id.auth_submit);
		assertEquals("请填写完整的店铺信息", toast());
		type(auth, R.id.auth_telno, "020-86661234");
		click(auth, R.id.auth_submit);
		assertEquals("请上传营业执照", toast());

		click(auth, R.id.auth_licence);
		pickPicture(auth);
		waitFor("the licence uploaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		click(auth, R.id.auth_submit);
		assertEquals("提交成功，请等待审核", toast());
		assertTrue(auth.isFinishing());
		savedPicture("merchant/info", "busiLicenUrl", "none");
		// A second screen is opened because the first keeps the status it loaded; the new load
		// shows 审核中 after the submission.
		StoreInfoActivity again = open(StoreInfoActivity.class);
		waitFor("the shop under review", () -> text(again, R.id.store_authentication).equals("审核中"));
	}

	@Test
	public void changesMySex() {
		signIn();
		StoreInfoActivity store = open(StoreInfoActivity.class);
		waitFor("my info", () -> text(store, R.id.mine_info_sex).equals("男"));
		click(store, R.id.info_sex);
		Dialog sex = ShadowDialog.getLatestDialog();
		box(sex, R.id.dialog_woman).setChecked(true);
		sex.findViewById(R.id.dialog_ascertain).performClick();
		waitFor("my sex saved", () -> text(store, R.id.mine_info_sex).equals("女"));
		// Saving the sex must not alter the name on the server.
		assertEquals("王先生", ask("user/get").optString("name"));
	}

	@Test
	public void theRowsWaitForTheData() {
		signIn();
		// The network is up but the server cannot be reached, so no data arrives; clicking each
		// row must then neither start a screen nor open a dialog.
		serverReachable(false);
		StoreInfoActivity store = open(StoreInfoActivity.class);
		for (int row : new int[] { R.id.shop_info_authentication, R.id.shop_info_majorBusiness, R.id.info_name,
				R.id.info_sex, R.id.info_phone }) {
			click(store, row);
		}
		assertNull(shadowOf(store).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void answersAfterTheScreenIsGoneAreDropped() throws Exception {
		signIn();
		ActivityController<StoreInfoActivity> controller = Robolectric.buildActivity(StoreInfoActivity.class).setup();
		StoreInfoActivity store = controller.get();
		waitFor("both pages", () -> text(store, R.id.store_authentication).equals("已认证") && text(store, R.id.mine_info_sex).equals("男"));
		// a change is sent from each page, and the screen is gone before the answers come
		for (int row : new int[] { R.id.shop_info_majorBusiness, R.id.info_sex }) {
			store.findViewById(row).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ascertain).performClick();
		}
		// The test has no assertion of its own: it passes if handling the late answers during
		// settle throws nothing.
		controller.pause().stop().destroy();
		settle();
	}

	@Test
	public void bothPagesWaitForTheNetwork() {
		signIn();
		network(false);
		StoreInfoActivity store = open(StoreInfoActivity.class);
		View shop = store.findViewById(R.id.shop_info_scrollview);
		assertEquals(View.GONE, shop.getVisibility());
		assertEquals(View.GONE, store.findViewById(R.id.mine_info_scrollview).getVisibility());
		// After the network returns, the retry view is searched for within the shop page's parent,
		// so the click hits that page's own network_error_tv rather than another with the same id.
		network(true);
		((View) shop.getParent()).findViewById(R.id.network_error_tv).performClick();
		waitFor("the shop", () -> shop.getVisibility() == View.VISIBLE);
		assertEquals("已认证", text(store, R.id.store_authentication));
	}
}
