/*
 * Shows the signed-in user's orders in a paged RecyclerView, with pull-to-refresh and
 * scroll-to-bottom loading. initLoading shows a loading dialog and posts getDatas, which either
 * sends the request or shows a no-network view with a retry. initData posts a JSON page request;
 * on success parseJson reads one page and totalPage, and setData either creates the adapter,
 * appends items or replaces them. The shared fields page, totalPage, isFirst, isLoadMore and
 * isFinish decide which of these paths runs and when the next page may be requested.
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

public class OrdersFragment1 extends BaseFragment {

    private RecyclerView orders_recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView default_image;
    private MyOrdersAdapter mAdapter;
    private LinearLayoutManager lls;
    private List<Demand_home> demand_list;
    private Demand_home home;
    /**
     * 1-based page number sent as currentPage; pull-to-refresh sets it back to 1, and load-more
     * raises it up to totalPage.
     */
    private int page=1;
    /**
     * Page size sent as showCount.
     */
    private int count=10;
    /**
     * Set from each successful reply's page.totalPage; it stays 0 until the first reply arrives.
     */
    private int totalPage=0;
    private LinearLayout linearlayout;
    /**
     * Holds only the most recently parsed page, under the key "pageData".
     */
    private Map<String, List<Demand_home>> mapData = new HashMap<>();
    private Dialog mDialog;
    /**
     * Gate for load-more: the scroll listener clears it before asking for the next page, and only
     * a reply with code "0" sets it back, so one page is requested at a time.
     */
    private boolean isFinish = true;
    private Handler handler = new Handler();
    private int lastVisibleItem;
    /**
     * True until the first successful reply creates the adapter.
     */
    private boolean isFirst = true;
    /**
     * Set on every scroll-state change; together with page > 1 it tells setData to append rather
     * than replace.
     */
    private boolean isLoadMore = false;


    @Override
    protected int getLayoutId() {
        return R.layout.ordersfragment;
    }

    @Override
    protected void initView() {
        default_image = (ImageView) findView(R.id.default_image);
        linearlayout = (LinearLayout) findView(R.id.linearlayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        orders_recyclerview = (RecyclerView) findView(R.id.orders_recyclerview);
        //设置下拉刷新进度条的背景颜色——白色
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置进度条的颜色：蓝色，红色，橙色，绿色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Lets the refresh spinner scale as it appears and sets its start and end offsets to 0 and
        // 60.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 60);
        //设置线性布局
        lls = new LinearLayoutManager(getActivity());
        //给RecyclerView设置布局，参数是是上面准备好的lls
        orders_recyclerview.setHasFixedSize(true);
        orders_recyclerview.setLayoutManager(lls);
    }

    @Override
    protected void initDatas() {
        initLoading();
    }


    private void initLoading() {
        swipeRefreshLayout.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), getString(R.string.wait_loading));
        // Posting defers the request until initDatas has returned; onDestroy drops the callback if
        // it has not run yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDatas();
            }
        });
    }

    private void getDatas() {
        // Without a connection the dialog and list are hidden and the NoNetWork view is shown; its
        // retry calls initData directly, without checking the network again.
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            initData();
        } else {
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            NoNetWork noNetWork = new NoNetWork();
            noNetWork.NoNetWork(getActivity(),linearlayout);
            noNetWork.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }


    /**
     *我的订单接口
     */
    public void initData() {
        // The body is sent as one "json" form field, e.g.
        // {"status":0,"page":{"showCount":10,"currentPage":2}} for the second page, with the
        // session id in a header.
        RequestParams params = new RequestParams("https://api.market.example/demand/myOrder");
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("status",0);
            JSONObject page1=new JSONObject();
            page1.put("showCount", count);
            page1.put("currentPage", page);
            jsonObject.put("page", page1);

            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", jsonObject.toString(),"application/json");

        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Skips the reply once the fragment is detached, since getString and getActivity
                // need a host.
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.fail_to_take_order) + ex.getMessage());
                ToastUtils.show(getActivity(), getString(R.string.network_error));
                // If the error came with the network down, getDatas switches the screen to the
                // no-network view.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    getDatas();
                }
            }

            @Override
            public void onFinished() {
                // 0：还有更多，1：已全部加载
                if (mAdapter != null) {
                    // Footer state: for example, page 1 of totalPage 3 keeps the "loading" footer,
                    // and page 3 of 3 shows "finished".
                    if(page < totalPage) {
                        mAdapter.changeMoreStatus(MyOrdersAdapter.NOW_LOAD);
                    } else {
                        mAdapter.changeMoreStatus(MyOrdersAdapter.FINISH_LOAD);
                    }
                }
                LoadingDialogUtils.closeDialog(mDialog);
                swipeRefreshLayout.setRefreshing(false);
                // Runs after both success and error, so the dialog and spinner are closed in
                // either case.
                default_image.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.success_to_take_order) + result);
                parseJson(result);
            }
        });
    }

    private void parseJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Code "0" carries data and page info; "1" only shows the server message; "-9" logs
            // the user out and then shows the message. Other codes, and any exception while
            // parsing, leave the screen as it is.
            if (jsonObject.getString("code").equals("0")) {

                JSONArray array = jsonObject.optJSONArray("data");

                demand_list = new ArrayList<>();
                home=new Demand_home();
                Gson gson=new Gson();
                // Each array element is converted to JSON text and mapped onto a Demand_home by
                // Gson.
                for (int i=0;i<array.length();i++){
                    JSONObject jsonObject1 = array.optJSONObject(i);
                        home=gson.fromJson(jsonObject1.toString(),Demand_home.class);
                    demand_list.add(home);
                }
                JSONObject jsonObject1 = jsonObject.getJSONObject("page");
                totalPage = jsonObject1.getInt("totalPage");

                mapData.put("pageData", demand_list);
                setData();
                isFinish = true;

            } else if (jsonObject.getString("code").equals("1")) {
                ToastUtils.show(getActivity(), jsonObject.getString("message"));
            } else if (jsonObject.getString("code").equals("-9")) {
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(),jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setData() {
        //设置适配器MyOrdersAdapter（类名）
        if(isFirst) {
            isFirst = false;
            // The first page creates the adapter; later pages go to the existing adapter.
            mAdapter = new MyOrdersAdapter(getActivity(), demand_list);
            orders_recyclerview.setAdapter(mAdapter);
        } else {
            // Append when a load-more asked for page 2 or later; otherwise (pull-to-refresh with
            // page 1) replace the list and scroll back to the top.
            if(page>1&& isLoadMore) {//加载更多
                mAdapter.addMoreItem(demand_list);
            } else {//下拉刷新
                mAdapter.setData(demand_list);
                orders_recyclerview.scrollToPosition(0);
            }

        }

        mAdapter.setOnItemClickListener(new MyOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,int position) {
                Demand_home home = mAdapter.getDataList().get(position);
                // Type 0 opens the demand details and type 2 opens the enquiry order; any other
                // type does nothing on click. The id is passed as a string extra.
                if(home.getType()==0){
                    Intent intent = new Intent(getActivity(), DetailsDemandActivity.class);
                    intent.putExtra("id",home.getId()+"");
                    startActivity(intent);
                }else if (home.getType()==2){
                    Intent intent = new Intent(getActivity(), EnquiriesOrdersActivity.class);
                    intent.putExtra("id",home.getId()+"");
                    startActivity(intent);
                }


            }

            //长按事件
            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onNoData() {
                // Called by the adapter when it has no items, so the empty-state image is shown.
                default_image.setVisibility(View.VISIBLE);
            }
        });

        //设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh always reloads from page 1; setData then replaces the list
                        // because page is not above 1.
                        page=1;
                        getDatas();
                    }
                });
            }
        });



        // RecyclerView滚动监听，上拉加载更多的入口
        orders_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any scroll-state change marks later loads as load-more, so a following page 2 or
                // later is appended.
                isLoadMore = true;
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && isFinish) {
                    isFinish = false;// 防止重复加载数据
                    orders_recyclerview.post(new Runnable() {
                        @Override
                        public void run() {

                            // For example, with page 1 and totalPage 3 this asks for page 2. At
                            // the last page it only clamps page, and isFinish stays false until a
                            // later successful reply sets it.
                            if(page < totalPage) {
                                page++;
                                getDatas();
                            } else {
                                page = totalPage;
                            }

                        }
                    });
                }

            }

            /**
             * 当RecyclerView已经滚动时，可以获取最后一个可见的view的位置
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated while scrolling so onScrollStateChanged can tell, once scrolling stops,
                // whether the last adapter item is in view.
                lastVisibleItem = lls.findLastVisibleItemPosition();
            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the posted getDatas runnable if it has not yet run, so no request starts for a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

}
