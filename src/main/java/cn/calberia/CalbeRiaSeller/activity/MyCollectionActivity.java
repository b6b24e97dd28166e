/*
 * Shows the user's saved inquiry favourites in a two-column, pull-to-refresh grid that pages in
 * more items when scrolled to the end. Loading starts from a Runnable posted in onCreate:
 * initDatas checks connectivity, initData posts the page request, parseJson turns the reply into
 * Collection objects and setData either creates the adapter, replaces its data or appends to it.
 * Shared fields page, totalPage, isFinish and isLoadMore decide which: a refresh resets page to 1,
 * while a scroll to the last item increments page only while it is below totalPage. Tapping an
 * item opens its detail screen, and a 1004 result from that screen makes the adapter remove the
 * tapped position.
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
import cn.calberia.CalbeRiaSeller.adapter.CollectionDemandAdapter;
import cn.calberia.CalbeRiaSeller.bean.Collection;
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
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends AutoLayoutActivity implements
        View.OnClickListener {
    // 默认图片
    private ImageView default_image, title_back;
    // 显示数据
    private RecyclerView collection_recyclerView;
    /**
     * Two-column grid; onScrolled also reads the last visible position from it to detect the end
     * of the list.
     */
    private GridLayoutManager grid;
    // 当前页数
    private int page = 1;
    // 每页显示条数
    private int count = 10;
    // 总页数
    private int totalPage = 0;
    // 加载
    private Dialog mDialog;
    // 视图
    private LinearLayout linearlayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    // 数据
    private List<Collection> coll;
    private CollectionDemandAdapter collAdapter;
    private TextView title_name;


    /**
     * Position of the last visible grid item, refreshed on every scroll and compared with the
     * adapter's item count when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Holds only the most recently parsed page, under the key "pageData", replaced on each
     * successful parse.
     */
    private Map<String, List<Collection>> mapData = new HashMap<String, List<Collection>>();
    // 第一次进来时，获取网络数据，当无网络时，点击刷新再获取数据时，不加载旧数据
    private boolean isFinish = true, isFirst = true;
    /**
     * Position of the last tapped item, kept so onActivityResult knows which entry to remove.
     */
    private int index;
    /**
     * Set true by any scroll state change and never reset, so setData appends only when it is true
     * and page is above 1.
     */
    private boolean isLoadMore = false;
    /**
     * Static handler holding a weak reference, so a pending post does not keep the activity alive;
     * here it only runs runLoading.
     */
    private final myHandler handler = new myHandler(this);
    private final Runnable runLoading = new Runnable() {
        @Override
        public void run() {
            initDatas();
        }
    };

    /**
     * Views must be bound before initLoading, which hides the refresh layout and shows the loading
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectionfragment);
        ActivityManager.getInstance().pushActivity(this);
        initView();
        initLoading();
    }

    // 加载
    private void initLoading() {
        // Hidden while the first load runs; onFinished makes it visible again after every request,
        // successful or not.
        swipeRefreshLayout.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(this,
                getString(R.string.wait_loading));
        // Posting rather than calling directly lets onCreate return before the first network check
        // and request start.
        handler.post(runLoading);
    }

    private void initDatas() {
        // With no network, the dialog is closed, both the list and the empty image are hidden and
        // NoNetWork draws its view into linearlayout.
        if (NetWorkUtils.isNetworkAvailable(this)) {
            initData();
        } else {
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            NoNetWork n = new NoNetWork();
            n.NoNetWork(this, linearlayout);
            // The retry callback calls initData directly, skipping the connectivity check made
            // here.
            n.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    private void initView() {
        default_image = (ImageView) findViewById(R.id.default_image);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.my_collections));
        collection_recyclerView = (RecyclerView) findViewById(R.id.collection_recyclerView);
        // 刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setProgressViewOffset(true, 0, 60);
        collection_recyclerView.setHasFixedSize(true);
        // Two spans per row; the same manager is kept in grid for findLastVisibleItemPosition.
        grid = new GridLayoutManager(this, 2);
        collection_recyclerView.setLayoutManager(grid);
    }

    private void initData() {
        // The body is one "json" field, e.g. with page 2 it is
        // {"type":2,"page":{"showCount":10,"currentPage":2}}, sent with the sessionId header.
        RequestParams params = new RequestParams(
                "https://app.shop-service.example/favorites");
        try {
            JSONObject json = new JSONObject();
            // 0、求购信息 1、供应 2、询单/询价
            json.put("type", 2);
            JSONObject p = new JSONObject();
            p.put("showCount", count);
            p.put("currentPage", page);
            json.put("page", p);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", json.toString(),
                    "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If building the JSON threw, the request is still posted, possibly without its body
        // field.
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(getString(R.string.fail_to_collect_list) +
                        ex.getMessage());
                // Without network, a failed request leads to the no-network view.
                if (!NetWorkUtils.isNetworkAvailable(MyCollectionActivity.this)) {
                    // Only when connectivity is gone; initDatas then takes its no-network branch
                    // and offers a retry, while other errors are just logged.
                    initDatas();
                }
            }

            @Override
            public void onFinished() {
                // 无收藏数据时适配器尚未创建
                if (collAdapter != null) {
                    // Sets the footer state, e.g. page 1 of totalPage 3 keeps NOW_LOAD, page 3 of
                    // 3 shows FINISH_LOAD; skipped when no adapter exists yet.
                    if (page < totalPage) {
                        collAdapter.changeMoreStatus(CollectionDemandAdapter.NOW_LOAD);
                    } else {
                        collAdapter.changeMoreStatus(CollectionDemandAdapter.FINISH_LOAD);
                    }
                }
                LoadingDialogUtils.closeDialog(mDialog);
                swipeRefreshLayout.setRefreshing(false);
                // The empty image is hidden only when the adapter holds data; it stays as set by
                // parseJson or onNoData otherwise.
                if (collAdapter != null && collAdapter.getDataList().size() > 0) {
                    default_image.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success_to_collect_list) +
                        result);
                // onFinished runs after this, so parsing and setData complete before the footer
                // state and visibility are updated.
                parseJson(result);
            }
        });
    }

    private void parseJson(String response) {
        try {
            JSONObject all = new JSONObject(response);
            // 判断返回码是否成功
            if (all.getString("code").equals("0")) {
                // The server's no-favourites message returns before setData and before isFinish is
                // reset, so no adapter is created and the empty image stays visible.
                if (all.optString("message").equals("暂无收藏数据")) {
                    LoadingDialogUtils.closeDialog(mDialog);
                    default_image.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // optJSONArray gives null when "data" is absent; ja.length() then throws, and
                    // the catch skips setData.
                    JSONArray ja = all.optJSONArray("data");
                    coll = new ArrayList<Collection>();
                    Collection col = new Collection();
                    Gson gson = new Gson();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.optJSONObject(i);
                        Collection co = gson.fromJson(obj.toString(),
                                Collection.class);
                        coll.add(co);
                    }
                    // totalPage is taken from every page's reply, so it bounds the next load-more
                    // check in the scroll listener.
                    totalPage = all.getJSONObject("page").getInt("totalPage");
                    mapData.put("pageData", coll);
                }
                setData();
                // Re-arms load-more only after a page has been applied; until then further scrolls
                // to the end request nothing.
                isFinish = true;
            } else if (all.getString("code").equals("1")) {
                ToastUtils.show(MyCollectionActivity.this,
                        all.getString("message"));
            } else if (all.getString("code").equals("-9")) {
                RequestUtils.logout(MyCollectionActivity.this);
                ToastUtils.show(MyCollectionActivity.this,
                        all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // The first successful page creates the adapter; later pages either append or replace
        // depending on page and isLoadMore.
        if (isFirst) {
            isFirst = false;
            collAdapter = new CollectionDemandAdapter(
                    MyCollectionActivity.this, coll);
            collection_recyclerView.setAdapter(collAdapter);
        } else {
            // A refresh sets page to 1, so its reply replaces the list and scrolls to the top even
            // after earlier scrolling set isLoadMore.
            if (page > 1 && isLoadMore) {
                collAdapter.addMoreItem(coll);
            } else {
                collAdapter.setData(coll);
                collection_recyclerView.scrollToPosition(0);
            }
        }
        // These listeners are registered again on every setData call, each time replacing the
        // previous ones on the same views.
        collAdapter.setOnItemClickListener(new CollectionDemandAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                index = position;
                Collection co = collAdapter.getDataList().get(position);

                // Type 0 opens the demand detail and type 2 the inquiry screen, each with its id
                // as a string; other types do nothing on tap.
                if (co.getType() == 0) {
                    Intent intent = new Intent(MyCollectionActivity.this,
                            DetailsDemandActivity.class);
                    intent.putExtra("id", co.getId() + "");
                    startActivityForResult(intent, 1);
                } else if (co.getType() == 2) {
                    Intent intent = new Intent(MyCollectionActivity.this,
                            EnquiriesOrdersActivity.class);
                    intent.putExtra("id", co.getId() + "");
                    startActivityForResult(intent, 2);
                }

            }

            @Override
            public void onNoData() {
                default_image.setVisibility(View.VISIBLE);
            }
        });

        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Posted to the layout's queue; resetting page to 1 before initDatas makes
                        // the reply replace the list.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                page = 1;
                                initDatas();
                            }
                        });
                    }
                });

        collection_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state change marks later replies as load-more, but setData still appends
                // only when page is above 1.
                isLoadMore = true;
                // Fires when scrolling stops with the last adapter position visible; isFinish
                // blocks a second request until parseJson sets it true again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == collAdapter.getItemCount()) {
                    if (isFinish) {
                        isFinish = false;
                        collection_recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // E.g. totalPage 3: page goes 1 to 2 to 3 across three loads; at
                                // page 3 the else branch keeps page at 3 and isFinish stays false,
                                // so no further load-more fires until a later page is applied.
                                if (page < totalPage) {
                                    page++;
                                    initDatas();
                                } else {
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
                // Kept current on every scroll so onScrollStateChanged can compare it when
                // scrolling stops.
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

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1004 from a detail screen removes the entry at the position tapped last,
        // held in index.
        if (resultCode == 1004) {
            collAdapter.delMoreItem(index);
        }
    }


    /**
     * No messages are handled; super.handleMessage is all it does, and it exists to post
     * runLoading.
     */
    private static class myHandler extends Handler {
        private final WeakReference<MyCollectionActivity>
                mActivity;

        public myHandler(MyCollectionActivity activity) {
            mActivity = new WeakReference<MyCollectionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().popActivity(this);
        // Drops a still-pending runLoading so it cannot start a request after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
