package cn.calberia.CalbeRiaSeller.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;

/** Job 12: a demand's details; the demand kept as a favourite, its buyer followed. */
public class DetailsDemandActivityTest extends SellerTestBase {

	@Test
	public void showsTheDemandAndKeepsItAsAFavourite() {
		signIn();
		DetailsDemandActivity screen = details("201");
		assertEquals("做男装牛仔裤，需要弹力好、不掉色", text(screen, R.id.productdetail_content));
		assertEquals("3000米", text(screen, R.id.productdetail_num));
		assertEquals("15.00 - 20.00 / 米", text(screen, R.id.productdetail_price));
		assertEquals("牛仔", text(screen, R.id.productdetail_classification));
		assertEquals("300-350 g/m²", text(screen, R.id.productdetail_weight));
		ListView attrs = screen.findViewById(R.id.stock_lv);
		assertEquals(4, attrs.getChildCount());
		assertEquals("经纬纱成分", ((TextView) attrs.getChildAt(1).findViewById(R.id.item_attr_name)).getText().toString());
		assertEquals("棉、氨纶", ((TextView) attrs.getChildAt(1).findViewById(R.id.item_attr_value)).getText().toString());
		assertEquals("收藏", text(screen, R.id.productdetail_collection));
		assertEquals("已关注", text(screen, R.id.productdetail_follow));
		click(screen, R.id.product_collection);
		assertEquals("收藏成功", toast());
		click(screen, R.id.product_follow);
		assertEquals("取消关注", toast());

		DetailsDemandActivity again = details("201");
		assertEquals("已收藏", text(again, R.id.productdetail_collection));
		assertEquals("关注该客户", text(again, R.id.productdetail_follow));
		click(again, R.id.product_collection);
		assertEquals("取消收藏", toast());
		click(again, R.id.product_follow);
		assertEquals("关注成功", toast());
		DetailsDemandActivity third = details("201");
		assertEquals("收藏", text(third, R.id.productdetail_collection));
		assertEquals("已关注", text(third, R.id.productdetail_follow));
	}

	@Test
	public void noNetworkShowsItsViewAndAnUnknownDemandTheServersMessage() {
		signIn();
		open(DetailsDemandActivity.class, new Intent().putExtra("id", "299"));
		assertEquals("该需求不存在", toast());
		network(false);
		DetailsDemandActivity screen = open(DetailsDemandActivity.class, new Intent().putExtra("id", "202"));
		waitFor("the no-network view", () -> screen.findViewById(R.id.network_error_tv) != null);
		network(true);
		click(screen, R.id.network_error_tv);
		waitFor("the demand", () -> text(screen, R.id.productdetail_type).equals("XQ2002"));
	}

	/** Opens the details of a demand and waits for them. */
	static DetailsDemandActivity details(String id) {
		DetailsDemandActivity screen = open(DetailsDemandActivity.class, new Intent().putExtra("id", id));
		waitFor("the details", () -> !text(screen, R.id.productdetail_type).isEmpty());
		return screen;
	}
}
