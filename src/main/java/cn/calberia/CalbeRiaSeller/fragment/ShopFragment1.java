/*
 * Shows the merchant's products with status "OL" as a paged, pull-to-refresh list, loading each
 * page from the server with xUtils and mapping the JSON items to ProductSale with Gson. A load
 * starts in initDatas, which shows a loading dialog and posts getDatas; getDatas either calls
 * initData or, when offline, shows a retry view whose callback calls initData. A successful
 * response goes through parseJson into setData, which creates the adapter, appends a page or
 * replaces the list, and then sets the item, refresh and scroll listeners again. The fields page,
 * totalPage, isFinish, isLoadMore and isFirst are shared by these steps to drive paging.
 * Refreshes, searches and several activity results reset page to 1 before reloading, while
 * take-down and delete confirm in a dialog, post a request, and remove the row locally on code
 * "0".
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.AddProductActivity;
import cn.calberia.CalbeRiaSeller.activity.DetailsProductActivity;
import cn.calberia.CalbeRiaSeller.adapter.ShopAdapter;
import cn.calberia.CalbeRiaSeller.base.BaseFragment;
import cn.calberia.CalbeRiaSeller.bean.ProductSale;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.interfaces.SearchInterface;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.google.gson.Gson;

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

public class ShopFragment1 extends BaseFragment implements SearchInterface {
    private RecyclerView shop_recyclerview;
    private LinearLayoutManager lls;
    private ShopAdapter mAdapter;
    /**
     * 1-based page number sent as currentPage; reset to 1 by refresh, search and reload results,
     * and raised by one for each scroll-triggered load.
     */
    private int page = 1;
    /**
     * Page size, sent as showCount.
     */
    private int count = 10;
    /**
     * Page count from the latest successful response; paging continues only while page is below
     * it.
     */
    private int totalPage = 0;
    /**
     * Holds the most recent parsed page under the key "pageData"; nothing shown here reads it
     * back.
     */
    private Map<String, List<ProductSale>> mapData = new HashMap<>();
    /**
     * Items from the most recently parsed page, handed to the adapter by setData.
     */
    private List<ProductSale> pss;
    private LinearLayout linearlayout;
    /**
     * Lets only one scroll-triggered load be queued at a time: scrolling to the end clears it, and
     * only a code "0" parse sets it again.
     */
    private boolean isFinish = true;
    private Dialog mDialog;
    /**
     * Posts the first load so it runs after the loading dialog is shown; onDestroy clears its
     * queue.
     */
    private Handler handler = new Handler();
    /**
     * Request code for the edit screen, matched in onActivityResult together with result codes 104
     * and 105.
     */
    private int SHOP_1 = 201;
    public SwipeRefreshLayout swipeRefreshLayout;
    private ImageView default_image_sell;

    @Override
    protected int getLayoutId() {
        return R.layout.shopfragment;
    }
    @Override
    protected void initView() {
        default_image_sell = (ImageView) findView(R.id.default_image_sell);
        linearlayout = (LinearLayout) findView(R.id.linearlayout);
        shop_recyclerview = (RecyclerView) findView(R.id.shop_recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Scales the spinner in and moves it from offset 0 to 60 pixels.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 60);
        lls = new LinearLayoutManager(getActivity());
        // Item changes do not resize the RecyclerView itself, so it can skip a full relayout.
        shop_recyclerview.setHasFixedSize(true);
        shop_recyclerview.setLayoutManager(lls);
    }
    @Override
    protected void initDatas() {
        initLoading();
    }
    /**
     * Hides the list while the first page loads; onFinished makes it visible again once the device
     * is online.
     */
    private void initLoading() {
        swipeRefreshLayout.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), getString(R.string.wait_loading));
        // Posting defers getDatas until after the current message, so the dialog is already
        // showing when the request starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDatas();
            }
        });
    }
    /**
     * When offline, the dialog, the list and the empty image are all hidden so that only the retry
     * view built inside linearlayout is visible.
     */
    private void getDatas(){
        // 查看网络是否连接
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            initData();
        } else {
            LoadingDialogUtils.closeDialog(mDialog);
            default_image_sell.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            NoNetWork n=new NoNetWork();
            n.NoNetWork(getActivity(),linearlayout);
            // The retry callback calls initData directly, without checking connectivity again.
            n.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    /**
     * Posts a body such as {"name":"tea","status":"OL","page":{"showCount":10,"currentPage":2}},
     * and "name" is left out when the search text is empty or null. A failure while building the
     * JSON is only printed, and the request is still sent.
     */
    public void initData(){
        RequestParams params=new RequestParams("https://app.shop.example/product/merchant");
        try {
            JSONObject json = new JSONObject();
            if(!TextUtils.isEmpty(edittext)){
                json.put("name", edittext);
            }
            json.put("status", "OL");
            // This local object hides the field of the same name, so the page number below must be
            // read through this.page.
            JSONObject page=new JSONObject();
            page.put("showCount",count);
            page.put("currentPage",this.page);
            json.put("page",page);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", json.toString(), "application/json");
        }catch (Exception e){
            e.printStackTrace();
        }

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // getString needs the fragment to be attached, so each callback that uses it
                // returns early once the fragment is detached.
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.for_sale_goods_list_fail) + ex.getMessage());
                ToastUtils.show(getActivity(),getString(R.string.network_error));
                // If the error came from lost connectivity, getDatas replaces the list with the
                // retry view.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    getDatas();
                }
            }

            @Override
            public void onFinished() {
                // the adapter exists only after the first successful load
                if (mAdapter != null) {
                    if (page < totalPage) {
                        mAdapter.changeMoreStatus(ShopAdapter.NOW_LOAD);
                    }else{
                        mAdapter.changeMoreStatus(ShopAdapter.FINISH_LOAD);
                    }
                }
                LoadingDialogUtils.closeDialog(mDialog);
                swipeRefreshLayout.setRefreshing(false);
                default_image_sell.setVisibility(View.GONE);
                // 无网络时保留onError放出的重试页面
                if (NetWorkUtils.isNetworkAvailable(swipeRefreshLayout.getContext())) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.for_sale_goods_list_success) + result);
                parseJson(result);
            }
        });
    }

    /**
     * Code "0" builds the page and passes it on. Code "1" shows the server message, and "-9" logs
     * out and then shows it. Any other code is ignored. A missing "code", "data" or "page" entry
     * throws, and the exception is only printed, so totalPage and the list keep their old values.
     */
    private void parseJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("code").equals("0")) {
                JSONArray ja = json.optJSONArray("data");
                pss = new ArrayList<>();
                ProductSale ps = new ProductSale();
                Gson gson = new Gson();
                // Each array element is turned back into a string so that Gson can map it onto
                // ProductSale.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.getJSONObject(i);
                    ps = gson.fromJson(obj.toString(), ProductSale.class);
                    pss.add(ps);
                }

                totalPage = json.getJSONObject("page").getInt("totalPage");
                mapData.put("pageData", pss);
                setData();
                // The only place where scroll paging is re-enabled.
                isFinish = true;
            }else if(json.getString("code").equals("1")){
                ToastUtils.show(getActivity(),json.getString("message"));
            }else if(json.getString("code").equals("-9")){
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(),json.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The first call creates the adapter. After that, a page above 1 is appended once isLoadMore
     * has become true, and otherwise the list is replaced and scrolled to the top. Example: a
     * refresh sets page 1, so the list is replaced; a scroll load of page 3 is appended.
     */
    private void setData() {
        if(isFirst){
            isFirst=false;
            mAdapter = new ShopAdapter(getActivity(), pss);
            shop_recyclerview.setAdapter(mAdapter);
        }else{
            if(page>1&&isLoadMore){
                mAdapter.addMoreItem(pss);
            }else{
                mAdapter.setData(pss);
                shop_recyclerview.scrollToPosition(0);
            }
        }
        // These listeners are set again after every successful load, so each one always sees the
        // current adapter.
        mAdapter.setOnItemClickListener(new ShopAdapter.OnItemClickListener() {

            @Override
            public void onShop() {
                page=1;
                getDatas();
            }

            @Override
            public void onNoData() {
                default_image_sell.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                index=position;
                GlobalVariable.tag="shop1";
                ProductSale ps = mAdapter.getDataList().get(position);
                Intent intent = new Intent(getActivity(), DetailsProductActivity.class);
                intent.putExtra("flagUpdate", 3);
                intent.putExtra("id", ps.getId());
                getActivity().startActivityForResult(intent, 203);
            }

            @Override
            public void onBelow(int position) {
                ProductSale ps = mAdapter.getDataList().get(position);
                below(ps.getId(),position);
            }

            @Override
            public void onUpdate(int position) {
                GlobalVariable.tag="shop1";
                ProductSale ps = mAdapter.getDataList().get(position);
                Intent intent = new Intent(getActivity(), AddProductActivity.class);
                intent.putExtra("flagUpdate", 1);
                intent.putExtra("id", ps.getId());
                getActivity().startActivityForResult(intent, SHOP_1);
            }

            @Override
            public void onUp(int position) {
            }

            @Override
            public void onDelete(int position) {
                ProductSale ps = mAdapter.getDataList().get(position);
                delete(ps.getId(),position);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting runs the reset and reload after the refresh gesture callback has
                // returned.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getDatas();
                    }
                });
            }
        });
        shop_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore=true;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && isFinish) {
                    isFinish = false;
                    shop_recyclerview.post(new Runnable() {
                        @Override
                        public void run() {
                            if (page < totalPage) {
                                page++;
                                getDatas();
                            } else {
                                page = totalPage;
                            }
                        }
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the last visible position current for the idle check above.
                lastVisibleItem= lls.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode==1001){
            mAdapter.delMoreItem(index);
        }
        if(resultCode == 102) {
            page = 1;
            getDatas();
        }
        if(resultCode == 101) {
            page = 1;
            getDatas();
        }
        if (requestCode == SHOP_1 && resultCode == 104) {
            page = 1;
            getDatas();
        }
        if (requestCode == SHOP_1 && resultCode == 105) {
            page = 1;
            getDatas();
        }
        if(requestCode == 203 && resultCode == 105) {
            page = 1;
            getDatas();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending first-load post, so getDatas cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void search(String edittext) {
        this.edittext=edittext;
        page=1;
        initDatas();
    }
    /**
     * id and position are captured when the dialog opens. On code "0" the row at that position is
     * removed without a reload. Codes "1" and "-9" are handled as in parseJson, and a request
     * error is only logged.
     */
    private void below(final int id, final int position) {
        View view= View.inflate(getActivity(), R.layout.dialog_exit, null);
        final MyDialog builder=new MyDialog(getActivity(),0,0,view, R.style.dialog);
        TextView dialog_title=(TextView)view.findViewById(R.id.dialog_title);
        dialog_title.setText(getActivity().getString(R.string.the_goods_will_be_moved_to_the_shelves));
        TextView dialog_cancel=(TextView)view.findViewById(R.id.dialog_cancel);
        TextView dialog_ascertain=(TextView)view.findViewById(R.id.dialog_ascertain);
        dialog_ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                RequestParams params=new RequestParams("https://app.shop.example/product/offline/"+id);
                params.addHeader("sessionId", GlobalVariable.sessionId);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {}
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtil.e("下架商品失败" + ex.getMessage());
                    }
                    @Override
                    public void onFinished() {}
                    @Override
                    public void onSuccess(String result) {
                        if (!isAdded()) return;
                        LogUtil.e("下架商品成功" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("code").equals("0")) {
                                ToastUtils.show(getActivity(), "下架成功");
                                mAdapter.delMoreItem(position);
                            }else if(json.getString("code").equals("1")){
                                ToastUtils.show(getActivity(),json.getString("message"));
                            }else if(json.getString("code").equals("-9")){
                                RequestUtils.logout(getActivity());
                                ToastUtils.show(getActivity(),json.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }
    //删除商品
    private void delete(final int id, final int position) {
        View view= View.inflate(getActivity(), R.layout.dialog_exit, null);
        final MyDialog builder=new MyDialog(getActivity(),0,0,view, R.style.dialog);
        TextView dialog_title=(TextView)view.findViewById(R.id.dialog_title);
        dialog_title.setText(getActivity().getString(R.string.sure_to_delete));
        TextView dialog_cancel=(TextView)view.findViewById(R.id.dialog_cancel);
        TextView dialog_ascertain=(TextView)view.findViewById(R.id.dialog_ascertain);
        dialog_ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
                RequestParams params=new RequestParams("https://app.shop.example/product/del/"+id);
                params.addHeader("sessionId", GlobalVariable.sessionId);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtil.e("删除商品失败" + ex.getMessage());
                    }
                    @Override
                    public void onFinished() {
                    }
                    @Override
                    public void onSuccess(String result) {
                        if (!isAdded()) return;
                        LogUtil.e("删除商品成功" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("code").equals("0")) {
                                ToastUtils.show(getActivity(), "删除成功");
                                mAdapter.delMoreItem(position);
                            }else if(json.getString("code").equals("1")){
                                ToastUtils.show(getActivity(),json.getString("message"));
                            }else if(json.getString("code").equals("-9")){
                                RequestUtils.logout(getActivity());
                                ToastUtils.show(getActivity(),json.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
        builder.show();

    }
    /**
     * Last visible adapter position, updated on every scroll.
     */
    private int lastVisibleItem;
    /**
     * Position of the last clicked item, used when result code 1001 arrives.
     */
    private int index;
    /**
     * Current search text; null until search is first called.
     */
    private String edittext;
    /**
     * True only until the first successful load creates the adapter.
     */
    private boolean isFirst = true;
    private boolean isLoadMore=false;
}
