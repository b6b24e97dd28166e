/*
 * Drives the seller's offer flow on a demand through the real screens against the stub market
 * server. A demand's order button opens the offer form, fields are typed, photos come back from a
 * simulated picker, and submitting sends the offer. Results are read back from the offer details
 * screen and from the bytes of the uploaded images. The helpers depend on the add cell being the
 * photo grid's last child, and pictures are written to the activity's cache before being handed to
 * pick.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import com.mitanix.activity.ImageSelectorActivity;
import stubserver.MarketServer;

/** Job 13: an offer on a demand, with photos picked, compressed when large, and uploaded. */
public class OrdersActivityTest extends SellerTestBase {

	@Test
	public void anOfferWithPhotosIsMade() throws Exception {
		signIn();
		DetailsDemandActivity demand = DetailsDemandActivityTest.details("201");
		assertEquals("立即接单", text(demand, R.id.productdetail_order));
		click(demand, R.id.productdetail_order);
		// The form is started for a result; keeping this IntentForResult lets the later
		// receiveResult hand the form's result code back to the same request.
		IntentForResult toOffer = shadowOf(demand).getNextStartedActivityForResult();
		OrdersActivity offer = open(OrdersActivity.class, toOffer.intent);
		click(offer, R.id.orders_dh);
		type(offer, R.id.orders_hq, "15");
		type(offer, R.id.orders_price, "18.5");
		type(offer, R.id.orders_shearprice, "6.5");
		type(offer, R.id.orders_content, "可拿样");
		// The large picture has 800 × 800 = 640,000 random pixels, which PNG can barely shrink, so
		// its file is far above the 153,600-byte (150 × 1024) limit asserted below and must be
		// recompressed; the 120 × 90 one is small enough to be uploaded unchanged.
		File small = picture(offer, "small.png", 120, 90), large = picture(offer, "large.png", 800, 800);
		pick(offer, small, large);
		click(offer, R.id.orders_jd);
		waitFor("the offer sent", offer::isFinishing);
		assertEquals("接单成功", toast());
		// Delivering the form's result code to the details screen, as returning from the form
		// would, is what changes the order button's label.
		shadowOf(demand).receiveResult(toOffer.intent, shadowOf(offer).getResultCode(), null);
		assertEquals("已接单信息", text(demand, R.id.productdetail_order));

		click(demand, R.id.productdetail_order);
		OrdersInfoActivity sent = open(OrdersInfoActivity.class, started(demand));
		waitFor("the offer", () -> text(sent, R.id.orders_info_number).equals("6米"));
		assertEquals("¥ 18.50 / 米", text(sent, R.id.orders_info_bigPrice));
		assertEquals("15天", text(sent, R.id.orders_info_period));
		assertEquals("可拿样", text(sent, R.id.orders_info_remark));
		GridView pics = sent.findViewById(R.id.orders_info_gridview);
		assertEquals(2, pics.getAdapter().getCount());
		byte[] first = fetch(pics.getAdapter().getItem(0)), second = fetch(pics.getAdapter().getItem(1));
		// The photos may come back in either order, so whichever fetched file equals the small
		// file's bytes counts as kept and the other as compressed; the next assertion then checks
		// the kept one byte for byte.
		byte[] kept = Files.readAllBytes(small.toPath()), compressed = Arrays.equals(first, kept) ? second : first;
		assertArrayEquals(kept, compressed == first ? second : first);
		assertTrue(large.length() > 150 * 1024 && compressed.length <= 150 * 1024);
		// 0xFF is the first byte of every JPEG stream, so this shows the oversized PNG was
		// re-encoded as JPEG.
		assertEquals((byte) 0xFF, compressed[0]);
	}

	@Test
	public void anIncompleteOfferIsNotSentAndAPhotoCanBeDropped() throws Exception {
		signIn();
		OrdersActivity offer = open(OrdersActivity.class, new Intent().putExtra("id", "203"));
		click(offer, R.id.orders_dh);
		// A value starting with 0 is not accepted, so the field stays empty.
		type(offer, R.id.orders_hq, "05");
		assertEquals("", text(offer, R.id.orders_hq));
		// Each submit shows the next validation message as one more field is filled: period empty
		// gives tv1, period only gives tv2, period and price give tv3; nothing is sent.
		click(offer, R.id.orders_jd);
		assertEquals(offer.getString(R.string.orders_jd_tv1), toast());
		type(offer, R.id.orders_hq, "10");
		click(offer, R.id.orders_jd);
		assertEquals(offer.getString(R.string.orders_jd_tv2), toast());
		type(offer, R.id.orders_price, "33");
		click(offer, R.id.orders_jd);
		assertEquals(offer.getString(R.string.orders_jd_tv3), toast());
		click(offer, R.id.orders_dh);
		// Pressing dh and then xh sets the period to 0 and disables its field.
		click(offer, R.id.orders_xh);
		assertEquals("0", text(offer, R.id.orders_hq));
		assertFalse(offer.findViewById(R.id.orders_hq).isEnabled());

		GridView photos = pick(offer, picture(offer, "one.png", 60, 60));
		// Tapping a photo cell opens a confirm dialog; confirming removes the photo, leaving only
		// the add cell, so the count drops from 2 to 1.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ascertain).performClick();
		assertEquals(1, photos.getAdapter().getCount());
		assertFalse(offer.isFinishing());
		// The demand still shows its first label, so none of the failed submits reached the
		// server.
		assertEquals("立即接单", text(DetailsDemandActivityTest.details("203"), R.id.productdetail_order));
	}

	@Test
	public void aRefusedOfferIsToldAndItsRetrySendsEachPhotoOnce() throws Exception {
		signIn();
		Intent toOffer = new Intent().putExtra("id", "203");
		// Two forms for the same demand 203, filled alike: the first is sent, so the second is
		// refused as a repeat offer.
		OrdersActivity made = open(OrdersActivity.class, toOffer), offer = open(OrdersActivity.class, toOffer);
		for (OrdersActivity a : new OrdersActivity[] { made, offer }) {
			type(a, R.id.orders_price, "20");
			type(a, R.id.orders_shearprice, "3");
		}
		click(made, R.id.orders_jd);
		waitFor("the first offer", made::isFinishing);
		toast();
		pick(offer, picture(offer, "one.png", 60, 60));
		click(offer, R.id.orders_jd);
		assertEquals("您已对该需求报价", toast());
		assertFalse(offer.isFinishing());

		// the first offer gone (the server back to its seed), the seller sends the same form again
		MarketServer.reset();
		signIn();
		// The same form, photo still attached, is submitted again; a photo count of exactly one on
		// the sent offer shows the retry did not upload the photo a second time.
		click(offer, R.id.orders_jd);
		waitFor("the offer sent", offer::isFinishing);
		OrdersInfoActivity sent = open(OrdersInfoActivity.class, toOffer);
		GridView pics = sent.findViewById(R.id.orders_info_gridview);
		waitFor("the offer's photo", () -> pics.getAdapter() != null && pics.getAdapter().getCount() == 1);
	}

	@Test
	public void aFailedOfferIsToldAndTheFormStays() throws Exception {
		signIn();
		OrdersActivity offer = open(OrdersActivity.class, new Intent().putExtra("id", "203"));
		type(offer, R.id.orders_price, "20");
		type(offer, R.id.orders_shearprice, "3");
		serverReachable(false);
		click(offer, R.id.orders_jd);
		assertEquals(offer.getString(R.string.network_error), toast());
		// The latest dialog must be closed after the failure, both before and after a photo is
		// added.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pick(offer, picture(offer, "one.png", 60, 60));
		click(offer, R.id.orders_jd);
		assertEquals(offer.getString(R.string.network_error), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(offer.isFinishing());
	}

	/** Taps the add cell and hands back the pictures as the picker would. */
	private static GridView pick(OrdersActivity offer, File... files) {
		GridView photos = offer.findViewById(R.id.orders_image);
		// The add cell is the last child; its index is passed as the item position.
		int add = photos.getChildCount() - 1;
		photos.performItemClick(photos.getChildAt(add), add, 0);
		IntentForResult picker = shadowOf(offer).getNextStartedActivityForResult();
		assertEquals(ImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		for (File f : files) {
			paths.add(f.getPath());
		}
		// Paths go back under select_result, the extra the form reads the picker's result from.
		shadowOf(offer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		assertEquals(files.length + 1, photos.getAdapter().getCount());
		return photos;
	}

	/** A PNG of random pixels (so that it stays large), written to the cache. */
	private static File picture(Activity a, String name, int w, int h) throws Exception {
		// Seeding Random with the width makes each size give the same pixels on every run; OR-ing
		// 0xFF000000 makes every pixel fully opaque.
		int[] pixels = new Random(w).ints(w * h).map(c -> c | 0xFF000000).toArray();
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		File file = new File(a.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static byte[] fetch(Object url) throws Exception {
		// Downloads the whole image at the adapter item's URL string.
		try (InputStream in = new URL(url.toString()).openStream()) {
			return in.readAllBytes();
		}
	}
}
