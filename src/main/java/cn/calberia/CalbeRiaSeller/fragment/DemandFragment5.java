/*
 * Shows a two-column, pull-to-refresh list of demand entries that it fetches page by page from a
 * search endpoint. The list can be filtered by a keyword passed to search and by a category object
 * built in onActivityResult. Loading starts in initDatas, which checks the network and posts a
 * JSON query; parseJson turns the reply into beans, and setData either installs them in a new
 * adapter, appends them or swaps them in. The request callbacks and the scroll listener share
 * page, totalPage, isFinish and isLoadMore, so scrolling asks for the next page only after the
 * previous request has finished. Tapping an item opens a detail screen chosen by the item's type.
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
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DemandFragment5 extends BaseFragment implements SearchInterface{
	private ImageView default_image;
	private LinearLayout linearlayout;
	private SwipeRefreshLayout demand_swiperefresh;
	private RecyclerView demand_recyclerView;
	private DemandHomeAdapter dhAdapter;
	/**
	 * One-based page sent as currentPage. Refresh, search and filter results reset it to 1,
	 * scrolling to the end raises it, and a failed later page lowers it again.
	 */
	public int page = 1;
	/**
	 * Page size sent as showCount.
	 */
	private int count = 10;
	/**
	 * Total page count from the page object of the latest successful response.
	 */
	private int totalPage = 0;
	private Map<String, List<Demand_home>> mapData = new HashMap<String, List<Demand_home>>();
	/**
	 * Set true when any request finishes and cleared when a scroll asks for the next page, so
	 * resting at the end cannot start a second load while one is in flight.
	 */
	private boolean isFinish = false;
	private Handler handler = new Handler();
	private Gson gson;
	private Dialog mDialog;
	private List<Demand_home> demand_list;
	private String edittext;
	/**
	 * Category filter built in onActivityResult; it is sent as the category field when not null.
	 */
	private JSONObject json = null;
	private int lastVisibleItem;
	private GridLayoutManager grid;
	/**
	 * True until the first successful response creates the adapter.
	 */
	private boolean isFirst = true;
	/**
	 * Any scroll-state change sets this; together with page > 1 it makes setData append instead of
	 * replace.
	 */
	private boolean isLoadMore = false;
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
		demand_swiperefresh.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		demand_swiperefresh.setProgressViewOffset(true, 0, 60);
	    // Two columns; the scroll listener reads the last visible position from this manager.
	    grid = new GridLayoutManager(getActivity(), 2);
		demand_recyclerView.setHasFixedSize(true);
		demand_recyclerView.setLayoutManager(grid);
	}

	@Override
	protected void initDatas() {
		initLoading();
	}
	
	/**
	 * Hides the list and shows a loading dialog, then posts getDatas to the handler so the request
	 * starts after the current main-thread work. onDestroy drops the post if it has not run yet.
	 */
	private void initLoading() {
		//第一次请求加载
		demand_swiperefresh.setVisibility(View.GONE);
		mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), getString(R.string.wait_loading));
		handler.post(new Runnable() {

			@Override
			public void run() {
				getDatas();
			}
		});
	
	}

	// 判断有无网络
	private void getDatas() {
		if (NetWorkUtils.isNetworkAvailable(getActivity())) {
			initData();
		} else {
			// Without a network the dialog is closed and both the list and the empty image are
			// hidden, so NoNetWork's view in linearlayout takes their place. Its retry reaches
			// initData through NoViewClick.
			LoadingDialogUtils.closeDialog(mDialog);
			default_image.setVisibility(View.GONE);
			demand_swiperefresh.setVisibility(View.GONE);
			NoNetWork noNetWork = new NoNetWork();
			noNetWork.NoNetWork(getActivity(), linearlayout);
			noNetWork.setOnClick(new NoViewClick());
		}
	}
	//处理获取数据
	public void initData() {
		//处理请求数据
		RequestParams params = new RequestParams("https://api.example/demand/search");
		try {
			JSONObject query = new JSONObject();
			if (json != null){
				query.put("category", json);
			}
			if (!TextUtils.isEmpty(edittext)) {
				query.put("name", edittext);
			}
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(d);
			// The window starts six days before today at 00:00:00 and ends today at 23:59:59, so
			// it spans seven calendar days. The product 6*24*60*60*1000 is 518,400,000 ms, which
			// fits in an int.
			String start = sdf.format(new Date(d.getTime()-6*24*60*60*1000));
			String startTime = start + " 00:00:00";
			String endTime = time + " 23:59:59";
			query.put("startTime", startTime);
			query.put("endTime", endTime);
			JSONObject p = new JSONObject();
			p.put("showCount", count);
			p.put("currentPage", page);
			query.put("page", p);
			// Any exception while building the query is only printed, and the post below is still
			// sent.
			params.addHeader("sessionId",GlobalVariable.sessionId);
			params.addBodyParameter("json", query.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			
			@Override
			public void onSuccess(String response) {
				// Callbacks can arrive after the fragment is detached, when getString and
				// getActivity cannot be used, so they return early.
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.success_to_ask_to_buy_the_market) + response);
				parseJson(response);
			}
			
			@Override
			public void onFinished() {
				// The footer state follows page against totalPage: on page 2 of 5 the adapter
				// shows loading more, and on page 5 of 5 it shows finished.
				if (dhAdapter != null) {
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
				// Runs after both success and error, which re-enables the scroll-triggered load.
				isFinish = true;
			}
			
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.fail_to_ask_to_buy_the_market) + throwable.getMessage());
				ToastUtils.show(getActivity(), getString(R.string.network_error));
				// On error without a network, getDatas shows the no-network view.
				if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
					getDatas();
				} else if (page > 1) { // 加载更多失败：页码退回，下次上拉重新请求这一页
					page--;
				}
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
		});
	}
	//处理Json
	private void parseJson(String response) {
		try{
			JSONObject all = new JSONObject(response);
			// Code "0" carries the data array and the page object. Code "1" only shows the server
			// message, and "-9" logs the session out and then shows the message. Any other code,
			// or a parse failure, leaves the list as it was.
			if (all.getString("code").equals("0")) {
				JSONArray ja = all.optJSONArray("data");
				demand_list = new ArrayList<Demand_home>();
				Demand_home demand_home = new Demand_home();
				// Each array element is serialized again and mapped onto a Demand_home by Gson;
				// the first pass replaces the bean created before the loop.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					demand_home = gson.fromJson(obj.toString(),
							Demand_home.class);
					demand_list.add(demand_home);
				}
				JSONObject pageList = all.getJSONObject("page");
				totalPage = pageList.getInt("totalPage");
				mapData.put("pageData", demand_list);
				setData();
			} else if (all.getString("code").equals("1")){
				ToastUtils.show(getActivity(), all.getString("message"));
			} else if (all.getString("code").equals("-9")){
				RequestUtils.logout(getActivity());
				ToastUtils.show(getActivity(), all.getString("message"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//处理recyclerView
	private void setData() {
		// The first successful response builds the adapter. Later responses append when more is
		// being loaded past page 1; otherwise they replace the list and scroll to the top, as
		// after refresh, search or a new filter.
		if (isFirst) {
			isFirst = false;
			dhAdapter = new DemandHomeAdapter(getActivity(), demand_list);
			demand_recyclerView.setAdapter(dhAdapter);
		} else {
			if (page > 1 && isLoadMore) {
				dhAdapter.addMoreItem(demand_list);
			} else {
				dhAdapter.setData(demand_list);
				demand_recyclerView.scrollToPosition(0);
			}
		}
		// Every call sets these listeners again, replacing the ones set before.
		dhAdapter.setOnItemClickListener(new DemandHomeAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Type 0 opens DetailsDemandActivity and type 2 opens EnquiriesOrdersActivity,
				// each with the id passed as a string; other types do nothing.
				Demand_home demand_home = dhAdapter.getDataList().get(position);
				if (demand_home.getType() == 0) {
					Intent intent = new Intent(getActivity(),
							DetailsDemandActivity.class);
					intent.putExtra("id", demand_home.getId() + "");
					startActivity(intent);
				} else if (demand_home.getType() == 2) {
					Intent intent = new Intent(getActivity(),
							EnquiriesOrdersActivity.class);
					intent.putExtra("id", demand_home.getId() + "");
					startActivity(intent);
				}
			}
			
			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onNoData() {
				// Shows the empty-state image when the adapter reports no data; onFinished hides
				// it again after the next request.
				default_image.setVisibility(View.VISIBLE);
			}
			
		});
		demand_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				demand_swiperefresh.post(new Runnable() {

					@Override
					public void run() {
						// Refresh restarts from page 1 through getDatas, which also handles the
						// no-network case.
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
				// Records the last visible position for the idle check in onScrollStateChanged.
				lastVisibleItem = grid.findLastVisibleItemPosition();
			}
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				isLoadMore = true;
				int itemCount = dhAdapter.getItemCount();
				// Fires only when scrolling stops with the last adapter position visible and no
				// request pending. For example, with 20 items, lastVisibleItem 19 plus 1 matches
				// itemCount 20.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == itemCount && isFinish) {
					isFinish = false;
					demand_recyclerView.post(new Runnable() {
						
						@Override
						public void run() {
							// On the last page nothing is requested and page stays at totalPage.
							if (page < totalPage) {
								page = page + 1;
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
		try {
			// Rebuilds the category filter from the returned Maps. Each outer key becomes typeId,
			// and each inner entry becomes an attrs element with its id, an empty name and its
			// values as strings; entries with no values are left out. Because typeId is
			// overwritten for each outer entry, the last one wins.
			page = 1;
			int state = data.getIntExtra("state", 0);
			Maps maps = (Maps) data.getExtras().get("data");
			json = new JSONObject();
			JSONArray attr = new JSONArray();
			Set<Entry<Integer, Map<Integer, List<String>>>> set = maps.getMap().entrySet();

			for (Entry<Integer, Map<Integer, List<String>>> it : set) {
				json.put("typeId", it.getKey());
				json.put("typeName", "");

				for (Entry<Integer, List<String>> ite : it.getValue().entrySet()) {
					JSONObject jo = new JSONObject();
					jo.put("id", ite.getKey());
					jo.put("name", "");
					JSONArray js = new JSONArray();
					for (Object obj : ite.getValue().toArray()) {
						js.put(obj.toString());
					}
					jo.put("value", js);
					if (js.length() > 0) {
						attr.put(jo);
					}
				}
			}

			json.put("attrs", attr);
			// A state from 1 to 9 then overrides typeId with state plus 6, so state 3 gives 9; any
			// other state keeps the key taken from the map.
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
			// Reloads from page 1 behind the loading dialog.
			initDatas();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending getDatas post from initLoading.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void search(String edittext) {
		// Keyword sent as the name field; an empty string drops the filter.
		this.edittext = edittext;
		page = 1;
		initDatas();
	}
	
	class NoViewClick implements NoNetWork.NoWorkInterface {
		@Override
		public void initDatas() {
			// A retry from the no-network view goes straight to the request.
			initData();
		}
	}

}
