/*
 * Checks the seller's own shop: the third tab of MainActivity with its share link, the shop page
 * listing only the products on sale, the shop info, and the QR code saved as a picture. Native
 * graphics mode makes the QR bitmaps real pixels, so the saved PNG can be decoded with ZXing.
 * Other tests cover the no-network view, a failed load that still lets the QR code and info
 * screens run, a page of products added to the adapter, and a shop tab removed before its answer
 * arrives.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.adapter.ShopMerchantAdapter;
import cn.calberia.CalbeRiaSeller.bean.ProductSale;
import cn.calberia.CalbeRiaSeller.fragment.CFragment;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;

/** Job 19: my shop (third tab), its page with the products on sale, its info, sharing it and its QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsShopActivityTest extends SellerTestBase {

	/**
	 * The shop's name: shown on the tab and the shop page, and the start of the saved QR file's
	 * name.
	 */
	private static final String SHOP = "王记牛仔布行";

	@Test
	public void showsSharesAndSavesTheShopQrCode() throws Exception {
		signIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.activity_third);
		waitFor("the shop tab", () -> SHOP.equals(text(main, R.id.manager_name)));
		click(main, R.id.manager_share);
		Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/index.html"));
		click(main, R.id.manager_lookshop);

		DetailsShopActivity shop = open(DetailsShopActivity.class, started(main));
		RecyclerView list = shop.findViewById(R.id.shopdetail_recyclerView);
		// More than one child means at least one product row besides the footer.
		waitFor("the products on sale", () -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals(SHOP, text(shop, R.id.shop_name));
		assertEquals(2, list.getAdapter().getItemCount()); // 101 on sale and the footer; 102 is off sale
		assertEquals("10安弹力牛仔布", ((TextView) list.getChildAt(0).findViewById(R.id.card_tname)).getText());

		click(shop, R.id.shop_in);
		ShopInfoActivity info = open(ShopInfoActivity.class, started(shop));
		waitFor("the shop info", () -> info.findViewById(R.id.shopinfo_relative).getVisibility() == View.VISIBLE);
		assertEquals("王先生", text(info, R.id.shopinfo_person));
		assertEquals("中大布匹市场A区108", text(info, R.id.shopinfo_address));

		click(shop, R.id.shopdetails_qrcode);
		QRCodeShopActivity qr = open(QRCodeShopActivity.class, started(shop));
		// A long click opens a popup; the latest one is taken from the application's shadow.
		qr.findViewById(R.id.code_linear).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.save_image).performClick();
		assertEquals("保存成功", toast());
		// The saved QR picture is a PNG whose name starts with the shop's name, in the public
		// Pictures directory.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles((dir, name) -> name.startsWith(SHOP) && name.endsWith(".png"));
		assertEquals(1, saved.length);
		// The code holds the shop share address followed by 10.
		assertEquals(RequestAddress.SHOP_SHARE + "10", decode(saved[0]));
	}

	@Test
	public void showsTheNoNetworkViewAndLoadsOnceTheNetworkIsBack() {
		signIn();
		network(false);
		DetailsShopActivity shop = open(DetailsShopActivity.class);
		View offline = shop.findViewById(R.id.productdetails_relative);
		// Offline, the no-network layout is shown and the list layout hidden.
		assertEquals(View.VISIBLE, offline.getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.swipeRefreshLayout).getVisibility());
		click(shop, R.id.network_error_tv);
		assertEquals(shop.getString(R.string.internet_no), toast());

		network(true);
		click(shop, R.id.network_error_tv);
		// The no-network view is hidden at once on the click, before the shop has loaded.
		assertEquals(View.GONE, offline.getVisibility());
		waitFor("the shop", () -> SHOP.equals(text(shop, R.id.shop_name)));
	}

	@Test
	public void aFailedLoadLeavesTheQrCodeAndTheShopInfoUsable() {
		signIn();
		serverReachable(false);
		DetailsShopActivity shop = open(DetailsShopActivity.class);
		waitFor("the failed load", () -> shop.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
		click(shop, R.id.shopdetails_qrcode);
		// Without a loaded shop the QR button starts nothing.
		assertNull(shadowOf(shop).getNextStartedActivity());

		// ShopInfoActivity loads on its own, and its loading dialog closes after the failure.
		open(ShopInfoActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the loading dialog closed", () -> !loading.isShowing());
	}

	@Test
	public void aNextPageIsAnnouncedAsItsRangeAndAProductWithoutPicturesIsShown() {
		signIn();
		DetailsShopActivity shop = open(DetailsShopActivity.class);
		RecyclerView list = shop.findViewById(R.id.shopdetail_recyclerView);
		waitFor("the products on sale", () -> list.getAdapter() != null && list.getChildCount() > 1);
		// Keeps only the last insertion's start and count.
		int[] inserted = new int[2];
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int start, int count) {
				inserted[0] = start;
				inserted[1] = count;
			}
		});
		Gson gson = new Gson();
		((ShopMerchantAdapter) list.getAdapter()).addMoreItem(List.of(
				gson.fromJson("{name:'A',pics:[],unit:'米'}", ProductSale.class),
				gson.fromJson("{name:'B',pics:[],unit:'米'}", ProductSale.class)));
		// Idling for 100 ms lets the list lay out the new rows before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertArrayEquals(new int[] { 1, 2 }, inserted);
		assertEquals("A", ((TextView) list.getChildAt(1).findViewById(R.id.card_tname)).getText());
	}

	@Test
	public void theShopTabLeftBeforeItsAnswerIgnoresIt() throws InterruptedException {
		signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CFragment tab = new CFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The text of the QR code in the picture file. */
	private static String decode(File file) throws Exception {
		// Reads the file's bytes, decodes them to a bitmap and feeds its pixels to the QR reader,
		// which throws if no code is found.
		byte[] png = Files.readAllBytes(file.toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}
}
