/*
 * Builds a seller's own shop page: a header filled from a merchant-info request and a two-column
 * grid of on-sale products loaded page by page from a second request. onCreate binds the views,
 * then either posts runLoading to fire both requests or, when offline, shows an error panel whose
 * tap retries. The product list has four entry points that all go through initData: first load,
 * pull-to-refresh, keyboard search and scroll-to-end paging. The shared fields page, totalPage,
 * isFirst, isLoadMore and isFinish decide whether each response creates the adapter, replaces its
 * list or appends to it. Header taps open the shop info screen or the QR code screen, show a
 * toast, or open a call dialog.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.ShopMerchantAdapter;
import cn.calberia.CalbeRiaSeller.bean.Merchant;
import cn.calberia.CalbeRiaSeller.bean.ProductSale;
import cn.calberia.CalbeRiaSeller.customView.EditTextWithClear;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 店铺 详细信息
 */

public class DetailsShopActivity extends AutoLayoutActivity implements View.OnClickListener {

    private ImageView title_back, shopdetails_qrcode;
    private TextView title_name;
    private EditTextWithClear title_et2;
    private LinearLayout title_linear;

    private ImageView shop_image;
    private TextView shop_in;

    private RelativeLayout shop_relative;
    private ImageView shop_bg;
    private ImageView shop_icon;
    private TextView shop_name;
    private TextView shop_mainBusi;
    private LinearLayout linearLayout_collection;
    private LinearLayout linearLayout_phone;

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager grid;
    private RecyclerView shopdetail_recyclerView;
    private ShopMerchantAdapter mAdapter;

    /**
     * Holds only the most recently parsed page. parseJson rebuilds it for every successful
     * response, and setData hands it to the adapter to be set or appended.
     */
    private List<ProductSale> pss;// 商品对象
    /**
     * Stays null until the shop info request returns code "0". The QR code click checks for null
     * before reading it.
     */
    private Merchant mc;

    /**
     * A 1-based page number, sent as currentPage. Search and refresh reset it to 1, and scroll
     * paging increments it up to totalPage.
     */
    private int page = 1;
    /**
     * Page size, sent as showCount with every product request.
     */
    private int count = 10;
    /**
     * Copied from the server's page object on each successful product response. It is 0 before the
     * first success, so page < totalPage is false until then.
     */
    private int totalPage = 0;
    private Map<String, List<ProductSale>> mapData = new HashMap<>();
    /**
     * Adapter position of the last visible grid cell, refreshed in onScrolled and compared with
     * getItemCount to detect the end of the list.
     */
    private int lastVisibleItem;// 最后项
    /**
     * Load-more guard: it is cleared when a scroll triggers paging and set back to true only after
     * a product response with code "0" is parsed.
     */
    private boolean isFinish = true;
    /**
     * True until the first successful product page, which creates and attaches the adapter; later
     * pages reuse that adapter.
     */
    private boolean isFirst = true;
    /**
     * Becomes true on any scroll state change. setData appends only when it is true and page is
     * greater than 1.
     */
    private boolean isLoadMore = false;

    private Dialog mDialog;
    private RelativeLayout productdetails_relative;
    private TextView network_error_tv;
    private ImageView default_image;
    /**
     * The trimmed search text captured at the start of each initData call.
     */
    private String edittext;

    /**
     * Runs runLoading, and onDestroy clears its queue so a pending load does not fire after the
     * activity is gone.
     */
    private final myHandler handler = new myHandler(this);
    /**
     * Starts both requests together; they are independent, so the header and the list fill in
     * whatever order the responses arrive.
     */
    private final Runnable runLoading = new Runnable() {
        @Override
        public void run() {
            initShopInfo();
            initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_shop);
        ActivityManager.getInstance().pushActivity(this);

        // initView must run first because initLoading and initSearch use the views it binds.
        initView();
        initLoading();
        initSearch();

    }

    @SuppressLint("NewApi")
    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        shop_image = (ImageView) findViewById(R.id.shop_image);
        default_image = (ImageView) findViewById(R.id.default_image);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setVisibility(View.GONE);
        shopdetails_qrcode = (ImageView) findViewById(R.id.shopdetails_qrcode);
        shopdetails_qrcode.setOnClickListener(this);
        shop_in = (TextView) findViewById(R.id.shop_in);
        shop_in.setOnClickListener(this);

        title_et2 = (EditTextWithClear) findViewById(R.id.title_et2);
        title_linear = (LinearLayout) findViewById(R.id.title_linear);
        title_linear.setVisibility(View.VISIBLE);

        shop_bg = (ImageView) findViewById(R.id.shop_bg);
        shop_icon = (ImageView) findViewById(R.id.shop_icon);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_mainBusi = (TextView) findViewById(R.id.shop_mainBusi);
        shop_relative = (RelativeLayout) findViewById(R.id.shop_relative);
        productdetails_relative = (RelativeLayout) findViewById(R.id.productdetails_relative);
        network_error_tv = (TextView) findViewById(R.id.network_error_tv);
        linearLayout_collection = (LinearLayout) findViewById(R.id.linearLayout_collection);
        linearLayout_phone = (LinearLayout) findViewById(R.id.linearLayout_phone);
        linearLayout_collection.setOnClickListener(this);
        linearLayout_phone.setOnClickListener(this);

        shopdetail_recyclerView = (RecyclerView) findViewById(R.id.shopdetail_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Sets the pull-to-refresh spinner's background colour and its cycling colours.
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Lets the refresh spinner scale in and places it between offsets 0 and 60 from the top.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 60);
        // Two columns per row. lastVisibleItem relies on this same manager.
        grid = new GridLayoutManager(this, 2);
        shopdetail_recyclerView.setHasFixedSize(true);
        shopdetail_recyclerView.setLayoutManager(grid);
    }

    private void initLoading() {
        // The header and the list stay hidden until the product request's onFinished makes them
        // visible.
        shop_relative.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        // The loading dialog is closed in the product request's onFinished, or right away below
        // when there is no network.
        mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));

        if (NetWorkUtils.isNetworkAvailable(this)) {
            handler.post(runLoading);
        } else {
            LoadingDialogUtils.closeDialog(mDialog);
            swipeRefreshLayout.setVisibility(View.GONE);
            productdetails_relative.setVisibility(View.VISIBLE);
            // Retry handler for the offline panel: each tap checks connectivity again before
            // loading.
            network_error_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetWorkUtils.isNetworkAvailable(DetailsShopActivity.this)) {
                        productdetails_relative.setVisibility(View.GONE);
                        // A fresh dialog is created because the first one was already closed in
                        // the offline branch.
                        mDialog = LoadingDialogUtils.createLoadingDialog(DetailsShopActivity.this, getString(R.string.wait_loading));
                        handler.post(runLoading);
                    } else {
                        ToastUtils.show(DetailsShopActivity.this, getString(R.string.internet_no));
                    }
                }
            });
        }
    }

    private void initSearch() {
        title_et2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the GO action starts a search; it returns true so the editor treats the key
                // as consumed, and other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    // A search restarts at page 1. Because page is not greater than 1, setData
                    // replaces the list and scrolls to the top instead of appending.
                    page = 1;
                    initData();
                    flag = true;
                }

                return flag;
            }
        });
    }

    /**
     * handleMessage adds nothing to the base Handler, so this handler only queues runLoading. The
     * weak reference keeps the handler from holding the activity strongly.
     */
    private static class myHandler extends Handler {

        private final WeakReference<DetailsShopActivity> mActivity;

        public myHandler(DetailsShopActivity activity) {
            mActivity = new WeakReference<DetailsShopActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    /**
     * 商家信息
     */
    private void initShopInfo() {
        RequestParams params = new RequestParams("https://app.seller.example/merchant/info");
        // The sessionId header carries the logged-in session for both requests.
        params.addHeader("sessionId", GlobalVariable.sessionId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the header keeps its layout defaults.
                LogUtil.e(getString(R.string.store_information_failure) + ex.getMessage());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.store_information_success) + result);
                parseJsonShopInfo(result);
            }
        });
    }

    private void parseJsonShopInfo(String result) {
        try {
            // The raw response goes through Utils.formatSpecialString before parsing; the product
            // list response does not.
            JSONObject all = new JSONObject(Utils.formatSpecialString(result));
            // Code "0" fills the header, "1" shows the server message, and "-9" logs out and then
            // shows the message. Any other code is ignored, and a parse failure only prints a
            // stack trace.
            if (all.getString("code").equals("0")) {
                JSONObject obj = all.optJSONObject("data");
                mc = new Merchant();

                Gson gson = new Gson();
                // Gson maps the data object's fields onto Merchant.
                mc = gson.fromJson(obj.toString(), Merchant.class);

                setShopInfoData();
            } else if (all.getString("code").equals("1")) {
                ToastUtils.show(DetailsShopActivity.this, all.getString("message"));
            } else if (all.getString("code").equals("-9")) {
                RequestUtils.logout(DetailsShopActivity.this);
                ToastUtils.show(DetailsShopActivity.this, all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setShopInfoData() {
        // Each field is applied only when it is non-null and non-empty; otherwise the layout
        // default stays in place.
        if (mc.getBackPicUrl() != null && !mc.getBackPicUrl().equals("")) {
            Glide.with(this).load(mc.getBackPicUrl()).centerCrop().placeholder(R.drawable.bg_shop_default).error(R.drawable.bg_shop_default).priority(Priority.HIGH).into(shop_bg);
        }
        if (mc.getIconUrl() != null && !mc.getIconUrl().equals("")) {
            ImageLoader.getInstance().displayImage(mc.getIconUrl(), shop_icon, ImageLoaderUtils.initOptions());
        }
        if (mc.getShopName() != null && !mc.getShopName().equals("")) {
            shop_name.setText(mc.getShopName());
        }
        if (mc.getMainBusi() != null && !mc.getMainBusi().equals("")) {
            shop_mainBusi.setText(mc.getMainBusi());
        }

        // 只有状态2显示已认证图标
        if (mc.getStatus() == 0) {
            shop_image.setImageResource(R.drawable.ic_uncertified_shop);
        } else if (mc.getStatus() == 1) {
            shop_image.setImageResource(R.drawable.ic_uncertified_shop);
        } else if (mc.getStatus() == 2) {
            shop_image.setImageResource(R.drawable.ic_certified_shop);
        } else if (mc.getStatus() == 3) {
            shop_image.setImageResource(R.drawable.ic_uncertified_shop);
        }
    }

    /**
     * 获取在售商品列表
     */
    private void initData() {
        // The filter is read from the box on every call, so refresh and paging keep whatever text
        // is currently typed.
        edittext = title_et2.getText().toString().trim();

        RequestParams params = new RequestParams("https://app.seller.example/product/merchant");
        try {
            JSONObject json = new JSONObject();
            // The name key is left out when the box is empty, which requests the unfiltered list.
            if (!TextUtils.isEmpty(edittext)) {
                json.put("name", edittext);
            }

            // The status value OL is sent unchanged with every product request.
            json.put("status", "OL");

            // Nested paging object. For page 2 the body contains
            // "page":{"showCount":10,"currentPage":2}.
            JSONObject p = new JSONObject();
            p.put("showCount", count);
            p.put("currentPage", page);
            json.put("page", p);

            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", json.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(getString(R.string.for_sale_goods_list_fail) + ex.getMessage());
            }

            @Override
            public void onFinished() {
                // 0: 可继续加载, 1: 没有更多
                if (mAdapter != null) {
                    // Runs after success or error. With totalPage 3, page 2 gives NOW_LOAD and
                    // page 3 gives FINISH_LOAD; before any success totalPage is 0, so the footer
                    // shows FINISH_LOAD.
                    if (page < totalPage) {
                        mAdapter.changeMoreStatus(ShopMerchantAdapter.NOW_LOAD);
                    } else {
                        mAdapter.changeMoreStatus(ShopMerchantAdapter.FINISH_LOAD);
                    }
                }
                // onFinished is where the views hidden by initLoading become visible, and where
                // the dialog and the refresh spinner stop, whatever the outcome.
                LoadingDialogUtils.closeDialog(mDialog);
                swipeRefreshLayout.setRefreshing(false);
                default_image.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                shop_relative.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.for_sale_goods_list_success) + result);
                parseJson(result);
            }
        });
    }

    private void parseJson(String result) {
        try {
            // Same code handling as parseJsonShopInfo: "0" loads the page, "1" shows the message,
            // "-9" logs out, and any other code does nothing.
            JSONObject all = new JSONObject(result);
            if (all.getString("code").equals("0")) {
                JSONArray ja = all.optJSONArray("data");
                pss = new ArrayList<>();
                ProductSale productSale = new ProductSale();

                // Each element of the data array becomes one ProductSale through Gson, keeping
                // server order.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.getJSONObject(i);
                    Gson gson = new Gson();
                    productSale = gson.fromJson(obj.toString(), ProductSale.class);
                    pss.add(productSale);
                }
                JSONObject pageJson = all.getJSONObject("page");
                // Refreshed on every successful page, so the paging limit follows the server.
                totalPage = pageJson.getInt("totalPage");
                mapData.put("pageData", pss);
                setData();
                // This is the only place isFinish is restored, so paging re-arms only after a
                // successful page.
                isFinish = true;
            } else if (all.getString("code").equals("1")) {
                ToastUtils.show(DetailsShopActivity.this, all.getString("message"));
            } else if (all.getString("code").equals("-9")) {
                RequestUtils.logout(DetailsShopActivity.this);
                ToastUtils.show(DetailsShopActivity.this, all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // The first successful page creates the adapter and attaches it; every later page reuses
        // that adapter.
        if (isFirst) {
            isFirst = false;
            mAdapter = new ShopMerchantAdapter(this, pss);
            shopdetail_recyclerView.setAdapter(mAdapter);
        } else {
            // Appends only for a scroll-triggered page above 1. Refresh and search set page to 1,
            // so they replace the list and return to the top.
            if (page > 1 && isLoadMore) {
                mAdapter.addMoreItem(pss);
            } else {
                mAdapter.setData(pss);
                shopdetail_recyclerView.scrollToPosition(0);
            }
        }

        // Listeners are registered again on every setData call; each registration replaces the
        // previous one on the same views.
        mAdapter.setOnItemClickListener(new ShopMerchantAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's current list, which includes every page
                // appended so far.
                ProductSale cs = mAdapter.getDataList().get(position);
                Intent intent = new Intent(DetailsShopActivity.this, DetailsProductActivity.class);
                intent.putExtra("id", cs.getId());
                // Passes the product id plus a flag value of 1 to the product details screen.
                intent.putExtra("flag", 1);
                startActivity(intent);
            }

            @Override
            public void onNoData() {
                default_image.setVisibility(View.VISIBLE);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted, so it runs after onRefresh returns rather than inside the
                // callback.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        initData();
                    }
                });
            }
        });

        shopdetail_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state change marks later pages as appends, even before the end of the list
                // is reached.
                isLoadMore = true;
                // 判断RecyclerView的状态是 空闲时，同时，是最后一个可见的ITEM时才加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && isFinish) {
                    // Cleared before posting so repeated idle events at the bottom cannot queue
                    // duplicate page requests.
                    isFinish = false;
                    shopdetail_recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // With totalPage 3 the pages go 1 to 2 to 3, and at 3 no request is
                            // made. isFinish then stays false until a later successful load, such
                            // as a refresh or a search.
                            if (page < totalPage) {
                                page++;
                                initData();
                            } else {
                                page = totalPage;
                            }
                        }
                    });
                }
            }

            // 找到 能够在界面上显示的 最后一个ITEM 在 数据集中的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Grid positions are adapter positions, so reaching the end means lastVisibleItem
                // + 1 equals getItemCount.
                lastVisibleItem = grid.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_in:// 店铺详情
                // The shop info screen opens only when a connection is available; otherwise a
                // no-network toast is shown.
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, ShopInfoActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.show(this, getString(R.string.internet_no));
                }
                break;
            case R.id.shopdetails_qrcode:// 二维码
                // Before shop info has loaded, tapping the QR code does nothing.
                if (mc == null) {
                    return;
                }
                Intent intent1 = new Intent(this, QRCodeShopActivity.class);
                // The account id is turned into a String by concatenation before being passed as
                // an extra.
                intent1.putExtra("accountId", mc.getAccountId() + "");
                intent1.putExtra("icon", mc.getIconUrl());
                intent1.putExtra("name", mc.getShopName());
                intent1.putExtra("mainBusi", mc.getMainBusi());
                startActivity(intent1);
                break;
            case R.id.linearLayout_collection:
                // The collection entry only shows a toast message.
                ToastUtils.show(this, getString(R.string.no_collection_me));
                break;
            case R.id.linearLayout_phone:
                phoneDialog();
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 联系客服
     */
    private void phoneDialog() {
        // Reuses the dialog_exit layout, retitling it with the customer-service phone title and
        // relabelling its confirm button as a call button.
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_exit, null);
        final MyDialog builder = new MyDialog(this, 0,
                0, view, R.style.dialog);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_title.setText(GlobalVariable.kefu_phone_title);
        dialog_title.setGravity(Gravity.CENTER);
        TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView dialog_ascertain = (TextView) view
                .findViewById(R.id.dialog_ascertain);
        dialog_ascertain.setText(getString(R.string.phone_call));
        dialog_ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + GlobalVariable.kefu_phone));
                startActivity(intent);
            }
        });
        // 取消按钮
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager that onCreate pushed it onto.
        ActivityManager.getInstance().popActivity(this);
        // A null token removes every pending callback and message, so a queued runLoading cannot
        // run after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
