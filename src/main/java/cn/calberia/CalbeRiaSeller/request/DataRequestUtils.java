/*
 * Sends POST requests through the xUtils http client, each carrying the sessionId header from the
 * shared GlobalVariable. followAdd and initOffer also send a body field named json holding a small
 * JSON object. They read the reply's string code: "0" is success, "1" shows the server message in
 * a toast, "-9" logs out via RequestUtils and then shows the message, and other codes are ignored.
 * accountInfo hands its reply to parseJson instead. Callbacks run asynchronously, so every method
 * returns before any reply arrives.
 */
package cn.calberia.CalbeRiaSeller.request;

import android.content.Context;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Offer;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DataRequestUtils {

	public static void followAdd(final Context mContext, String url, int id,
			int type, final String message) {
		// The endpoint comes from the caller, so one request shape can be posted to different
		// addresses.
		RequestParams param = new RequestParams(url);
		try {
			JSONObject js = new JSONObject();
			js.put("productId", id); // 产品ID
			js.put("type", type);
			param.addHeader("sessionId", GlobalVariable.sessionId); // 请求头携带sessionId
			param.addBodyParameter("json", js.toString(), "application/json");
		} catch (Exception e) {
			// A failure while building the JSON is only printed; the post below still goes out
			// with whatever was added before it.
			e.printStackTrace();
		}
		x.http().post(param, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(mContext.getString(R.string.success) + result);
				try {
					JSONObject object = new JSONObject(result);
					// getString turns a numeric code into text, so a reply with code 0 as a number
					// also matches; a missing code throws and ends in the catch below.
					if (object.getString("code").equals("0")) {
						// On success the toast shows the caller's message, not any text from the
						// server.
						ToastUtils.show(mContext, message);
					} else if (object.getString("code").equals("1")) {
						ToastUtils.show(mContext, object.getString("message"));
					} else if (object.getString("code").equals("-9")) {
						// Logout runs before the toast, and the toast still uses mContext.
						RequestUtils.logout(mContext);
						ToastUtils.show(mContext, object.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Transport failures are only logged, and the user is shown nothing.
				LogUtil.e(mContext.getString(R.string.failure) + ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

		});
	}
	
	/**
	 * 请求商铺内容
	 */
	public static void accountInfo(final Context mContext){
		// Fixed endpoint with no body, so the session header alone carries the request's identity.
		RequestParams requestParams = new RequestParams("https://app.seller-shop.example/merchant/info");

		requestParams.addHeader( "sessionId", GlobalVariable.sessionId); // 请求头携带sessionId
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(mContext.getString(R.string.store_information_success)+result);
				// No code check happens here; the raw reply goes straight to parseJson.
				parseJson(result);
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(mContext.getString(R.string.store_information_failure)+ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

		});

	}
	
	private static void parseJson(String strJson){
		try {
			// The reply passes through Utils.formatSpecialString before parsing, and optJSONObject
			// yields null rather than throwing when data is absent.
			JSONObject json = new JSONObject(Utils.formatSpecialString(strJson));
			JSONObject message = json.optJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求商品报价
	 */
	public static void initOffer(final Context mContext, int id){
		// demandId carries the id argument, in the same json body field that followAdd uses.
		RequestParams requestParams = new RequestParams(RequestAddress.OFFER);
		JSONObject json = new JSONObject();
		try {
			json.put("demandId", id);
			requestParams.addHeader("sessionId", GlobalVariable.sessionId);
			requestParams.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(mContext.getString(R.string.orders_info_tv6)+result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("0")) {
						// optJSONObject returns null when data is missing or not an object, in
						// which case obj.toString() throws and the catch below prints it.
						JSONObject obj=object.optJSONObject("data");
						Offer offer=new Offer();
						Gson gson=new Gson();
						// Gson fills the Offer by matching the data object's field names to the
						// class's fields.
						offer=gson.fromJson(obj.toString(), Offer.class);
					} else if (object.getString("code").equals("1")) {
						ToastUtils.show(mContext, object.getString("message"));
					} else if (object.getString("code").equals("-9")) {
						RequestUtils.logout(mContext);
						ToastUtils.show(mContext, object.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// As in followAdd, a transport failure is only logged.
				LogUtil.e(mContext.getString(R.string.orders_info_tv5)+ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

}
