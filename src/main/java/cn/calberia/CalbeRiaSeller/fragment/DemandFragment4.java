/*
 * Loads a paged, two-column list of demand records from a search endpoint and keeps it in step
 * with pull-to-refresh, scroll-to-end paging, a keyword search and a category filter returned from
 * another activity. Each path sets the page and filter fields, then calls initDatas, which shows a
 * loading dialog and posts getDatas. getDatas either sends initData's POST or shows a no-network
 * view. The response goes through parseJson into setData, which creates the adapter on the first
 * success and later replaces or appends items. onFinished closes the dialog, sets the adapter
 * footer from page and totalPage, and reopens the isFinish gate that scroll paging waits on.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.DetailsDemandActivity;
import cn.calberia.CalbeRiaSeller.activity.EnquiriesOrdersActivity;
import cn.calberia.CalbeRiaSeller.adapter.DemandHomeAdapter;
import cn.calberia.CalbeRiaSeller.base.BaseFragment;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;
import cn.calberia.CalbeRiaSeller.bean.Maps;
import cn.calberia.CalbeRiaSeller.interfaces.SearchInterface;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DemandFragment4 extends BaseFragment implements SearchInterface {
    private ImageView default_image;
    private RecyclerView demand_recyclerView;
    private DemandHomeAdapter dhAdapter;
    private List<Demand_home> demand_list;
    /**
     * One-based page sent as currentPage; refresh, search and a new filter reset it to 1, scroll
     * paging raises it, and a failed load-more while online lowers it again.
     */
    public int page = 1;
    /**
     * Page size sent as showCount.
     */
    private int count = 10;
    /**
     * Page count from the last successful response, compared with page to decide whether more can
     * be loaded.
     */
    private int totalPage = 0;
    /**
     * Holds the latest parsed page under one key; each success overwrites it.
     */
    private Map<String, List<Demand_home>> mapData = new HashMap<>();
    private LinearLayout linearlayout;
    private SwipeRefreshLayout demand_swiperefresh;
    private Dialog mDialog;
    /**
     * Gate for scroll paging: set true when a request finishes and cleared when a load-more
     * starts, so repeated idle scrolls cannot queue a second page while one is in flight.
     */
    private boolean isFinish = false;
    private Handler handler = new Handler();
    /**
     * Category filter built in onActivityResult; while null, requests carry no category.
     */
    private JSONObject json = null;
    private GridLayoutManager grid;
    /**
     * Adapter position of the last visible cell, refreshed on every scroll.
     */
    private int lastVisibleItem;
    /**
     * True until the first successful parse creates the adapter.
     */
    private boolean isFirst = true;
    /**
     * Set on any scroll state change; with page above 1 it makes setData append instead of
     * replace.
     */
    private boolean isLoadMore = false;
    /**
     * Search keyword; when empty or null, name is left out of the query.
     */
    private String edittext;
    private Gson gson;

    @Override
    protected int getLayoutId() {
        return R.layout.demandfragment;
    }

    @Override
    protected void initView() {
        gson = new Gson();
        default_image = findView(R.id.default_image);
        linearlayout = findView(R.id.linearlayout);
        demand_swiperefresh = findView(R.id.demand_swiperefresh);
        demand_recyclerView = findView(R.id.demand_recyclerView);
        demand_swiperefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        demand_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Spinner scales in and travels from 0 to 60 pixels down.
        demand_swiperefresh.setProgressViewOffset(true, 0, 60);

        // Two cells per row; lastVisibleItem is read from this manager.
        grid = new GridLayoutManager(getActivity(), 2);
        demand_recyclerView.setHasFixedSize(true);
        demand_recyclerView.setLayoutManager(grid);
    }

    @Override
    protected void initDatas() {
        initLoading();
    }

    private void initLoading() {
        // The list stays hidden until onFinished shows it again, so only the dialog is visible
        // during the first load.
        demand_swiperefresh.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), getString(R.string.wait_loading));
        // Posting defers the request to the main thread's queue; onDestroy removes it if it is
        // still pending.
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
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            demand_swiperefresh.setVisibility(View.GONE);
            // Shows the no-network view inside linearlayout; its retry calls initData directly
            // without this check, and onError routes back here if the device is still offline.
            NoNetWork n = new NoNetWork();
            n.NoNetWork(getActivity(), linearlayout);
            n.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    public void initData() {
        RequestParams params = new RequestParams("https://app.example/demand/search");
        try {
            JSONObject query = new JSONObject(); // 查询对象
            if (json != null)
                query.put("category", json);
            if (!TextUtils.isEmpty(edittext))
                query.put("name", edittext);
            // The query window runs from 00:00:00 on the day 48 hours back to 23:59:59 today, so
            // it covers three calendar days.
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf.format(d);
            String start = sdf.format(new Date(d.getTime() - (long) 2 * 24 * 60 * 60 * 1000));
            String startTime = start + " 00:00:00";
            String endTime = time + " 23:59:59";
            query.put("startTime", startTime);
            query.put("endTime", endTime);
            JSONObject p = new JSONObject();
            p.put("showCount", count);  // 每页条数
            p.put("currentPage", page); // 第几页
            query.put("page", p);   // 分页参数
            // The global session id goes in a header; the whole query goes as one JSON body field
            // named json.
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", query.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Callbacks can arrive after the fragment is detached, while getString and
                // getActivity need it attached.
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.fail_to_ask_to_buy_the_market) + throwable.getMessage());
                ToastUtils.show(getActivity(), getString(R.string.network_error));
                // Without a network an error shows the no-network view; an online failure ends
                // with the toast.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    getDatas();
                } else if (page > 1) { // 加载更多失败：页码退回，下次上拉重新请求这一页
                    page--;
                }
            }

            @Override
            public void onFinished() {
                if (dhAdapter != null) {
                    // Runs after success or error alike; for example page 2 of totalPage 3 shows
                    // NOW_LOAD, and page 3 of 3 shows FINISH_LOAD.
                    if (page < totalPage) {
                        dhAdapter.changeMoreStatus(DemandHomeAdapter.NOW_LOAD);
                    } else {
                        dhAdapter.changeMoreStatus(DemandHomeAdapter.FINISH_LOAD);
                    }
                }
                LoadingDialogUtils.closeDialog(mDialog);
                demand_swiperefresh.setRefreshing(false);
                default_image.setVisibility(View.GONE);
                demand_swiperefresh.setVisibility(View.VISIBLE);
                // Reopens the scroll paging gate.
                isFinish = true;
            }

            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.success_to_ask_to_buy_the_market) + response);
                parseJson(response);
            }
        });
    }


    private void parseJson(String response) {
        try {
            JSONObject all = new JSONObject(response);
            // Code 0 carries data, 1 shows the server message, and -9 logs out and shows it; other
            // codes are ignored, and a parse failure or a missing data array is only logged, so
            // the list stays as it was.
            if (all.getString("code").equals("0")) {
                JSONArray ja = all.optJSONArray("data");
                demand_list = new ArrayList<>();
                Demand_home demand = new Demand_home();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    demand = gson.fromJson(obj.toString(), Demand_home.class);
                    demand_list.add(demand);
                }
                // totalPage is read after the items, so a response without page throws here and
                // skips setData.
                totalPage = all.getJSONObject("page").getInt("totalPage");
                mapData.put("pageData", demand_list);
                setData();
            } else if (all.getString("code").equals("1")) {
                ToastUtils.show(getActivity(), all.getString("message"));
            } else if (all.getString("code").equals("-9")) {
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(), all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // The first success builds the adapter; later successes either append a load-more page or
        // replace the list and scroll to the top, as after refresh or search with page reset to 1.
        if (isFirst) {
            isFirst = false;
            dhAdapter = new DemandHomeAdapter(getActivity(), demand_list);
            demand_recyclerView.setAdapter(dhAdapter);
        } else {// 当前页大于1 上拉加载更多
            if (page > 1 && isLoadMore) {
                dhAdapter.addMoreItem(demand_list);
            } else {
                dhAdapter.setData(demand_list);
                demand_recyclerView.scrollToPosition(0); // 返回到列表顶部
            }
        }
        // Listeners are set again on every success and replace the earlier ones on the same
        // adapter and views.
        dhAdapter.setOnItemClickListener(new DemandHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                Demand_home demand = dhAdapter.getDataList().get(position);
                // Type 0 opens DetailsDemandActivity and type 2 opens EnquiriesOrdersActivity,
                // each given the id as a string extra; other types do nothing on click.
                if (demand.getType() == 0) {
                    Intent intent = new Intent(getActivity(), DetailsDemandActivity.class);
                    intent.putExtra("id", demand.getId() + "");
                    startActivity(intent);
                } else if (demand.getType() == 2) {
                    Intent intent = new Intent(getActivity(), EnquiriesOrdersActivity.class);
                    intent.putExtra("id", demand.getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onNoData() {
                // Shown when the adapter reports no data; onFinished hides it again after the next
                // request.
                default_image.setVisibility(View.VISIBLE);
            }

        });
        demand_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page is reset inside the posted runnable, so the refresh reloads from the first
                // page and setData replaces the list.
                demand_swiperefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getDatas();
                    }
                });
            }
        });

        demand_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore = true;
                // Loads more only when scrolling stops with the last adapter item visible and the
                // previous request finished; with getItemCount 10, lastVisibleItem must be 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == dhAdapter.getItemCount() && isFinish) {
                    isFinish = false;
                    demand_recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // At the last page nothing is requested and page is pinned to
                            // totalPage; isFinish then stays false, so scrolling loads nothing
                            // more until another request finishes.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception, including a null data intent or a missing Maps extra, is only logged, and
        // no reload happens.
        try {
            page = 1;
            int state = data.getIntExtra("state", 0);
            Maps maps = (Maps) data.getExtras().get("data");
            json = new JSONObject();
            JSONArray attr = new JSONArray();
            // Builds category as typeId, typeName and attrs; each attribute with at least one
            // value becomes id, name and a value array, and attributes with no values are left
            // out. The typeId from the map ends as the last key seen, and state may then override
            // it.
            for (Map.Entry<Integer, Map<Integer, List<String>>> entry1 : maps.getMap().entrySet()) {
                json.put("typeId", entry1.getKey());
                json.put("typeName", "");
                for (Map.Entry<Integer, List<String>> entry2 : entry1.getValue().entrySet()) {
                    JSONObject jo = new JSONObject();
                    jo.put("id", entry2.getKey());
                    jo.put("name", "");
                    JSONArray js = new JSONArray();
                    for (Object obj : entry2.getValue().toArray()) {
                        js.put(obj.toString());
                    }
                    jo.put("value", js);
                    if (js.length() > 0)
                        attr.put(jo);
                }
            }
            json.put("attrs", attr);
            // States 1 to 9 map to typeId 7 to 15, which is state plus 6, so state 3 gives 9;
            // other states keep the typeId taken from the map.
            if (state == 1) {
                json.put("typeId", 7);
            } else if (state == 2) {
                json.put("typeId", 8);
            } else if (state == 3) {
                json.put("typeId", 9);
            } else if (state == 4) {
                json.put("typeId", 10);
            } else if (state == 5) {
                json.put("typeId", 11);
            } else if (state == 6) {
                json.put("typeId", 12);
            } else if (state == 7) {
                json.put("typeId", 13);
            } else if (state == 8) {
                json.put("typeId", 14);
            } else if (state == 9) {
                json.put("typeId", 15);
            }
            // Reloads from page 1 with the new filter; any keyword from search is kept.
            initDatas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a getDatas call that initLoading may still have queued.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void search(String name) {
        // The keyword persists across later refreshes and filters until search is called again,
        // and the category filter is kept too.
        edittext = name;
        page = 1;
        initDatas();
    }

}
