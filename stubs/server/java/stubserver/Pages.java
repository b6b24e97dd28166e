/*
 * Part of the market server stand-in (see MarketServer): the pages the app shows in web views or
 * shares, the update download and the stored files.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.MarketServer.*;

final class Pages {

	private Pages() {
	}

	static void register() {
		route("agreement/index.html", false, r -> text(PAGES.getAsJsonObject("agreement")));
		route("service/about.html", false, r -> text(PAGES.getAsJsonObject("about")));
		route("share/index.html", false, r -> {
			StringBuilder b = new StringBuilder();
			for (JsonObject m : MERCHANTS) {
				if (!str(m, "shopName").isEmpty()) {
					b.append("<p><a href=\"/share/merchant/").append(integer(m, "accountId")).append("\">")
							.append(esc(str(m, "shopName"))).append("</a> ").append(esc(str(m, "mainBusi"))).append("</p>");
				}
			}
			return html(str(PAGES, "market"), b.toString());
		});
		route("share/product/", false, r -> {
			JsonObject p = find(PRODUCTS, r.tailId());
			if (p == null || !str(p, "status").equals("OL")) {
				return html("商品已下架", "");
			}
			p.addProperty("pageView", integer(p, "pageView") + 1);
			StringBuilder b = new StringBuilder("<p>¥" + str(p, "price") + " / " + esc(str(p, "unit")) + "</p><p>"
					+ esc(str(p, "remark")) + "</p>");
			for (String pic : str(p, "picIds").split(",")) {
				if (!pic.isBlank()) {
					b.append("<img width=\"100%\" src=\"/files/").append(pic.trim()).append("\">");
				}
			}
			b.append("<p><a href=\"/share/merchant/").append(integer(p, "accountId")).append("\">")
					.append(esc(str(merchant(integer(p, "accountId")), "shopName"))).append("</a></p>");
			return html(str(p, "name"), b.toString());
		});
		route("share/merchant/", false, r -> {
			JsonObject m = merchant(r.tailId());
			if (m == null) {
				return html("店铺不存在", "");
			}
			StringBuilder b = new StringBuilder("<p>" + esc(str(m, "mainBusi")) + "</p><p>" + esc(str(m, "address")) + " "
					+ esc(str(m, "telNo")) + "</p>");
			for (JsonObject p : PRODUCTS) {
				if (integer(p, "accountId") == r.tailId() && str(p, "status").equals("OL")) {
					b.append("<p><a href=\"/share/product/").append(id(p)).append("\">").append(esc(str(p, "name")))
							.append("</a> ¥").append(str(p, "price")).append(" / ").append(esc(str(p, "unit"))).append("</p>");
				}
			}
			return html(str(m, "shopName"), b.toString());
		});
		route("download/sell.apk", false, r -> new Page("application/vnd.android.package-archive", apk()));
		route("files/", false, r -> FILES.getOrDefault(r.tailId(), new Page(null, null)));
	}

	private static Page text(JsonObject page) {
		return html(str(page, "title"), "<p>" + esc(str(page, "body")).replace("\n", "</p><p>") + "</p>");
	}

	private static Page html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		return new Page("text/html;charset=UTF-8", page.getBytes(UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The newest version's package: a zip that names its version. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// This entry is the package's only content, so unlike the real download it is no
			// Android package and cannot be installed. All it carries is the text of the newest
			// verNo.
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(str(VERSION, "verNo").getBytes(UTF_8));
		}
		return out.toByteArray();
	}
}
