/*
 * Holds the server endpoint URLs. Each one concatenates a path onto one of two bases: URL for API
 * calls, or URL_H5 for mobile web pages. Changing a base moves every endpoint built on it. Entries
 * ending in '/' take a segment appended directly: for example, PRODUCT_DETAIL + "42" gives URL
 * followed by product/42.
 */
package cn.calberia.CalbeRiaSeller.util;

public class RequestAddress {

	//H5页面地址
	public static final String URL_H5 = "https://mobile.market.example/";
	//主地址
	public static final String URL = "https://api.market.example/";

	/**
	 * Static final fields built only from constant strings are compile-time constants. Their
	 * values are copied into the classes that read them, so those classes must be recompiled after
	 * a change here.
	 */
	public static final String REGIST = URL + "regist";

	public static final String SEND = URL + "send";

	public static final String CHECKPHONE = URL + "checkPhone";

	public static final String RESET = URL + "pwd/reset";

	public static final String LOGIN = URL + "login";

	public static final String LOGIN_OUT = URL + "login/out";

	public static final String PRODUCT_ADD = URL + "product/create";

	public static final String PRODUCT_SEARCH = URL + "product/merchant";

	public static final String PRODUCT_DELETE = URL + "product/del/";

	public static final String PRODUCT_OFFLINE = URL + "product/offline/";

	public static final String PRODUCT_ONLINE = URL + "product/online/";

	public static final String PRODUCT_UPDATE = URL + "product/update";

	public static final String PRODUCT_DETAIL = URL + "product/";

	public static final String COLLECTION_LIST = URL + "favorites";

	public static final String COLLECTION_DELETE = URL + "favorites/del";

	public static final String COLLECTION_ADD = URL + "favorites/add";

	public static final String MYORDER = URL + "demand/myOrder";

	public static final String MYORDER_ADD =  URL + "demand/createOrder";

	public static final String DEMAND_DETAIL = URL + "demand/detail/";

	public static final String BANNER = URL + "supplyBanner";

	public static final String SELL_HOME = URL + "demand/search";

	public static final String FEEDBACK =  URL + "feedback";

	public static final String USER_INFO = URL + "user/get";

	public static final String UPDATE_INFO = URL + "user/update";

	public static final String UPDATE_REMARK = URL + "favorites/remark";

	public static final String UPDATE_PHONE = URL + "user/updatePhone";

	public static final String UPDATE_PWD = URL + "pwd/update";

	public static final String UPLOAD_IMAGE = URL + "file/upload";

	public static final String RSA = URL + "rsa";

	public static final String UPDATE = URL + "version";

	public static final String MERCHANT_INFO = URL + "merchant/info";

	public static final String UPDATE_MERCHANT = URL + "merchant/update";

	public static final String MERCHANT_AUTH = URL + "merchant/auth";

	//校验登录是否超时
	public static String CHECK = URL + "user/check";

	/**
	 * Like CHECK above, these fields are not final. They are computed when the class initializes,
	 * read at run time rather than inlined, and any code can reassign them.
	 */
	public static String CANCELORDER = URL + "demand/cancelOrder";

	public static String UPDATEORDER = URL + "demand/updateOrder";

	public static String OFFER = URL + "demand/myOffer";

	//商品详情分享URL
	public static String GOODS_SHARE = URL + "share/product/";
	//店铺分享URL
	public static String SHOP_SHARE = URL + "share/merchant/";

	/**
	 * POSTSCAN and RSA_H5 are built on URL_H5 instead of URL, so they follow the web host.
	 */
	public static String POSTSCAN = URL_H5+"product/postScan";

	public static String RSA_H5 = URL_H5+"rsa";

	public static String ORDERS_LIST = URL + "order/merchant/list";

	public static String ORDERS_DETAILS = URL + "order/";

	public static String ORDERS_UPLOAD_LOGISTICS = URL + "order/upLogisticsVoucher";

	public static String ORDERS_GET_LOGISTICS = URL + "order/getLogisticsVoucher";

	public static String ORDERS_GET_PAYVOUCHER = URL + "order/getPayVoucher";

    //系统消息
    public static String SYSTEM_MESSAGE = URL + "msg/list";
}
