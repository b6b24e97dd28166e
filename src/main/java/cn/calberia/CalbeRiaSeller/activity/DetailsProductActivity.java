/*
 * Shows one seller product, loaded by the id from the launching Intent, and lets the seller edit
 * it, take it offline or put it online, delete it, share it or open its QR code screen. onCreate
 * binds the views in initView, then initLoading hides the content, opens a loading dialog and
 * posts runLoading, which calls initDatas. initDatas checks the network and either calls initData
 * or shows a retry view inside frameLayout. The request's onSuccess passes the body to parseJson,
 * which fills the shared field pdd and calls setData to fill the views; onFinished then closes the
 * dialog and reveals the content only when pdd is set. The status and delete requests finish with
 * result 1001 on code "0", while leaving through back returns 105 when flagUpdate is 1 to 4.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.DetailsPageAdapter;
import cn.calberia.CalbeRiaSeller.adapter.ListViewProductAdapter;
import cn.calberia.CalbeRiaSeller.bean.MoreInfoObj;
import cn.calberia.CalbeRiaSeller.bean.ProductDetailData;
import cn.calberia.CalbeRiaSeller.bean.ProductDetailData.Attrs;
import cn.calberia.CalbeRiaSeller.bean.ProductDetailData.Merchants;
import cn.calberia.CalbeRiaSeller.customView.ListViewForScrollView;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.customView.ObservableScrollView;
import cn.calberia.CalbeRiaSeller.customView.ObservableScrollView.ScrollViewListener;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.NoNetWork.NoWorkInterface;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLayoutActivity;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商品详情界面
 */
public class DetailsProductActivity extends AutoLayoutActivity implements View.OnClickListener {
    //商品详情实体类
    private ProductDetailData pdd;
    /**
     * Read from the "flag" extra, default 0. Its only use is in initData's onFinished, where the
     * value 1 keeps product_linear hidden.
     */
    private int flag;
    //判断跳转到这个页面的标记
    private int flagUpdate;
    // gson解析
    private Gson gson;
    // 底部标记
    private ImageView[] mBottomImages;
    // 商品ID
    private int id;
    // 分类名称
    private TextView productdetail_classification;
    // 详细
    private TextView productdetail_details;
    // 规格列表
    private ListViewForScrollView product_lv;
    // 背景图片
    private ImageView image_vp;
    //状态
    private ImageView shop_state;
    // 下架
    private TextView shop_undercarriage;
    // 删除
    private TextView shop_delete;
    // 编辑
    private TextView shop_update;
    // viewpager
    private ViewPager productdetails_viewpager;
    // 底部点位
    private LinearLayout productdetails_dot;
    // 滚动的scrollview
    private ObservableScrollView scrollview;
    // 详细内容布局
    private LinearLayout details_linear;
    //控制转圈的布局
    private FrameLayout frameLayout;
    // 背景
    private RelativeLayout relativilayout;
    // 标题
    private RelativeLayout productdetails_title;
    // 最小拿货数量联合布局
    private LinearLayout repertory_minimum_linear;
    // 加载器dialog
    private Dialog mDialog;
    // 控制数据是否显示的布局
    private LinearLayout product_linear;
    // 分享
    private ImageView title_share;
    //桌面
    private ImageView title_home;
    // 返回
    private ImageView title_back;
    // 标题
    private TextView title_name;
    // 拿货数量布局
    private LinearLayout linear_repertory;
    // 最小拿货量布局
    private LinearLayout linear_minimum;
    // 纱支布局
    private LinearLayout linear_count;
    // 密度布局
    private LinearLayout linear_density;
    // 重量布局
    private LinearLayout linear_weight;
    // 幅宽布局
    private LinearLayout linear_width;
    // 厚度布局
    private LinearLayout linear_thickness;
    // 弹力布局
    private LinearLayout linear_pellet;
    // 触感布局
    private LinearLayout linear_feel;
    // 拿货数量
    private TextView productdetail_repertory;
    // 商品类型（现货/可定制）
    private TextView shop_goods_status;
    // 最小拿货量
    private TextView productdetail_minimum;
    // 商品价格
    private TextView shop_price;
    // 商品名称
    private TextView shop_name;
    // 商品编码
    private TextView shop_code;
    // 纱支
    private TextView productdetail_count;
    // 密度
    private TextView productdetail_density;
    // 重量
    private TextView productdetail_weight;
    // 幅宽
    private TextView productdetail_width;
    // 厚度
    private TextView productdetail_thickness;
    // 弹力
    private TextView productdetail_pellet;
    // 触感
    private TextView productdetail_feel;
    // 二维码
    private ImageView shopdetails_qrcode;
    // 修改数据，第几个item的索引
    private int location = 0;

    /**
     * Holds the activity only through a WeakReference, and handleMessage just defers to Handler.
     * Here it only queues runLoading on the thread that created it.
     */
    private final myHandler handler = new myHandler(this);
    /**
     * Posted once from initLoading. Running it calls initDatas, so the network check and the first
     * request start after onCreate has returned rather than inside it.
     */
    private final Runnable runLoading = new Runnable() {
        public void run() {
            initDatas();
        }
    };

    /**
     * Order matters here: the layout must be set before initView can find views, and initView must
     * run before initLoading, which hides scrollview and product_linear. The push to
     * ActivityManager is undone by the pop in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_product);
        //activity管理类
        ActivityManager.getInstance().pushActivity(this);
        //初始化一个GSON解析对象
        gson = new Gson();
        // 接受 传递过来的 值
        Intent in = getIntent();
        // 得到商品ID
        id = in.getIntExtra("id", 0);
        // Missing extras read as 0. For id that means the request path ends in 0, and for
        // flagUpdate it means back finishes without setting 105.
        flag = in.getIntExtra("flag", 0);
        // flagUpdate values 1 to 4 make both back paths return 105. The value is also forwarded
        // unchanged to AddProductActivity when editing.
        flagUpdate = in.getIntExtra("flagUpdate", 0);
        initView();
        initLoading();
    }

    /******************************************************
     **************************初始化布局*******************************
     ******************************************************/
    private void initView() {
        // 返回
        title_back = (ImageView) findViewById(R.id.title_back);
        // The title icons, the QR image and the three action texts all send clicks to this
        // activity's onClick, which switches on the view id.
        title_back.setOnClickListener(this);
        // 桌面
        title_home = (ImageView) findViewById(R.id.title_home);
        title_home.setOnClickListener(this);
        // 分享
        title_share = (ImageView) findViewById(R.id.title_share);
        title_share.setOnClickListener(this);
        // 标题
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.goods_details));
        // 二维码
        shopdetails_qrcode = (ImageView) findViewById(R.id.shopdetails_qrcode);
        shopdetails_qrcode.setOnClickListener(this);
        // 状态
        shop_state = (ImageView) findViewById(R.id.shop_state);
        // 名称
        shop_name = (TextView) findViewById(R.id.shop_name);
        // 编号
        shop_code = (TextView) findViewById(R.id.shop_code);
        // 价格
        shop_price = (TextView) findViewById(R.id.shop_price);
        // 编辑
        shop_update = (TextView) findViewById(R.id.shop_update);
        // 下架
        shop_undercarriage = (TextView) findViewById(R.id.shop_undercarriage);
        // 删除
        shop_delete = (TextView) findViewById(R.id.shop_delete);
        shop_update.setOnClickListener(this);
        shop_undercarriage.setOnClickListener(this);
        shop_delete.setOnClickListener(this);
        // viewpager
        productdetails_viewpager = (ViewPager) findViewById(R.id.productdetails_viewpager);
        // 下面的标记
        productdetails_dot = (LinearLayout) findViewById(R.id.productdetails_dot);
        //规格列表
        product_lv = (ListViewForScrollView) findViewById(R.id.product_lv);
        // 背景
        image_vp = (ImageView) findViewById(R.id.image_vp);
        // 滚动的scrollview
        scrollview = (ObservableScrollView) findViewById(R.id.scrollview);
        // 控制数据是否显示
        product_linear = (LinearLayout) findViewById(R.id.product_linear);
        // 分类名称
        productdetail_classification = (TextView) findViewById(R.id.productdetail_classification);
        // 详细
        productdetail_details = (TextView) findViewById(R.id.productdetail_details);
        // 详细内容布局
        details_linear = (LinearLayout) findViewById(R.id.details_linear);
        // Container for NoNetWork's retry view. initData's onFinished empties it with
        // removeAllViews, so a finished request removes that view.
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        // 背景
        relativilayout = (RelativeLayout) findViewById(R.id.relativilayout);
        // 标题
        productdetails_title = (RelativeLayout) findViewById(R.id.productdetails_title);
        // 商品类型（现货/可定制）
        shop_goods_status = (TextView) findViewById(R.id.shop_goods_status);
        // 最小拿货量联合布局
        repertory_minimum_linear = (LinearLayout) findViewById(R.id.repertory_minimum_linear);
        // 拿货数量布局
        linear_repertory = (LinearLayout) findViewById(R.id.linear_repertory);
        // 最小拿货量布局
        linear_minimum = (LinearLayout) findViewById(R.id.linear_minimum);
        // 纱支布局
        linear_count = (LinearLayout) findViewById(R.id.linear_count);
        // 密度布局
        linear_density = (LinearLayout) findViewById(R.id.linear_density);
        // 重量布局
        linear_weight = (LinearLayout) findViewById(R.id.linear_weight);
        // 幅宽布局
        linear_width = (LinearLayout) findViewById(R.id.linear_width);
        // 厚度布局
        linear_thickness = (LinearLayout) findViewById(R.id.linear_thickness);
        // 弹力布局
        linear_pellet = (LinearLayout) findViewById(R.id.linear_pellet);
        // 触感布局
        linear_feel = (LinearLayout) findViewById(R.id.linear_feel);
        // 拿货数量
        productdetail_repertory = (TextView) findViewById(R.id.productdetail_repertory);
        // 最小拿货量
        productdetail_minimum = (TextView) findViewById(R.id.productdetail_minimum);
        // 纱支
        productdetail_count = (TextView) findViewById(R.id.productdetail_count);
        // 密度
        productdetail_density = (TextView) findViewById(R.id.productdetail_density);
        // 重量
        productdetail_weight = (TextView) findViewById(R.id.productdetail_weight);
        // 幅宽
        productdetail_width = (TextView) findViewById(R.id.productdetail_width);
        // 厚度
        productdetail_thickness = (TextView) findViewById(R.id.productdetail_thickness);
        // 弹力
        productdetail_pellet = (TextView) findViewById(R.id.productdetail_pellet);
        // 触感
        productdetail_feel = (TextView) findViewById(R.id.productdetail_feel);

        // 得到图片的Y高度
        final int height = relativilayout.getLayoutParams().height;
        // 监听scrollview
        scrollview.setScrollViewListener(new ScrollViewListener() {

            // height comes from the header's layout params when initView runs, not from a measured
            // size, and the listener captures it once.
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // While the scroll offset is within the header height, the title bar fades from
                // transparent to opaque white. Example: height 400 and y 200 give scale 0.5 and
                // alpha 127.5, cast to 127.
                if (y <= height) {
                    float scale = y / (float) height;
                    float alpha = (255 * scale);
                    productdetails_title.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    // 127 is the midpoint of 0 to 255. At y 200 of 400, alpha is 127.5, which is
                    // above 127, so the dark icons and gray title are used. At y 198 the alpha is
                    // 126.225, which keeps the light icons and the transparent title text.
                    if (alpha > 127) {
                        title_back.setImageResource(R.drawable.ic_return_change);
                        title_name.setTextColor(getResources().getColor(R.color.text_gray));
                        title_share.setImageResource(R.drawable.ic_nav_share_black);
                        title_home.setImageResource(R.drawable.ic_nav_home_change);
                    } else {
                        title_back.setImageResource(R.drawable.ic_nav_return);
                        title_name.setTextColor(getResources().getColor(R.color.transparent));
                        title_share.setImageResource(R.drawable.ic_nav_share);
                        title_home.setImageResource(R.drawable.ic_nav_home);
                    }
                } else {
                    // Past the header the bar is fully opaque white. The icons and title color
                    // keep whatever the last in-range scroll event set.
                    productdetails_title.setBackgroundColor(Color.argb(255, 255, 255, 255));
                }
            }
        });
    }

    /******************************************************
     **************************加载器*******************************
     ******************************************************/
    private void initLoading() {
        // Both content blocks stay hidden until initData's onFinished decides whether to reveal
        // them.
        scrollview.setVisibility(View.GONE);
        product_linear.setVisibility(View.GONE);
        // The dialog is kept in mDialog so that either the offline branch of initDatas or the
        // request's onFinished can close it.
        mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
        // Posting rather than calling directly defers the first load until the current main-thread
        // work, including onCreate, is done.
        handler.post(runLoading);
    }

    /**
     * Called by runLoading at start and by onActivityResult after an edit. It does not rerun
     * initLoading, so a reload keeps the current content visible and opens no new dialog.
     */
    private void initDatas() {
        if (NetWorkUtils.isNetworkAvailable(this)) {
            initData();
        } else {
            // Without a network no request will reach onFinished, so the dialog is closed here.
            // NoNetWork shows its view inside frameLayout, and its retry callback goes straight to
            // initData.
            LoadingDialogUtils.closeDialog(mDialog);
            final NoNetWork noWork = new NoNetWork();
            noWork.NoNetWork(this, frameLayout);
            noWork.setOnClick(new NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    /**
     * 商品详情
     */
    private void initData() {
        // The product id is appended to the path, and the sessionId header carries the logged-in
        // session. The body is an empty JSON object sent as the "json" parameter.
        final RequestParams params = new RequestParams("https://app.shop-api.example/product/" + id);
        try {
            JSONObject json = new JSONObject();
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", json.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is asynchronous. onSuccess hands the body to parseJson before onFinished
        // runs, so onFinished sees whatever pdd parseJson left.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Failures are only logged. The onFinished handler below still closes the dialog,
                // but reveals the content only once a load has filled pdd.
                LogUtil.e(getResources().getString(R.string.product_details_failure) + throwable.getMessage());
            }

            @Override
            public void onFinished() {
                // 关闭加载
                LoadingDialogUtils.closeDialog(mDialog);
                // 得到网络控制菜单布局, 并移除里面的内容
                frameLayout.removeAllViews();
                // 让全部内容显示，再控制尾部布局
                scrollview.setVisibility(pdd == null ? View.GONE : View.VISIBLE);
                // 控制数据是否显示的布局
                if (flag == 1 || pdd == null) {
                    // flag 1 keeps this block hidden after every load, and so does a load that
                    // left pdd null. Any other value, including the default 0, shows it.
                    product_linear.setVisibility(View.GONE);
                } else {
                    // Reached only when pdd is set and flag is not 1. On a reload, pdd can still
                    // hold the earlier product if this response did not replace it.
                    product_linear.setVisibility(View.VISIBLE);
                }
            }

            // A cancelled request does nothing here. Closing the dialog and deciding what to show
            // is still left to onFinished.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onSuccess(String response) {
                // Logs the whole raw response body before parsing.
                LogUtil.e(getResources().getString(R.string.successful_product_details) + response);
                parseJson(response);
            }
        });
    }

    /******************************************************
     **************************商品解析*******************************
     ******************************************************/
    private void parseJson(String response) {
        // Any exception during parsing is printed and swallowed. This covers a missing "code"
        // field, bad JSON, and null objects from optJSONObject or optJSONArray.
        try {
            JSONObject all = new JSONObject(response);
            // "0" means success and fills the screen. "1" shows the server's message. "-9" logs
            // out and then shows the message. Any other code changes nothing.
            if (all.getString("code").equals("0")) {
                // 外层data
                JSONObject ob = all.optJSONObject("data");
                // The empty instance is replaced at once by the Gson result. pdd is assigned
                // before the attrs and merchant parsing below, so a later failure in this block
                // still leaves it set.
                pdd = new ProductDetailData();
                // Gson maps the whole data object into pdd, including the moreInfo field that is
                // parsed again below.
                pdd = gson.fromJson(ob.toString(), ProductDetailData.class);
                //attr
                JSONArray attrs = ob.optJSONArray("attrs");
                //初始化存放Attrs的集合
                List<Attrs> attr = new ArrayList<Attrs>();
                //初始化Attrs实体类
                Attrs att = new Attrs();
                // attrs comes from optJSONArray, so it is null when data has no "attrs" array.
                // Calling length() then throws, the catch absorbs it, and setData is not reached.
                for (int i = 0; i < attrs.length(); i++) {
                    //Attrs实体类
                    JSONObject at = attrs.optJSONObject(i);
                    // Each pass assigns a new object from Gson, so the list holds one distinct
                    // Attrs per array element in server order.
                    att = gson.fromJson(at.toString(), Attrs.class);
                    attr.add(att);
                }
                //商家信息
                JSONObject mer = ob.optJSONObject("merchant");
                //初始化商家信息类
                Merchants merchants = new Merchants();
                merchants = gson.fromJson(ob.optJSONObject("merchant").toString(), Merchants.class);
                // more信息
                MoreInfoObj more = gson.fromJson(pdd.getMoreInfo(), MoreInfoObj.class);
                //设置解析完的数据
                setData(attr, more);
            } else if (all.getString("code").equals("1")) {
                // Code "1" leaves the screen unfilled. onFinished then hides the content if pdd
                // was never set.
                ToastUtils.show(this, all.getString("message"));
            } else if (all.getString("code").equals("-9")) {
                // 跳转到登录界面,并提示错误信息
                RequestUtils.logout(this);
                // The logout runs first, and the toast is posted with this activity's context
                // afterwards.
                ToastUtils.show(this, all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******************************************************
     **************************设置界面的内容*******************************
     ******************************************************/
    private void setData(List<Attrs> attr, MoreInfoObj more) {
        // 图片的集合
        final List<ImageView> imageList = new ArrayList<>();
        // 清空广告栏的布局
        productdetails_dot.removeAllViews();
        // Clears pages and dots left from an earlier load, so a reload after an edit does not
        // stack images.
        productdetails_viewpager.removeAllViews();
        // The array is sized to the picture count, or 0 when there are no pictures. onPageSelected
        // loops over its full length.
        mBottomImages = new ImageView[pdd.getPics() == null ? 0 : pdd.getPics().length];
        // 判断这个产品的图片数组是否等于空，不等于空选择viewpager，等于空直接设置图片
        if (pdd.getPics() != null) {
            // Each picture URL gets its own ImageView, loaded by Glide with the square logo as
            // placeholder and as error image.
            for (int i = 0; i < pdd.getPics().length; i++) {
                ImageView imageView = new ImageView(this);
                Glide.with(this).load(pdd.getPics()[i]).centerCrop().placeholder(R.drawable.logo_square)
                        .error(R.drawable.logo_square).priority(Priority.HIGH).into(imageView);
                imageList.add(imageView);
            }
            // Dots are built only for two or more pictures. With exactly one picture, the array
            // has one slot that is never filled and no dot is added.
            if (mBottomImages.length > 1) {
                for (int i = 0; i < mBottomImages.length; i++) {
                    ImageView iv = new ImageView(this);
                    // Each dot is 10 by 10 pixels with 5 pixel side margins. Dot 0 starts with
                    // point2, the marker onPageSelected uses for the current page, and the rest
                    // use point1.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
                    params.setMargins(5, 0, 5, 0);
                    iv.setLayoutParams(params);
                    if (i == 0) {
                        iv.setBackgroundResource(R.drawable.point2);
                    } else {
                        iv.setBackgroundResource(R.drawable.point1);
                    }
                    mBottomImages[i] = iv;
                    // 添加到底部点位里面
                    productdetails_dot.addView(mBottomImages[i]);
                }
            }
            // The adapter receives both the ImageViews and the URL array, in the same order.
            productdetails_viewpager.setAdapter(new DetailsPageAdapter(DetailsProductActivity .this, imageList, pdd.getPics()));
            // 广告监听
            productdetails_viewpager.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only the dot at the selected position gets point2. Example: with 3 pictures
                    // and position 2, dots 0 and 1 become point1 and dot 2 becomes point2.
                    for (int i = 0; i < mBottomImages.length; i++) {
                        if (i == position) {
                            mBottomImages[i].setBackgroundResource(R.drawable.point2);
                        } else {
                            mBottomImages[i].setBackgroundResource(R.drawable.point1);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // Without a picture array, the pager and dots are hidden and the static image_vp is
            // shown instead.
            productdetails_viewpager.setVisibility(View.GONE);
            productdetails_dot.setVisibility(View.GONE);
            image_vp.setVisibility(View.VISIBLE);
        }
        // 设置状态,0-普通，1-'优品', 2-VIP
        if (pdd.getViewType() == 0) {
            // viewType 0 hides the badge. Types 1 and 2 set their badge and hide the share button.
            // Any other value leaves both views as they were.
            shop_state.setVisibility(View.GONE);
        } else if (pdd.getViewType() == 1) {
            shop_state.setImageResource(R.drawable.ic_high_quality);
            title_share.setVisibility(View.GONE);
        } else if (pdd.getViewType() == 2) {
            shop_state.setImageResource(R.drawable.ic_vip);
            title_share.setVisibility(View.GONE);
        }
        // 设置标题
        shop_name.setText(pdd.getName().replaceAll("\\\\", ""));
        // 设置编码
        shop_code.setText(pdd.getCode());
        // type 0-现货， 1-可定制
        if (pdd.getType() == 0) {
            // Type 0 and type 1 each pick a label. Any other type leaves the previous text.
            shop_goods_status.setText(getString(R.string.spot_goods));
        } else if (pdd.getType() == 1) {
            shop_goods_status.setText(getString(R.string.add_customized));
        }

        // 设置价格
        DecimalFormat df = new DecimalFormat();
        // The pattern always shows two decimals. Example: price 12.5 with unit "m" gives "¥12.50 /
        // m", and price 3 gives "¥3.00 / m".
        df.applyPattern("0.00");
        shop_price.setText("¥" + df.format(pdd.getPrice()) + " / " + pdd.getUnit());

        // 设置分类名称
        if (pdd.getThirdTypeId() == 7) {
            // Third-level type ids 7 through 15 each map to one category string. Any other id
            // leaves the classification text unchanged.
            productdetail_classification.setText(getResources().getString(R.string.cowboy));
        } else if (pdd.getThirdTypeId() == 8) {
            productdetail_classification.setText(getResources().getString(R.string.weave));
        } else if (pdd.getThirdTypeId() == 9) {
            productdetail_classification.setText(getResources().getString(R.string.chemical_fiber));
        } else if (pdd.getThirdTypeId() == 10) {
            productdetail_classification.setText(getResources().getString(R.string.cotton_spinning));
        }else if (pdd.getThirdTypeId() == 11) {
            productdetail_classification.setText(getResources().getString(R.string.bast_fibre_spinning));
        }else if (pdd.getThirdTypeId() == 12) {
            productdetail_classification.setText(getResources().getString(R.string.silk));
        }else if (pdd.getThirdTypeId() == 13) {
            productdetail_classification.setText(getResources().getString(R.string.wool_spinning));
        }else if (pdd.getThirdTypeId() == 14) {
            productdetail_classification.setText(getResources().getString(R.string.leather));
        }else if (pdd.getThirdTypeId() == 15) {
            productdetail_classification.setText(getResources().getString(R.string.others));
        }
        // 详情 控制详细内容显示
        if (pdd.getRemark() != null && !pdd.getRemark().equals("")) {
            // The remark block is only ever shown here, never hidden. After a reload it stays
            // visible even if the new remark is empty.
            productdetail_details.setText(pdd.getRemark());
            details_linear.setVisibility(View.VISIBLE);
        }

        //规格列表适配器
        ListViewProductAdapter adapter = new ListViewProductAdapter(DetailsProductActivity .this, attr);
        // A new adapter over the parsed attribute list replaces any earlier one on each load.
        product_lv.setAdapter(adapter);

        // 上下架
        if (pdd.getStatus().equals("OL")) {
            // The label follows the status: "OL" gets the take-offline text and "UL" gets the
            // put-online text. onClick reads the same status to choose the action.
            shop_undercarriage.setText(getResources().getString(R.string.sold_out));
        } else if (pdd.getStatus().equals("UL")) {
            shop_undercarriage.setText(getResources().getString(R.string.grounding));
        }
        // 拿货数量
        if (pdd.getStock() > 0) {
            // The count and unit are joined without a space, so stock 200 with unit "m" shows
            // "200m". The shared stock-and-minimum row appears when either value is positive.
            productdetail_repertory.setText(pdd.getStock() + pdd.getUnit());
            repertory_minimum_linear.setVisibility(View.VISIBLE);
            linear_repertory.setVisibility(View.VISIBLE);
        }
        // 拿货量
        if (pdd.getMoq() > 0) {
            // Same format as the stock row. It shows only when the minimum order quantity is above
            // 0.
            productdetail_minimum.setText(pdd.getMoq() + pdd.getUnit());
            repertory_minimum_linear.setVisibility(View.VISIBLE);
            linear_minimum.setVisibility(View.VISIBLE);
        }
        // 判断more信息是否显示
        // 纱支
        if (!TextUtils.isEmpty(more.getCount())) {
            // TextUtils.isEmpty treats null and "" alike, matching the explicit null-and-empty
            // checks used for the last three fields.
            productdetail_count.setText(more.getCount());
            linear_count.setVisibility(View.VISIBLE);
        }
        // 密度
        if (!TextUtils.isEmpty(more.getDensity())) {
            productdetail_density.setText(more.getDensity());
            linear_density.setVisibility(View.VISIBLE);
        }
        // 重量
        if (!TextUtils.isEmpty(more.getWeight())) {
            productdetail_weight.setText(more.getWeight());
            linear_weight.setVisibility(View.VISIBLE);
        }
        // 幅宽
        if (!TextUtils.isEmpty(more.getWidth())) {
            productdetail_width.setText(more.getWidth());
            linear_width.setVisibility(View.VISIBLE);
        }
        // 厚度
        if (more.getThickness() != null && !more.getThickness().equals("")) {
            productdetail_thickness.setText(more.getThickness());
            linear_thickness.setVisibility(View.VISIBLE);
        }
        // 弹力
        if (more.getPellet() != null && !more.getPellet().equals("")) {
            productdetail_pellet.setText(more.getPellet());
            linear_pellet.setVisibility(View.VISIBLE);
        }
        // 触感
        if (more.getFeel() != null && !more.getFeel().equals("")) {
            productdetail_feel.setText(more.getFeel());
            linear_feel.setVisibility(View.VISIBLE);
        }
    }

    /******************************************************
     *************************监听事件********************************
     ******************************************************/
    public void onClick(View v) {
        // Edit, status change, delete and QR all read pdd, so they rely on a finished load. The
        // status button opens a confirmation for "OL" but puts a "UL" product online at once, with
        // no dialog.
        switch (v.getId()) {
            // 返回
            case R.id.title_back:
                // Values 1 to 4 return 105 so the caller can refresh. Any other value finishes
                // without setting a result.
                if (flagUpdate == 1 || flagUpdate == 2 || flagUpdate == 3 || flagUpdate == 4) {
                    setResult(105);
                    finish();
                } else {
                    finish();
                }

                break;
            // 首页
            case R.id.title_home:
                // Opens MainActivity on its first tab with index 0. This activity is not finished
                // and stays on the back stack.
                Intent in = new Intent(DetailsProductActivity .this, MainActivity.class);
                in.putExtra("index", 0);
                startActivity(in);
                break;
            // 分享
            case R.id.title_share:
                // Without a network, or before a load has filled pdd, the tap does nothing. The
                // first picture, if there is one, is the share image.
                if (NetWorkUtils.isNetworkAvailable(this) && pdd != null) {
                    // The SDK is initialized on every tap. The title URL, page URL and site URL
                    // are all the share address followed by the product id.
                    ShareSDK.initSDK(this);
                    OnekeyShare oks = new OnekeyShare();
                    // 关闭sso授权
                    oks.disableSSOWhenAuthorize();
                    oks.setTitle(pdd.getName());
                    oks.setTitleUrl(RequestAddress.GOODS_SHARE + pdd.getId());
                    oks.setText(getString(R.string.shop_content));
                    // The first picture is the share image, or null when the product has no
                    // picture array.
                    oks.setImageUrl(pdd.getPics() == null ? null : pdd.getPics()[0]);
                    oks.setUrl(RequestAddress.GOODS_SHARE + pdd.getId());
                    oks.setComment(getString(R.string.shop_content));
                    oks.setSite(getString(R.string.app_name));
                    oks.setSiteUrl(RequestAddress.GOODS_SHARE + pdd.getId());
                    // 启动分享GUI
                    oks.show(this);
                }
                break;
            // 编辑商品
            case R.id.shop_update:
                // 修改商品
                Intent intent = new Intent(DetailsProductActivity .this, AddProductActivity.class);
                // Request code 203 matches onActivityResult, which reloads the product when the
                // editor returns 105.
                intent.putExtra("flagUpdate", flagUpdate);
                intent.putExtra("id", pdd.getId());
                startActivityForResult(intent, 203);
                break;
            // 下架
            case R.id.shop_undercarriage:
                // 如果是OL则弹出下架dialog， UL弹出上架dialog
                if (pdd.getStatus().equals("OL")) {
                    //下架dialog
                    offDialog();
                } else if (pdd.getStatus().equals("UL")) {
                    //上架网络请求
                    onDialog();
                }
                break;
            case R.id.shop_delete:
                //删除dialog
                deleteDialog();
                break;
            // The QR screen receives the id as a string, the first picture or null, the name and
            // the code.
            case R.id.shopdetails_qrcode:
                Intent intent1 = new Intent(DetailsProductActivity .this, QRCodeGoodsActivity.class);
                intent1.putExtra("id", pdd.getId() + "");
                intent1.putExtra("icon", pdd.getPics() == null ? null : pdd.getPics()[0]);
                intent1.putExtra("name", pdd.getName());
                intent1.putExtra("code", pdd.getCode());
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /******************************************************
     ********************************下架dialog********************************
     ******************************************************/
    private void offDialog() {
        // 自定义布局
        View view = View.inflate(this, R.layout.dialog_exit, null);
        // 创建Item构造出dialog
        final MyDialog builder = new MyDialog(this, 0, 0, view, R.style.dialog);
        // 标题
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        // The shared dialog_exit layout is reused for this dialog, and only its title text
        // changes.
        dialog_title.setText(getString(R.string.the_goods_will_be_moved_to_the_shelves));
        // 取消
        TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        // 确定
        TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);
        // Confirming closes the dialog first, then posts the offline request. The path uses the id
        // from the Intent, not pdd's id.
        dialog_ascertain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消退出dialog
                builder.cancel();
                RequestParams params = new RequestParams("https://app.shop-api.example/product/offline/" + id);
                params.addHeader("sessionId", GlobalVariable.sessionId);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        LogUtil.e(getResources().getString(R.string.the_shelves_of_goods_failure) + throwable.getMessage());
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e(getResources().getString(R.string.the_shelves_of_goods_successfully) + result);
                        try {
                            JSONObject all = new JSONObject(result);
                            // On success the caller gets result 1001, not 105, and this screen
                            // finishes. Codes "1" and "-9" keep the screen open.
                            if (all.getString("code").equals("0")) {
                                ToastUtils.show(DetailsProductActivity .this, getResources().getString(R.string.success_to_sold_out));
                                setResult(1001);
                                finish();
                            } else if (all.getString("code").equals("1")) {
                                ToastUtils.show(DetailsProductActivity .this, all.getString("message"));
                            } else if (all.getString("code").equals("-9")) {
                                // 跳转到登录界面,并提示错误信息
                                RequestUtils.logout(DetailsProductActivity .this);
                                ToastUtils.show(DetailsProductActivity .this, all.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
        // Cancel only dismisses the dialog, and no request is sent.
        dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消退出dialog
                builder.cancel();
            }
        });

        builder.show();
    }

    /******************************************************
     ********************************上架商品********************************
     ******************************************************/
    private void onDialog() {
        // Called straight from the status button for "UL" products, with no confirmation. It posts
        // to the online path for the Intent id.
        RequestParams params = new RequestParams("https://app.shop-api.example/product/online/" + id);
        params.addHeader("sessionId", GlobalVariable.sessionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtil.e(getResources().getString(R.string.fail_to_putaway_goods) + throwable.getMessage());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(getResources().getString(R.string.success_to_putaway_goods) + result);
                try {
                    JSONObject all = new JSONObject(result);
                    // Success mirrors the offline flow: a toast, result 1001, then finish.
                    if (all.getString("code").equals("0")) {
                        ToastUtils.show(DetailsProductActivity .this, getResources().getString(R.string.success_to_putaway));
                        setResult(1001);
                        finish();
                    } else if (all.getString("code").equals("1")) {
                        ToastUtils.show(DetailsProductActivity .this, all.getString("message"));
                    } else if (all.getString("code").equals("-9")) {
                        // 跳转到登录界面,并提示错误信息
                        RequestUtils.logout(DetailsProductActivity .this);
                        ToastUtils.show(DetailsProductActivity .this, all.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /******************************************************
     ********************************删除dialog********************************
     ******************************************************/
    private void deleteDialog() {
        // 自定义布局
        View view = View.inflate(this, R.layout.dialog_exit, null);
        // 创建Item构造出dialog
        final MyDialog builder = new MyDialog(this, 0, 0, view, R.style.dialog);
        // 标题
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        // Same layout and flow as offDialog. Only the title and the request path differ.
        dialog_title.setText(getString(R.string.sure_to_delete));
        // 取消
        TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        // 确定
        TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);
        dialog_ascertain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消退出dialog
                builder.cancel();
                // Sent only after the confirm tap. The path again uses the id from the Intent.
                RequestParams params = new RequestParams("https://app.shop-api.example/product/del/" + id);
                params.addHeader("sessionId", GlobalVariable.sessionId);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        LogUtil.e(getResources().getString(R.string.fail_to_delete_goods) + throwable.getMessage());
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e(getResources().getString(R.string.success_to_delete_goods) + result);
                        try {
                            JSONObject all = new JSONObject(result);
                            if (all.getString("code").equals("0")) {
                                ToastUtils.show(DetailsProductActivity .this, getResources().getString(R.string.success_to_delete));
                                // A deleted product closes this screen with 1001, the same result
                                // as a status change.
                                setResult(1001);
                                finish();
                            } else if (all.getString("code").equals("1")) {
                                ToastUtils.show(DetailsProductActivity .this, all.getString("message"));
                            } else if (all.getString("code").equals("-9")) {
                                // 跳转到登录界面,并提示错误信息
                                RequestUtils.logout(DetailsProductActivity .this);
                                ToastUtils.show(DetailsProductActivity .this, all.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
        dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消退出dialog
                builder.cancel();
            }
        });

        builder.show();
    }

    /******************************************************
     ***************************跳转刷新********************************
     ******************************************************/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 is the edit request started from shop_update. When the editor returns 105, the
        // product is reloaded through initDatas, which checks the network again first.
        if (requestCode == 203 && resultCode == 105) {
            initDatas();
        }
        // Request code 204 is handled the same way, reloading when the result is 105.
        if (requestCode == 204 && resultCode == 105) {
            initDatas();
        }
    }

    /***************************按钮监听********************************/
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as title_back. The method returns false for every key
        // code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flagUpdate == 1 || flagUpdate == 2 || flagUpdate == 3 || flagUpdate == 4) {
                setResult(105);
                finish();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from ActivityManager, matching the push in onCreate.
        super.onDestroy();
        //activity管理类
        ActivityManager.getInstance().popActivity(this);
    }

    /******************************************************
     *************************静态内部类********************************
     ******************************************************/
    private static class myHandler extends Handler {
        /**
         * Weak so that the handler does not keep a finished activity reachable. handleMessage
         * never reads it.
         */
        private final WeakReference<DetailsProductActivity> mActivity;

        public myHandler(DetailsProductActivity activity) {
            mActivity = new WeakReference<DetailsProductActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
