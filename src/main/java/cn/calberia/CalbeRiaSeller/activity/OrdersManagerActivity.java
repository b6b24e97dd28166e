/*
 * Shows a seller's orders as a paged list filtered by status. The user switches status from a
 * popup under the title, pulls to refresh, or loads more by scrolling to the end. onCreate builds
 * the views and posts the first load; initDatas checks connectivity and either calls initData,
 * which posts the status and page to the order-list endpoint, or shows a no-network view with a
 * retry. A successful response flows through parseJson into setData, which creates the adapter on
 * the first call and afterwards appends or replaces rows. The fields page, totalPage, isFinish,
 * isFirst and isLoadMore are shared by the listeners and response callbacks, so each request sends
 * whatever page they last set.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.OrdersManagerAdapter;
import cn.calberia.CalbeRiaSeller.bean.OrdersManagerList;
import cn.calberia.CalbeRiaSeller.customView.RecycleViewDivider;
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

public class OrdersManagerActivity extends AutoLayoutActivity implements View.OnClickListener {
	private OrdersManagerAdapter mAdapter;
	private RecyclerView orders_manager_recyclerview;
	private SwipeRefreshLayout swipeRefreshLayout;
	private PopupWindow popupWindow;
	private ImageView title_back;
	private ImageView title_down;
	private ImageView orders_manager_image1;
	private ImageView orders_manager_image2;
	private ImageView orders_manager_image3;
	private ImageView orders_manager_image4;
	private ImageView orders_manager_image5;
	private ImageView orders_manager_image6;
	private TextView orders_manager_tv1;
	private TextView orders_manager_tv2;
	private TextView orders_manager_tv3;
	private TextView orders_manager_tv4;
	private TextView orders_manager_tv5;
	private TextView orders_manager_tv6;
	private TextView title_name;
	private FrameLayout frameLayout;
	private LinearLayoutManager lls;
	private Gson gson;
	private List<OrdersManagerList> omls;
	private List<OrdersManagerList.details> dss;
	private ImageView default_image;
	/**
	 * 1-based page sent as currentPage; set back to 1 by refresh, by any click handled in onClick
	 * and by a 1001 result, and raised only by the scroll listener.
	 */
	private int page = 1;
	/**
	 * Rows requested per page, sent as showCount.
	 */
	private int count = 5;
	/**
	 * Last visible adapter position, refreshed in onScrolled and compared with the item count to
	 * detect the end of the list.
	 */
	private int lastVisibleItem;
	/**
	 * Page count from the last successful response; 0 until one arrives.
	 */
	private int totalPage = 0;
	/**
	 * Optional intent extras; the first non-null one becomes the title, and initData maps that
	 * title to a status code.
	 */
	private String status1;
	private String status2;
	private String status3;
	private String status4;
	private int curr;
	private Dialog mDialog;
	/**
	 * Holds the last parsed page under the key "pageData"; this class only writes it.
	 */
	private Map<String, List<OrdersManagerList>> mapData = new HashMap<String, List<OrdersManagerList>>();
	/**
	 * True only after a successful parse; cleared when a load-more starts, so reaching the end
	 * again sends no second request until the next success.
	 */
	private boolean isFinish = false;
	/**
	 * Decides whether setData creates the adapter or updates the existing one.
	 */
	private boolean isFirst = true;
	/**
	 * Set by any scroll state change and never reset here; together with page > 1 it makes setData
	 * append rows instead of replacing them.
	 */
	private boolean isLoadMore = false;
	private final myHandler handler = new myHandler(this);
	/**
	 * Keeps only a weak reference to the activity, so posted runnables do not hold it alive;
	 * messages are not acted on, and the handler is used only to post runLoading.
	 */
	private static class myHandler extends Handler {
		private final WeakReference<OrdersManagerActivity> mActivity;
		public myHandler(OrdersManagerActivity activity) {
			mActivity = new WeakReference<OrdersManagerActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OrdersManagerActivity activity = mActivity.get();
		}
	}
	/**
	 * Posted once from initLoading, so the first load runs after onCreate returns.
	 */
	private final Runnable runLoading = new Runnable() {
		@Override
		public void run() {
			initDatas();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_manager);
		// Paired with popActivity in onDestroy.
		ActivityManager.getInstance().pushActivity(this);
		gson = new Gson();
		initView();
		initLoading();
	}

	private void initLoading() {
		// This dialog is closed in onFinished, or at once when there is no network.
		mDialog = LoadingDialogUtils.createLoadingDialog(this,getString(R.string.wait_loading));
		handler.post(runLoading);
	}
	private void initDatas() {
		if (NetWorkUtils.isNetworkAvailable(this)) {
			initData();
		} else {
			LoadingDialogUtils.closeDialog(mDialog);
			swipeRefreshLayout.setVisibility(View.GONE);
			NoNetWork noWork = new NoNetWork();
			// The retry hides the empty-list image and reloads with the current title and page.
			noWork.NoNetWork(this,frameLayout);
			noWork.setOnClick(new NoNetWork.NoWorkInterface() {
				@Override
				public void initDatas() {
					default_image.setVisibility(View.GONE);
					initData();
				}
			});
		}
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		default_image = (ImageView) findViewById(R.id.default_image);
		title_down= (ImageView) findViewById(R.id.title_down);
		title_name= (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.orders_all));
		title_name.setOnClickListener(this);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

		Intent intent = getIntent();
		status1 = intent.getStringExtra("status1");
		status2 = intent.getStringExtra("status2");
		status3 = intent.getStringExtra("status3");
		status4 = intent.getStringExtra("status4");
		// Checked in order, so status1 wins when several extras are present.
		if (null != status1) {
			title_name.setText(status1);
		} else if (null != status2) {
			title_name.setText(status2);
		} else if (null != status3) {
			title_name.setText(status3);
		} else if (null != status4) {
			title_name.setText(status4);
		}
		//数据
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		orders_manager_recyclerview = (RecyclerView) findViewById(R.id.orders_manager_recyclerview);

		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);//设置进度条的背景色
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);//设置进度条转动的颜色
		swipeRefreshLayout.setProgressViewOffset(true, 0, 60);//进度条下拉的距离

		lls = new LinearLayoutManager(this);
		// Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
		// re-measuring.
		orders_manager_recyclerview.setHasFixedSize(true);
		orders_manager_recyclerview.setLayoutManager(lls);
		orders_manager_recyclerview.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
	}

	public void initData() {
		// The title text selects the status filter; for example, a title equal to orders_tv2 sends
		// "NE", while the all-orders title matches no branch and sends no status key.
		String name = title_name.getText().toString().trim();
		RequestParams params = new RequestParams(RequestAddress.ORDERS_LIST);
		try {
			JSONObject json = new JSONObject();
			if (name.equals(getString(R.string.orders_tv2))) {//待付款
				json.put("status", "NE");
			} else if (name.equals(getString(R.string.orders_tv6))) {//待确认
				json.put("status", "CP");
			} else if (name.equals(getString(R.string.orders_tv3))) {//待发货
				json.put("status", "DV");
			} else if (name.equals(getString(R.string.orders_tv4))) {//待收货
				json.put("status", "RV");
			} else if (name.equals(getString(R.string.orders_tv5))) {//完成
				json.put("status", "OV");
			}

			// With page 2 and count 5 this builds {"showCount":5,"currentPage":2} under "page".
			JSONObject p = new JSONObject();
			p.put("showCount", count);
			p.put("currentPage", page);
			json.put("page", p);

			// The session id comes from global state; a code of "-9" in the reply leads to logout
			// in parseJson.
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");

		} catch (Exception e) {
			e.printStackTrace();
		}

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cancelledException) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				LogUtil.e(OrdersManagerActivity.this.getString(R.string.fail_to_orders_manager_list)+throwable.getMessage());
				ToastUtils.show(OrdersManagerActivity.this,getString(R.string.network_error));
				// Offline, initDatas shows the no-network view; online, the toast ends it and the user
				// retries by pulling to refresh or reopening the screen.
				if (!NetWorkUtils.isNetworkAvailable(OrdersManagerActivity.this)) {
					// initDatas sees no network again and shows the no-network view with its
					// retry.
					initDatas();
				}
			}

			@Override
			public void onFinished() {
				// the adapter only exists after the first successful load
				if (mAdapter != null) {
					// onFinished follows both success and error; for example, page 2 of 3 shows
					// the loading footer, while page 3 of 3 shows the end-of-list footer.
					if(page<totalPage) {
						mAdapter.changeMoreStatus(OrdersManagerAdapter.NOW_LOAD);// 上拉加载…
					} else {
						mAdapter.changeMoreStatus(OrdersManagerAdapter.FINISH_LOAD);// 已经到底了，没有更多啦~
					}
				}
				// Closed after every request, so the dialog from the first load and the refresh
				// spinner never stay up.
				LoadingDialogUtils.closeDialog(mDialog);
				swipeRefreshLayout.setRefreshing(false);
				// Online, removes the no-network view, if one was added, and shows the list again;
				// offline, onError has just shown that view, so it stays.
				if (NetWorkUtils.isNetworkAvailable(OrdersManagerActivity.this)) {
					frameLayout.removeAllViews();
					swipeRefreshLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e(OrdersManagerActivity.this.getString(R.string.success_to_orders_manager_list)+result);
				// Parsing and list updates run inside this callback.
				parseJson(result);
			}
		});
	}
	private void parseJson(String response) {
		try {
			JSONObject all = new JSONObject(response);
			// "0" updates the list, "1" only shows the server message, "-9" logs out and shows it,
			// and other codes are ignored; any exception, such as a missing key, is printed and
			// leaves the list as it was.
			if(all.getString("code").equals("0")) {
				JSONArray ja = all.optJSONArray("data");
				// Both lists are rebuilt for each response, so omls holds only this page's orders.
				omls = new ArrayList<>();
				OrdersManagerList oml = new OrdersManagerList();
				dss = new ArrayList<>();
				OrdersManagerList.details ds = new OrdersManagerList.details();
				OrdersManagerList.merchant merchant = new OrdersManagerList.merchant();
				// For each order, its details are converted one by one into dss, which collects
				// the details of every order on the page; then the whole order object is converted
				// with Gson.
				for(int i=0;i<ja.length();i++) {
					JSONObject obj = ja.optJSONObject(i);
					JSONArray j = obj.optJSONArray("details");
					for(int x=0;x<j.length();x++) {
						JSONObject ob = j.optJSONObject(x);
						ds = gson.fromJson(ob.toString(), OrdersManagerList.details.class);
						dss.add(ds);
					}
					JSONObject o = obj.optJSONObject("merchant");
					merchant = gson.fromJson(o.toString(), OrdersManagerList.merchant.class);
					oml= gson.fromJson(obj.toString(), OrdersManagerList.class);
					omls.add(oml);
				}
				JSONObject page = all.getJSONObject("page");
				// Read after the loop; onFinished and the scroll listener compare page with this
				// value.
				totalPage = page.getInt("totalPage");

				mapData.put("pageData",omls);
				setData();
				// Set only after setData has shown the rows, which opens the way for the next
				// load-more.
				isFinish = true;
			}else if(all.getString("code").equals("1")) {
				ToastUtils.show(OrdersManagerActivity.this,all.getString("message"));
			} else if(all.getString("code").equals("-9")) {
				RequestUtils.logout(this);
				ToastUtils.show(OrdersManagerActivity.this,all.getString("message"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setData() {

		// The first response creates the adapter; later ones append when page > 1 and isLoadMore
		// is set, and otherwise replace and scroll to the top, as after a refresh, which resets
		// page to 1.
		if(isFirst) {
			isFirst = false;
			mAdapter = new OrdersManagerAdapter(this, omls,dss);
			orders_manager_recyclerview.setAdapter(mAdapter);
		} else {
			if (page > 1&&isLoadMore) {
				mAdapter.addMoreItem(omls);
			} else {
				mAdapter.setData(omls);
				orders_manager_recyclerview.scrollToPosition(0);
			}
		}
		//点击事件
		mAdapter.setOnItemClickListener(new OrdersManagerAdapter.OnItemsClickListener() {
			@Override
			public void onItemLongClick(View view, int postion) {
			}

			@Override
			public void onItemClick(View view, int postion) {
				 intents(postion);
			}

			@Override
			public void onIntents(int position) {
				Intent intent = new Intent(OrdersManagerActivity.this,DeliverReceiptActivity.class);
				// Passes the order id as a string; request code 2 distinguishes this screen from
				// the details screen.
				intent.putExtra("orderId",mAdapter.getDataList().get(position).getId()+"");
				startActivityForResult(intent,2);
			}

			@Override
			public void onItem(View view, int position) {
				intents(position);
			}

			@Override
			public void onNoData() {
				default_image.setVisibility(View.VISIBLE);
			}
		});

		//刷新
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posted so the page reset and reload run after the refresh callback has returned.
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						page = 1;
						initDatas();
					}
				});
			}
		});
		//加载
		orders_manager_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				isLoadMore = true;
				// 停止滑动，最后显示在窗口上的View item position+1=全部view数量
				if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()&& isFinish) {
					isFinish = false;
					orders_manager_recyclerview.post(new Runnable() {
						@Override
						public void run() {
							// On page 2 of 3 this requests page 3; on the last page it sends no
							// request, so isFinish stays false until a refresh or reload succeeds.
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

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 屏幕最后显示的View的position
				lastVisibleItem = lls.findLastVisibleItemPosition();
			}
		});
	}
	private void intents(int postion) {
		// The position indexes the adapter's current list; request code 1 marks the details
		// screen.
		OrdersManagerList obj = mAdapter.getDataList().get(postion);
		Intent intent = new Intent(this,OrdersManagerDetailsActivity.class);
		intent.putExtra("id",obj.getId());
		startActivityForResult(intent,1);
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, including back and opening the popup, before the switch.
		page = 1;
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.title_name:
				// The popup is rebuilt on each title tap, so the image and text fields point at
				// the newest popup's views.
				showPopupWindow(v);
				title_down.setImageResource(R.drawable.ic_order_up);
				statusBG();
				break;
			case R.id.orders_manager_linear1:
				// Choosing a status dismisses the popup, copies its label into the title and
				// reloads from page 1; initData turns the label into a status code.
				popupWindow.dismiss();
				title_name.setText(orders_manager_tv1.getText().toString());
				initDatas();
				break;
			case R.id.orders_manager_linear2:
				popupWindow.dismiss();
				title_name.setText(orders_manager_tv2.getText().toString());
				initDatas();
				break;
			case R.id.orders_manager_linear6:
				popupWindow.dismiss();
				title_name.setText(orders_manager_tv6.getText().toString());
				initDatas();
				break;
			case R.id.orders_manager_linear3:
				popupWindow.dismiss();
				title_name.setText(orders_manager_tv3.getText().toString());
				initDatas();
				break;
			case R.id.orders_manager_linear4:
				popupWindow.dismiss();
				title_name.setText(orders_manager_tv4.getText().toString());
				initDatas();
				break;
			case R.id.orders_manager_linear5:
				popupWindow.dismiss();
				title_name.setText(orders_manager_tv5.getText().toString());
				initDatas();
				break;
		}
	}
	// 创建一个PopuWidow对象
	private void showPopupWindow(View v) {
		// 加载popupWindow的布局文件
		View contentView = LayoutInflater.from(this).inflate(R.layout.orders_manager_popupwindow, null);
		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Outside touches dismiss the popup; on older Android versions this needs the background
		// drawable set below.
		popupWindow.setOutsideTouchable(true);//设置在外点击使其消失
		LinearLayout orders_manager_linear1 = (LinearLayout) contentView.findViewById(R.id.orders_manager_linear1);
		LinearLayout orders_manager_linear2 = (LinearLayout) contentView.findViewById(R.id.orders_manager_linear2);
		LinearLayout orders_manager_linear3 = (LinearLayout) contentView.findViewById(R.id.orders_manager_linear3);
		LinearLayout orders_manager_linear4 = (LinearLayout) contentView.findViewById(R.id.orders_manager_linear4);
		LinearLayout orders_manager_linear5 = (LinearLayout) contentView.findViewById(R.id.orders_manager_linear5);
		LinearLayout orders_manager_linear6 = (LinearLayout) contentView.findViewById(R.id.orders_manager_linear6);
		orders_manager_linear1.setOnClickListener(this);
		orders_manager_linear2.setOnClickListener(this);
		orders_manager_linear3.setOnClickListener(this);
		orders_manager_linear4.setOnClickListener(this);
		orders_manager_linear5.setOnClickListener(this);
		orders_manager_linear6.setOnClickListener(this);

		orders_manager_image1 = (ImageView) contentView.findViewById(R.id.orders_manager_image1);
		orders_manager_image2 = (ImageView) contentView.findViewById(R.id.orders_manager_image2);
		orders_manager_image3 = (ImageView) contentView.findViewById(R.id.orders_manager_image3);
		orders_manager_image4 = (ImageView) contentView.findViewById(R.id.orders_manager_image4);
		orders_manager_image5 = (ImageView) contentView.findViewById(R.id.orders_manager_image5);
		orders_manager_image6 = (ImageView) contentView.findViewById(R.id.orders_manager_image6);

		orders_manager_tv1 = (TextView) contentView.findViewById(R.id.orders_manager_tv1);
		orders_manager_tv2 = (TextView) contentView.findViewById(R.id.orders_manager_tv2);
		orders_manager_tv3 = (TextView) contentView.findViewById(R.id.orders_manager_tv3);
		orders_manager_tv4 = (TextView) contentView.findViewById(R.id.orders_manager_tv4);
		orders_manager_tv5 = (TextView) contentView.findViewById(R.id.orders_manager_tv5);
		orders_manager_tv6 = (TextView) contentView.findViewById(R.id.orders_manager_tv6);
		// Tapping this part of the popup also dismisses it.
		View orders_manager_view= (View) contentView.findViewById(R.id.orders_manager_view);
		orders_manager_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		//当popupWindow消失对事件的监听
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				title_down.setImageResource(R.drawable.ic_order_down);
			}
		});

		// Must be set before showAsDropDown for the outside-touch dismissal to work on those older
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Needs the views found by showPopupWindow, so it must run after that call; it highlights the
	 * entry whose label matches the title, and none if no label matches.
	 */
	private void statusBG() {
		String name = title_name.getText().toString();
		if (name.equals(getString(R.string.orders_tv1)) ) {
			orders_manager_image1.setImageResource(R.drawable.ic_order_all_sel);
			orders_manager_tv1.setTextColor(getResources().getColor(R.color.title_background));
		} else if (name.equals(getString(R.string.orders_tv2)) ) {
			orders_manager_image2.setImageResource(R.drawable.ic_order_wait_for_payment_sel);
			orders_manager_tv2.setTextColor(getResources().getColor(R.color.title_background));
		} else if (name.equals(getString(R.string.orders_tv6)) ) {
			orders_manager_image6.setImageResource(R.drawable.ic_order_confirm_payment_sel);
			orders_manager_tv6.setTextColor(getResources().getColor(R.color.title_background));
		} else if (name.equals(getString(R.string.orders_tv3)) ) {
			orders_manager_image3.setImageResource(R.drawable.ic_order_reday_for_dellivery_sel);
			orders_manager_tv3.setTextColor(getResources().getColor(R.color.title_background));
		} else if (name.equals(getString(R.string.orders_tv4)) ) {
			orders_manager_image4.setImageResource(R.drawable.ic_order_after_delivery_sel);
			orders_manager_tv4.setTextColor(getResources().getColor(R.color.title_background));
		} else if (name.equals(getString(R.string.orders_tv5)) ) {
			orders_manager_image5.setImageResource(R.drawable.ic_order_have_the_goods_sel);
			orders_manager_tv5.setTextColor(getResources().getColor(R.color.title_background));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1001 from a screen opened here reloads the list from the first page.
		if(resultCode == 1001) {
			page = 1;
			initDatas();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
		// Also drops runLoading if the activity is destroyed before the first load runs.
		handler.removeCallbacksAndMessages(null);// 移除队列里的所有待执行消息
	}
}
