/*
 * Shows a paged list of accounts fetched from a favorites request, with pull-to-refresh to reload
 * and scroll-to-end to append the next page. onCreate posts runLoading, and initDatas checks
 * connectivity before it calls initData or shows a retry view. initData posts the paging JSON with
 * the session header, and parseJson turns a success body into collAccount and totalPage, then
 * calls setData. The shared fields page, totalPage, isFirst, isLoadMore and isFinish decide
 * whether setData builds the adapter, replaces its rows or appends to them. Tapping a row or its
 * remark opens other screens, and result code 103 reloads from page one.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.FollowAdapter;
import cn.calberia.CalbeRiaSeller.bean.CollectionAccount;
import cn.calberia.CalbeRiaSeller.customView.RecycleViewDivider;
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

/**
 * 群管理>谁关注了我
 */
public class FollowActivity extends AutoLayoutActivity implements View.OnClickListener {

	private ImageView title_back;
	private ImageView default_image;
	private LinearLayout linearlayout;
	private TextView title_name;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView follow_recyclerView;
	private FollowAdapter mAdapter;
	private LinearLayoutManager lls;

	private int lastVisibleItem; // 最后可见item
	/**
	 * page is 1-based and sent as currentPage, and count is the page size sent as showCount.
	 * totalPage stays 0 until a parse with data reads it from the response.
	 */
	private int page = 1, count = 10, totalPage = 0;
	private Map<String, List<CollectionAccount>> mapData = new HashMap<String, List<CollectionAccount>>();
	private List<CollectionAccount> collAccount;
	private CollectionAccount ca;
	/**
	 * Gates the load-more trigger: it is cleared when a next-page load is scheduled and set again
	 * only after a page with data is parsed.
	 */
	private boolean isFinish = true;
	/**
	 * Lets setData create the adapter only once; later calls only swap or append rows.
	 */
	private boolean isFirst = true;
	/**
	 * Set true on any scroll state change and never cleared in this class, so once the user has
	 * scrolled, setData appends whenever page is above 1.
	 */
	private boolean isLoadMore = false;

	private Dialog mDialog;
	/**
	 * Holds the activity weakly; in this class it only posts runLoading, and its queue is cleared
	 * in onDestroy.
	 */
	private final myHandler handler = new myHandler(this);

	private final Runnable runLoading = new Runnable() {

		@Override
		public void run() {
			initDatas();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow);
		ActivityManager.getInstance().pushActivity(this);
		initView();
		initLoading();
	}

	private void initLoading() {
		// The list stays hidden until onFinished of the first request makes it visible.
		swipeRefreshLayout.setVisibility(View.GONE);
		mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
		handler.post(runLoading);
	}

	/**
	 * Every load path goes through here: the first load, a refresh, load more, the remark result
	 * and an offline error. When offline it closes the dialog, hides the content and lets
	 * NoNetWork call initData on retry.
	 */
	private void initDatas() {
		if (NetWorkUtils.isNetworkAvailable(this)) {
			initData();
		} else {
			LoadingDialogUtils.closeDialog(mDialog);
			default_image.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);

			NoNetWork n = new NoNetWork();
			n.NoNetWork(FollowActivity.this, linearlayout);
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
		title_name.setText(getString(R.string.client_who_is_focused));
		follow_recyclerView = (RecyclerView) findViewById(R.id.follow_recyclerView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// 设置SwipeRefreshLayout的背景颜色
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		// 设置SwipeRefreshLayout图标的颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// The spinner scales in while moving from offset 0 to 60 pixels.
		swipeRefreshLayout.setProgressViewOffset(true, 0, 60);

		lls = new LinearLayoutManager(this);
		// Tells RecyclerView that item changes do not change its own size, so it can skip a full
		// relayout.
		follow_recyclerView.setHasFixedSize(true);
		follow_recyclerView.setLayoutManager(lls);
		follow_recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
	}

	private void initData() {

		RequestParams params = new RequestParams("https://app.example/favorites");
		try {
			JSONObject json = new JSONObject();
			json.put("type", 1);

			// The body is {type:1, page:{showCount, currentPage}}, so the first load-more sends
			// currentPage 2 with showCount 10.
			JSONObject p = new JSONObject();
			p.put("showCount", count);
			p.put("currentPage", page);

			json.put("page", p);

			params.addHeader("sessionId", GlobalVariable.sessionId);
			// The JSON is sent as a body parameter named json with an application/json content
			// type.
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_collect_the_list_about_client) + throwable.getMessage());
				// Only an offline failure retries, through initDatas, which then shows the
				// no-network view; other errors are just logged.
				if (!NetWorkUtils.isNetworkAvailable(FollowActivity.this)) {
					initDatas();
				}
			}

			@Override
			public void onFinished() {
				// 列表为空或首次请求失败时还没有创建适配器
				if (mAdapter != null) {
					// Footer state: at page 2 of a totalPage of 3 it shows loading, and at page 3,
					// or when totalPage is still 0, it shows finished.
					if (page < totalPage) {
						mAdapter.changeMoreStatus(FollowAdapter.NOW_LOAD);
					} else {
						mAdapter.changeMoreStatus(FollowAdapter.FINISH_LOAD);
					}
				}

				// This runs after success and error alike, so the dialog and refresh spinner
				// always stop here.
				LoadingDialogUtils.closeDialog(mDialog);
				swipeRefreshLayout.setRefreshing(false);
				// The default image is hidden only when the adapter holds rows; parseJson or
				// onNoData can show it.
				if (mAdapter != null && mAdapter.getDataList().size() > 0) {
					default_image.setVisibility(View.GONE);
				}
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_collect_the_list_about_client) + result);
				parseJson(result);
			}

		});
	}

	/**
	 * 解析关注列表：code为0时填充列表（无数据时显示默认图片），
	 * 1时提示message，-9时退出登录并提示message。
	 */
	private void parseJson(String jsonString) {
		try {
			JSONObject all = new JSONObject(jsonString);

			// 服务器返回的code为0表示成功
			if (all.getString("code").equals("0")) {
				// An empty result is signalled by this exact message, not by an empty array. The
				// adapter, totalPage and isFinish are left as they were.
				if (all.optString("message").equals("暂无收藏数据")) {
					LoadingDialogUtils.closeDialog(mDialog);
					default_image.setVisibility(View.VISIBLE);
				} else {
					JSONArray ja = all.optJSONArray("data");
					collAccount = new ArrayList<CollectionAccount>();
					ca = new CollectionAccount();
					// Each array element is serialized back to text and mapped by Gson into a
					// CollectionAccount.
					for (int i = 0; i < ja.length(); i++) {
						// 取出数组中的每一项
						JSONObject obj = ja.optJSONObject(i);
						// 解析json格式的字符串，把它转成java对象
						Gson gson = new Gson();
						ca = gson.fromJson(obj.toString(), CollectionAccount.class);
						collAccount.add(ca);
					}
					totalPage = all.getJSONObject("page").getInt("totalPage");

					mapData.put("pageData", collAccount);

					setData();

					isFinish = true;
				}

			} else if (all.getString("code").equals("1")) {
				// Code 1 shows the server message, and -9 logs out first and then shows it; any
				// other code does nothing.
				ToastUtils.show(this, all.getString("message"));
			} else if (all.getString("code").equals("-9")) {
				RequestUtils.logout(this);
				ToastUtils.show(this, all.getString("message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes collAccount to the adapter: the first call creates it, a load-more page appends, and
	 * any other load replaces the rows and scrolls to the top. The item, refresh and scroll
	 * listeners are set again on every call.
	 */
	private void setData() {
		if (isFirst) {
			isFirst = false;
			mAdapter = new FollowAdapter(this, collAccount);
			follow_recyclerView.setAdapter(mAdapter);
		} else {
			// Scrolling to page 2 gives page 2 with isLoadMore true, so it appends; a pull refresh
			// sets page to 1, so it replaces.
			if (page > 1 && isLoadMore) {
				mAdapter.addMoreItem(collAccount);
			} else {
				mAdapter.setData(collAccount);
				follow_recyclerView.scrollToPosition(0);
			}
		}

		mAdapter.setOnItemClickListener(new FollowAdapter.OnItemClickListener() {

			@Override
			public void onItemLongClick(View view, int position) {

			}

			@Override
			public void onItemClick(View view, int position) {
				// The position indexes the adapter's current list, which includes appended pages.
				// accountId is sent as a String.
				CollectionAccount ca = mAdapter.getDataList().get(position);
				Intent intent = new Intent(FollowActivity.this, Demand2Activity.class);
				intent.putExtra("accountId", "" + ca.getAccountId());
				intent.putExtra("loginName", ca.getLoginName());
				if(ca.getRemark()!=null){
					intent.putExtra("remark", ca.getRemark());
				}
				startActivity(intent);
			}

			@Override
			public void onNoData() {
				default_image.setVisibility(View.VISIBLE);
			}

			@Override
			public void onRemark(int position) {
				CollectionAccount ca = mAdapter.getDataList().get(position);
				Intent intent = new Intent(FollowActivity.this, RemarkActivity.class);
				// The collect id goes in the extra named name, and loginName is added only when
				// the account has no remark.
				intent.putExtra("name", "" + ca.getCollectId());
				if(ca.getRemark()!=null){
					intent.putExtra("remark", ca.getRemark());
				}else{
					intent.putExtra("loginName", ca.getLoginName());
				}
				// Uses request code 1; onActivityResult reloads on result code 103 without
				// checking the request code.
				startActivityForResult(intent,1);
			}
		});

		// 绑定监听器
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefreshLayout.post(new Runnable() {

					@Override
					public void run() {
						// The page resets inside the posted runnable, just before the reload, so
						// both happen together on the UI thread.
						page = 1;
						initDatas();
					}
				});
			}
		});

		follow_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			// 触发Scroll事件的状态，（disabled、drageing、settling）
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				isLoadMore = true;

				// Fires when scrolling stops with the last adapter item on screen, for example
				// index 9 of a count of 10.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
					// 拖到底部后，新item会展现，此处可以处理加载更多的逻辑
					if (isFinish == true) {
						isFinish = false;
						follow_recyclerView.post(new Runnable() {

							@Override
							public void run() {
								// On the last page the number stays put. isFinish stays false, so
								// later scrolls to the bottom schedule nothing until a parse with
								// data sets it again.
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

			// 处于滚动状态时不断被调用
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Updated on every scroll step so onScrollStateChanged can test for the bottom.
				lastVisibleItem = lls.findLastVisibleItemPosition();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 103 reloads from the first page, which replaces the rows.
		if(resultCode==103){
			page = 1;
			initDatas();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
		// Dropping queued callbacks stops a still-pending runLoading from starting a request after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static nested class, so it holds no implicit reference to the activity; handleMessage adds
	 * nothing to the base Handler behavior.
	 */
	private static class myHandler extends Handler {

		private final WeakReference<FollowActivity> mActivity;

		public myHandler(FollowActivity activity) {
			mActivity = new WeakReference<FollowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
}
