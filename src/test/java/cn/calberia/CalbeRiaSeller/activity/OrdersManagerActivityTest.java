/*
 * Covers the seller's sales-order screens against the stub server: the order list filtered by
 * state through a title popup, order details, the payment voucher view, the shipping form with a
 * voucher photo, and the logistics read back afterwards. Several tests pass results between
 * screens by hand, with the shipping screen's success code 1001 fed to the details screen. The
 * class config asks for a 2400dp-high screen, because codes and row only see rows the RecyclerView
 * has laid out. Native graphics mode lets the pictures created here be encoded as real image
 * files.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.adapter.OrdersManagerAdapter;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import com.mitanix.activity.ImageSelectorActivity;

/** Job 22: sales orders by state, order details, shipping with a voucher photo, the vouchers. */
@Config(qualifiers = "h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersManagerActivityTest extends SellerTestBase {

	@Test
	public void shipsAPaidOrderWithAVoucherPhoto() throws Exception {
		signIn();
		OrdersManagerActivity orders = open(OrdersManagerActivity.class);
		// row waits until DD5003 is laid out before tapping it, then the started intent opens its
		// details.
		row(orders, "DD5003").performClick();
		Intent toDetails = started(orders);
		OrdersManagerDetailsActivity details = open(OrdersManagerDetailsActivity.class, toDetails);
		waitFor("the order", () -> "DD5003".equals(text(details, R.id.ordersmanager_details_number)));
		assertEquals(details.getString(R.string.sucess_payment), text(details, R.id.ordersmanager_details_state_textview));

		// The receipt button opens the payment voucher; for this paid order it shows the payer's
		// card number.
		click(details, R.id.ordersmanager_details_receipt);
		LookLogisticsActivity pay = open(LookLogisticsActivity.class, started(details));
		waitFor("the payment voucher", () -> "6217 0033 1000 2233".equals(text(pay, R.id.logistics_name)));

		click(details, R.id.ordersmanager_details_confirm);
		Intent toShip = started(details);
		DeliverReceiptActivity ship = open(DeliverReceiptActivity.class, toShip);
		// Tapping the voucher image starts the picker, whose answer is delivered by hand below.
		click(ship, R.id.receipt_imageview);
		Intent picker = started(ship);
		assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(ship).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo()))));
		ImageView voucher = ship.findViewById(R.id.receipt_imageview);
		waitFor("the chosen photo", () -> voucher.getDrawable() != null);
		type(ship, R.id.receipt_name, "顺丰速运");
		type(ship, R.id.receipt_code, "SF20240601");
		click(ship, R.id.receipt_submit);
		waitFor("the shipment", ship::isFinishing);
		// 1001 is the code the shipping screen finishes with on success; feeding it and its intent
		// to the details screen changes the state label to delivered.
		assertEquals(1001, shadowOf(ship).getResultCode());
		shadowOf(details).receiveResult(toShip, 1001, shadowOf(ship).getResultIntent());
		assertEquals(details.getString(R.string.sucess_deliver), text(details, R.id.ordersmanager_details_state_textview));

		// read back: the order is now on its way, with its logistics and the uploaded photo
		OrdersManagerDetailsActivity again = open(OrdersManagerDetailsActivity.class, toDetails);
		// A second details screen, opened with the same intent, must show the logistics button
		// once the shipped order loads.
		waitFor("the shipped order", () -> again.findViewById(R.id.ordersmanager_details_lookLogistics).getVisibility() == View.VISIBLE);
		click(again, R.id.ordersmanager_details_lookLogistics);
		LookLogisticsActivity logistics = open(LookLogisticsActivity.class, started(again));
		waitFor("the logistics", () -> "顺丰速运".equals(text(logistics, R.id.logistics_name)));
		assertEquals("SF20240601", text(logistics, R.id.logistics_code));
		// The voucher URL is asked of the server directly; an image/jpeg content type shows the
		// PNG picked was uploaded as JPEG.
		String photo = post("order/getLogisticsVoucher", "{\"orderId\":503}").getJSONObject("data").getString("voucherUrl");
		HttpURLConnection c = (HttpURLConnection) new URL(photo).openConnection();
		assertEquals("image/jpeg", c.getContentType());
	}

	@Test
	public void eachStateShowsOnlyItsOrders() {
		signIn();
		OrdersManagerActivity orders = open(OrdersManagerActivity.class);
		// entries and shown are parallel: each popup entry in turn must list exactly its orders,
		// and the last entry, linear1, lists all five.
		int[] entries = { R.id.orders_manager_linear2, R.id.orders_manager_linear6, R.id.orders_manager_linear3,
				R.id.orders_manager_linear4, R.id.orders_manager_linear5, R.id.orders_manager_linear1 };
		String[][] shown = { { "DD5001" }, { "DD5002" }, { "DD5003" }, { "DD5004" }, { "DD5005" },
				{ "DD5001", "DD5002", "DD5003", "DD5004", "DD5005" } };
		waitFor("the orders", () -> codes(orders).size() == 5);
		for (int i = 0; i < entries.length; i++) {
			click(orders, R.id.title_name);
			// The latest popup is fetched anew on each pass, since each title click opens it
			// again.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(entries[i]).performClick();
			List<String> want = Arrays.asList(shown[i]);
			waitFor("the orders of " + text(orders, R.id.title_name), () -> codes(orders).equals(want));
		}
	}

	@Test
	public void shipsOnlyPaidOrdersAndTellsOfAMissingPayment() {
		signIn();
		OrdersManagerActivity orders = open(OrdersManagerActivity.class);
		waitFor("the orders", () -> codes(orders).size() == 5);
		for (String code : codes(orders)) {
			// Only the paid order DD5003 shows the ship button; the code is the assertion message,
			// so a failure names the row.
			assertEquals(code, code.equals("DD5003") ? View.VISIBLE : View.GONE,
					row(orders, code).findViewById(R.id.item_ordersmanager_confirm).getVisibility());
		}
		row(orders, "DD5003").findViewById(R.id.item_ordersmanager_confirm).performClick();
		// The ship button passes the order id as a string extra, unlike the details screen's
		// numeric id below.
		assertEquals("503", started(orders).getStringExtra("orderId"));

		OrdersManagerDetailsActivity details = open(OrdersManagerDetailsActivity.class,
				new Intent().putExtra("id", 501));
		waitFor("the unpaid order", () -> "DD5001".equals(text(details, R.id.ordersmanager_details_number)));
		assertEquals(View.GONE, details.findViewById(R.id.ordersmanager_details_confirm).getVisibility());
		click(details, R.id.ordersmanager_details_receipt);
		open(LookLogisticsActivity.class, started(details));
		// An unpaid order has no payment voucher, so opening one only shows the no-payment toast.
		assertEquals("暂无付款信息", toast());
	}

	@Test
	public void aRefusedOrFailedShipmentIsToldAndNotReported() throws Exception {
		signIn();
		DeliverReceiptActivity ship = open(DeliverReceiptActivity.class, new Intent().putExtra("orderId", "501"));
		type(ship, R.id.receipt_name, "顺丰速运");
		type(ship, R.id.receipt_code, "SF20240601");
		// Order 501 is unpaid, so the server refuses to ship it.
		click(ship, R.id.receipt_submit);
		assertEquals("该订单当前不能发货", toast());
		serverReachable(false);
		click(ship, R.id.receipt_submit);
		assertEquals(ship.getString(R.string.network_error), toast());
		// The failure repeats with a voucher chosen, and afterwards the dialog is closed and the
		// screen stays open.
		pickVoucher(ship, Activity.RESULT_OK);
		waitFor("the chosen photo", () -> ((ImageView) ship.findViewById(R.id.receipt_imageview)).getDrawable() != null);
		click(ship, R.id.receipt_submit);
		assertEquals(ship.getString(R.string.network_error), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ship.isFinishing());

		serverReachable(true);
		// An unknown session gets the expired-login message; the result code stays
		// RESULT_CANCELED, so the caller is not told of a shipment.
		GlobalVariable.sessionId = "expired";
		click(ship, R.id.receipt_submit);
		assertEquals("登录已失效，请重新登录", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ship).getResultCode());
	}

	@Test
	public void aCancelledSecondPickShipsWithoutAVoucher() throws Exception {
		signIn();
		DeliverReceiptActivity ship = open(DeliverReceiptActivity.class, new Intent().putExtra("orderId", "503"));
		ImageView voucher = ship.findViewById(R.id.receipt_imageview);
		pickVoucher(ship, Activity.RESULT_OK);
		waitFor("the chosen photo", () -> voucher.getDrawable() != null);
		// Cancelling a second pick clears the voucher, and the order then ships without one.
		pickVoucher(ship, Activity.RESULT_CANCELED);
		assertNull(voucher.getDrawable());
		type(ship, R.id.receipt_name, "顺丰速运");
		type(ship, R.id.receipt_code, "SF20240601");
		click(ship, R.id.receipt_submit);
		waitFor("the shipment", ship::isFinishing);
		assertEquals(1001, shadowOf(ship).getResultCode());
	}

	@Test
	public void aFailedLoadIsToldOnceAndOfflineKeepsTheRetryView() throws Exception {
		signIn();
		OrdersManagerActivity orders = open(OrdersManagerActivity.class);
		waitFor("the orders", () -> codes(orders).size() == 5);
		serverReachable(false);
		click(orders, R.id.title_name);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.orders_manager_linear2).performClick();
		assertEquals(orders.getString(R.string.network_error), toast());
		// 25 rounds of idling the main looper with 20 ms sleeps give a retry about half a second
		// to show another toast; none may appear.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull("the request is not sent again", ShadowToast.getLatestToast());

		// a request that goes out online and fails offline leaves the retry view, which then loads
		click(orders, R.id.title_name);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.orders_manager_linear3).performClick();
		// The network is cut after the paid-state request has gone out, so it fails in flight.
		network(false);
		assertEquals(orders.getString(R.string.network_error), toast());
		shadowOf(Looper.getMainLooper()).idle();
		View retry = orders.findViewById(R.id.network_error_tv), list = orders.findViewById(R.id.swipeRefreshLayout);
		// After the failure the list is hidden while the retry view stays.
		assertEquals(View.GONE, list.getVisibility());
		network(true);
		retry.performClick();
		// Retrying loads the paid state again, which holds only DD5003.
		waitFor("the orders again", () -> list.getVisibility() == View.VISIBLE && codes(orders).equals(List.of("DD5003")));
	}

	@Test
	public void aFurtherPageIsAppended() {
		signIn();
		OrdersManagerActivity orders = open(OrdersManagerActivity.class);
		waitFor("the orders", () -> codes(orders).size() == 5);
		OrdersManagerAdapter adapter = (OrdersManagerAdapter) ((RecyclerView) orders.findViewById(R.id.orders_manager_recyclerview)).getAdapter();
		List<String> want = new ArrayList<>(codes(orders));
		// Expected rows: the five loaded codes followed by copies of the first two, seven in all.
		want.addAll(want.subList(0, 2));
		// the second row bound again last, as when it scrolls back into view
		adapter.notifyItemChanged(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A further page made of the first two items must be appended after the existing rows in
		// this order.
		adapter.addMoreItem(new ArrayList<>(adapter.getDataList().subList(0, 2)));
		waitFor("the further page", () -> codes(orders).equals(want));
	}

	/** Taps the voucher image and hands back the picker's answer. */
	private static void pickVoucher(DeliverReceiptActivity ship, int result) throws Exception {
		click(ship, R.id.receipt_imageview);
		// The same picture path is returned whatever the result; with RESULT_CANCELED the screen
		// drops its voucher instead.
		shadowOf(ship).receiveResult(started(ship), result,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo()))));
	}

	/** The order numbers the list shows, top down. */
	private static List<String> codes(Activity orders) {
		RecyclerView list = orders.findViewById(R.id.orders_manager_recyclerview);
		List<String> codes = new ArrayList<>();
		// Only children the RecyclerView has laid out are read, and children without a number view
		// are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView number = list.getChildAt(i).findViewById(R.id.item_ordersmanager_number);
			if (number != null) {
				codes.add(number.getText().toString());
			}
		}
		return codes;
	}

	private static View row(Activity orders, String code) {
		waitFor("order " + code, () -> codes(orders).contains(code));
		RecyclerView list = orders.findViewById(R.id.orders_manager_recyclerview);
		// The code's place among the numbered rows is used as the child index.
		return list.getChildAt(codes(orders).indexOf(code));
	}

	/** A small picture in the app's files, as the picker would hand back. */
	private static String photo() throws Exception {
		// A 64 × 48 solid blue picture, written to voucher.png and overwritten on each call.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voucher.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** A server answer, asked with the signed-in session. */
	private static JSONObject post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RequestAddress.URL + path).openConnection();
		c.setDoOutput(true);
		// The server identifies the seller by the sessionId header taken from the current session.
		c.setRequestProperty("sessionId", GlobalVariable.sessionId);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
