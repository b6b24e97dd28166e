/*
 * Lists orders requested with status 2 in a RecyclerView, fetched one page at a time, refreshed by
 * swiping down and extended by scrolling to the bottom. Loading starts from initDatas: a dialog
 * opens and getDatas is posted, which checks the network and then calls initData, or shows a
 * no-network view with a retry. The xUtils callback hands a reply to parseJson, and setData turns
 * the parsed list into the adapter's first contents, an appended page or a replacement. page,
 * totalPage, isFinish, isFirst and isLoadMore carry the paging state between the callbacks and the
 * listeners.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.DetailsDemandActivity;
import cn.calberia.CalbeRiaSeller.activity.EnquiriesOrdersActivity;
import cn.calberia.CalbeRiaSeller.adapter.MyOrdersAdapter;
import cn.calberia.CalbeRiaSeller.base.BaseFragment;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;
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

public class OrdersFragment3 extends BaseFragment {

    private LinearLayout linearlayout;
    private ImageView default_image;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView orders_recyclerview;
    private MyOrdersAdapter mAdapter;
    private LinearLayoutManager lls;
    private Dialog mDialog;
    /**
     * Current one-based page, sent as currentPage; a refresh sets it to 1 and each load-more adds
     * one while below totalPage.
     */
    private int page=1;
    /**
     * Rows asked for per page, sent as showCount.
     */
    private int count=10;
    /**
     * Taken from the last successful reply; 0 before that, which keeps load-more from requesting
     * anything.
     */
    private int totalPage=0;
    /**
     * Updated on every scroll by onScrolled and compared with the adapter's item count when
     * scrolling stops.
     */
    private int lastVisibleItem;
    private List<Demand_home> demand_list;
    private Demand_home home;
    private Map<String,List<Demand_home>>mapData=new HashMap<>();
    /**
     * False from the moment a load-more fires until a code "0" reply has been parsed, so only one
     * load-more request runs at a time.
     */
    private boolean isFinish=true;
    /**
     * Only posts the first load; onDestroy clears it.
     */
    private Handler handler=new Handler();
    /**
     * Marks that no adapter exists yet; the first successful reply clears it.
     */
    private boolean isFirst=true;
    /**
     * Becomes true on the first scroll-state change and stays so in this class; setData appends
     * only when it is true and page > 1.
     */
    private boolean isLoadMore=false;

    @Override
    protected int getLayoutId() {
        return R.layout.ordersfragment;
    }

    @Override
    protected void initView() {
        default_image= (ImageView) findView(R.id.default_image);
        linearlayout= (LinearLayout) findView(R.id.linearlayout);
        swipeRefreshLayout=(SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        orders_recyclerview= (RecyclerView) findView(R.id.orders_recyclerview);

        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置圆圈的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light,android.R.color.holo_orange_light,android.R.color.holo_green_light);
        // The refresh spinner scales in and moves from offset 0 to 60 pixels.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 60);

        lls=new LinearLayoutManager(getActivity());
        // Adapter updates don't change the RecyclerView's own size, so it avoids relayout of
        // itself.
        orders_recyclerview.setHasFixedSize(true);
        orders_recyclerview.setLayoutManager(lls);
    }

    @Override
    protected void initDatas() {
        initLoading();
    }

    private void initLoading() {
        // Shown again by onFinished once the first request completes.
        swipeRefreshLayout.setVisibility(View.GONE);
        mDialog=LoadingDialogUtils.createLoadingDialog(getActivity(),getString(R.string.wait_loading));
        // Deferring lets the dialog appear and initDatas return before the request is built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDatas();
            }
        });
    }

    private void getDatas() {
        // Without a connection the dialog, list and placeholder are hidden and NoNetWork draws
        // into linearlayout; its retry calls initData directly.
        if(NetWorkUtils.isNetworkAvailable(getActivity())){
            initData();
        }else{
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            NoNetWork n=new NoNetWork();
            n.NoNetWork(getActivity(),linearlayout);
            n.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    public void initData(){
        RequestParams params=new RequestParams("https://app.example/demand/myOrder");
        try {
            // At page 1 the body is {"status":2,"page":{"showCount":10,"currentPage":1}}, posted
            // as the form part json with type application/json and a sessionId header. A put
            // failure is printed and the request is still made.
            JSONObject json=new JSONObject();
            json.put("status",2);
            JSONObject p=new JSONObject();
            p.put("showCount",count);
            p.put("currentPage",page);
            json.put("page",p);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", json.toString(), "application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Work needing an attached fragment is skipped for replies that arrive after
                // detach.
                if(!isAdded()) return;
                LogUtil.e(getString(R.string.fail_to_take_order)+throwable.getMessage());
                ToastUtils.show(getActivity(),getString(R.string.network_error));
                // A toast is always shown; the no-network view follows only when the connection is
                // gone.
                if(!NetWorkUtils.isNetworkAvailable(getActivity())){
                    getDatas();
                }
            }

            @Override
            public void onFinished() {
                // Runs last after success or error. With page 1 of totalPage 2 the footer gets
                // NOW_LOAD; with page 2 of 2 it gets FINISH_LOAD. Before the first success there
                // is no adapter, so this step is skipped.
                if(mAdapter!=null){
                    if(page<totalPage){
                        mAdapter.changeMoreStatus(MyOrdersAdapter.NOW_LOAD);
                    }else{
                        mAdapter.changeMoreStatus(MyOrdersAdapter.FINISH_LOAD);
                    }
                }
                LoadingDialogUtils.closeDialog(mDialog);
                swipeRefreshLayout.setRefreshing(false);
                default_image.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                if(!isAdded()) return;
                LogUtil.e(getString(R.string.success_to_take_order)+result);
                parseJson(result);
            }
        });
    }

    private void parseJson(String response) {
        try {
            JSONObject all=new JSONObject(response);
            // Code "0" carries data; "1" only shows the message; "-9" logs out and then shows it;
            // other codes change nothing.
            if (all.getString("code").equals("0")) {
                JSONArray ja=all.optJSONArray("data");
                demand_list=new ArrayList<>();
                home=new Demand_home();
                Gson gson=new Gson();
                // Gson maps each element's JSON text onto a Demand_home, in the order the server
                // sent them.
                for(int i=0;i<ja.length();i++){
                    JSONObject obj=ja.optJSONObject(i);
                    home=gson.fromJson(obj.toString(),Demand_home.class);
                    demand_list.add(home);
                }
                // Bounds later load-more requests and sets the footer state in onFinished.
                totalPage=all.getJSONObject("page").getInt("totalPage");
                mapData.put("pageData",demand_list);
                setData();
                isFinish=true;
            }else if(all.getString("code").equals("1")){
                ToastUtils.show(getActivity(),all.getString("message"));
            }else if(all.getString("code").equals("-9")){
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(),all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // First reply: the adapter is created with this list. After that, page > 1 with isLoadMore
        // appends the new page; otherwise, as after a refresh, the list is replaced and scrolled
        // back to the top.
        if(isFirst){
            isFirst=false;
            mAdapter = new MyOrdersAdapter(getActivity(),demand_list);
            orders_recyclerview.setAdapter(mAdapter);
        }else{
            if(page>1 && isLoadMore){
                mAdapter.addMoreItem(demand_list);
            }else{
                mAdapter.setData(demand_list);
                orders_recyclerview.scrollToPosition(0);
            }
        }

        // Set again after each successful load; the swipe and scroll listeners below take the
        // place of the ones set before.
        mAdapter.setOnItemClickListener(new MyOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Demand_home home=mAdapter.getDataList().get(position);
                // The tapped row is read from the adapter's list; type 0 goes to
                // DetailsDemandActivity, type 2 to EnquiriesOrdersActivity, both with the id as
                // text, and any other type is ignored.
                if (home.getType() == 0) {
                    Intent intent=new Intent(getActivity(),DetailsDemandActivity.class);
                    intent.putExtra("id",home.getId()+"");
                    startActivity(intent);
                }else if(home.getType() == 2){
                    Intent intent=new Intent(getActivity(),EnquiriesOrdersActivity.class);
                    intent.putExtra("id",home.getId()+"");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onNoData() {
                // Shows the placeholder image when the adapter signals an empty list.
                default_image.setVisibility(View.VISIBLE);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after the refresh callback; resetting page to 1 makes setData
                // replace rather than append.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        page=1;
                        getDatas();
                    }
                });
            }
        });

        orders_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore = true;
                //  判断RecyclerView的状态是否为空闲状态并且是否到了底部
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1==mAdapter.getItemCount() && isFinish){
                    isFinish=false;
                    orders_recyclerview.post(new Runnable() {
                        @Override
                        public void run() {
                            // When page already equals totalPage nothing is requested and isFinish
                            // stays false, so further bottom scrolls are ignored until a
                            // successful reply sets it again.
                            if(page<totalPage){
                                page++;
                                getDatas();
                            }else{
                                page=totalPage;
                            }
                        }
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //  获取最后一个可见的ItemPosition
                lastVisibleItem = lls.findLastVisibleItemPosition();
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the queued first-load runnable so no request starts after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
