/*
 * Part of the market server stand-in (see MarketServer): accounts, SMS codes, passwords (RSA as
 * util/RSAKeys sends them), the user's and the shop's data, uploads, feedback and version.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.MarketServer.*;

final class Accounts {

	private static final KeyPair KEYS;
	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			KEYS = g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Accounts() {
	}

	static void register() {
		route("rsa", false, r -> ok(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded())));
		route("send", false, Accounts::send);
		route("user/check", false, r -> byPhone(str(r.json, "loginName")) == null ? ok(null) : fail("该手机号已被注册"));
		route("regist", false, Accounts::regist);
		route("login", false, Accounts::login);
		route("login/out", false, r -> {
			SESSIONS.remove(r.session);
			return ok(null);
		});
		route("pwd/reset", false, Accounts::reset);
		route("pwd/update", true, Accounts::updatePwd);
		route("checkPhone", true, r -> !str(r.json, "phoneNo").equals(str(r.account, "phone")) ? fail("手机号与当前账号不符")
				: !code(r.json, "phoneNo") ? fail("验证码错误") : ok(null));
		route("user/updatePhone", true, Accounts::updatePhone);
		route("user/get", true, r -> ok(user(r)));
		route("user/update", true, r -> {
			copy(r.json, r.account, "name");
			copyNumbers(r.json, r.account, "sex", "icon");
			return ok(null);
		});
		route("feedback", true, r -> str(r.json, "suggest").isBlank() ? fail("请填写反馈内容") : ok(null));
		route("version", true, r -> ok(VERSION));
		route("file/upload", true, Accounts::upload);
		route("merchant/info", true, r -> ok(shop(r, merchant(id(r.account)))));
		route("merchant/update", true, r -> {
			JsonObject m = merchant(id(r.account));
			copy(r.json, m, "mainBusi", "shopName", "area", "address", "telNo");
			copyNumbers(r.json, m, "icon", "backPic");
			return ok(null);
		});
		route("merchant/auth", true, Accounts::auth);
		route("product/postScan", true, Accounts::scan);
	}

	static JsonObject byPhone(String phone) {
		return ACCOUNTS.stream().filter(a -> str(a, "phone").equals(phone)).findFirst().orElse(null);
	}

	/** The shop as the callers read it (Merchant, ProductDetailData.Merchants, OrdersManagerList.merchant). */
	static JsonObject shop(Req r, JsonObject m) {
		JsonObject o = m.deepCopy();
		link(r, o, "iconUrl", integer(m, "icon"));
		link(r, o, "backPicUrl", integer(m, "backPic"));
		link(r, o, "busiLicenUrl", integer(m, "busiLicen"));
		return o;
	}

	private static JsonObject user(Req r) {
		JsonObject a = r.account;
		JsonObject o = new JsonObject();
		copy(a, o, "name", "sex", "icon");
		o.addProperty("phoneNo", str(a, "phone"));
		link(r, o, "iconUrl", integer(a, "icon"));
		return o;
	}

	/** Whether the request's code is the last one sent to the phone under key; a right code is used up. */
	private static boolean code(JsonObject json, String key) {
		String phone = str(json, key);
		boolean right = CODES.containsKey(phone) && CODES.get(phone).equals(str(json, "code"));
		if (right) {
			CODES.remove(phone);
		}
		return right;
	}

	private static String password(JsonObject json, String key) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
			return new String(c.doFinal(Base64.getMimeDecoder().decode(str(json, key))), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Object send(Req r) {
		String phone = str(r.json, "phone");
		if (!phone.matches("1[358]\\d{9}")) {
			return fail("手机号格式不正确");
		}
		String code = String.format("%04d", RANDOM.nextInt(10000));
		CODES.put(phone, code);
		// No text message goes out, unlike the real service, which sends the code to the phone.
		// Here the code is only printed to standard output and kept in CODES. A later send to the
		// same phone replaces it, and a right check uses it up.
		System.out.println("[stubserver] SMS to " + phone + " (type " + str(r.json, "messageType") + "): " + code);
		return ok(null);
	}

	private static Object regist(Req r) {
		String phone = str(r.json, "phone"), pwd = password(r.json, "pwd");
		if (byPhone(phone) != null) {
			return fail("该手机号已被注册");
		}
		if (pwd == null) {
			return fail("密码解密失败，请重试");
		}
		if (!code(r.json, "phone")) {
			return fail("验证码错误");
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", newId());
		a.addProperty("type", 1);
		a.addProperty("phone", phone);
		a.addProperty("pwd", pwd);
		a.addProperty("name", phone);
		a.addProperty("sex", 0);
		ACCOUNTS.add(a);
		JsonObject m = new JsonObject();
		m.addProperty("accountId", id(a));
		m.addProperty("shopName", "");
		m.addProperty("mainBusi", "");
		m.addProperty("status", 0);
		MERCHANTS.add(m);
		return ok(null);
	}

	private static Object login(Req r) {
		JsonObject a = byPhone(str(r.json, "phone"));
		String pwd = password(r.json, "pwd");
		if (a == null || integer(a, "type") != 1 || !str(a, "pwd").equals(pwd)) {
			return fail("手机号或密码错误");
		}
		copy(r.json, a, "deviceId");
		String session = UUID.randomUUID().toString().replace("-", "");
		SESSIONS.put(session, id(a));
		return ok(session);
	}

	private static Object reset(Req r) {
		JsonObject a = byPhone(str(r.json, "phone"));
		String pwd = password(r.json, "pwd");
		if (a == null) {
			return fail("该手机号未注册");
		}
		if (pwd == null) {
			return fail("密码解密失败，请重试");
		}
		if (!code(r.json, "phone")) {
			return fail("验证码错误");
		}
		a.addProperty("pwd", pwd);
		return ok(null);
	}

	private static Object updatePwd(Req r) {
		String old = password(r.json, "oldPwd"), pwd = password(r.json, "newPwd");
		if (!str(r.account, "pwd").equals(old)) {
			return fail("原密码错误");
		}
		if (pwd == null) {
			return fail("密码解密失败，请重试");
		}
		r.account.addProperty("pwd", pwd);
		return ok(null);
	}

	private static Object updatePhone(Req r) {
		String phone = str(r.json, "phoneNo");
		JsonObject other = byPhone(phone);
		if (other != null && other != r.account) {
			return fail("该手机号已被注册");
		}
		if (!code(r.json, "phoneNo")) {
			return fail("验证码错误");
		}
		r.account.addProperty("phone", phone);
		return ok(null);
	}

	private static Object upload(Req r) {
		if (r.file == null) {
			return fail("没有收到文件");
		}
		int id = newId();
		FILES.put(id, r.file);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("url", url(r, id));
		return ok(o);
	}

	private static Object auth(Req r) {
		JsonObject m = merchant(id(r.account));
		if (str(r.json, "shopName").isBlank() || integer(r.json, "busiLicen") == 0 && integer(m, "busiLicen") == 0) {
			return fail("请填写店铺名称并上传营业执照");
		}
		copy(r.json, m, "shopName", "area", "address", "telNo");
		copyNumbers(r.json, m, "busiLicen");
		m.addProperty("status", 1);
		return ok(null);
	}

	/** QRUploadActivity: the seller confirms, with phone and password, the code an H5 page shows. */
	private static Object scan(Req r) {
		if (str(r.json, "code").isBlank()) {
			return fail("请输入二维码编码");
		}
		if (!str(r.json, "phone").equals(str(r.account, "phone")) || !str(r.account, "pwd").equals(password(r.json, "pwd"))) {
			return fail("账号或密码错误");
		}
		return answer("0", "扫码确认成功", null);
	}
}
