/*
 * Checks the details screen of product 101 as the on-sale list opens it: price, attributes,
 * pictures and their zoom view, the share link, the QR code, the failed-load and no-network paths,
 * and taking the product off sale, back on sale and deleting it. details opens the screen with
 * flagUpdate 3 and waits until the name equals DENIM. setPictures changes the product on the
 * server before a test opens it, and decode reads the text back out of the QR image with ZXing.
 * LINK is what both the share text and the QR code must carry.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;

public class DetailsProductActivityTest extends SellerTestBase {

	/**
	 * The product's share address is the shop's goods share address followed by its id, 101.
	 */
	private static final String DENIM = ListProductActivityTest.DENIM, LINK = RequestAddress.GOODS_SHARE + "101";

	/** The details screen of product 101, as the on-sale list opens it, once it has loaded. */
	private static DetailsProductActivity details() {
		// flagUpdate 3 is the value the on-sale list passes; the screen's off-sale and delete
		// buttons are tested with it.
		DetailsProductActivity screen = open(DetailsProductActivity.class,
				new Intent().putExtra("id", 101).putExtra("flagUpdate", 3));
		waitFor("the product", () -> text(screen, R.id.shop_name).equals(DENIM));
		return screen;
	}

	/** Gives product 101 these pictures ("" for none), as an edit on another phone would. */
	static void setPictures(String picIds) throws Throwable {
		RequestParams params = new RequestParams("https://app.seller.example/product/update");
		// The request carries the signed-in session, so signIn must have run first.
		params.addHeader("sessionId", GlobalVariable.sessionId);
		params.addBodyParameter("json", "{\"id\":101,\"name\":\"" + DENIM + "\",\"picIds\":\"" + picIds + "\"}", "application/json");
		// postSync blocks until the answer; a reply containing the quoted "0" is taken as success.
		assertTrue(x.http().postSync(params, String.class).contains("\"0\""));
	}

	private static String decode(ImageView qr) throws Exception {
		// Copies the ARGB pixels into a width times height array, turns them into luminance and
		// binarizes them; QRCodeReader throws if no code is found.
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void showsPicturesAttributesShareAndQrCode() throws Throwable {
		signIn();
		DetailsProductActivity screen = details();
		assertEquals("¥18.50 / 米", text(screen, R.id.shop_price));
		assertEquals("牛仔", text(screen, R.id.productdetail_classification));
		assertEquals("320 g/m²", text(screen, R.id.productdetail_weight));
		ListView attrs = screen.findViewById(R.id.product_lv);
		// Row 1 is built straight from the adapter rather than taken from the ListView's children.
		View row = attrs.getAdapter().getView(1, null, attrs);
		assertEquals("经纬纱成分 棉、氨纶", ((TextView) row.findViewById(R.id.item_attr_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_attr_value)).getText());

		ViewPager pictures = screen.findViewById(R.id.productdetails_viewpager);
		assertEquals(2, pictures.getAdapter().getCount());
		// Clicking the first picture opens the zoom screen with both pictures, titled 1/2 for the
		// first of two.
		pictures.getChildAt(0).performClick();
		Intent zoom = started(screen);
		assertEquals(ZoomImageViewActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(2, zoom.getStringArrayExtra("image").length);
		assertEquals("1/2", text(open(ZoomImageViewActivity.class, zoom), R.id.title_name));

		click(screen, R.id.title_share);
		// The share opens a chooser; the ACTION_SEND intent is wrapped in its EXTRA_INTENT.
		Intent send = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
		// Fetching the shared link returns a page that names the product.
		assertTrue(x.http().getSync(new RequestParams(LINK), String.class).contains(DENIM));

		click(screen, R.id.shopdetails_qrcode);
		QRCodeGoodsActivity qr = open(QRCodeGoodsActivity.class, started(screen));
		assertEquals(DENIM, text(qr, R.id.code_name));
		assertEquals(LINK, decode(qr.findViewById(R.id.code_qr)));
	}

	@Test
	public void sharesAndShowsQrCodeOfAProductWithoutPictures() throws Throwable {
		signIn();
		// The pictures are cleared before the screen opens, so it loads a product with no
		// pictures.
		setPictures("");
		DetailsProductActivity screen = details();
		click(screen, R.id.title_share);
		assertEquals(Intent.ACTION_SEND, ((Intent) started(screen).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click(screen, R.id.shopdetails_qrcode);
		assertEquals(DENIM, text(open(QRCodeGoodsActivity.class, started(screen)), R.id.code_name));
	}

	@Test
	public void failedLoadRevealsNoButtonsAndShareDoesNothing() {
		signIn();
		serverReachable(false);
		DetailsProductActivity screen = open(DetailsProductActivity.class, new Intent().putExtra("id", 101).putExtra("flagUpdate", 3));
		waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
		// A failed load leaves the product's buttons hidden, and share starts nothing since no
		// product was loaded.
		assertEquals(View.GONE, screen.findViewById(R.id.product_linear).getVisibility());
		click(screen, R.id.title_share);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void takesOfflinePutsOnlineAndDeletes() {
		signIn();
		DetailsProductActivity screen = details();
		assertEquals("下架", text(screen, R.id.shop_undercarriage));
		click(screen, R.id.shop_undercarriage);
		// Taking it off sale asks for confirmation; the result code 1001 is what the caller
		// receives.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ascertain).performClick();
		assertEquals("下架成功", toast());
		assertEquals(1001, shadowOf(screen).getResultCode());

		DetailsProductActivity offSale = details();
		assertEquals("上架", text(offSale, R.id.shop_undercarriage));
		click(offSale, R.id.shop_undercarriage);
		// Putting it back on sale needs no confirmation dialog.
		assertEquals("上架成功", toast());
		assertEquals("下架", text(details(), R.id.shop_undercarriage));

		DetailsProductActivity last = details();
		click(last, R.id.shop_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ascertain).performClick();
		assertEquals("删除成功", toast());
		open(DetailsProductActivity.class, new Intent().putExtra("id", 101));
		// Opened again after the delete, the screen shows the server's not-found message.
		assertEquals("商品不存在", toast());
	}

	@Test
	public void noNetworkShowsRetryView() {
		signIn();
		network(false);
		DetailsProductActivity screen = open(DetailsProductActivity.class, new Intent().putExtra("id", 101));
		waitFor("the no-network view", () -> screen.findViewById(R.id.network_error_tv) != null);
		network(true);
		click(screen, R.id.network_error_tv);
		waitFor("the product", () -> text(screen, R.id.shop_name).equals(DENIM));
		// Once loaded, the no-network view is removed from the layout, not only hidden.
		assertEquals(null, screen.findViewById(R.id.network_error_tv));
	}
}
