/*
 * Loads a paged two-column grid of recommended demand entries from a search endpoint, with
 * pull-to-refresh, scroll-to-bottom paging, keyword search and a category filter returned by
 * another screen. initDatas shows a loading dialog and posts getDatas, which either calls initData
 * or shows a no-network view with a retry. initData posts a JSON body built from the shared fields
 * page, json and edittext. A successful reply goes through parseJson into setData, which fills,
 * replaces or extends the adapter. onFinished then updates the footer state, hides the loading UI
 * and sets isFinish, which gates the next load-more.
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

/**
 * 主界面询购列表
 */

public class DemandFragment2 extends BaseFragment implements SearchInterface {
    private SwipeRefreshLayout demand_swiperefresh;
    private RecyclerView demand_recyclerView;
    private ImageView default_image;
    private DemandHomeAdapter dhAdapter;
    private LinearLayout linearlayout;
    private List<Demand_home> demand_list;
    private Gson gson;
    /**
     * One-based page sent as currentPage. Refresh, search and a new filter reset it to 1,
     * load-more raises it, and a failed load-more lowers it again.
     */
    public int page = 1;//当前页数
    private int count = 10;//每页显示的条数
    /**
     * Taken from page.totalPage of the last successful reply. While it is 0, page < totalPage is
     * false, so the footer shows FINISH_LOAD and load-more makes no request.
     */
    private int totalPage = 0;//总共有多少页
    /**
     * The last visible adapter position, refreshed on every onScrolled, which the idle-state check
     * compares with getItemCount.
     */
    private int lastVisibleItem;
    private Map<String, List<Demand_home>> mapData = new HashMap<String, List<Demand_home>>();
    /**
     * Starts false, is set true in onFinished, and is cleared when a load-more starts, so at most
     * one load-more is pending and none starts before the first request ends.
     */
    private boolean isFinish = false;
    private GridLayoutManager grid;
    private Handler handler = new Handler();
    /**
     * Category filter built in onActivityResult. While it is null, no category key is sent; once
     * set, it is sent with every later request.
     */
    private JSONObject json = null;
    private Dialog mDialog;
    /**
     * True until the first successful parse, which creates the adapter; later parses reuse that
     * adapter.
     */
    private boolean isFirst = true;
    private String edittext;
    /**
     * Set true by the first scroll-state change. After that, setData appends whenever page > 1.
     */
    private boolean isLoadMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.demandfragment;
    }

    @Override
    protected void initView() {
        //初始化Gson
        gson = new Gson();
        default_image = (ImageView) findView(R.id.default_image);
        linearlayout = (LinearLayout) findView(R.id.linearlayout);
        demand_swiperefresh = (SwipeRefreshLayout) findView(R.id.demand_swiperefresh);
        demand_recyclerView = (RecyclerView) findView(R.id.demand_recyclerView);
        //下拉刷新相关属性
        demand_swiperefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        demand_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //设置下拉到60单位
        demand_swiperefresh.setProgressViewOffset(true, 0, 60);
        //设置列数
        grid = new GridLayoutManager(getActivity(), 2);//2指的是列数
        demand_recyclerView.setHasFixedSize(true);
        //设置列表显示样式
        demand_recyclerView.setLayoutManager(grid);
    }

    @Override
    protected void initDatas() {
        initLoading();
    }

    //显示加载框并请求数据
    private void initLoading() {
        // The list stays hidden until onFinished makes it visible again.
        demand_swiperefresh.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(
                getActivity(), getString(R.string.wait_loading));
        // Posting lets the dialog appear before the network check and request run. onDestroy
        // removes this runnable if it is still pending.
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
        } else {//无网络
            //默认
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            demand_swiperefresh.setVisibility(View.GONE);
            //显示无网络页面
            NoNetWork noNetWork = new NoNetWork();
            // The retry callback calls initData directly, so the retry does not check the network
            // again.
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
     * Example body with a filter, a keyword and page 2:
     * {"category":{...},"name":"abc","isRec":1,"page":{"showCount":10,"currentPage":2}}. It is
     * sent as the json body parameter with the sessionId header. If building it throws, the
     * exception is printed and the request goes out with whatever was added.
     */
    public void initData() {
        RequestParams params = new RequestParams("https://app.shop.example/demand/search");
        try {
            JSONObject json2 = new JSONObject();
            // category is sent once a filter from onActivityResult is chosen, until the next one.
            if (json != null) {
                json2.put("category", json);
            }
            if (!TextUtils.isEmpty(edittext)) {
                json2.put("name", edittext);
            }
            json2.put("isRec", 1);//只查推荐数据
            JSONObject pageInfo = new JSONObject();
            //每页显示的条数
            pageInfo.put("showCount", count);
            //当前要显示第几页
            pageInfo.put("currentPage", page);
            json2.put("page", pageInfo);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", json2.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the fragment is detached, and getString and
                // getActivity need it attached.
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.success_to_ask_for_recommendation) + result);
                //解析网络请求返回的json数据
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.fail_to_ask_for_recommendation) + ex.getMessage());
                ToastUtils.show(getActivity(), getString(R.string.network_error));
                // Without a network it shows the no-network view; an online failure ends with the
                // toast.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    getDatas();
                } else if (page > 1) { // 加载更多失败：页码退回，下次上拉重新请求这一页
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // Example: after page 2 of totalPage 3 the footer shows NOW_LOAD, and after page 3 it
            // shows FINISH_LOAD. No adapter exists before the first success, so the footer step is
            // skipped.
            @Override
            public void onFinished() {
                //加载更多
                if (dhAdapter != null) {
                    if (page < totalPage) {
                        dhAdapter.changeMoreStatus(DemandHomeAdapter.NOW_LOAD);
                    } else {
                        dhAdapter.changeMoreStatus(DemandHomeAdapter.FINISH_LOAD);
                    }
                }
                //默认
                LoadingDialogUtils.closeDialog(mDialog);
                demand_swiperefresh.setRefreshing(false);
                default_image.setVisibility(View.GONE);
                demand_swiperefresh.setVisibility(View.VISIBLE);
                // Re-enables load-more for the next idle scroll at the bottom.
                isFinish = true;
            }
        });
    }

    //解析Json数据
    private void parseJson(String strResult) {
        try {
            // Code "0" fills the list; "1" shows the server message; "-9" logs out and shows it.
            // Any other code changes nothing, and any parse exception is printed with the list
            // left as it was.
            JSONObject object = new JSONObject(strResult);
            if (object.getString("code").equals("0")) {
                JSONArray jsonArray = object.optJSONArray("data");
                //初始化集合
                demand_list = new ArrayList<Demand_home>();
                //初始化Demand_home实体类
                Demand_home _home = new Demand_home();
                //利用for循环取出集合的json
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jb = jsonArray.optJSONObject(i);
                    // Each array element is turned back into a string and mapped by Gson. The
                    // instance created before the loop is simply replaced.
                    _home = gson.fromJson(jb.toString(), Demand_home.class);
                    demand_list.add(_home);
                }
                JSONObject pageObj = object.getJSONObject("page");
                // The page count for paging comes only from a successful reply, so errors keep the
                // previous value.
                totalPage = pageObj.getInt("totalPage"); // 提取总页数
                mapData.put("pageData", demand_list);
                //设置适配器数据
                setData();
            } else if (object.getString("code").equals("1")) {
                ToastUtils.show(getActivity(), object.getString("message"));
            } else if (object.getString("code").equals("-9")) {
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(), object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        // Only the very first successful response builds the adapter. Later ones either append or
        // replace.
        if (isFirst) {
            isFirst = false;
            dhAdapter = new DemandHomeAdapter(getActivity(), demand_list);
            demand_recyclerView.setAdapter(dhAdapter);
        } else {
            // Example: a load-more for page 2 appends its 10 entries. A refresh, search or filter
            // sends page 1, so its entries replace the list and it scrolls back to the top.
            if (page > 1 && isLoadMore) {
                dhAdapter.addMoreItem(demand_list);
            } else {
                dhAdapter.setData(demand_list);
                demand_recyclerView.scrollToPosition(0);
            }
        }
        //监听接口并实现
        dhAdapter.setOnItemClickListener(new DemandHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Demand_home demand_home = dhAdapter.getDataList().get(pos);
                // Type 0 opens DetailsDemandActivity and type 2 opens EnquiriesOrdersActivity,
                // each with the id as a string. Other types do nothing.
                if (demand_home.getType() == 0) {//询购单
                    Intent intent = new Intent(getActivity(), DetailsDemandActivity.class);
                    intent.putExtra("id", demand_home.getId() + "");
                    startActivity(intent);
                } else if (demand_home.getType() == 2) {//询价单
                    Intent intent = new Intent(getActivity(), EnquiriesOrdersActivity.class);
                    intent.putExtra("id", demand_home.getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }

            @Override
            public void onNoData() {
                //显示提示图
                default_image.setVisibility(View.VISIBLE);
            }
        });
        //下拉刷新
        demand_swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting page to 1 makes the response replace the list rather than
                        // extend it.
                        demand_swiperefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                page = 1;
                                getDatas();
                            }
                        });
                    }
                });
        //列表滑到底部加载更多数据
        demand_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当前的位置
                lastVisibleItem = grid.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore = true;
                // Example: with 20 items, lastVisibleItem 19 and isFinish true, the scroll going
                // idle starts a load-more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == dhAdapter.getItemCount()
                        && isFinish) {
                    isFinish = false;
                    demand_recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //比较总页数与当前页数
                            if (page < totalPage) {
                                page += 1;
                                getDatas();
                            } else {
                                page = totalPage;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent or missing extra throws and is caught. In that case page is still reset to
        // 1, json keeps its old value and no request is made.
        try {
            page = 1;
            int state = data.getIntExtra("state", 0);
            Maps map = (Maps) data.getExtras().get("data");
            json = new JSONObject();
            JSONArray categoryarr = new JSONArray();
            Map<Integer, Map<Integer, List<String>>> maps = map.getMap();//所有数据
            //第一级
            for (Map.Entry<Integer, Map<Integer, List<String>>> firstmap : maps.entrySet()) {
                // typeId is overwritten for each first-level key, so the key visited last in the
                // map's iteration order wins unless state overrides it below.
                json.put("typeId", firstmap.getKey());
                json.put("typeName", "");
                //第二级
                for (Map.Entry<Integer, List<String>> secondmap : firstmap.getValue().entrySet()) {
                    JSONObject jsont = new JSONObject();
                    jsont.put("id", secondmap.getKey());
                    jsont.put("name", "");
                    JSONArray se = new JSONArray();
                    for (Object se2 : secondmap.getValue().toArray()) {
                        se.put(se2.toString());
                    }
                    jsont.put("value", se);
                    // Second-level entries with no selected values are left out of attrs. For
                    // example, an entry with key 5 and an empty list is dropped, and one with
                    // ["a"] is kept.
                    if (se.length() > 0) {
                        categoryarr.put(jsont);
                    }
                }
            }
            json.put("attrs", categoryarr);
            // State 1 to 9 sets typeId to state + 6, for example 1 gives 7 and 9 gives 15. Any
            // other state keeps the typeId from the loop.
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
            // Shows the loading dialog again and requests page 1 with the new category filter.
            initDatas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除所有回调和消息
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void search(String name) {
        // The keyword is kept and sent as name with every later request. An empty one is left out
        // of the body.
        this.edittext = name;
        page = 1;
        initDatas();
    }
}
