/*
 * Shows the system announcement list, with pull-to-refresh and paged loading at the end of the
 * list. Loading starts through a handler post from onCreate; initDatas checks connectivity and
 * then either calls initData, which posts a page request, or shows a retry view. setData takes
 * each parsed response list and either installs a new adapter, appends to the list or replaces its
 * contents. The fields page, totalPage, isFinish and isLoadMore are shared between the network
 * callbacks and the scroll and refresh listeners. Tapping an announcement opens a demand or order
 * detail screen, depending on its type.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.MessageAdapter;
import cn.calberia.CalbeRiaSeller.bean.Messages;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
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
 * 类说明：公告
 */
public class SystemMessageActivity extends AutoLayoutActivity implements OnClickListener {
	private ImageView title_back,default_image,title_down;
	private TextView title_name;
	private RecyclerView message_recyclerview;
	private LinearLayoutManager lls;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * count is the page size sent to the server; page is 1-based, and totalPage stays 0 until a
	 * response reports it.
	 */
	private int lastVisibleItem, count = 10, page = 1,totalPage=0;
	private MessageAdapter mAdapter;
	private Gson gson;
	private List<Messages> msg;
	private Dialog mDialog;
	private Map<String, List<Messages>> mapData = new HashMap<String, List<Messages>>();
	/**
	 * isFirst decides whether setData creates the adapter, isFinish blocks another end-of-list
	 * load until a response is parsed, and isLoadMore chooses appending over replacing.
	 */
	private boolean isFinish = false,isFirst = true,isLoadMore = false;
	private LinearLayout linearlayout;
	
	private final myHandler handler = new myHandler(this);
	private final Runnable runLoading = new Runnable() {
		public void run() {
			initDatas();
		}
	};

	/**
	 * Holds the activity only through a weak reference and overrides no message handling; it is
	 * used only to post runLoading to the main thread.
	 */
	private static class myHandler extends Handler {
		private final WeakReference<SystemMessageActivity> mActivity;

		public myHandler(SystemMessageActivity activity) {
			mActivity = new WeakReference<SystemMessageActivity>(activity);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message);
		ActivityManager.getInstance().pushActivity(this);
		gson = new Gson();
		initView();
		initLoading();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_down = (ImageView) findViewById(R.id.title_down);
		title_down.setVisibility(View.GONE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.messages_system));

		default_image = (ImageView) findViewById(R.id.default_image);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		message_recyclerview = (RecyclerView) findViewById(R.id.message_recyclerview);

		// 设置下拉进度的背景颜色，默认就是白色的
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		// 设置下拉进度的主题颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// 设置下拉刷新的按钮的距离
		swipeRefreshLayout.setProgressViewOffset(true, 0, 60);

		lls = new LinearLayoutManager(this);
		message_recyclerview.setHasFixedSize(true);
		message_recyclerview.setLayoutManager(lls);

	}

	private void initLoading() {
		swipeRefreshLayout.setVisibility(View.GONE);
		mDialog = LoadingDialogUtils.createLoadingDialog(this,getString(R.string.wait_loading));
		handler.post(runLoading);
	}

	private void initDatas() {
		if (NetWorkUtils.isNetworkAvailable(this)) {
			initData();
		} else {
			LoadingDialogUtils.closeDialog(mDialog);
			// When offline, both the list and the empty-state image are hidden, so only the retry
			// view placed in linearlayout is seen.
			default_image.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
			NoNetWork noWork = new NoNetWork();
			noWork.NoNetWork(this, linearlayout);
			noWork.setOnClick(new NoNetWork.NoWorkInterface() {

				@Override
				public void initDatas() {
					// The retry calls initData directly, without checking the network again.
					initData();
				}
			});
		}
	}

	/**
	 * 获取通知列表
	 */
	public void initData() {
		// 请求地址
		RequestParams params = new RequestParams(RequestAddress.SYSTEM_MESSAGE);
		// The body is {"page":{"showCount":count,"currentPage":page}} and the session id goes in a
		// header. If building the body throws, the error is printed and the request is still sent.
		try {
			JSONObject json = new JSONObject();
			JSONObject p = new JSONObject();
			p.put("showCount", count);
			p.put("currentPage", page); 
			json.put("page", p);
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(),"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(getString(R.string.fail_to_message_list) + ex.getMessage());
				// Without network, an error leads to the no-network view.
				if (!NetWorkUtils.isNetworkAvailable(SystemMessageActivity.this)) {
					initDatas();
				}
			}

			@Override
			public void onFinished() {
				// 首次加载失败时适配器尚未创建
				if (mAdapter != null) {
					// Runs after both success and error. The footer shows loading while pages
					// remain: page 1 of totalPage 3 gives NOW_LOAD, and page 3 of 3 gives
					// FINISH_LOAD.
					if (page < totalPage) {
						mAdapter.changeMoreStatus(MessageAdapter.NOW_LOAD);
					} else {
						mAdapter.changeMoreStatus(MessageAdapter.FINISH_LOAD);
					}
				}
				// Whatever the outcome, the refresh spinner and dialog close and the list is
				// shown; the empty-state image is hidden here and shown again only by the
				// adapter's onNoData callback.
				LoadingDialogUtils.closeDialog(mDialog);
				swipeRefreshLayout.setRefreshing(false);
				default_image.setVisibility(View.GONE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_message_list) + result);
				parseJson(result);
			}
		});

	}

	private void parseJson(String jsonString) {
		try {
			JSONObject all = new JSONObject(jsonString);
			// Code "0" means success, "1" shows the server message and "-9" logs out. Any other
			// code, or a parse exception, leaves the list and the paging flags unchanged.
			if (all.getString("code").equals("0")) {
				JSONArray ja = all.optJSONArray("data");
				msg = new ArrayList<Messages>();
				// This first instance is overwritten in the loop; Gson returns a new object for
				// each element.
				Messages m = new Messages();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj = ja.optJSONObject(i);
					m = gson.fromJson(obj.toString(), Messages.class);
					msg.add(m);
				}
				// Read from page.totalPage; it drives both the footer state and whether scrolling
				// loads another page.
				totalPage = all.getJSONObject("page").getInt("totalPage");
				mapData.put("pageData", msg);
				setData(); // 设置适配器
				// Set only after the adapter holds the new data, which allows end-of-list loading
				// again.
				isFinish = true;
			} else if (all.getString("code").equals("1")) {
				ToastUtils.show(SystemMessageActivity.this, all.getString("message"));
			} else if (all.getString("code").equals("-9")) {// 令牌丢失
				RequestUtils.logout(SystemMessageActivity.this);
				ToastUtils.show(this, all.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setData() {
		// The first success creates the adapter. Later results are appended only for a load-more
		// of page 2 or above; otherwise they replace the list and scroll to the top, as after
		// pull-to-refresh resets page to 1.
		if (isFirst) {
			isFirst = false;
			mAdapter = new MessageAdapter(SystemMessageActivity.this, msg);

			message_recyclerview.setAdapter(mAdapter);
		} else {
			if (page > 1 && isLoadMore) {
				mAdapter.addMoreItem(msg);
			} else {
				mAdapter.setData(msg);
				message_recyclerview.scrollToPosition(0);
			}
		}

		// Listeners are set again after every load; the refresh and scroll setters on these
		// widgets replace the previous listener rather than adding another.
		mAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {

			@Override
			public void onItemLongClick(View view, int position) {

			}

			@Override
			public void onItemClick(View view, int position) {
				Messages m = mAdapter.getDataList().get(position);
				// Type 1 opens a demand detail with the id as a string, and type 2 opens an order
				// detail with the raw id; other types do nothing.
				if(m.getType() ==1){					
					Intent intent = new Intent(SystemMessageActivity.this,
							DetailsDemandActivity.class);
					intent.putExtra("id", m.getrId() + "");
					startActivity(intent);
				}else if(m.getType() ==2){
					Intent intent = new Intent(SystemMessageActivity.this,
							OrdersManagerDetailsActivity.class);
					intent.putExtra("id", m.getrId());
					startActivity(intent);
				}

			}

			@Override
			public void onNoData() {
				default_image.setVisibility(View.VISIBLE);
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefreshLayout.post(new Runnable() {

					@Override
					public void run() {
						// Refresh always restarts from the first page, so setData replaces the
						// list rather than appending.
						page = 1;
						initDatas();
					}
				});

			}
		});

		message_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Set on any scroll state change and never cleared in this class, so after the
				// first scroll only the page number separates appending from replacing.
				isLoadMore = true;
				// 到了最后一个item
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
					// Reached when scrolling stops with the last adapter position visible, e.g. 11
					// items and lastVisibleItem 10. isFinish lets only one request start until
					// parseJson succeeds again.
					if (isFinish) {
						isFinish = false;
						message_recyclerview.post(new Runnable() {

							@Override
							public void run() {
								if (page < totalPage) {
									page++;
									initDatas();
								} else {
									// On the last page no request is made, and page is held at
									// totalPage.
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
				// Updated on every scroll, so the idle check above sees the latest visible
				// position.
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
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}

}
