/*
 * Drives the product add and edit screens end to end against the seeded server. Robolectric only
 * records started intents, so the picker, category and success screens are opened or answered by
 * hand with receiveResult. Helpers write a real PNG for picker results and open product 101 for
 * editing with its pictures loaded. Every test signs in first except the category test, which
 * needs only AssortmentActivity.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.mitanix.activity.ImageSelectorActivity;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.bean.Maps;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

public class AddProductActivityTest extends SellerTestBase {

	/** A real picture file, as the picker hands on. */
	static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// One red pixel on an otherwise black 64x48 image; reusing a name overwrites the earlier
		// file.
		image.setRGB(10, 10, 0xff0000);
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	/** Taps the "add" cell of the photo grid and answers the picker with the files. */
	static void pickPhotos(Activity screen, String... paths) {
		GridView grid = screen.findViewById(R.id.add_gridview);
		// The add cell is the last one, after every picture already in the grid.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent picker = started(screen);
		assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<>(Arrays.asList(paths));
		// Answers as ImageSelectorActivity does: RESULT_OK with the paths under "select_result".
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
	}

	@Test
	public void publishesAProductFromTheListAndShowsIt() throws Exception {
		signIn();
		ListProductActivity list = open(ListProductActivity.class);
		// The list only fires an intent; the test opens the add screen from it and later feeds
		// results back along the same chain.
		click(list, R.id.addproduct_fb);
		Intent toAdd = started(list);
		AddProductActivity add = open(AddProductActivity.class, toAdd);
		pickPhotos(add, picture("a.png"));
		// 类别: AssortmentActivity 中勾选一个标签, 确定后带回
		click(add, R.id.add_category);
		Intent pick = started(add);
		AssortmentActivity assortment = open(AssortmentActivity.class, pick);
		((ViewGroup) assortment.findViewById(R.id.myfragment1_gridview1)).getChildAt(0).performClick();
		click(assortment, R.id.addassortment_ok);
		// The assortment result goes back by hand, with the code and intent the activity set.
		shadowOf(add).receiveResult(pick, shadowOf(assortment).getResultCode(), shadowOf(assortment).getResultIntent());
		assertEquals("牛仔、现货", text(add, R.id.add_category));
		type(add, R.id.add_name, "新品斜纹布");
		type(add, R.id.add_price, "12.5");
		type(add, R.id.add_encoded, "NEW-1");
		click(add, R.id.add_fb);
		Intent toSuccess = started(add);
		SuccessActivity success = open(SuccessActivity.class, toSuccess);
		assertEquals("发布成功", text(success, R.id.title_name));
		// 返回: 结果一路带回列表, 在售列表重新加载
		click(success, R.id.title_back);
		// Each screen hands its result code to its opener, with no data; the list is expected to
		// reload on that.
		shadowOf(add).receiveResult(toSuccess, shadowOf(success).getResultCode(), null);
		shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
		// Tab 0 is the on-sale list, where the new product should appear after the reload.
		RecyclerView onSale = ListProductActivityTest.tab(list, 0);
		waitFor("the new product on sale", () -> ListProductActivityTest.rows(onSale, R.id.shop_name).contains("新品斜纹布"));
		onSale.getChildAt(0).performClick();
		DetailsProductActivity details = open(DetailsProductActivity.class, started(list));
		waitFor("its details", () -> text(details, R.id.shop_name).equals("新品斜纹布"));
		assertEquals("牛仔", text(details, R.id.productdetail_classification));
		// One picture was picked, so the details pager has one page.
		assertEquals(1, ((ViewPager) details.findViewById(R.id.productdetails_viewpager)).getAdapter().getCount());
	}

	@Test
	public void priceKeepsTwoDecimals() {
		signIn();
		AddProductActivity add = open(AddProductActivity.class);
		// Extra decimals are cut, not rounded: 12.345 gives 12.34, and below 0.999 gives 0.99.
		type(add, R.id.add_price, "12.345");
		assertEquals("12.34", text(add, R.id.add_price));
		// The offer screen for order 201 applies the same two-decimal limit to both price fields.
		OrdersActivity offer = open(OrdersActivity.class, new Intent().putExtra("id", "201"));
		type(offer, R.id.orders_price, "3.14159");
		type(offer, R.id.orders_shearprice, "0.999");
		assertEquals("3.14", text(offer, R.id.orders_price));
		assertEquals("0.99", text(offer, R.id.orders_shearprice));
	}

	@Test
	public void requiredFieldsEachShowTheirToast() throws Exception {
		signIn();
		AddProductActivity add = open(AddProductActivity.class);
		// One toast per publish tap, in form order: picture, title, category, price, item number;
		// each step fills the field the last toast asked for.
		click(add, R.id.add_fb);
		assertEquals("请上传图片", toast());
		pickPhotos(add, picture("b.png"));
		click(add, R.id.add_fb);
		assertEquals("请输入商品标题", toast());
		type(add, R.id.add_name, "标题");
		click(add, R.id.add_fb);
		assertEquals("请选择类别", toast());
		// Typing the category text passes its check without opening AssortmentActivity.
		type(add, R.id.add_category, "牛仔、现货");
		click(add, R.id.add_fb);
		assertEquals("请输入大货价格", toast());
		type(add, R.id.add_price, "9");
		click(add, R.id.add_fb);
		assertEquals("请输入货号", toast());
	}

	@Test
	public void editedMoreInfoIsTickedAgainAfterReload() {
		signIn();
		// flagUpdate 1 with id 101 opens the seeded product for editing; the form fills
		// asynchronously, hence the waits.
		Intent edit = new Intent().putExtra("id", 101).putExtra("flagUpdate", 1);
		AddProductActivity add = open(AddProductActivity.class, edit);
		waitFor("the product", () -> text(add, R.id.add_name).equals("10安弹力牛仔布"));
		assertEquals("牛仔、现货、棉、氨纶、有弹力", text(add, R.id.add_category));
		// Minus the add cell, the grid holds the two downloaded pictures.
		waitFor("both pictures", () -> ((GridView) add.findViewById(R.id.add_gridview)).getAdapter().getCount() - 1 == 2);
		click(add, R.id.add_thick1);
		click(add, R.id.add_pellet3);
		click(add, R.id.add_feel3);
		type(add, R.id.add_price, "20.5");
		click(add, R.id.add_fb);
		assertEquals(SuccessActivity.class.getName(), started(add).getComponent().getClassName());

		// A fresh screen reloads from the server, so the ticks below show the edit was saved and
		// read back.
		AddProductActivity again = open(AddProductActivity.class, edit);
		waitFor("the product", () -> text(again, R.id.add_name).equals("10安弹力牛仔布"));
		assertEquals("20.5", text(again, R.id.add_price));
		for (int id : new int[] { R.id.add_thick1, R.id.add_pellet3, R.id.add_feel3 }) {
			assertTrue(((CheckBox) again.findViewById(id)).isChecked());
		}
		assertFalse(((CheckBox) again.findViewById(R.id.add_thick2)).isChecked());
	}

	/** Opens product 101 for editing and waits for its form and n downloaded pictures. */
	private static AddProductActivity edit(int n) {
		AddProductActivity add = open(AddProductActivity.class, new Intent().putExtra("id", 101).putExtra("flagUpdate", 1));
		GridView grid = add.findViewById(R.id.add_gridview);
		// Waits for both the name and exactly n pictures, so each test starts with downloads
		// settled; minus one drops the add cell.
		waitFor("the form", () -> text(add, R.id.add_name).equals(ListProductActivityTest.DENIM) && grid.getAdapter().getCount() - 1 == n);
		return add;
	}

	@Test
	public void editFormFillsThoughAPictureCannotBeFetched() throws Throwable {
		signIn();
		// Replaces the product's picture list; edit(1) then waits for only one downloaded picture,
		// and the categories must still fill in.
		DetailsProductActivityTest.setPictures("7,999");
		assertEquals("牛仔、现货、棉、氨纶、有弹力", text(edit(1), R.id.add_category));
	}

	@Test
	public void pictureDroppedInThePickerIsDroppedFromTheProduct() {
		signIn();
		AddProductActivity add = edit(2);
		// Keeps only the second grid picture, as a picker answer where one of the two was dropped;
		// publishing should then leave one picture.
		pickPhotos(add, (String) ((GridView) add.findViewById(R.id.add_gridview)).getAdapter().getItem(1));
		click(add, R.id.add_fb);
		assertEquals(SuccessActivity.class.getName(), started(add).getComponent().getClassName());
		DetailsProductActivity details = open(DetailsProductActivity.class, new Intent().putExtra("id", 101));
		waitFor("the details", () -> text(details, R.id.shop_name).equals(ListProductActivityTest.DENIM));
		assertEquals(1, ((ViewPager) details.findViewById(R.id.productdetails_viewpager)).getAdapter().getCount());
	}

	@Test
	public void editRejectedForAnExpiredSessionLeadsToLogin() {
		signIn();
		AddProductActivity add = edit(2);
		// A session id the server does not know should make the publish come back as not logged
		// in.
		GlobalVariable.sessionId = "expired";
		click(add, R.id.add_fb);
		assertEquals(LoginActivity.class.getName(), started(add).getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", toast());
	}

	@Test
	public void categoriesOpenWithSelectionsOfTwoKinds() {
		// Two outer keys, each with one tag list, make the screen open with existing selections of
		// two kinds.
		Map<Integer, Map<Integer, List<String>>> two = new HashMap<>();
		two.put(7, new HashMap<>(Map.of(1, new ArrayList<>(List.of("现货")))));
		two.put(8, new HashMap<>(Map.of(11, new ArrayList<>(List.of("汗布")))));
		Maps maps = new Maps();
		maps.setMap(two);
		Bundle data = new Bundle();
		data.putSerializable("data", maps);
		AssortmentActivity assortment = open(AssortmentActivity.class, new Intent().putExtras(data));
		click(assortment, R.id.addassortment_ok);
		// Confirming with only the preloaded selections, without tapping any tag, must still
		// finish with 1003.
		assertEquals(1003, shadowOf(assortment).getResultCode());
	}
}
