/*
 * Shows today's demand records in a two-column grid and loads them page by page from a search
 * endpoint, filtered by an optional keyword and category. initDatas shows a loading dialog and
 * posts getDatas. getDatas either calls initData or shows a no-network view whose retry also calls
 * initData. A successful response goes through parseJson to setData, which creates or updates the
 * adapter and installs the click, refresh and scroll listeners. page, totalPage, isFinish,
 * isLoadMore, json and edittext are shared by these steps, and search and onActivityResult reset
 * page to 1 before reloading.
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

/**
 * 求购的fragment
 */
public class DemandFragment3 extends BaseFragment implements SearchInterface {
    private SwipeRefreshLayout demand_swiperefresh;// 下拉刷新控件
    private RecyclerView demand_recyclerView;// 列表数据
    public int page = 1;// 页数
    private int count = 10;// 每页显示条数
    private int totalPage = 0;// 总页数
    /**
     * parseJson stores the latest parsed page here under the key "pageData".
     */
    private Map<String, List<Demand_home>> mapData = new HashMap<>();
    /**
     * Gate for load-more: onFinished sets it true and the scroll listener sets it false when it
     * starts a load, so repeated idle events at the bottom cannot fire overlapping requests.
     */
    private boolean isFinish = false;
    /**
     * The page parsed from the most recent successful response; replaced on every success and
     * handed to the adapter by setData.
     */
    private List<Demand_home> demand_list;
    private ImageView default_image;// 无数据时显示图片
    private LinearLayout linearlayout;
    private Gson gson;
    /**
     * Category filter built in onActivityResult; while null, no "category" key is sent.
     */
    private JSONObject json = null;
    /**
     * Posts work to the main thread; onDestroy clears anything still queued.
     */
    private Handler handler = new Handler();
    /**
     * Keyword set by search; null or empty means no "name" key is sent.
     */
    private String edittext;
    private GridLayoutManager grid;
    private DemandHomeAdapter dhAdapter;
    /**
     * True until the first successful response, which creates the adapter; later responses append
     * to it or replace its data.
     */
    private boolean isFirst = true;
    /**
     * Position of the last visible grid cell, kept current by onScrolled and compared with the
     * adapter's item count to detect reaching the bottom.
     */
    private int lastVisibleItem;
    /**
     * Set on every scroll state change; setData appends only when this is true and page is above
     * 1, otherwise it replaces the list.
     */
    private boolean isLoadMore = false;
    private Dialog mDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.demandfragment;
    }

    @Override
    protected void initView() {
        gson = new Gson();
        default_image = (ImageView) findView(R.id.default_image);
        linearlayout = (LinearLayout) findView(R.id.linearlayout);
        demand_swiperefresh = (SwipeRefreshLayout) findView(R.id.demand_swiperefresh);
        demand_recyclerView = (RecyclerView) findView(R.id.demand_recyclerView);

        demand_swiperefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        demand_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        demand_swiperefresh.setProgressViewOffset(true, 0, 60);

        grid = new GridLayoutManager(getActivity(), 2);
        demand_recyclerView.setHasFixedSize(true);
        demand_recyclerView.setLayoutManager(grid);
    }

    @Override
    protected void initDatas() {
        initLoading();
    }

    /**
     * 启动加载数据
     */
    private void initLoading() {
        // The list stays hidden until the first request finishes; onFinished makes it visible
        // again.
        demand_swiperefresh.setVisibility(View.GONE);
        // 加载动画
        mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), getString(R.string.wait_loading));
        // Posting defers the request until after the current main-thread work, once the dialog has
        // been created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDatas();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getDatas() {
        // When offline, the dialog is closed and both the list and empty image are hidden so only
        // the no-network view shows; its retry calls initData directly.
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {//网络可用
            initData();
        } else {// 网络不可用
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            demand_swiperefresh.setVisibility(View.GONE);
            NoNetWork no = new NoNetWork();
            no.NoNetWork(getActivity(), linearlayout);
            no.setOnClick(new NoNetWork.NoWorkInterface() {
                @Override
                public void initDatas() {
                    initData();
                }
            });
        }
    }

    /**
     * Sends the current keyword, filter and page for today's records, showCount items per page; on
     * an error without a network it goes back through getDatas to the no-network view.
     */
    public void initData() {// 加载数据
        RequestParams params = new RequestParams("https://app.shop.example/demand/search");
        try {
            JSONObject jo = new JSONObject();
            /** 分类筛选条件 */
            if (json != null) jo.put("category", json);
            /** 搜索关键字 */
            if (!TextUtils.isEmpty(edittext))
                jo.put("name", edittext);
            /** 当天的起止时间 */
            Date date = new Date();
            // Both bounds use the device's current day, e.g. a day formatted as yyyy-MM-dd becomes
            // "day 00:00:00" to "day 23:59:59", so only that day's records are requested.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(date);
            String startTime = today + " 00:00:00";
            String endTime = today + " 23:59:59";
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
            JSONObject j = new JSONObject();
            /** 每页显示条数 */
            j.put("showCount", count);
            /** 页数,从1开始 */
            j.put("currentPage", page);
            // Body shape: {category?, name?, startTime, endTime, page:{showCount:10,
            // currentPage:page}}.
            jo.put("page", j);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", jo.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {// 加载成功
                // The response may arrive after the fragment is detached; getString and
                // getActivity need an attached fragment.
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.success_to_ask_to_buy_the_market) + result);
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {// 加载失败
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.fail_to_ask_to_buy_the_market) + ex.getMessage());
                ToastUtils.show(getActivity(), getString(R.string.network_error));
                // Only without a network; an online failure ends with the toast.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    getDatas();
                } else if (page > 1) { // 加载更多失败：页码退回，下次上拉重新请求这一页
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after both success and error. With page 2 of 3 the footer shows NOW_LOAD, and
            // with page 3 of 3 it shows FINISH_LOAD.
            @Override
            public void onFinished() {// 结束
                if (dhAdapter != null) {
                    if (page < totalPage) {// 判断是否已加载完成
                        dhAdapter.changeMoreStatus(DemandHomeAdapter.NOW_LOAD);
                    } else {
                        dhAdapter.changeMoreStatus(DemandHomeAdapter.FINISH_LOAD);
                    }
                }
                // 关闭加载动画
                LoadingDialogUtils.closeDialog(mDialog);
                demand_swiperefresh.setRefreshing(false);// 停止刷新
                default_image.setVisibility(View.GONE);
                demand_swiperefresh.setVisibility(View.VISIBLE);

                isFinish = true;// 本次请求结束
            }
        });
    }

    private void parseJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // "0" means success, "1" shows the server message, and "-9" logs the user out. Any
            // other code is ignored, as is any parse exception.
            if (jsonObject.getString("code").equals("0")) {
                JSONArray ja = jsonObject.optJSONArray("data");
                demand_list = new ArrayList<>();
                Demand_home de = new Demand_home();
                // If "data" is missing, optJSONArray gives null and ja.length() throws; the catch
                // below swallows it, so the list and totalPage stay unchanged.
                for (int j = 0; j < ja.length(); j++) {
                    JSONObject jo = ja.optJSONObject(j);
                    de = gson.fromJson(jo.toString(),
                            Demand_home.class);
                    demand_list.add(de);
                }

                // totalPage decides whether scrolling to the bottom fetches another page and which
                // footer state onFinished sets.
                totalPage = jsonObject.getJSONObject("page").getInt("totalPage");
                // 将获取到的信息放到对应到列表中
                mapData.put("pageData", demand_list);
                setData();// 设置fragment数据
            } else if (jsonObject.getString("code").equals("1")) {
                ToastUtils.show(getActivity(), jsonObject.getString("message"));
            } else if (jsonObject.getString("code").equals("-9")) {// 过期  重新登录
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(), jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // On later responses, page 1 (refresh, search or filter) replaces the data and scrolls to
        // the top, while page 2 or more from a scroll appends.
        if (isFirst) {
            isFirst = false;
            //设置适配器
            dhAdapter = new DemandHomeAdapter(getActivity(), demand_list);
            demand_recyclerView.setAdapter(dhAdapter);
        } else {
            if (page > 1 && isLoadMore) {// 加载更多
                dhAdapter.addMoreItem(demand_list);
            } else {// 刷新列表
                dhAdapter.setData(demand_list);
                demand_recyclerView.scrollToPosition(0);
            }
        }

        //点击监听
        dhAdapter.setOnItemClickListener(new DemandHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Type 0 opens the demand details, type 2 opens the enquiry details, and any other
                // type does nothing. The numeric id is passed as a string extra.
                Demand_home de = dhAdapter.getDataList().get(position);
                if (de.getType() == 0) {// 进入求购详情
                    Intent intent = new Intent(getActivity(), DetailsDemandActivity.class);
                    intent.putExtra("id", de.getId() + "");
                    startActivity(intent);
                } else if (de.getType() == 2) {
                    // 进入询单详情页面
                    Intent intent = new Intent(getActivity(), EnquiriesOrdersActivity.class);
                    intent.putExtra("id", de.getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onNoData() {
                // 显示无数据提示图
                default_image.setVisibility(View.VISIBLE);
            }
        });

        demand_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                demand_swiperefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh restarts at page 1; because page is not above 1, setData takes
                        // the replace branch even though isLoadMore is already true.
                        page = 1;
                        getDatas();
                    }
                });
            }
        });

        //RecyclerView刷新监听
        demand_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore = true;
                // Loads more only when scrolling has stopped, the last cell is visible (e.g. 20
                // items and last visible position 19) and no request is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == dhAdapter.getItemCount()
                        && isFinish) {
                    isFinish = false;
                    demand_recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // With page 2 of 3 this fetches page 3. With page 3 of 3 no request is
                            // made and page stays at totalPage.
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
                // findLastVisibleItemPosition reads the grid's current layout, so this value
                // reflects every scroll step.
                lastVisibleItem = grid.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds the category filter from the result of the filter screen. A null Intent or
        // missing "data" extra throws, the exception is caught, and nothing reloads.
        try {
            // 重置页数
            page = 1;
            // 获取筛选结果
            int state = data.getIntExtra("state", 0);
            Maps map_attributeCode = (Maps) data.getExtras().get("data");
            json = new JSONObject();
            JSONArray attrs = new JSONArray();
            for (Map.Entry<Integer, Map<Integer, List<String>>> entry1 : map_attributeCode.getMap().entrySet()) {
                // typeId is overwritten for each outer entry, so the last key iterated remains
                // unless a state below replaces it.
                json.put("typeId", entry1.getKey());
                json.put("typeName", "");
                for (Map.Entry<Integer, List<String>> entry2 : entry1.getValue().entrySet()) {
                    /** 属性 */
                    JSONObject attr = new JSONObject();
                    /** 属性编码 */
                    attr.put("id", entry2.getKey());
                    attr.put("name", "");
                    /** 属性选择值 */
                    JSONArray attrValue = new JSONArray();
                    for (Object ob : entry2.getValue().toArray()) {
                        attrValue.put(ob.toString());
                    }
                    /** 属性值 */
                    attr.put("value", attrValue);
                    // 如果有属性值 则添加该属性
                    if (attrValue.length() > 0) {
                        attrs.put(attr);
                    }
                }
            }
            /** 添加属性筛选 */
            json.put("attrs", attrs);
            // 按选中的状态设置分类编号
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
            // Reloads page 1 with the new filter, showing the loading dialog again.
            initDatas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a getDatas still queued by initLoading so it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void search(String et) {
        edittext = et;
        page = 1;
        initDatas();
    }
}
