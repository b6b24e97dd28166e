/*
 * Shows the merchant's products with one fixed status as a paged, searchable list, loaded by POST
 * requests that carry the session header and shown in a RecyclerView through ShopAdapter. A load
 * starts in initLoading, passes a network check in getDatas, and initData builds the JSON body
 * from the search text, page and count. parseJson turns a successful response into ProductSale
 * objects, and setData either creates the adapter, appends a page or replaces the list. The fields
 * page, totalPage, isFirst, isLoadMore and isFinish are shared between pull-to-refresh,
 * bottom-of-list paging, search and reloads triggered by activity results.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.AddProductActivity;
import cn.calberia.CalbeRiaSeller.activity.DetailsProductActivity;
import cn.calberia.CalbeRiaSeller.adapter.ShopAdapter;
import cn.calberia.CalbeRiaSeller.base.BaseFragment;
import cn.calberia.CalbeRiaSeller.bean.ProductSale;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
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
 * 上架商品
 */

public class ShopFragment2 extends BaseFragment implements SearchInterface {
	private ImageView default_image_out;
	private LinearLayout linearlayout;
	private RecyclerView shop_recyclerview;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * One-based page sent as currentPage; refresh, search, onShop and result reloads set it back
	 * to 1, and only bottom-of-list paging increments it.
	 */
	private int page = 1;
	private int count = 10;
	/**
	 * Taken from page.totalPage of the last successful response; while it is 0, page < totalPage
	 * is false, so no further pages are requested.
	 */
	private int totalPage = 0;
	private ShopAdapter mAdapter;
	/**
	 * Holds only the most recently parsed page, not the whole list shown by the adapter.
	 */
	private List<ProductSale> pss;
	/** 编辑框的内容 */
	private String edittext;
	private Dialog mDialog;
	/** 列表视图上次可见最后一行的位置 **/
	private int lastVisibleItem;
	private LinearLayoutManager lls;
	private Map<String, List<ProductSale>> mapData = new HashMap<String, List<ProductSale>>();
	/**
	 * Stops a second load-more from being queued; it becomes false when one is queued and true
	 * again only after a response with code "0" is parsed.
	 */
	private boolean isFinish = true;

	private android.os.Handler handler = new Handler();
	private int SHOP_2 = 202;

	/**
	 * Position of the row last opened in the detail screen; onActivityResult removes that row when
	 * resultCode is 1001.
	 */
	private int index;

	/**
	 * While true, the next successful parse creates the adapter instead of updating it.
	 */
	private boolean isFirst = true;

	/**
	 * Set true by any scroll state change and not reset in this class, so after the first scroll
	 * every response with page > 1 is appended.
	 */
	private boolean isLoadMore = false;

	@Override
	protected int getLayoutId() {
		return R.layout.shopfragment;
	}

	@Override
	protected void initView() {
		default_image_out = (ImageView) findView(R.id.default_image_out);
		linearlayout = (LinearLayout) findView(R.id.linearlayout);
		shop_recyclerview = (RecyclerView) findView(R.id.shop_recyclerview);
		swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// The refresh spinner scales in and travels from offset 0 to 60.
		swipeRefreshLayout.setProgressViewOffset(true, 0, 60);
		lls = new LinearLayoutManager(getActivity());
		shop_recyclerview.setHasFixedSize(true);
		shop_recyclerview.setLayoutManager(lls);

	}

	@Override
	protected void initDatas() {
		initLoading();
	}

	/**
	 * Hides the list, shows the loading dialog, then posts getDatas to the handler so the request
	 * starts from the message queue; onDestroy clears pending posts.
	 */
	private void initLoading() {
		swipeRefreshLayout.setVisibility(View.GONE);
		mDialog = LoadingDialogUtils.createLoadingDialog(getActivity(),getString(R.string.wait_loading));
		handler.post(new Runnable() {
			@Override
			public void run() {
				getDatas();
			}
		});
	}

	/**
	 * Without a network connection, the list and the empty-data image are hidden and NoNetWork
	 * fills linearlayout with a retry page; retry calls initData directly, skipping this check.
	 */
	private void getDatas() {
		// 判断网络
		if (NetWorkUtils.isNetworkAvailable(getActivity())) {
			// 加载数据
			initData();
		} else {
			// 关闭dialog
			LoadingDialogUtils.closeDialog(mDialog);
			// 隐藏无数据图片
			default_image_out.setVisibility(View.GONE);
			// 隐藏下拉刷新
			swipeRefreshLayout.setVisibility(View.GONE);

			NoNetWork n = new NoNetWork();
			// 展现无网络解决页面
			n.NoNetWork(getActivity(), linearlayout);
			// 点击按钮后触发
			n.setOnClick(new NoNetWork.NoWorkInterface() {
				@Override
				public void initDatas() {
					initData();
				}
			});

		}
	}

	public void initData() {
		// Example body for search text "cup" on page 2: name "cup", status "UL", page {showCount
		// 10, currentPage 2}, sent as the form field "json".
		RequestParams params = new RequestParams("https://api.seller.example/product/merchant");
		try {
			JSONObject json = new JSONObject();
			// 有输入信息，才加入字段
			if (!TextUtils.isEmpty(edittext)) {
				json.put("name", edittext);
			}
			// 字段 status, 上架商品
			json.put("status", "UL");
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
			public void onSuccess(String result) {
				// isAdded guards getString and getActivity when the response arrives after the
				// fragment is detached.
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.list_of_goods_sold_out_success) + result);
				parseJson(result);
			}

			// Runs after success or failure; with page 2 of totalPage 3 the footer shows NOW_LOAD,
			// and with page 3 of 3 it shows FINISH_LOAD.
			@Override
			public void onFinished() {
				// 0: 上拉加载更多, 1: 没有更多数据
				if (mAdapter != null) {
					if (page < totalPage) {
						mAdapter.changeMoreStatus(ShopAdapter.NOW_LOAD);
					} else {
						mAdapter.changeMoreStatus(ShopAdapter.FINISH_LOAD);
					}
				}
				// 关闭dialog
					LoadingDialogUtils.closeDialog(mDialog);
				// 刷新结束
				swipeRefreshLayout.setRefreshing(false);
				// 隐藏无数据图片
				default_image_out.setVisibility(View.GONE);
				// 显示下拉刷新; 无网络时保留onError放出的重试页面
				if (NetWorkUtils.isNetworkAvailable(swipeRefreshLayout.getContext())) {
					swipeRefreshLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.list_of_goods_sold_out_fail) + ex.getMessage());
				ToastUtils.show(getActivity(), getString(R.string.network_error));
				// When the network is gone, getDatas is called again to show the no-network page;
				// otherwise the toast is the only feedback.
				if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
					getDatas();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});

	}

	/**
	 * Code "0" parses the list, code "1" shows the server message, and code "-9" logs out before
	 * showing it; other codes are ignored and parse errors are only printed.
	 */
	private void parseJson(String result) {
		try {
			JSONObject all = new JSONObject(result);
			if (all.getString("code").equals("0")) {
				JSONArray ja = all.optJSONArray("data");
				pss = new ArrayList<ProductSale>();
				ProductSale ps = new ProductSale();
				Gson gson = new Gson();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.getJSONObject(i);
					ps = gson.fromJson(obj.toString(), ProductSale.class);
					pss.add(ps);
				}
				// totalPage is read after the items, so a missing page object throws before
				// setData runs and isFinish stays as it was.
				totalPage = all.getJSONObject("page").getInt("totalPage");
				mapData.put("pageData", pss);
				setData();
				isFinish = true;
			}else if (all.getString("code").equals("1")) {
				ToastUtils.show(getActivity(),all.getString("message"));
			}else if(all.getString("code").equals("-9")){
				//重新登录
				RequestUtils.logout(getActivity());
				ToastUtils.show(getActivity(),all.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call creates the adapter; after that, a page above 1 during load-more is appended,
	 * and anything else replaces the list and scrolls to the top. The refresh and scroll listeners
	 * are set again on each call, replacing the previous ones.
	 */
	private void setData() {
		if(isFirst){
			isFirst=false;
			mAdapter = new ShopAdapter(getActivity(), pss);
			shop_recyclerview.setAdapter(mAdapter);
		}else{
			if(page>1&&isLoadMore){
				mAdapter.addMoreItem(pss);
			}else{
				mAdapter.setData(pss);
				shop_recyclerview.scrollToPosition(0);
			}
		}
		mAdapter.setOnItemClickListener(new ShopAdapter.OnItemClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onItemClick(View view, int position) {
				index = position;

				GlobalVariable.tag="shop2";

				// The position indexes the adapter's current list, which may hold several appended
				// pages.
				ProductSale ps = mAdapter.getDataList().get(position);
				Intent intent = new Intent(getActivity(),DetailsProductActivity.class);
				intent.putExtra("flagUpdate", 4);
				intent.putExtra("id", ps.getId());
				// Started from the hosting activity with request code 204, which onActivityResult
				// compares against.
				getActivity().startActivityForResult(intent, 204);
			}

			@Override
			public void onShop() {
				// Reloads from the first page.
				page = 1;
				getDatas();
			}

			@Override
			public void onNoData() {
				default_image_out.setVisibility(View.VISIBLE);
			}

			@Override
			public void onUpdate(int position) {
				GlobalVariable.tag="shop2";

				ProductSale ps = mAdapter.getDataList().get(position);
				Intent in = new Intent(getActivity(), AddProductActivity.class);
				in.putExtra("flagUpdate", 2);
				in.putExtra("id", ps.getId());
				// Request code SHOP_2 lets onActivityResult reload the list when this screen
				// returns 105.
				getActivity().startActivityForResult(in, SHOP_2);
			}

			@Override
			public void onBelow(int position) {
			}

			@Override
			public void onUp(int position) {
				ProductSale ps = mAdapter.getDataList().get(position);
				up(ps.getId(), position);

			}

			@Override
			public void onDelete(int position) {
				ProductSale ps = mAdapter.getDataList().get(position);
				delete(ps.getId(), position);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Defers the reload to the next message-queue pass instead of running it inside
				// the refresh callback.
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						page = 1;
						getDatas();
					}
				});
			}
		});

		// 上拉加载更多
		shop_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				
				isLoadMore=true;
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& (lastVisibleItem + 1) == mAdapter.getItemCount()) {
					if (isFinish) {
						isFinish = false;
						shop_recyclerview.post(new Runnable() {
							@Override
							public void run() {
								// 判断是否是最后页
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
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 获取最后一个可见的ItemPosition
				lastVisibleItem = lls.findLastVisibleItemPosition();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 removes the row at index whatever the request code; 102 reloads for any request
		// code; 105 reloads only for the edit (SHOP_2) or detail (204) request codes.
		if (resultCode == 1001) {
			mAdapter.delMoreItem(index);
		}
		if (resultCode == 102) {
			// 刷新数据数据
			page = 1;
			getDatas();
		}
		if (requestCode == SHOP_2 && resultCode == 105) {
			// 刷新数据数据
			page = 1;
			getDatas();
		}
		if (requestCode == 204 && resultCode == 105) {
			// 刷新数据数据
			page = 1;
			getDatas();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a getDatas still waiting in the handler so it cannot run after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void search(String name) {
		edittext = name;
		page = 1;
		initDatas();
	}

	/**
	 * 上架商品操作
	 */
	private void up(int id, final int position) {
		// The product id is appended to the path, and the session goes in a header as in initData.
		RequestParams params = new RequestParams("https://api.seller.example/product/online/" + id);
		params.addHeader("sessionId", GlobalVariable.sessionId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				LogUtil.e("上架商品成功" + result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						ToastUtils.show(getActivity(), "上架成功");
						// On success the row at the position captured when the row action was
						// tapped is removed from the adapter.
						mAdapter.delMoreItem(position);
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(getActivity(),all.getString("message"));
					}else if(all.getString("code").equals("-9")){
						//重新登录
						RequestUtils.logout(getActivity());
						ToastUtils.show(getActivity(),all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e("上架商品失败" + ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	/**
	 * 删除
	 */
	private void delete(final int id, final int position) {
		// 创建弹框
		View view = View.inflate(getActivity(), R.layout.dialog_exit, null);
		// The request is sent only after the confirm button is tapped; cancel just closes the
		// dialog.
		final MyDialog builder = new MyDialog(getActivity(), 0, 0, view, R.style.dialog);

		// 标题
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_title.setText(getActivity().getString(R.string.sure_to_delete));
		// 取消
		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		// 确定
		TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);

		dialog_ascertain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the request, so the response is handled with no
				// dialog on screen.
				builder.cancel();
				RequestParams params = new RequestParams("https://api.seller.example/product/del/" + id);
				params.addHeader("sessionId", GlobalVariable.sessionId);
				x.http().post(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						if (!isAdded()) return;
						LogUtil.e("删除商品成功" + result);
						try {
							JSONObject all = new JSONObject(result);
							if (all.getString("code").equals("0")) {
								ToastUtils.show(getActivity(), "删除成功");
								// The response codes are handled the same way as in up(); only
								// code "0" removes the row.
								mAdapter.delMoreItem(position);
							} else if (all.getString("code").equals("1")) {
								ToastUtils.show(getActivity(),all.getString("message"));
							}else if(all.getString("code").equals("-9")){
								//重新登录
								RequestUtils.logout(getActivity());
								ToastUtils.show(getActivity(),all.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						LogUtil.e("删除商品失败" + ex.getMessage());
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
			}
		});

		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});

		builder.show();
	}
}
