/*
 * Shows a paged list of the seller's orders with status 3, fetched by POST and refreshed by
 * pull-down or extended by scrolling to the end. initDatas leads to initLoading, which shows a
 * loading dialog and queues getDatas. getDatas either calls initData or, when offline, shows a
 * no-network view whose retry calls initData. A successful response goes through parseJson into
 * setData, which builds or updates the adapter and registers the click, refresh and scroll
 * listeners. The fields page, totalPage, isFinish, isFirst and isLoadMore are shared by these
 * callbacks and decide whether a response replaces or extends the list.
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

//订单界面
public class OrdersFragment4 extends BaseFragment {
    /**
     * One-based page number sent as currentPage; reset to 1 on pull-to-refresh and increased by
     * one when the list is scrolled to its end.
     */
    private int page = 1;
    /**
     * Sent as showCount, the number of orders asked for per page.
     */
    private int count = 10;
    /**
     * Taken from page.totalPage of each successful response; while it stays 0, page < totalPage is
     * false, so no further page is requested.
     */
    private int totalPage = 0;
    private ImageView default_image;
    private MyOrdersAdapter mAdapter;
    private RecyclerView orders_recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Dialog mDialog;
    private LinearLayoutManager lls;
    /**
     * Holds only the most recent page of orders, under the key "pageData"; each successful parse
     * replaces it.
     */
    private Map<String, List<Demand_home>> mapData = new HashMap<>();

    /**
     * Last visible adapter position, refreshed in onScrolled and compared with the item count to
     * detect the end of the list.
     */
    private int lastVisibleItem;
    /**
     * Lets only one load-more request start at a time: it is cleared when a load-more begins and
     * set again only after a response with code "0".
     */
    private boolean isFinish = true;
    private LinearLayout linearlayout;
    private Handler handler = new Handler();
    private List<Demand_home> demand_list;
    private Demand_home home;
    /**
     * True until the first successful parse, which creates the adapter; later responses reuse that
     * adapter.
     */
    private boolean isFirst = true;
    /**
     * Set on any scroll state change; together with page > 1 it makes setData append instead of
     * replace.
     */
    private boolean isLoadMore = false;

    protected int getLayoutId() {
        return R.layout.ordersfragment;
    }

    protected void initView() {
        default_image = (ImageView) findView(R.id.default_image);
        linearlayout = (LinearLayout) findView(R.id.linearlayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        orders_recyclerview = (RecyclerView) findView(R.id.orders_recyclerview);
        //下拉圈圈的背景颜色
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //控制下拉圈圈的颜色变换
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //设置内容往下移
        swipeRefreshLayout.setProgressViewOffset(true, 0, 60);
        //初始化Recyclerview
        lls = new LinearLayoutManager(getActivity());
        orders_recyclerview.setHasFixedSize(true);//使RecyclerView保持固定的大小
        orders_recyclerview.setLayoutManager(lls);
    }

    protected void initDatas() {
        initLoading();
    }

    /**
     * Hides the list until data arrives, then posts getDatas to the handler so the fetch runs
     * after the current message; onDestroy removes it if still pending.
     */
    private void initLoading() {
        swipeRefreshLayout.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), getString(R.string.wait_loading));
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDatas();
            }
        });
    }

    private void getDatas() {
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            initData();
        } else {
            // Offline branch: the dialog is closed here because no request runs, so onFinished
            // will not close it.
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            // The no-network view is placed in linearlayout; its retry calls initData directly,
            // without checking the network again.
            NoNetWork noNetWork = new NoNetWork();
            noNetWork.NoNetWork(getActivity(), linearlayout);
            noNetWork.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    /**
     * Sends the body {"status":3,"page":{"showCount":count,"currentPage":page}} with the session
     * id as a header; for example, page 2 sends currentPage 2 and showCount 10.
     */
    public void initData() {
        RequestParams params = new RequestParams("https://api.orders.example/demand/myOrder");
        try {
            JSONObject json = new JSONObject();
            json.put("status", 3);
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
            public void onSuccess(String response) {
                // Returns if the fragment is no longer attached, since getString and getActivity
                // would then fail.
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.success_to_take_order) + response);
                parseJson(response);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.fail_to_take_order) + ex.getMessage());
                ToastUtils.show(getActivity(), getString(R.string.network_error));
                // Only an offline failure goes back through getDatas, so the no-network view
                // replaces the list; an online failure ends with the toast.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    getDatas();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // 适配器只在第一次成功加载后创建
                if (mAdapter != null) {
                    // Sets the adapter's footer state: on page 1 of 3 it shows NOW_LOAD, and on
                    // page 3 of 3 it shows FINISH_LOAD.
                    if (page < totalPage) {
                        mAdapter.changeMoreStatus(MyOrdersAdapter.NOW_LOAD);
                    } else {
                        mAdapter.changeMoreStatus(MyOrdersAdapter.FINISH_LOAD);
                    }
                }
                // onFinished follows both success and error, so the dialog and refresh spinner are
                // cleared and the list is shown after either outcome.
                LoadingDialogUtils.closeDialog(mDialog);
                swipeRefreshLayout.setRefreshing(false);
                default_image.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void parseJson(String response) {
        try {
            JSONObject all = new JSONObject(response);
            // Code "0" carries data, "1" carries a message to show, and "-9" means the login
            // expired and triggers logout; any other code changes nothing.
            if (all.getString("code").equals("0")) {
                JSONArray ja = all.optJSONArray("data");
                demand_list = new ArrayList<>();
                home = new Demand_home();
                Gson gson = new Gson();
                // Each element of data is converted to a Demand_home with Gson, in server order.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    home = gson.fromJson(obj.toString(), Demand_home.class);
                    demand_list.add(home);
                }
                // Read after the list is built; if page or totalPage is absent, the exception is
                // caught and setData is not reached.
                totalPage = all.getJSONObject("page").getInt("totalPage");
                mapData.put("pageData", demand_list);
                //添加数据
                setData();
                isFinish = true;
            } else if (all.getString("code").equals("1")) {
                ToastUtils.show(getActivity(), all.getString("message"));
            } else if (all.getString("code").equals("-9")) {//登录过期
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(), all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // The first success creates the adapter. Later, a page above 1 during scrolling is
        // appended, and any other case replaces the list and scrolls to the top; for example, a
        // refresh sets page to 1, so the list is replaced.
        if (isFirst) {
            isFirst = false;
            mAdapter = new MyOrdersAdapter(getActivity(), demand_list);
            orders_recyclerview.setAdapter(mAdapter);
        } else {
            if (page > 1 && isLoadMore) {
                mAdapter.addMoreItem(demand_list);// 追加返回的数据
            } else {
                mAdapter.setData(demand_list);
                orders_recyclerview.scrollToPosition(0);
            }
        }

        // Listeners are set again on every setData call, and each call replaces the ones set
        // before.
        mAdapter.setOnItemClickListener(new MyOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {//点击
                Demand_home home = mAdapter.getDataList().get(position);
                // Type 0 opens demand details and type 2 opens the enquiry order; other types do
                // nothing. The id is passed as a string.
                if (home.getType() == 0) {//跳转到需求详情界面
                    Intent intent = new Intent(getActivity(), DetailsDemandActivity.class);
                    intent.putExtra("id", home.getId() + "");
                    startActivity(intent);
                }else if (home.getType() == 2) {//跳转到询价订单界面
                    Intent intent = new Intent(getActivity(), EnquiriesOrdersActivity.class);
                    intent.putExtra("id", home.getId() + "");
                    startActivity(intent);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {//长按
            }

            @Override
            public void onNoData() {//判断是否有数据
                // Called by the adapter when it has no data, and shows the empty-state image.
                default_image.setVisibility(View.VISIBLE);
            }
        });

        //刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //这里表示加载刷新数据的方法
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {//从第一页重新请求数据
                        // Restarting at page 1 makes setData replace the list rather than append
                        // to it.
                        page = 1;
                        getDatas();
                    }
                });
            }
        });
        //即将加载
        orders_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore = true;
                // Fires when scrolling stops with the last adapter position visible; for example,
                // with 11 items this happens when lastVisibleItem is 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    if (isFinish) {
                        isFinish = false;
                        orders_recyclerview.post(new Runnable() {
                            @Override
                            public void run() {
                                // With more pages left, the next page is requested; otherwise page
                                // is held at totalPage.
                                if (page < totalPage) {//判断是否有更多数据
                                    //请求下一页数据
                                    page = page + 1;
                                    getDatas();
                                } else {//没有更多数据了
                                    page = totalPage;
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so that onScrollStateChanged can compare it with the
                // item count when scrolling stops.
                lastVisibleItem = lls.findLastVisibleItemPosition();//获得最后一个可见的item
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the getDatas runnable still queued from initLoading, so it cannot run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
