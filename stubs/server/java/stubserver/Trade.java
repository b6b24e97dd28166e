/*
 * Part of the market server stand-in (see MarketServer): the buyers' demands and the seller's
 * offers, favourites, products, sales orders, messages and the home banner.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import static stubserver.MarketServer.*;

final class Trade {

	private Trade() {
	}

	static void register() {
		route("supplyBanner", false, r -> {
			JsonArray a = new JsonArray();
			for (JsonObject b : BANNERS) {
				JsonObject o = new JsonObject();
				link(r, o, "picUrl", integer(b, "pic"));
				a.add(o);
			}
			return ok(a);
		});
		route("demand/search", true, Trade::search);
		route("demand/detail/", true, Trade::demandDetail);
		route("demand/createOrder", true, Trade::createOrder);
		route("demand/myOffer", true, r -> {
			JsonObject o = offer(id(r.account), integer(r.json, "demandId"));
			return o == null ? fail("暂无报价信息") : ok(offerView(r, o));
		});
		route("demand/myOrder", true, r -> {
			int status = integer(r.json, "status");
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject o : OFFERS) {
				JsonObject d = find(DEMANDS, integer(o, "demandId"));
				if (integer(o, "accountId") == id(r.account) && (status == 0 || integer(o, "status") == status) && d != null) {
					items.add(demandItem(r, d));
				}
			}
			return paged(r, items);
		});
		route("favorites", true, Trade::favorites);
		route("favorites/add", true, r -> {
			int type = integer(r.json, "type"), target = integer(r.json, "productId");
			if ((type == 1 ? find(ACCOUNTS, target) : find(DEMANDS, target)) == null) {
				return fail("收藏的对象不存在");
			}
			if (favorite(id(r.account), type, target) != null) {
				return fail(type == 1 ? "已关注该客户" : "已收藏该需求");
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", newId());
			f.addProperty("accountId", id(r.account));
			f.addProperty("type", type);
			f.addProperty("targetId", target);
			f.addProperty("createDate", now());
			FAVORITES.add(f);
			return ok(null);
		});
		route("favorites/del", true, r -> {
			int type = integer(r.json, "type");
			JsonObject f = favorite(id(r.account), type, integer(r.json, "productId"));
			if (f == null) {
				return fail(type == 1 ? "未关注该客户" : "未收藏该需求");
			}
			FAVORITES.remove(f);
			return ok(null);
		});
		route("favorites/remark", true, r -> {
			JsonObject f = find(FAVORITES, integer(r.json, "id"));
			if (f == null || integer(f, "accountId") != id(r.account)) {
				return fail("关注记录不存在");
			}
			f.addProperty("remark", str(r.json, "remark"));
			return ok(null);
		});
		route("product/create", true, r -> {
			JsonObject p = new JsonObject();
			p.addProperty("id", newId());
			p.addProperty("accountId", id(r.account));
			p.addProperty("status", "OL");
			p.addProperty("pageView", 0);
			p.addProperty("createDate", now());
			return saveProduct(r, p, true);
		});
		route("product/update", true, r -> {
			JsonObject p = find(PRODUCTS, integer(r.json, "id"));
			return p == null || integer(p, "accountId") != id(r.account) ? fail("商品不存在") : saveProduct(r, p, false);
		});
		route("product/", true, r -> {
			JsonObject p = find(PRODUCTS, r.tailId());
			return p == null ? fail("商品不存在") : ok(product(r, p));
		});
		route("product/merchant", true, r -> {
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject p : PRODUCTS) {
				if (integer(p, "accountId") == id(r.account) && (!r.json.has("status") || str(p, "status").equals(str(r.json, "status")))
						&& str(p, "name").contains(str(r.json, "name"))) {
					items.add(product(r, p));
				}
			}
			return paged(r, items);
		});
		route("product/offline/", true, r -> shelve(r, "UL"));
		route("product/online/", true, r -> shelve(r, "OL"));
		route("product/del/", true, r -> {
			JsonObject p = ownProduct(r);
			if (p == null) {
				return fail("商品不存在");
			}
			PRODUCTS.remove(p);
			return ok(null);
		});
		route("order/merchant/list", true, r -> {
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject o : ORDERS) {
				if (integer(o, "accountId") == id(r.account) && (!r.json.has("status") || str(o, "status").equals(str(r.json, "status")))) {
					items.add(orderView(r, o));
				}
			}
			return paged(r, items);
		});
		route("order/", true, r -> {
			JsonObject o = ownOrder(r, r.tailId());
			return o == null ? fail("订单不存在") : ok(orderView(r, o));
		});
		route("order/upLogisticsVoucher", true, Trade::ship);
		route("order/getLogisticsVoucher", true, r -> voucher(r, "logistics", "暂无物流信息", "company", "code"));
		route("order/getPayVoucher", true, r -> voucher(r, "pay", "暂无付款信息", "payNo", "payName"));
		route("msg/list", true, r -> {
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject m : MESSAGES) {
				if (integer(m, "accountId") == 0 || integer(m, "accountId") == id(r.account)) {
					JsonObject o = m.deepCopy();
					o.remove("accountId");
					items.add(o);
				}
			}
			return paged(r, items);
		});
	}

	// ---- demands and offers ----

	private static Object search(Req r) {
		JsonObject q = r.json;
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject d : DEMANDS) {
			String time = str(d, "createDate");
			if ((!q.has("isRec") || integer(d, "isRec") == integer(q, "isRec"))
					&& (!q.has("accountId") || integer(d, "accountId") == integer(q, "accountId"))
					&& str(d, "name").contains(str(q, "name"))
					&& (!q.has("startTime") || time.compareTo(str(q, "startTime")) >= 0)
					&& (!q.has("endTime") || time.compareTo(str(q, "endTime")) <= 0)
					&& (!q.has("category") || matches(d.getAsJsonObject("category"), q.getAsJsonObject("category")))) {
				items.add(demandItem(r, d));
			}
		}
		return paged(r, items);
	}

	/** The filter's kind, and for each attribute it names, one of its values. */
	private static boolean matches(JsonObject category, JsonObject filter) {
		if (filter.has("typeId") && integer(filter, "typeId") != integer(category, "typeId")) {
			return false;
		}
		for (JsonElement f : filter.has("attrs") ? filter.getAsJsonArray("attrs") : new JsonArray()) {
			JsonArray wanted = f.getAsJsonObject().getAsJsonArray("value");
			boolean hit = false;
			for (JsonElement a : category.getAsJsonArray("attrs")) {
				if (integer(a.getAsJsonObject(), "id") == integer(f.getAsJsonObject(), "id")) {
					for (JsonElement v : a.getAsJsonObject().getAsJsonArray("value")) {
						hit |= wanted.contains(v);
					}
				}
			}
			if (!hit) {
				return false;
			}
		}
		return true;
	}

	/** Attributes as the detail lists show them: attrName (from the seed's table) and attrValue ("棉、氨纶"). */
	private static JsonArray attrs(JsonArray attrs, String idKey) {
		JsonArray out = new JsonArray();
		for (JsonElement e : attrs) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("attrName", str(ATTR_NAMES, str(a, idKey)));
			if (a.has("value")) {
				StringJoiner values = new StringJoiner("、");
				a.getAsJsonArray("value").forEach(v -> values.add(v.getAsString()));
				a.addProperty("attrValue", values.toString());
			}
			out.add(a);
		}
		return out;
	}

	/** A demand in a list (Demand_home, Collection). */
	private static JsonObject demandItem(Req r, JsonObject d) {
		JsonObject o = new JsonObject();
		copy(d, o, "id", "accountId", "type", "isRec", "name", "num", "unit", "expireDateType", "createDate");
		o.addProperty("timeDesc", ago(str(d, "createDate")));
		JsonObject p = find(PRODUCTS, integer(d, "productId"));
		JsonArray pics = urls(r, d.has("picIds") || p == null ? str(d, "picIds") : str(p, "picIds"));
		if (pics.size() > 0) {
			o.add("picUrls", pics);
		}
		return o;
	}

	private static Object demandDetail(Req r) {
		JsonObject d = find(DEMANDS, integer(r.json, "id"));
		if (d == null) {
			return fail("该需求不存在");
		}
		int me = id(r.account), buyerId = integer(d, "accountId");
		JsonObject o = demandItem(r, d), buyer = find(ACCOUNTS, buyerId);
		copy(d, o, "code", "priceStart", "priceEnd");
		JsonObject category = d.getAsJsonObject("category").deepCopy();
		category.add("attrs", attrs(category.getAsJsonArray("attrs"), "id"));
		o.add("category", category);
		o.addProperty("content", str(d, "content"));
		o.addProperty("statusDesc", d.has("statusDesc") ? str(d, "statusDesc") : "进行中");
		o.addProperty("typeId", integer(d.getAsJsonObject("category"), "typeId"));
		o.add("moreInfoObj", d.has("moreInfoObj") ? d.get("moreInfoObj") : new JsonObject());
		o.addProperty("contacts", d.has("contacts") ? str(d, "contacts") : str(buyer, "phone"));
		o.addProperty("accountLevel", integer(buyer, "level"));
		link(r, o, "accountIconUrl", integer(buyer, "icon"));
		o.addProperty("isAccept", offer(me, id(d)) == null ? 0 : 1);
		o.addProperty("isCollect", favorite(me, 2, id(d)) == null ? 0 : 1);
		o.addProperty("isCollectAccount", favorite(me, 1, buyerId) == null ? 0 : 1);
		JsonObject p = find(PRODUCTS, integer(d, "productId"));
		if (p != null) { // 询价单问的是卖家的商品
			JsonObject product = new JsonObject();
			copy(p, product, "id", "name", "price", "unit", "code");
			JsonArray pics = urls(r, str(p, "picIds"));
			if (pics.size() > 0) {
				product.add("picUrls", pics.get(0));
			}
			o.add("product", product);
		}
		return ok(o);
	}

	private static Object createOrder(Req r) {
		int demandId = integer(r.json, "demandId");
		if (find(DEMANDS, demandId) == null) {
			return fail("该需求不存在");
		}
		if (offer(id(r.account), demandId) != null) {
			return fail("您已对该需求报价");
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", newId());
		o.addProperty("accountId", id(r.account));
		o.addProperty("demandId", demandId);
		o.addProperty("status", 1);
		o.addProperty("createDate", now());
		copy(r.json, o, "picIds", "code", "remark", "bigUnit");
		copyNumbers(r.json, o, "sources", "deliveryTime", "bigPrice", "shearPrice", "num");
		OFFERS.add(o);
		return ok(null);
	}

	private static JsonObject offer(int accountId, int demandId) {
		return OFFERS.stream().filter(o -> integer(o, "accountId") == accountId && integer(o, "demandId") == demandId)
				.findFirst().orElse(null);
	}

	/** An offer as bean/Offer reads it. */
	private static JsonObject offerView(Req r, JsonObject o) {
		JsonObject v = o.deepCopy();
		JsonArray pics = urls(r, str(o, "picIds"));
		if (pics.size() > 0) {
			v.add("picUrls", pics);
		}
		return v;
	}

	/** "3分钟前", "5小时前", "2天前". */
	private static String ago(String date) {
		try {
			long minutes = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime()) / 60000;
			return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前";
		} catch (ParseException e) {
			return "";
		}
	}

	// ---- favourites: type 1 a buyer followed, type 2 a demand kept ----

	private static JsonObject favorite(int accountId, int type, int target) {
		return FAVORITES.stream().filter(f -> integer(f, "accountId") == accountId && integer(f, "type") == type
				&& integer(f, "targetId") == target).findFirst().orElse(null);
	}

	private static Object favorites(Req r) {
		int type = integer(r.json, "type");
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject f : FAVORITES) {
			if (integer(f, "accountId") != id(r.account) || integer(f, "type") != type) {
				continue;
			}
			JsonObject target = find(type == 1 ? ACCOUNTS : DEMANDS, integer(f, "targetId")), o;
			if (target == null) {
				continue;
			}
			if (type == 1) { // CollectionAccount
				o = new JsonObject();
				o.addProperty("accountId", id(target));
				o.addProperty("loginName", str(target, "name"));
				link(r, o, "iconUrl", integer(target, "icon"));
				if (!str(f, "remark").isEmpty()) {
					o.addProperty("remark", str(f, "remark"));
				}
				o.addProperty("createDate", str(f, "createDate"));
				o.addProperty("collectId", id(f));
			} else {
				o = demandItem(r, target);
			}
			items.add(o);
		}
		JsonObject answer = paged(r, items);
		if (items.isEmpty()) {
			answer.addProperty("message", "暂无收藏数据");
		}
		return answer;
	}

	// ---- products: status OL on sale, UL off sale ----

	private static Object saveProduct(Req r, JsonObject p, boolean isNew) {
		if (str(r.json, "name").isBlank()) {
			return fail("请填写商品名称");
		}
		copy(r.json, p, "name", "picIds", "unit", "code", "remark", "moreInfo", "attrs");
		copyNumbers(r.json, p, "thirdTypeId", "type", "price", "viewType", "stock", "moq");
		if (isNew) {
			PRODUCTS.add(p);
		}
		return ok(null);
	}

	/** A product as ProductSale and ProductDetailData read it. */
	private static JsonObject product(Req r, JsonObject p) {
		JsonObject o = p.deepCopy();
		JsonArray pics = urls(r, str(p, "picIds"));
		if (pics.size() > 0) {
			o.add("pics", pics);
		}
		o.add("attrs", attrs(p.getAsJsonArray("attrs"), "attrId"));
		o.add("merchant", Accounts.shop(r, merchant(integer(p, "accountId"))));
		return o;
	}

	private static JsonObject ownProduct(Req r) {
		JsonObject p = find(PRODUCTS, r.tailId());
		return p != null && integer(p, "accountId") == id(r.account) ? p : null;
	}

	private static Object shelve(Req r, String status) {
		JsonObject p = ownProduct(r);
		if (p == null) {
			return fail("商品不存在");
		}
		p.addProperty("status", status);
		return ok(null);
	}

	// ---- sales orders: NE 待付款, CP 待确认, DV 待发货, RV 待收货, OV 完成, CL 关闭 ----

	private static JsonObject ownOrder(Req r, int id) {
		JsonObject o = find(ORDERS, id);
		return o != null && integer(o, "accountId") == id(r.account) ? o : null;
	}

	/** An order as OrdersManagerList reads it (details, merchant). */
	private static JsonObject orderView(Req r, JsonObject o) {
		JsonObject v = new JsonObject();
		copy(o, v, "id", "code", "status", "createDate", "payDate", "deliverDate", "completeDate", "contact", "contactPhone", "contactAddr");
		JsonArray details = new JsonArray();
		double amt = 0;
		for (JsonElement e : o.getAsJsonArray("details")) {
			JsonObject d = e.getAsJsonObject().deepCopy();
			d.addProperty("orderId", id(o));
			link(r, d, "productPic", integer(d, "pic"));
			d.remove("pic");
			amt += d.get("num").getAsDouble() * d.get("price").getAsDouble();
			details.add(d);
		}
		v.addProperty("amt", Math.round(amt * 100) / 100.0);
		v.add("details", details);
		v.add("merchant", Accounts.shop(r, merchant(integer(o, "accountId"))));
		return v;
	}

	private static Object ship(Req r) {
		JsonObject o = ownOrder(r, integer(r.json, "orderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!str(o, "status").equals("DV")) {
			return fail("该订单当前不能发货");
		}
		if (str(r.json, "company").isBlank() || str(r.json, "code").isBlank()) {
			return fail("请填写物流公司和物流单号");
		}
		JsonObject logistics = new JsonObject();
		copy(r.json, logistics, "company", "code", "voucher");
		o.add("logistics", logistics);
		o.addProperty("status", "RV");
		o.addProperty("deliverDate", now());
		return ok(null);
	}

	/** The buyer's payment voucher or the seller's logistics voucher of an order. */
	private static Object voucher(Req r, String kind, String none, String... keys) {
		JsonObject o = ownOrder(r, integer(r.json, "orderId"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!o.has(kind)) {
			return fail(none);
		}
		JsonObject from = o.getAsJsonObject(kind), v = new JsonObject();
		copy(from, v, keys);
		v.addProperty("voucherUrl", integer(from, "voucher") > 0 ? url(r, integer(from, "voucher")) : "");
		return ok(v);
	}
}
