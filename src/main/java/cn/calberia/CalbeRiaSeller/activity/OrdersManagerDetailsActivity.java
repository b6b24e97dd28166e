/*
 * Shows the details of one order for the seller. The order id comes from the launching Intent. The
 * content stays hidden behind a loading dialog while a posted task checks connectivity and POSTs
 * to the order-details endpoint. The reply's code string decides the outcome: "0" fills the views
 * through setDatas, "1" shows the server message, and "-9" logs out. When DeliverReceiptActivity
 * returns 1001, states becomes 1, status is replaced and setDatas runs again. Back navigation then
 * reports 1001 to this screen's caller.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.OrdersManagerListViewAdapter;
import cn.calberia.CalbeRiaSeller.bean.OrdersManagerList;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrdersManagerDetailsActivity extends AutoLayoutActivity
		implements View.OnClickListener {

	private ImageView title_back;
	private ImageView title_down;
	private TextView title_name;
	/**
	 * Status code that selects the state icon, text and visible rows in setDatas. It is set from
	 * the parsed order, or from the status extra returned by DeliverReceiptActivity.
	 */
	private String status;
	/**
	 * Stays 0 until a 1001 result arrives in onActivityResult, then becomes 1. At 1 the shipment
	 * date shows the current time and both back paths return result 1001.
	 */
	private int states = 0;
	private TextView ordersmanager_details_kefu;

	private TextView ordersmanager_details_confirm;
	private TextView ordersmanager_details_lookLogistics;
	private ListView ordersmanager_details_listview;
	private OrdersManagerListViewAdapter mAdapter;
	private TextView ordersmanager_details_contactPeople;
	private TextView ordersmanager_details_contactPhone;
	private TextView ordersmanager_details_address;
	private TextView ordersmanager_details_name;
	private TextView ordersmanager_details_totalPrice;
	private TextView ordersmanager_details_number;
	private TextView ordersmanager_details_createDate;
	private TextView ordersmanager_details_updateDate;
	private TextView ordersmanager_details_shipmentsDate;
	private TextView ordersmanager_details_successDate;
	private LinearLayout ordersmanager_details_inShop;
	private RelativeLayout orders_manager_all;
	private ImageView ordersmanager_details_state_image;
	private TextView ordersmanager_details_state_textview;
	private Dialog mDialog;
	private TextView ordersmanager_details_receipt;
	private LinearLayout linearlayout;
	private LinearLayout ordersmanager_details_payment;
	private LinearLayout ordersmanager_details_shipments;
	private LinearLayout ordersmanager_details_success;
	/**
	 * Order id from the "id" extra, defaulting to 0 when absent. It is appended to the details
	 * URL.
	 */
	private int id;
	/**
	 * Parsed order. It is assigned only when the reply code is "0", and setDatas and the
	 * order-dependent click cases read it.
	 */
	private OrdersManagerList oml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_manager_details);
		ActivityManager.getInstance().pushActivity(this);
		initView();
		// The id is read before initLoading so that it is set when the posted request builds its
		// URL.
		id = getIntent().getIntExtra("id", 0);
		initLoading();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_down = (ImageView) findViewById(R.id.title_down);
		title_down.setVisibility(View.GONE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.orders_details));
		ordersmanager_details_kefu = (TextView) findViewById(
				R.id.ordersmanager_details_kefu);
		ordersmanager_details_kefu.setOnClickListener(this);
		ordersmanager_details_confirm = (TextView) findViewById(
				R.id.ordersmanager_details_confirm);
		ordersmanager_details_confirm.setOnClickListener(this);
		ordersmanager_details_lookLogistics = (TextView) findViewById(
				R.id.ordersmanager_details_lookLogistics);
		ordersmanager_details_lookLogistics.setOnClickListener(this);
		ordersmanager_details_listview = (ListView) findViewById(
				R.id.ordersmanager_details_listview);
		ordersmanager_details_state_image = (ImageView) findViewById(
				R.id.ordersmanager_details_state_image);
		ordersmanager_details_state_textview = (TextView) findViewById(
				R.id.ordersmanager_details_state_textview);
		ordersmanager_details_contactPeople = (TextView) findViewById(
				R.id.ordersmanager_details_contactPeople);
		ordersmanager_details_contactPhone = (TextView) findViewById(
				R.id.ordersmanager_details_contactPhone);
		ordersmanager_details_address = (TextView) findViewById(
				R.id.ordersmanager_details_address);
		ordersmanager_details_name = (TextView) findViewById(
				R.id.ordersmanager_details_name);
		ordersmanager_details_totalPrice = (TextView) findViewById(
				R.id.ordersmanager_details_totalPrice);
		ordersmanager_details_number = (TextView) findViewById(
				R.id.ordersmanager_details_number);
		ordersmanager_details_createDate = (TextView) findViewById(
				R.id.ordersmanager_details_createDate);
		ordersmanager_details_updateDate = (TextView) findViewById(
				R.id.ordersmanager_details_updateDate);
		ordersmanager_details_shipmentsDate = (TextView) findViewById(
				R.id.ordersmanager_details_shipmentsDate);
		ordersmanager_details_successDate = (TextView) findViewById(
				R.id.ordersmanager_details_successDate);
		ordersmanager_details_payment = (LinearLayout) findViewById(
				R.id.ordersmanager_details_payment);
		ordersmanager_details_shipments = (LinearLayout) findViewById(
				R.id.ordersmanager_details_shipments);
		ordersmanager_details_success = (LinearLayout) findViewById(
				R.id.ordersmanager_details_success);
		ordersmanager_details_inShop = (LinearLayout) findViewById(
				R.id.ordersmanager_details_inShop);
		ordersmanager_details_inShop.setOnClickListener(this);
		ordersmanager_details_receipt = (TextView) findViewById(
				R.id.ordersmanager_details_receipt);
		ordersmanager_details_receipt.setOnClickListener(this);
		orders_manager_all = (RelativeLayout) findViewById(
				R.id.orders_manager_all);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
	}

	private void initLoading() {
		// The content stays hidden until the request's onFinished, or the no-network branch,
		// decides what to show.
		orders_manager_all.setVisibility(View.GONE);
		mDialog = LoadingDialogUtils.createLoadingDialog(this,
				getString(R.string.wait_loading));
		// Posting defers the network check and request until after onCreate returns, on the main
		// thread.
		handler.post(runLoading);
	}

	private final myHandler handler = new myHandler(this);

	/**
	 * Holds the activity only through a WeakReference and adds no message handling. It posts
	 * runLoading, and onDestroy clears its queue.
	 */
	private static class myHandler extends Handler {
		private final WeakReference<OrdersManagerDetailsActivity> mActivity;

		public myHandler(OrdersManagerDetailsActivity activity) {
			mActivity = new WeakReference<OrdersManagerDetailsActivity>(
					activity);
		}

	}

	private final Runnable runLoading = new Runnable() {
		@Override
		public void run() {
			initDatas();
		}
	};

	private void initDatas() {
		// Without a network the dialog is closed and a NoNetWork view is placed into linearlayout.
		// Its retry callback calls initData directly, without rechecking the network or reopening
		// the loading dialog.
		if (NetWorkUtils.isNetworkAvailable(OrdersManagerDetailsActivity.this)) {
			initData();
		} else {
			LoadingDialogUtils.closeDialog(mDialog);
			orders_manager_all.setVisibility(View.GONE);
			NoNetWork noWork = new NoNetWork();
			noWork.NoNetWork(OrdersManagerDetailsActivity.this, linearlayout);
			noWork.setOnClick(new NoNetWork.NoWorkInterface() {
				@Override
				public void initDatas() {
					OrdersManagerDetailsActivity.this.initData();
				}
			});
		}
	}

	public void initData() {
		// The URL is ORDERS_DETAILS followed by the id; for id 42 that is ORDERS_DETAILS + "42".
		// The body sends an empty JSON object as the "json" part, with the session id in a header.
		RequestParams params = new RequestParams(
				RequestAddress.ORDERS_DETAILS + id);
		try {
			JSONObject json = new JSONObject();
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(),
					"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** xUtils请求Post */
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Failures are only logged. onFinished still runs afterwards, so the dialog closes
				// and the empty layout becomes visible.
				LogUtil.e(getString(R.string.fail_to_orders_manager_details)
						+ ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Runs after either onSuccess or onError. On success the views are already filled
				// by parseJson when the content becomes visible.
				LoadingDialogUtils.closeDialog(mDialog);
				orders_manager_all.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e(getString(R.string.success_to_orders_manager_details)
						+ result);
				parseJson(result);
			}
		});
	}

	private void parseJson(String response) {
		try {
			JSONObject all = new JSONObject(response);
			// The code is compared as a string. Codes other than "0", "1" and "-9" do nothing, and
			// any parsing exception is only printed.
			if (all.getString("code").equals("0")) {
				JSONObject json = all.getJSONObject("data");
				oml = new OrdersManagerList();
				oml = new Gson().fromJson(json.toString(),
						OrdersManagerList.class);
				// Status is copied out of the order so that onActivityResult can later override it
				// without refetching.
				status = oml.getStatus();
				setDatas();
			} else if (all.getString("code").equals("1")) {
				ToastUtils.show(this,all.getString("message"));
			} else if (all.getString("code").equals("-9")) {
				RequestUtils.logout(this);
				ToastUtils.show(this,all.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDatas() {
		// The "0.00" pattern always gives two decimals, so an amount of 12.5 is shown as "¥12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		ordersmanager_details_createDate.setText(oml.getCreateDate());
		// NE and CP show waiting states. DV shows paid, the confirm button and the pay-date row.
		// RV shows delivered and hides confirm, adding logistics and shipment rows. OV also adds
		// the completion row, and CL shows closed. An unknown code leaves the state views as they
		// were.
		if (status.equals("NE")) {
			ordersmanager_details_state_image.setImageResource(R.drawable.ic_wait);
			ordersmanager_details_state_textview
					.setText(getString(R.string.wait_payment));
		} else if (status.equals("CP")) {
			ordersmanager_details_state_image.setImageResource(R.drawable.ic_wait);
			ordersmanager_details_state_textview
					.setText(getString(R.string.wait_confirm));
		} else if (status.equals("DV")) {
			ordersmanager_details_state_image
					.setImageResource(R.drawable.ic_wait_shipments);
			ordersmanager_details_state_textview
					.setText(getString(R.string.sucess_payment));
			ordersmanager_details_confirm.setVisibility(View.VISIBLE);
			ordersmanager_details_payment.setVisibility(View.VISIBLE);
			ordersmanager_details_updateDate.setText(oml.getPayDate());
		} else if (status.equals("RV")) {
			ordersmanager_details_state_image
					.setImageResource(R.drawable.ic_lorry);
			ordersmanager_details_state_textview
					.setText(getString(R.string.sucess_deliver));
			ordersmanager_details_confirm.setVisibility(View.GONE);
			ordersmanager_details_lookLogistics.setVisibility(View.VISIBLE);
			ordersmanager_details_payment.setVisibility(View.VISIBLE);
			ordersmanager_details_shipments.setVisibility(View.VISIBLE);
			ordersmanager_details_updateDate.setText(oml.getPayDate());
			// When states is 1, delivery was just confirmed and the order was not refetched. The
			// shipment row therefore shows the current time, for example "2024-01-05 14:30",
			// instead of the server's deliver date.
			if (states == 1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				ordersmanager_details_shipmentsDate.setText(sdf.format(new Date()));
			} else {
				ordersmanager_details_shipmentsDate.setText(oml.getDeliverDate());
			}
		} else if (status.equals("OV")) {
			ordersmanager_details_state_image
					.setImageResource(R.drawable.ic_trade_success);
			ordersmanager_details_state_textview
					.setText(getString(R.string.sucess_complete));
			ordersmanager_details_confirm.setVisibility(View.GONE);
			ordersmanager_details_lookLogistics.setVisibility(View.VISIBLE);
			ordersmanager_details_payment.setVisibility(View.VISIBLE);
			ordersmanager_details_shipments.setVisibility(View.VISIBLE);
			ordersmanager_details_success.setVisibility(View.VISIBLE);
			ordersmanager_details_updateDate.setText(oml.getPayDate());
			ordersmanager_details_shipmentsDate.setText(oml.getDeliverDate());
			ordersmanager_details_successDate.setText(oml.getCompleteDate());
		} else if (status.equals("CL")) {
			ordersmanager_details_state_image
					.setImageResource(R.drawable.ic_trade_close);
			ordersmanager_details_state_textview
					.setText(getString(R.string.orders_list_colse));
		}
		// These fields are filled whatever the status is. A second call after a status change
		// rewrites them with the same cached order.
		ordersmanager_details_contactPeople.setText(oml.getContact());
		ordersmanager_details_contactPhone.setText(oml.getContactPhone());
		ordersmanager_details_address.setText(oml.getContactAddr());
		ordersmanager_details_name.setText(oml.getMerchant().getShopName());
		ordersmanager_details_totalPrice
				.setText("¥" + df.format(oml.getAmt()));
		ordersmanager_details_number.setText(oml.getCode());
		// A new adapter over the order's detail lines is created on each setDatas call, including
		// the one after a delivery confirmation.
		mAdapter = new OrdersManagerListViewAdapter(
				OrdersManagerDetailsActivity.this, oml.getDetails());
		ordersmanager_details_listview.setAdapter(mAdapter);

		/**
		 * 点击进入详情
		 */
		ordersmanager_details_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked position indexes oml.getDetails(), which is the same list
						// the adapter shows. The product id and flag 1 are passed to the product
						// screen.
						Intent intent = new Intent(
								OrdersManagerDetailsActivity.this,
								DetailsProductActivity.class);
						intent.putExtra("id", oml.getDetails().get(position)
								.getProductId());
						intent.putExtra("flag", 1);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Result 1001 tells the caller that the order's state changed here.
			if (states == 1) {
				setResult(1001);
			}
			finish();
			break;
		case R.id.ordersmanager_details_kefu:
			phoneDialog();
			break;
		case R.id.ordersmanager_details_confirm:
			Intent intent2 = new Intent(OrdersManagerDetailsActivity.this,
					DeliverReceiptActivity.class);
			// The order id is taken from the first detail line and passed as a string through the
			// + "" concatenation.
			intent2.putExtra("orderId", oml.getDetails().get(0).getOrderId()
					+ "");
			// Request code 1 is not checked by onActivityResult, which looks only at the result
			// code.
			startActivityForResult(intent2, 1);
			break;
		case R.id.ordersmanager_details_lookLogistics:
			Intent intent3 = new Intent(OrdersManagerDetailsActivity.this,
					LookLogisticsActivity.class);
			intent3.putExtra("orderId", oml.getDetails().get(0).getOrderId()
					+ "");
			startActivity(intent3);
			break;
		case R.id.ordersmanager_details_inShop:
			Intent intent4 = new Intent(OrdersManagerDetailsActivity.this,
					DetailsShopActivity.class);
			startActivity(intent4);
			break;
		case R.id.ordersmanager_details_receipt:
			Intent intent5 = new Intent(OrdersManagerDetailsActivity.this,
					LookLogisticsActivity.class);
			// Opens the same logistics screen as lookLogistics, with an extra state of 1.
			intent5.putExtra("state", 1);
			intent5.putExtra("orderId", oml.getDetails().get(0).getOrderId()+"");
			startActivity(intent5);
			break;
		default:
			break;
		}
	}

	private void phoneDialog() {
		// Builds a confirmation dialog from the dialog_exit layout and relabels its buttons for a
		// customer-service call.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
		final MyDialog builder = new MyDialog(this, 0, 0, v, R.style.dialog);
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		dialog_title.setText(GlobalVariable.kefu_phone_title);
		dialog_title.setGravity(Gravity.CENTER);
		TextView dialog_cancel = (TextView) v.findViewById(R.id.dialog_cancel);
		TextView dialog_ascertain = (TextView) v
				.findViewById(R.id.dialog_ascertain);
		dialog_ascertain.setText(getString(R.string.phone_call));
		dialog_ascertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
				// ACTION_CALL dials immediately rather than opening the dialer. Android allows
				// this only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + GlobalVariable.kefu_phone));
				startActivity(intent);
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1001 is handled. The returned Intent must carry a "status" extra, which
		// becomes the new status before the views are redrawn.
		if (resultCode == 1001) {
			states = 1;
			status = data.getStringExtra("status");
			setDatas();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here, using the same result logic as title_back, instead of being passed
		// to the default implementation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (states == 1) {
				setResult(1001);
			}
			finish();
		}
		// Returns false for every key, including back after it has already finished the activity.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
		// Removes runLoading if the activity is destroyed before the posted task has run.
		handler.removeCallbacksAndMessages(null);
	}

}
