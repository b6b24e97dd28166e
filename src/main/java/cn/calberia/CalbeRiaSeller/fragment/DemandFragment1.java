/*
 * Shows demand-market entries in a two-column grid with pull-to-refresh and loading of further
 * pages on scroll. initDatas shows a loading dialog and posts getDatas, which checks the network
 * and either calls initData or shows a no-network retry view. initData posts a JSON query built
 * from the category filter, the search keyword and the page number, and parseJson turns the reply
 * into a page list and a totalPage. setData then creates the adapter, appends to it or replaces
 * its contents. The shared fields page, totalPage, isFirst, isLoadMore and isFinish coordinate
 * paging, and search and onActivityResult reset page to 1 before reloading.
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
import cn.calberia.CalbeRiaSeller.util.Utils;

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
 * 需求市场的Fragment界面
 */
public class DemandFragment1 extends BaseFragment implements SearchInterface {

    private SwipeRefreshLayout demand_swiperefresh;
    private RecyclerView demand_recyclerView;
    private ImageView default_image;
    private LinearLayout linearlayout;
    /**
     * Created fresh by every initLoading and closed in onFinished or on the offline path.
     */
    private Dialog mDialog;

    //gson解析
    private Gson gson;
    //分类对象
    private JSONObject json;

    //适配器
    private DemandHomeAdapter dhAdapter;
    private List<Demand_home> demand_list;
    /**
     * Keyword set by search(); null or empty leaves "name" out of the query.
     */
    private String edittext;

    //布局
    private GridLayoutManager grid;


    //页数
    public int page = 1;
    //每页条数
    private int count = 10;
    /**
     * Taken from page.totalPage of the last successful reply; it is 0 until then, so with page 1
     * the footer shows FINISH_LOAD.
     */
    private int totalPage = 0;
    /**
     * Holds the latest page list under the "pageData" key; it is only written to.
     */
    private Map<String, List<Demand_home>> mapData = new HashMap<>();
    /**
     * Allows scroll-end loading only when no request is running: false until the first request
     * finishes, cleared when a scroll load starts, and set again in onFinished.
     */
    private boolean isFinish = false;
    /**
     * Its posted getDatas runnables are removed in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.demandfragment;
    }

    @Override
    protected void initView() {
        gson = new Gson();
        //关联控件
        default_image = (ImageView) findView(R.id.default_image);
        linearlayout = (LinearLayout) findView(R.id.linearlayout);
        demand_swiperefresh = (SwipeRefreshLayout) findView(R.id.demand_swiperefresh);
        demand_recyclerView = (RecyclerView) findView(R.id.demand_recyclerView);
        demand_swiperefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);// 设置背景色
        demand_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,//设置刷新进度条颜色
                android.R.color.holo_green_light);
        // With scale true, the refresh spinner grows as it moves from offset 0 to 60 pixels.
        demand_swiperefresh.setProgressViewOffset(true, 0, 60);//设置头部弹出大小
        //设置布局
        grid = new GridLayoutManager(getActivity(), 2);
        demand_recyclerView.setHasFixedSize(true);
        demand_recyclerView.setLayoutManager(grid);

    }

    @Override
    protected void initDatas() {
        initLoading();
    }

    private void initLoading() {
        // The list stays hidden while loading, and onFinished makes it visible again.
        demand_swiperefresh.setVisibility(View.GONE);
        mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(),
                getString(R.string.wait_loading));
        // getDatas runs on a later pass of the message loop instead of inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDatas();
            }
        });
    }

    private void getDatas() {
        // When offline, the dialog is closed, the list and empty image are hidden, and NoNetWork
        // draws a retry view in linearlayout; its retry calls initData directly, without checking
        // the network again.
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            initData();
        } else {
            LoadingDialogUtils.closeDialog(mDialog);
            default_image.setVisibility(View.GONE);
            demand_swiperefresh.setVisibility(View.GONE);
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
        //需求
        RequestParams params = new RequestParams("https://app.example/demand/search");
        try {
            JSONObject object = new JSONObject();
            // Example body:
            // {"category":{...},"name":"abc","page":{"showCount":10,"currentPage":2}}, where
            // category and name appear only when set.
            if (json != null) {
                object.put("category", json);
            }

            if (!TextUtils.isEmpty(edittext)) {
                object.put("name", edittext);
            }

            JSONObject data = new JSONObject();
            data.put("showCount", count);
            data.put("currentPage", page);
            object.put("page", data);


            params.addHeader("sessionId", GlobalVariable.sessionId);
            // Any exception while building is only printed, and the post below still goes out with
            // whatever was added before it.
            params.addBodyParameter("json", object.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.success_to_ask_to_buy_the_market) + result);
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                //网络错误或其他错误
                LogUtil.e(getString(R.string.fail_to_ask_to_buy_the_market) + ex.getMessage());
                ToastUtils.show(getActivity(), getString(R.string.network_error));
                // When offline, control goes back to getDatas, which shows the retry view.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    getDatas();
                } else if (page > 1) { // 加载更多失败：页码退回，下次上拉重新请求这一页
                    page--;
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                //取消请求
            }

            @Override
            public void onFinished() {
                //请求完成后
                if (dhAdapter != null) {
                    // For example, page 2 of totalPage 5 sets the footer to NOW_LOAD, and page 5
                    // of 5 sets it to FINISH_LOAD.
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
                // This runs after success, error or cancel alike and allows the next scroll-end
                // load.
                isFinish = true;
            }
        });
    }

    private void parseJson(String result) {
        try {
            JSONObject all = new JSONObject(Utils.formatString(result));
            if (all.getString("code").equals("0")) {
                JSONArray ja = all.optJSONArray("data");
                // The list holds only this reply's page; setData decides whether it is added to or
                // replaces what is shown.
                demand_list = new ArrayList<>();
                Demand_home demand = new Demand_home();
                // If "data" is missing, ja is null, length() throws, and the catch below leaves
                // the grid unchanged.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    demand = gson.fromJson(obj.toString(), Demand_home.class);
                    demand_list.add(demand);
                }

                //获取分页信息
                JSONObject mpage = all.getJSONObject("page");
                //总页数
                totalPage = mpage.getInt("totalPage");

                mapData.put("pageData", demand_list);
                setData();
            } else if (all.getString("code").equals("1")) {
                //失败
                ToastUtils.show(getActivity(), all.getString("message"));
            } else if (all.getString("code").equals("-9")) {
                //退出重新登录
                RequestUtils.logout(getActivity());
                ToastUtils.show(getActivity(), all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置数据
     */
    private void setData() {
        // The first successful reply creates the adapter. A later reply with page above 1 after
        // any scroll gesture appends. Everything else (refresh, search or filter at page 1)
        // replaces the items and scrolls to the top. isLoadMore becomes true on the first
        // scroll-state change and stays true, so after that page alone decides.
        if (isFirst) {
            isFirst = false;
            dhAdapter = new DemandHomeAdapter(getActivity(), demand_list);
            demand_recyclerView.setAdapter(dhAdapter);
        } else if (page > 1 && isLoadMore) {
            dhAdapter.addMoreItem(demand_list);
        } else {
            dhAdapter.setData(demand_list);
            demand_recyclerView.scrollToPosition(0);
        }

        // The listeners are set again on every reply, replacing the previous ones.
        dhAdapter.setOnItemClickListener(new DemandHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Demand_home d = dhAdapter.getDataList().get(pos);
                // Type 0 opens the demand details, type 2 opens the enquiry follow-up, and any
                // other type does nothing; the id is passed as a string.
                if (d.getType() == 0) {
                    //需求市场详情
                    Intent intent = new Intent(getActivity(), DetailsDemandActivity.class);
                    intent.putExtra("id", d.getId() + "");
                    startActivity(intent);
                } else if (d.getType() == 2) {
                    //询价跟进
                    Intent intent = new Intent(getActivity(), EnquiriesOrdersActivity.class);
                    intent.putExtra("id", d.getId() + "");
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {

            }

            @Override
            public void onNoData() {
                //无数据
                default_image.setVisibility(View.VISIBLE);
            }
        });

        demand_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                demand_swiperefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh goes back to page 1, so setData replaces the items instead of
                        // appending.
                        page = 1;
                        getDatas();
                    }
                });

            }
        });

        demand_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so that the idle check below knows whether the end is
                // showing.
                lastVisibleItem = grid.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isLoadMore = true;
                // Loads only when scrolling has stopped, the last position is showing, and no
                // request is running; for example, with getItemCount() of 20, position 19 passes
                // because 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == dhAdapter.getItemCount() && isFinish) {
                    isFinish = false;
                    demand_recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // On the last page, isFinish stays false, so scroll-end does nothing
                            // until a refresh, search or filter request finishes.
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
        });
    }

    /**
     * isFirst stays true until the first reply creates the adapter, and isLoadMore is set by the
     * scroll listener.
     */
    private int lastVisibleItem;
    private boolean isFirst = true;
    private boolean isLoadMore = false;
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the returning screen sent no intent, data is null and the catch absorbs the error,
        // after page has already been reset to 1.
        try {
            page = 1;
            int state = data.getIntExtra("state", 0);
            Maps map = (Maps) data.getExtras().get("data");
            // The outer key is a type id, the inner key is an attribute id, and the list holds the
            // values chosen for that attribute.
            Map<Integer, Map<Integer, List<String>>> m = map.getMap();
            json = new JSONObject();

            JSONArray attr = new JSONArray();
            //三层
            for (Map.Entry<Integer, Map<Integer, List<String>>> entry1 : m.entrySet()) {
                // Each outer entry overwrites typeId and typeName, so only one value is left in
                // json.
                json.put("typeId", entry1.getKey());
                json.put("typeName", "");
                for (Map.Entry<Integer, List<String>> entry2 : entry1.getValue().entrySet()) {
                    JSONObject jo = new JSONObject();
                    jo.put("id", entry2.getKey());
                    jo.put("name", "");
                    JSONArray js = new JSONArray();
                    for (Object str : entry2.getValue().toArray()) {
                        js.put(str.toString());
                    }
                    jo.put("value", js);
                    //只添加有选中值的属性
                    if (js.length() > 0) {
                        attr.put(jo);
                    }
                }
            }
            json.put("attrs", attr);

            //根据state覆盖分类ID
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
            //网络数据刷新
            initDatas();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any getDatas runnable still waiting in this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void search(String keywords) {
        // The keyword is stored next to the category filter, so both are sent together on the
        // reload from page 1.
        this.edittext = keywords;
        page = 1;
        initDatas();
    }
}
