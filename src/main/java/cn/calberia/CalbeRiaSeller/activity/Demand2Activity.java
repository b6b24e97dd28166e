/*
 * Shows the demands of one account as a two-column grid, fetched page by page from the server.
 * Loading starts by posting a Runnable to a Handler; that Runnable checks the network and either
 * sends the paged request or shows a retry view. Each successful response is parsed into a fresh
 * list, which setData installs as a new adapter, appends after a load-more, or swaps in after a
 * refresh. The fields page, totalPage, isFinish and isLoadMore are shared by the request callbacks
 * and by the refresh and scroll listeners, and together they decide which of those cases happens.
 * Tapping an item opens a screen chosen by the item's type.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.DemandHomeAdapter;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.google.gson.Gson;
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

public class Demand2Activity extends AutoLayoutActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_name;
    private RecyclerView demand2_recyclerview;
    private List<Demand_home> demand_list;
    /**
     * page is the next page to request and starts at 1; count is the page size sent as showCount;
     * totalPage comes from each successful response and stays 0 until the first one.
     */
    private int page = 1;
    private int count = 10;
    private int totalPage = 0;
    private Map<String, List<Demand_home>> mapData = new HashMap<>();
    /**
     * Blocks overlapping load-more requests: the scroll listener clears it before fetching, and
     * only a successful parse sets it back to true.
     */
    private boolean isFinish = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int lastVisibleItem;
    /**
     * Makes the first successful response create and attach the adapter; later responses reuse
     * that adapter.
     */
    private boolean isFirst = true;
    private GridLayoutManager grid;
    private DemandHomeAdapter mAdapter;
    private Dialog mDialog;
    /**
     * Becomes true on the first scroll-state change and is never reset, so on its own it does not
     * tell a refresh from a load-more; setData also checks page > 1.
     */
    private boolean isLoadMore = false;
    /**
     * Used only to post runLoading; onDestroy empties its queue.
     */
    private final myHandler handler = new myHandler(this);
    private final Runnable runLoading = new Runnable() {
        @Override
        public void run() {
            getDatas();
        }
    };
    private LinearLayout linearlayout;
    private int accountId;
    private String loginName, remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demand2);
        ActivityManager.getInstance().pushActivity(this);
        Intent in = getIntent();
        // accountId arrives as a string extra and is parsed to an int; loginName and remark are
        // used for the title and the log lines.
        accountId = Integer.valueOf(in.getStringExtra("accountId"));
        loginName = in.getStringExtra("loginName");
        remark = in.getStringExtra("remark");

        initView();
        //初始化数据
        initLoading();
    }

    private void initView() {
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        // When a remark is present it is used as the title argument in place of the login name.
        if (remark != null) {
            title_name.setText(getString(R.string.requirement_of_something,remark));
        } else {
            title_name.setText(getString(R.string.requirement_of_something,loginName));
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        demand2_recyclerview = (RecyclerView) findViewById(R.id.demand2_recyclerview);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);//设置进度圈的背景色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);//设置进度圈的颜色,里面是颜色的资源id
        swipeRefreshLayout.setProgressViewOffset(true, 0, 60);//第二个参数为进度圈的起始位置(并非最开始位置)，第三个参数为进度圈的停止下拉回弹的位置
        grid = new GridLayoutManager(this, 2);
        demand2_recyclerview.setHasFixedSize(true);
        demand2_recyclerview.setLayoutManager(grid);
    }

    private void initLoading() {
        // The list stays hidden behind the loading dialog until onFinished of the first request
        // shows it.
        swipeRefreshLayout.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
        handler.post(runLoading);
    }

    private void getDatas() {
        // With no network the dialog is closed and a no-network view is placed into linearlayout.
        // Its retry callback calls initData directly, skipping this network check.
        if (NetWorkUtils.isNetworkAvailable(this)) {
            initData();
        } else {
            //关闭加载动画
            LoadingDialogUtils.closeDialog(mDialog);
            swipeRefreshLayout.setVisibility(View.GONE);
            NoNetWork n = new NoNetWork();
            n.NoNetWork(this, linearlayout);
            n.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Asks for the current page. The body holds accountId and a page object, for example
        // {accountId: 7, page: {showCount: 10, currentPage: 2}} for the second page.
        RequestParams params = new RequestParams("https://app.shop-service.example/demand/search");
        try {
            JSONObject json = new JSONObject();
            json.put("accountId", accountId);
            JSONObject p = new JSONObject();
            p.put("showCount", count);
            p.put("currentPage", page);
            json.put("page", p);
            params.addHeader("sessionId", GlobalVariable.sessionId);//在请求头中添加sessionId
            params.addBodyParameter("json", json.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure is logged with the account's login name; the dialog and the refresh
                // spinner are handled in onFinished.
                LogUtil.e(loginName + getString(R.string.requirement_failure) + ex.getMessage());
                // Without a network a failed request re-enters getDatas, and the no-network view
                // appears.
                if (!NetWorkUtils.isNetworkAvailable(Demand2Activity.this)) {
                    getDatas();
                }
            }

            @Override
            public void onFinished() {
                //更新底部加载状态
                if (mAdapter != null) {
                    if (page < totalPage) {
                        mAdapter.changeMoreStatus(DemandHomeAdapter.NOW_LOAD);
                    } else {
                        mAdapter.changeMoreStatus(DemandHomeAdapter.FINISH_LOAD);
                    }
                }
                //关闭加载动画
                LoadingDialogUtils.closeDialog(mDialog);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(loginName + getString(R.string.requirement_succeed) + result);
                parseJson(result);
            }
        });
    }

    /**
     * 解析json
     */
    private void parseJson(String response) {
        try {
            JSONObject all = new JSONObject(response);
            if (all.getString("code").equals("0")) {
                // Each array entry is mapped to a Demand_home with Gson, building a new list for
                // this page only; earlier pages live in the adapter, and this list is also stored
                // in mapData under pageData.
                JSONArray ja = all.optJSONArray("data");
                demand_list = new ArrayList<>();
                Demand_home home = new Demand_home();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    Gson gson = new Gson();
                    home = gson.fromJson(obj.toString(), Demand_home.class);
                    demand_list.add(home);
                }
                JSONObject myPage = all.getJSONObject("page");
                // totalPage is read again on every successful page, so the paging limit follows
                // the server's latest count.
                totalPage = myPage.getInt("totalPage");
                mapData.put("pageData", demand_list);
                //设置数据
                setData();
                // Setting isFinish only here reopens load-more after a parsed success; code 1,
                // code -9 or an exception leave it unchanged.
                isFinish = true;
            } else if (all.getString("code").equals("1")) {//失败代码
                ToastUtils.show(this, all.getString("message"));
            } else if (all.getString("code").equals("-9")) {//Session超时
                //注销登录
                RequestUtils.logout(this);
                ToastUtils.show(this, all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Three cases: the first response builds the adapter; page > 1 after scrolling appends, so
        // with count 10 page 2 adds items 11 to 20 after the first 10; otherwise, as after a
        // refresh resets page to 1, the list is replaced and scrolled to the top.
        if (isFirst) {
            isFirst = false;
            mAdapter = new DemandHomeAdapter(this, demand_list);
            demand2_recyclerview.setAdapter(mAdapter);
        } else {
            if (page > 1 && isLoadMore) {
                mAdapter.addMoreItem(demand_list);
            } else {
                mAdapter.setData(demand_list);
                demand2_recyclerview.scrollToPosition(0);
            }
        }
        // The listeners are registered again on each response, replacing the earlier ones with the
        // same behaviour.
        mAdapter.setOnItemClickListener(new DemandHomeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Demand_home home = mAdapter.getDataList().get(position);
                // Type 0 opens demand details and type 2 opens the enquiry orders screen, both
                // receiving the id as a string; other types do nothing.
                if (home.getType() == 0) {
                    Intent intent = new Intent(Demand2Activity.this, DetailsDemandActivity.class);
                    intent.putExtra("id", home.getId() + "");
                    startActivity(intent);
                } else if (home.getType() == 2) {
                    Intent intent = new Intent(Demand2Activity.this, EnquiriesOrdersActivity.class);
                    intent.putExtra("id", home.getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onNoData() {

            }
        });
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh restarts from page 1 and goes through getDatas, so the network
                        // check and the no-network view apply here too.
                        page = 1;
                        getDatas();
                    }
                });
            }
        });
        //上拉加载
        demand2_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore = true;
                // Load-more fires only when scrolling stops, the last adapter item is visible and
                // no load is in flight; onScrolled below keeps lastVisibleItem current.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && isFinish) {
                    //设置防抖操作，防止一次上拉多次加载
                    isFinish = false;
                    demand2_recyclerview.post(new Runnable() {
                        @Override
                        public void run() {
                            // On the last page no request is sent and page is clamped to
                            // totalPage, so page 3 of 3 stays 3; isFinish then stays false until a
                            // later successful parse, such as one after a refresh.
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
                lastVisibleItem = grid.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().popActivity(this);
        // Dropping every queued callback stops a still-pending runLoading from calling getDatas on
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 静态Handler只持有Activity的弱引用，避免内存泄漏
     */
    private static class myHandler extends Handler {
        private final WeakReference<Demand2Activity> mActivity;

        public myHandler(Demand2Activity activity) {
            mActivity = new WeakReference<Demand2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // No messages are handled here; the handler only runs posted Runnables, so this passes
            // straight to the default.
            super.handleMessage(msg);
        }
    }
}
