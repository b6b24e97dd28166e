/*
 * Shows one demand record, chosen by the numeric "id" string in the launching Intent, and lets the
 * user follow its poster, save or unsave it, and take or view its order. After onCreate binds the
 * views, it shows a loading dialog and posts a fetch to the main looper; offline, a NoNetWork
 * retry view is shown instead. A successful response with code "0" is parsed with Gson into the dd
 * field plus category attributes and extra specs, and setData then fills every view. Click
 * handlers update dd's flags in place so later taps and the back result see the current state.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.DetailsPageAdapter;
import cn.calberia.CalbeRiaSeller.adapter.ListViewDemandAdapter;
import cn.calberia.CalbeRiaSeller.bean.DemandDetail;
import cn.calberia.CalbeRiaSeller.bean.MoreInfoObj;
import cn.calberia.CalbeRiaSeller.customView.ListViewForScrollView;
import cn.calberia.CalbeRiaSeller.request.DataRequestUtils;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：需求info
 */
public class DetailsDemandActivity extends AutoLayoutActivity implements View.OnClickListener {
    private Dialog mDialog;
    private TextView title_name;

    private ImageView title_back;
    private TextView productdetail_content;
    private TextView productdetail_num;
    private TextView productdetail_validity;
    private TextView productdetail_follow;
    private TextView productdetail_collection;
    private TextView productdetail_order;
    private TextView productdetail_price;
    private TextView productdetails_phone;
    private TextView productdetail_classification;
    private TextView productdetail_type;

    private ViewPager productdetails_viewpager;
    private ImageView productdetails_head;
    private ImageView productdetails_level;
    private ImageView product_status;
    private ImageView image_follow;
    private ImageView image_vp;
    private ImageView image_collection;
    private LinearLayout product_follow;
    private LinearLayout product_collection;
    private LinearLayout productdetails_dot;
    /**
     * Adapter position of the page selected last; onPageSelected reads it to re-enable the old dot
     * before saving the new position.
     */
    protected int location;
    private ListViewForScrollView stock_lv;
    private RelativeLayout product_relative;
    private LinearLayout linearlayout;
    private LinearLayout linear_count;
    private LinearLayout linear_density;
    private LinearLayout linear_weight;
    private LinearLayout linear_width;
    private LinearLayout linear_thickness;
    private LinearLayout linear_pellet;
    private LinearLayout linear_feel;
    /**
     * Record id from the Intent; it is sent in the detail request and in the save/unsave calls.
     */
    private int id;
    private TextView productdetail_count;
    private TextView productdetail_density;
    private TextView productdetail_weight;
    private TextView productdetail_width;
    private TextView productdetail_thickness;
    private TextView productdetail_pellet;
    private TextView productdetail_feel;
    private Gson gson;
    /**
     * True while the record counts as saved; back navigation returns result 1004 only when this is
     * false. It starts true, so leaving before data loads returns no result.
     */
    private boolean isCollect=true;
    /**
     * Parsed record; stays null until parseJson gets code "0", and onFinished shows the content
     * area only once it is set.
     */
    private DemandDetail dd;
    /**
     * Whole days since the creation date, set in setData; used to work out how many days remain
     * before expiry.
     */
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.details_demand);
        ActivityManager.getInstance().pushActivity(DetailsDemandActivity.this);
        gson=new Gson();
        // The caller must put "id" as a decimal string; a missing or non-numeric extra makes
        // Integer.valueOf throw NumberFormatException and crash onCreate.
        id=Integer.valueOf(getIntent().getStringExtra("id"));
        initView();
        // Must run after initView, because it hides product_relative and later callbacks fill the
        // bound views.
        initLoading();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.required_details));
        product_status= (ImageView) findViewById(R.id.product_status);
        productdetails_head= (ImageView) findViewById(R.id.productdetails_head);
        productdetails_level= (ImageView) findViewById(R.id.productdetails_level);
        productdetail_content= (TextView) findViewById(R.id.productdetail_content);
        productdetail_num= (TextView) findViewById(R.id.productdetail_num);
        productdetail_validity= (TextView) findViewById(R.id.productdetail_validity);
        productdetail_follow= (TextView) findViewById(R.id.productdetail_follow);
        productdetail_collection= (TextView) findViewById(R.id.productdetail_collection);
        productdetail_order= (TextView) findViewById(R.id.productdetail_order);
        productdetails_phone= (TextView) findViewById(R.id.productdetails_phone);
        productdetail_classification= (TextView) findViewById(R.id.productdetail_classification);
        productdetail_order.setOnClickListener(this);
        productdetails_viewpager= (ViewPager) findViewById(R.id.productdetails_viewpager);
        productdetails_dot= (LinearLayout) findViewById(R.id.productdetails_dot);
        stock_lv= (ListViewForScrollView) findViewById(R.id.stock_lv);
        product_follow= (LinearLayout) findViewById(R.id.product_follow);
        product_collection= (LinearLayout) findViewById(R.id.product_collection);
        product_follow.setOnClickListener(this);
        product_collection.setOnClickListener(this);
        image_follow= (ImageView) findViewById(R.id.image_follow);
        image_collection= (ImageView) findViewById(R.id.image_collection);
        image_vp = (ImageView) findViewById(R.id.image_vp);
        productdetail_type= (TextView) findViewById(R.id.productdetail_type);
        productdetail_price= (TextView) findViewById(R.id.productdetail_price);
        product_relative= (RelativeLayout) findViewById(R.id.product_relative);
        linearlayout= (LinearLayout) findViewById(R.id.linearlayout);
        linear_count= (LinearLayout) findViewById(R.id.linear_count);
        linear_density= (LinearLayout) findViewById(R.id.linear_density);
        linear_weight= (LinearLayout) findViewById(R.id.linear_weight);
        linear_width= (LinearLayout) findViewById(R.id.linear_width);
        linear_thickness= (LinearLayout) findViewById(R.id.linear_thickness);
        linear_pellet= (LinearLayout) findViewById(R.id.linear_pellet);
        linear_feel= (LinearLayout) findViewById(R.id.linear_feel);
        productdetail_count= (TextView) findViewById(R.id.productdetail_count);
        productdetail_density= (TextView) findViewById(R.id.productdetail_density);
        productdetail_weight= (TextView) findViewById(R.id.productdetail_weight);
        productdetail_width= (TextView) findViewById(R.id.productdetail_width);
        productdetail_thickness= (TextView) findViewById(R.id.productdetail_thickness);
        productdetail_pellet= (TextView) findViewById(R.id.productdetail_pellet);
        productdetail_feel= (TextView) findViewById(R.id.productdetail_feel);
    }

    private void initLoading() {
        // Keeps the detail area hidden until a response has filled dd; onFinished makes it visible
        // again.
        product_relative.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
        // Posting, rather than calling directly, runs the fetch after onCreate returns, so the
        // loading dialog can appear first.
        handler.post(runLoading);
    }
    private final myHandler handler=new myHandler(this);
    private final Runnable runLoading = new Runnable() {

        @Override
        public void run() {
            initDatas();
        }
    };

    /**
     * Holds the activity only through a WeakReference and adds no message handling of its own;
     * here it only runs the posted runLoading task.
     */
    private static class myHandler extends Handler{
        private final WeakReference<DetailsDemandActivity> mActivity;

        public myHandler(DetailsDemandActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Runs from runLoading and again from the request's onError. Offline, it closes the dialog and
     * puts the retry view into linearlayout. The retry callback calls initData directly, without
     * checking the network again.
     */
    private void initDatas() {
        if (NetWorkUtils.isNetworkAvailable(this)) {
           initData();
        } else {
            LoadingDialogUtils.closeDialog(mDialog);
            product_relative.setVisibility(View.GONE);
            NoNetWork n=new NoNetWork();
            n.NoNetWork(this,linearlayout);
            n.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    private void initData() {
        // The body is {"id": id} sent as a "json" parameter with content type application/json;
        // the session id from GlobalVariable goes in a header so the server can tell who is
        // asking.
        RequestParams params=new RequestParams("https://app.fabric-trade.example/demand/detail/");
        try{
            JSONObject json=new JSONObject();
            json.put("id",id);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json",json.toString(),"application/json");
        }catch(Exception e){
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success_to_get_required_details)+result);
                parseJson(result);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtil.e(getString(R.string.fail_to_get_required_details)+throwable.getMessage());
                // Only a lost connection leads back to initDatas and its retry view; other errors
                // are just logged, leaving the dialog to close in onFinished.
                if (!NetWorkUtils.isNetworkAvailable(DetailsDemandActivity.this)) {
                    initDatas();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.closeDialog(mDialog);
                if (dd != null) {
                    product_relative.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Dispatches on the string "code". "0" parses and displays; "1" toasts the server message;
     * "-9" logs out through RequestUtils and then toasts; any other code is ignored. A missing
     * "code", "data", "category", "attrs" or "moreInfoObj" throws, and the catch only prints it,
     * so the screen stays as it was.
     */
    private void parseJson(String response) {
        try{
            JSONObject all=new JSONObject(response);
            if(all.getString("code").equals("0")){
                JSONObject object=all.optJSONObject("data");
                dd=new DemandDetail();
                // Gson builds the whole record from "data". The category attributes and
                // "moreInfoObj" are pulled out of the raw JSON again below and passed to setData
                // separately.
                dd=gson.fromJson(object.toString(),DemandDetail.class);
                JSONObject category=object.optJSONObject("category");
                DemandDetail.Category category1=new DemandDetail.Category();
                category1=gson.fromJson(category.toString(),DemandDetail.Category.class);
                JSONArray categoryAttrs=category.optJSONArray("attrs");
                List<DemandDetail.Category.CategoryAttrs> cAttrs=new ArrayList<>();
                DemandDetail.Category.CategoryAttrs cas=new DemandDetail.Category.CategoryAttrs();
                // Each element of category.attrs becomes one CategoryAttrs row; their order here
                // is the order ListViewDemandAdapter receives.
                for(int i=0;i<categoryAttrs.length();i++){
                    JSONObject attrs=categoryAttrs.optJSONObject(i);
                    cas=gson.fromJson(attrs.toString(),DemandDetail.Category.CategoryAttrs.class);
                    cAttrs.add(cas);
                }
                JSONObject json=object.optJSONObject("moreInfoObj");
                MoreInfoObj more=gson.fromJson(json.toString(),MoreInfoObj.class);
                // Runs only after every part above has parsed, so setData can assume dd, cAttrs
                // and more are non-null.
                setData(cAttrs,more);
            }else if(all.getString("code").equals("1")){
                ToastUtils.show(this,all.getString("message"));
            }else if(all.getString("code").equals("-9")){
                RequestUtils.logout(this);
                ToastUtils.show(this,all.getString("message"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen from dd, the attribute list and the extra specs. It can run more than once,
     * since onActivityResult refetches, so the dot strip is cleared first so its dots are not
     * doubled. Conditional views that match no case keep their layout defaults.
     */
    private void setData(List<DemandDetail.Category.CategoryAttrs> cAttrs,MoreInfoObj more) {
        final List<ImageView> imageList=new ArrayList<>();
        // Empties the dot strip so a refetch builds a fresh set.
        productdetails_dot.removeAllViews();
        if(dd.getPicUrls()!=null){
            // Each picture URL gets its own ImageView loaded through Glide, with the square logo
            // shown while it loads and if it fails. The list is passed to DetailsPageAdapter
            // together with the URLs.
            for(int i=0;i<dd.getPicUrls().length;i++){
                ImageView imageView=new ImageView(this);
                Glide.with(this)
                        .load(dd.getPicUrls()[i])
                        .centerCrop()
                        .placeholder(R.drawable.logo_square)
                        .error(R.drawable.logo_square)
                        .priority(Priority.HIGH)
                        .into(imageView);
                imageList.add(imageView);
                // Dots are added only when there are two or more pictures. The first starts
                // disabled, which marks it as the current page in point_bg; the rest start
                // enabled.
                if(dd.getPicUrls().length > 1){
                    ImageView point=new ImageView(this);
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin=5;params.leftMargin=5;
                    point.setLayoutParams(params);
                    point.setBackgroundResource(R.drawable.point_bg);
                    if (i == 0) {
                        point.setEnabled(false);
                    } else {
                        point.setEnabled(true);
                    }
                    productdetails_dot.addView(point);
                }
            }
            productdetails_viewpager.setAdapter(new DetailsPageAdapter(this, imageList,dd.getPicUrls()));
            productdetails_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Disables the dot for the new page, then re-enables the one for the previous
                    // page. The modulo maps adapter positions onto the dot count. Example with 3
                    // pictures, going from page 0 to page 1: dot 1 is disabled, dot 0 is enabled,
                    // and location becomes 1.
                    productdetails_dot.getChildAt(position % dd.getPicUrls().length).setEnabled(false);
                    productdetails_dot.getChildAt(location % dd.getPicUrls().length).setEnabled(true);
                    location = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }else{
            // With no picture array, the pager and dots are hidden and the single fallback image
            // image_vp is shown.
            productdetails_viewpager.setVisibility(View.GONE);
            productdetails_dot.setVisibility(View.GONE);
            image_vp.setVisibility(View.VISIBLE);
        }
        // The status description is matched against four fixed labels to pick a badge; any other
        // text gets the closed badge.
        if(dd.getStatusDesc().equals("审核中")){
            product_status.setBackgroundResource(R.drawable.ic_state_check);
        }else if(dd.getStatusDesc().equals("进行中")){
            product_status.setBackgroundResource(R.drawable.ic_state_procee);
        }else if(dd.getStatusDesc().equals("已完成")){
            product_status.setBackgroundResource(R.drawable.ic_state_match);
        }else if(dd.getStatusDesc().equals("未通过")){
            product_status.setBackgroundResource(R.drawable.ic_state_fail);
        }else {
            product_status.setBackgroundResource(R.drawable.ic_state_close);
        }
        // Null or empty content leaves the text from the layout in place.
        if(dd.getContent()!=null && !dd.getContent().equals("")){
            productdetail_content.setText(dd.getContent());
        }
        if(dd.getAccountIconUrl()!=null){
            ImageLoader.getInstance().displayImage(dd.getAccountIconUrl(),productdetails_head, ImageLoaderUtils.initOptions());
        }
        // Levels 1 to 3 share the uncertified icon, 4 shows certified and 5 shows VIP. Any other
        // level leaves the icon from the layout.
        if(dd.getAccountLevel()==1){
            productdetails_level.setImageResource(R.drawable.ic_uncertified_buyer);
        }else if(dd.getAccountLevel()==2){
            productdetails_level.setImageResource(R.drawable.ic_uncertified_buyer);
        }else if(dd.getAccountLevel()==3){
            productdetails_level.setImageResource(R.drawable.ic_uncertified_buyer);
        }else if(dd.getAccountLevel()==4){
            productdetails_level.setImageResource(R.drawable.ic_certified_buyer);
        }else if(dd.getAccountLevel()==5){
            productdetails_level.setImageResource(R.drawable.ic_vip_buyer);
        }

        // isAccept 0 means the order can still be taken, and 1 means it already was. onClick uses
        // the same flag to choose which activity to open.
        if(dd.getIsAccept()==0){
            productdetail_order.setText(getString(R.string.take_the_order_right_now));
            productdetail_order.setBackgroundColor(getResources().getColor(R.color.text_price));
        }else if(dd.getIsAccept()==1){
            productdetail_order.setText(getString(R.string.have_took_the_order_info));
            productdetail_order.setBackgroundColor(getResources().getColor(R.color.title_background));
        }
        // The contact text is set here only when Utils.isNumeric returns false; the helper also
        // gets the phone view.
        if(!Utils.isNumeric(dd.getContacts(),productdetails_phone)){
            productdetails_phone.setText(dd.getContacts());
        }
        // Type ids 7 to 15 each map to a category name; any other id leaves the classification
        // text unchanged.
        if(dd.getTypeId()==7){
            productdetail_classification.setText(getResources().getString(R.string.cowboy));
        }else if(dd.getTypeId()==8){
            productdetail_classification.setText(getResources().getString(R.string.weave));
        }else  if(dd.getTypeId()==9){
            productdetail_classification.setText(getResources().getString(R.string.chemical_fiber));
        }else  if(dd.getTypeId()==10){
            productdetail_classification.setText(getResources().getString(R.string.cotton_spinning));
        }else  if(dd.getTypeId()==11){
            productdetail_classification.setText(getResources().getString(R.string.bast_fibre_spinning));
        }else  if(dd.getTypeId()==12){
            productdetail_classification.setText(getResources().getString(R.string.silk));
        }else  if(dd.getTypeId()==13){
            productdetail_classification.setText(getResources().getString(R.string.wool_spinning));
        }else  if(dd.getTypeId()==14){
            productdetail_classification.setText(getResources().getString(R.string.leather));
        }else  if(dd.getTypeId()==15){
            productdetail_classification.setText(getResources().getString(R.string.others));
        }
        stock_lv.setVisibility(View.VISIBLE);
        ListViewDemandAdapter adapter=new ListViewDemandAdapter(this,cAttrs);
        stock_lv.setAdapter(adapter);

        try {
            SimpleDateFormat createDate = new SimpleDateFormat("yyyy-MM-dd");
            Date date = createDate.parse(dd.getCreateDate());
            // Integer division by 86,400,000 ms per day truncates to whole days. The date is
            // parsed as local midnight, so an item created two days ago reads 2 at any time today:
            // 2.6 days becomes 2.
            long time = (new Date().getTime() - date.getTime()) / 86400000;
            day= (int) time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //过期日期类型(0:3天,1:1周，2:1月,3:3月,其他:长期)
        if(dd.getExpireDateType()==0){
            if(3-day>=0)	 {
                productdetail_validity.setText(3-day+"天");
            }else {
                productdetail_validity.setText(getString(R.string.overdue_time));
            }
        }else if(dd.getExpireDateType()==1){
            if(7-day>=0){
                productdetail_validity.setText(7-day+"天");
            }else {
                productdetail_validity.setText(getString(R.string.overdue_time));
            }
        }else if(dd.getExpireDateType()==2){
            if(30-day>=0){
                productdetail_validity.setText(30-day+"天");
            }else {
                productdetail_validity.setText(getString(R.string.overdue_time));
            }
        }else if(dd.getExpireDateType()==3){
            if( 90-day>=0){
                productdetail_validity.setText(90-day+"天");
            }else {
                productdetail_validity.setText(getString(R.string.overdue_time));
            }
        }else {
            productdetail_validity.setText(getString(R.string.long_time));
        }
        // The pattern always prints two decimals: 12.5 becomes "12.50" and 8 becomes "8.00". The
        // price line reads like "12.50 - 20.00 / " followed by the unit.
        DecimalFormat df=new DecimalFormat("0.00");
        productdetail_type.setText(dd.getCode());
        productdetail_num.setText(dd.getNum()+dd.getUnit());
        productdetail_price.setText(df.format(dd.getPriceStart())+" - "+df.format(dd.getPriceEnd())+" / "+dd.getUnit());
        // Syncs isCollect with the server flag, so the back result matches what was loaded; values
        // other than 0 or 1 leave both isCollect and the icon as they were.
        if(dd.getIsCollect()==0){
            isCollect=false;
            productdetail_collection.setText(getString(R.string.collect));
            image_collection.setImageResource(R.drawable.ic_collect_nor);
        }else if(dd.getIsCollect()==1){
            isCollect=true;
            productdetail_collection.setText(getString(R.string.have_collected));
            image_collection.setImageResource(R.drawable.ic_collect_sel);
        }

        if(dd.getIsCollectAccount()==0){
            productdetail_follow.setText(getString(R.string.focus_the_client));
            image_follow.setImageResource(R.drawable.ic_customer_nor);
        }else if(dd.getIsCollectAccount()==1){
            productdetail_follow.setText(getString(R.string.have_focused));
            image_follow.setImageResource(R.drawable.ic_customer_sel);
        }
                //更多规格信息，有值才显示
        if(more.getCount()!=null&&!more.getCount().equals("")){
            productdetail_count.setText(more.getCount());
            linear_count.setVisibility(View.VISIBLE);
        }
        if(more.getDensity()!=null && !more.getDensity().equals("")){
            productdetail_density.setText(more.getDensity());
            linear_density.setVisibility(View.VISIBLE);
        }
        if(more.getWeight()!=null && !more.getWeight().equals("")){
            productdetail_weight.setText(more.getWeight());
            linear_weight.setVisibility(View.VISIBLE);
        }
        if(more.getWidth()!=null && !more.getWidth().equals("")){
            productdetail_width.setText(more.getWidth());
            linear_width.setVisibility(View.VISIBLE);
        }
        if(more.getThickness()!=null && !more.getThickness().equals("")){
            productdetail_thickness.setText(more.getThickness());
            linear_thickness.setVisibility(View.VISIBLE);
        }
        if(more.getPellet()!=null && !more.getPellet().equals("")){
            productdetail_pellet.setText(more.getPellet());
            linear_pellet.setVisibility(View.VISIBLE);
        }
        if(more.getFeel()!=null && !more.getFeel().equals("")){
            productdetail_feel.setText(more.getFeel());
            linear_feel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                // Result 1004 tells the caller the record is no longer saved; otherwise no result
                // is set.
                if(!isCollect){
                    setResult(1004);
                }
                this.finish();
                break;
            case R.id.title_home:
                Intent in = new Intent(this, MainActivity.class);
                in.putExtra("index", 0);
                startActivity(in);
                break;
            case R.id.productdetail_order:
                // Taking an order opens OrdersActivity for a result with request code 11; an order
                // already taken opens OrdersInfoActivity with no result expected. Both receive the
                // record id as a string.
                if(dd.getIsAccept()==0){
                    Intent intent=new Intent(this, OrdersActivity.class);
                    intent.putExtra("id",dd.getId()+"");
                    startActivityForResult(intent,11);
                }else if(dd.getIsAccept()==1){
                    Intent intent=new Intent(this, OrdersInfoActivity.class);
                    intent.putExtra("id",dd.getId()+"");
                    startActivity(intent);
                }
                break;
            case R.id.product_follow:
                //公司收藏，关注   0 否 1 是
                if(dd.getIsCollectAccount()==0){
                    // Following targets the poster's account id with kind 1, while saving below
                    // targets this record's id with kind 2.
                    DataRequestUtils.followAdd(this,"https://app.fabric-trade.example/favorites/add",dd.getAccountId(),1,"关注成功");
                    productdetail_follow.setText(getString(R.string.have_focused));
                    image_follow.setImageResource(R.drawable.ic_customer_sel);
                    dd.setIsCollectAccount(1);
                }else if(dd.getIsCollectAccount()==1){
                    DataRequestUtils.followAdd(this,"https://app.fabric-trade.example/favorites/del",dd.getAccountId(),1,"取消关注");
                    productdetail_follow.setText(getString(R.string.focus_client));
                    image_follow.setImageResource(R.drawable.ic_customer_nor);
                    dd.setIsCollectAccount(0);
                }
                break;
            case R.id.product_collection:
                if(dd.getIsCollect()==0){
                    // isCollect is flipped together with dd's flag, so back navigation sees the
                    // latest save state.
                    isCollect=true;
                    DataRequestUtils.followAdd(this,"https://app.fabric-trade.example/favorites/add",id,2,"收藏成功");
                    productdetail_collection.setText(getString(R.string.have_collected));
                    image_collection.setImageResource(R.drawable.ic_collect_sel);
                    dd.setIsCollect(1);
                }else if(dd.getIsCollect()==1){
                    isCollect=false;
                    DataRequestUtils.followAdd(this, "https://app.fabric-trade.example/favorites/del", id, 2, "取消收藏");
                    productdetail_collection.setText(getString(R.string.collect));
                    image_collection.setImageResource(R.drawable.ic_collect_nor);
                    dd.setIsCollect(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1001 is checked, not the request code. On that result the record is
        // fetched again and the button switches at once to the order-taken look.
        if(resultCode==1001){
            initData();
            productdetail_order.setText(getString(R.string.have_took_the_order_info));
            productdetail_order.setBackgroundColor(getResources().getColor(R.color.title_background));
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back applies the same 1004 rule as the title back button. Returning false leaves the key
        // unconsumed for any keyCode; finish() has already run for back.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(!isCollect){
                    setResult(1004);
                }
                this.finish();
                break;
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the pushActivity call in onCreate, so ActivityManager drops this instance once
        // it is destroyed.
        ActivityManager.getInstance().popActivity(this);
    }
}
