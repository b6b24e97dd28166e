/*
 * Shows a merchant's shop details and lets the seller open the authentication screen, replace the
 * shop icon or display picture, and edit the main business categories. On creation it posts for
 * the merchant record. If there is no network, it shows a no-network view whose retry runs the
 * same fetch. A code "0" reply is turned into mc by Gson and painted by setData. A picture tap
 * records its slot in picSlot and opens a picker popup. onActivityResult then crops and previews
 * the image and calls showImg, which uploads it and calls updateHead to save the returned id under
 * the key picSlot selects. All replies follow one convention: "0" is success, "1" shows the server
 * message, and "-9" logs out and then shows the message.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.AuthenticationActivity;
import cn.calberia.CalbeRiaSeller.activity.HeadActivity;
import cn.calberia.CalbeRiaSeller.activity.StoreInfoActivity;
import cn.calberia.CalbeRiaSeller.bean.Merchant;
import cn.calberia.CalbeRiaSeller.bean.Upload;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.PopupWindowUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SelectPicUtil;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 店铺信息的碎片
 * 
 */
public class ShopInfoFragment extends Fragment implements View.OnClickListener {

	private LinearLayout shop_info_authentication, shop_info_head,
			shop_info_show, shop_info_majorBusiness, linearlayout;
	private TextView store_authentication, store_mainbusi;
	private Merchant mc;
	private HeadActivity hActivity;
	private StoreInfoActivity sActivity;
	private View bg_view; // HeadActivity ,StoreInfoActivity 的View
	private ImageView store_icon, store_img; // 店铺图标和展示图片
	/**
	 * Set only by a successful upload reply in showImg, and read by updateHead right after it.
	 */
	private Upload up; // 上传图片时返回的upload对象
	private ScrollView shop_info_scrollview;
	/**
	 * Must be set before the picker popup opens, because onActivityResult reads it only after the
	 * other screen returns. As a field it starts at 0, so a result arriving before any picture tap
	 * is treated as an icon.
	 */
	private int picSlot; // 0为shop_info_head的单击事件,1为shop_info_show的单击事件
	/**
	 * Holds the comma-joined main business text read from mc each time the dialog opens, and again
	 * after a successful update.
	 */
	private String st;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment's host adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.shop_info, container, false);

		// The views must be bound before initDatas runs, because its offline branch hides the
		// scroll view and fills linearlayout.
		initView(view);
		initDatas();

		return view;
	}

	private void initView(View v) {
		shop_info_authentication = (LinearLayout) v
				.findViewById(R.id.shop_info_authentication);
		shop_info_head = (LinearLayout) v.findViewById(R.id.shop_info_head);
		shop_info_show = (LinearLayout) v.findViewById(R.id.shop_info_show);
		shop_info_majorBusiness = (LinearLayout) v
				.findViewById(R.id.shop_info_majorBusiness);
		// This fragment is the one listener for all four rows, and onClick tells them apart by
		// view id.
		shop_info_authentication.setOnClickListener(this);
		shop_info_head.setOnClickListener(this);
		shop_info_show.setOnClickListener(this);
		shop_info_majorBusiness.setOnClickListener(this);

		store_authentication = (TextView) v
				.findViewById(R.id.store_authentication);
		store_mainbusi = (TextView) v.findViewById(R.id.store_mainbusi);
		store_icon = (ImageView) v.findViewById(R.id.store_icon);
		store_img = (ImageView) v.findViewById(R.id.store_img);

		shop_info_scrollview = (ScrollView) v
				.findViewById(R.id.shop_info_scrollview);
		linearlayout = (LinearLayout) v.findViewById(R.id.linearlayout);

		hActivity = new HeadActivity();
		sActivity = new StoreInfoActivity();
		// GlobalVariable.tags chooses which host activity's static background view sits behind the
		// picture popup. For any value other than 0 or 1, bg_view stays null.
		if (GlobalVariable.tags == 0) {
			bg_view = StoreInfoActivity.bg_view;
		} else if (GlobalVariable.tags == 1) {
			bg_view = HeadActivity.bg_view;
		}
	}

	// 获取店铺信息
	private void initDatas() {
		// With no connection the content is hidden and NoNetWork draws its own view inside
		// linearlayout. Its retry callback calls initData directly, with no second network check.
		if (NetWorkUtils.isNetworkAvailable(getActivity())) {
			initData();
		} else {
			shop_info_scrollview.setVisibility(View.GONE);
			NoNetWork noWork = new NoNetWork();
			noWork.NoNetWork(getActivity(), linearlayout);
			noWork.setOnClick(new NoNetWork.NoWorkInterface() {

				@Override
				public void initDatas() {
					initData();
				}

			});
		}
	}

	private void initData() {

		// The session id travels in a header, and the raw reply body goes to parseJson.
		RequestParams params = new RequestParams("https://app.seller.example/merchant/info");
		params.addHeader("sessionId", GlobalVariable.sessionId);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The reply can arrive after the fragment has left its activity. This check stops
				// getString and getActivity from being used while detached, and the same check
				// opens every callback below.
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.store_information_failure)
						+ ex.getMessage());
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				LogUtil.e("店铺信息成功" + result);
				parseJson(result);// 调用解析json的方法
			}

		});

	}

	// 解析json的方法
	private void parseJson(String json) {
		try {
			JSONObject all = new JSONObject(Utils.formatSpecialString(json));
			// Codes other than "0", "1" and "-9" are ignored. Any parse error is only printed, so
			// the screen stays as it was.
			if (all.getString("code").equals("0")) {
				JSONObject obj = all.optJSONObject("data");
				// mc stays null until a code "0" reply is parsed. Until then onClick ignores the
				// taps that read it (authentication and main business).
				mc = new Merchant();
				Gson gson = new Gson();
				// Gson fills the Merchant from the data object. If data is absent, optJSONObject
				// gives null, and the exception from obj.toString is caught below, leaving mc as
				// the fresh empty Merchant.
				mc = gson.fromJson(obj.toString(), Merchant.class);
				// 设置数据
				setData();
			} else if (all.getString("code").equals("1")) {
				ToastUtils.show(getActivity(), all.getString("message"));
			} else if (all.getString("code").equals("-9")) {
				// 这里需要重新登录
				RequestUtils.logout(getActivity());
				ToastUtils.show(getActivity(), all.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps status 0 to 3 onto the four authentication labels, and any other status leaves the text
	 * unchanged. Images and main business are replaced only when their value is non-empty, so a
	 * blank value keeps what was shown before. The last step reveals the scroll view, which the
	 * offline branch had hidden.
	 */
	private void setData() {
		// 设置店铺认证状态
		if (mc.getStatus() == 0) {
			store_authentication.setText(getString(R.string.authentication));
		} else if (mc.getStatus() == 1) {
			store_authentication.setText(getString(R.string.checking));
		} else if (mc.getStatus() == 2) {
			store_authentication.setText(getString(R.string.have_authenticated));
		} else if (mc.getStatus() == 3) {
			store_authentication
					.setText(getString(R.string.have_not_passed));
		}

		// 用glide将图片传到ImageView上
		if (mc.getIconUrl() != null && !mc.getIconUrl().equals("")) {
			// Glide loads the URL asynchronously, tied to the host activity, and centre-crops the
			// picture to fill the view.
			Glide.with(getActivity()).load(mc.getIconUrl()).centerCrop()
					.priority(Priority.HIGH).into(store_icon);
		}
		if (mc.getBackPicUrl() != null && !mc.getBackPicUrl().equals("")) {
			Glide.with(getActivity()).load(mc.getBackPicUrl()).centerCrop()
					.priority(Priority.HIGH).into(store_img);
		}
		if (mc.getMainBusi() != null && !mc.getMainBusi().equals("")) {
			store_mainbusi.setText(mc.getMainBusi());
		}
		shop_info_scrollview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_info_authentication:
			if (mc == null) break;
			Intent intent1 = new Intent(getActivity(),
					AuthenticationActivity.class);
			// 传递店铺的认证信息
			intent1.putExtra("busiLicenUrl", mc.getBusiLicenUrl());
			intent1.putExtra("shopName", mc.getShopName());
			intent1.putExtra("area", mc.getArea());
			intent1.putExtra("address", mc.getAddress());
			intent1.putExtra("telNo", mc.getTelNo());
			// Status is sent as a string, so 2 becomes "2", and the receiving screen has to read
			// it as a String extra.
			intent1.putExtra("status", mc.getStatus() + "");
			// The result of this screen also reaches onActivityResult. That method ignores the
			// request code and passes the result to SelectPicUtil with whatever picSlot was last
			// set.
			startActivityForResult(intent1, 2);

			break;

		case R.id.shop_info_head:
			// 点击了店铺头像
			picSlot = 0;
			GlobalVariable.tag = "shop";
			shopInfoBounced(v);

			break;

		case R.id.shop_info_show:
			// 点击了店铺展示
			picSlot = 1;
			GlobalVariable.tag = "shop";
			shopInfoBounced(v);

			break;

		case R.id.shop_info_majorBusiness:
			if (mc == null) break;
			MyDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Both picture paths go through here. The album or camera result returns to onActivityResult,
	 * which uses picSlot to decide where the image goes.
	 */
	private void shopInfoBounced(View v) {
		// Shows the album or camera popup anchored at the tapped row with bg_view behind it. It
		// then registers the listener that starts the chosen picker from the host activity.
		PopupWindowUtils.showPopupWindow(getActivity(), v, bg_view);
		PopupWindowUtils popupWindowUtils = new PopupWindowUtils();
		popupWindowUtils.setOnPopClickListener(new PopupWindowUtils.OnPopClickListener() {

			@Override
			public void onPictureClick() {
				// 从相册中获取
				SelectPicUtil.getByAlbum(getActivity());

			}

			@Override
			public void onCameraClick() {
				// 从拍照中获取
				SelectPicUtil.getByCamera(getActivity());

			}
		});
	}

	// 选取图片后上传到服务器
	private void showImg() {
		RequestParams params = new RequestParams("https://app.seller.example/file/upload");
		try {
			// Sends SelectPicUtil.file, the file left by the last pick, as a multipart part named
			// file. If building the params throws, the error is printed and the post is still
			// sent.
			params.addBodyParameter("file", SelectPicUtil.file);
			params.setMultipart(true);
			params.addHeader("sessionId", GlobalVariable.sessionId);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.fail_to_upload)
						+ ex.getMessage());
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.success_to_upload)
						+ result);
				try {
					JSONObject all = new JSONObject(result);
					// On code "0" the returned id and url are kept in up, and updateHead saves the
					// id. The preview set in onActivityResult stays on screen even when the upload
					// fails.
					if (all.getString("code").equals("0")) {
						JSONObject obj = all.getJSONObject("data");

						up = new Upload();
						up.setId(obj.optInt("id"));
						up.setUrl(obj.optString("url"));

						// 上传图片成功后将图片ID传递服务器
						updateHead();

					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(getActivity(), all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						// 这里需要重新登录
						RequestUtils.logout(getActivity());
						ToastUtils.show(getActivity(), all.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	// 上传服务器更新店铺图标或展示图片
	private void updateHead() {
		RequestParams params = new RequestParams("https://app.seller.example/merchant/update");
		try {
			JSONObject json = new JSONObject();
			// picSlot selects the JSON key: 0 stores the id as icon and 1 as backPic. For example,
			// upload id 57 with picSlot 1 sends {"backPic":57} as a body part named json with type
			// application/json.
			if (picSlot == 0) {
				json.put("icon", up.getId());
			} else if (picSlot == 1) {
				json.put("backPic", up.getId());
			}
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(),
					"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.fail_to_modify_the_face)
						+ ex.getMessage());
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.success_to_modify_the_face)
						+ result);
				try {
					JSONObject all = new JSONObject(result);
					// Code "0" needs no action here, because the new picture is already on screen.
					if (all.getString("code").equals("0")) {

					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(getActivity(), all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						// 这里需要重新登录
						RequestUtils.logout(getActivity());
						ToastUtils.show(getActivity(), all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// picSlot decides the crop. The icon is 480x480 at 1:1, and the display picture is
		// 720x480 at 3:2. The picked bitmap is shown at once, and upload starts only when a bitmap
		// came back.
		if (picSlot == 0) {
			Bitmap bm = SelectPicUtil.onActivityResult(getActivity(),
					requestCode, resultCode, data, 480, 480, 1, 1);
			if (bm != null) {
				store_icon.setImageBitmap(bm);
				showImg();
			}
		} else if (picSlot == 1) {
			Bitmap bm = SelectPicUtil.onActivityResult(getActivity(),
					requestCode, resultCode, data, 720, 480, 3, 2);
			if (bm != null) {
				store_img.setImageBitmap(bm);
				showImg();
			}
		}

	}

	// 点击“主营业务“弹出对话框
	private void MyDialog() {

		// Builds the nine-checkbox main business dialog. Each box's label is taken from the layout
		// text, and a stored part ticks a box only when it equals that label exactly. A stored
		// part that matches no label is therefore dropped once the dialog is confirmed.
		View view = View.inflate(getActivity(), R.layout.dialog_assortment,
				null);
		final MyDialog builder = new MyDialog(getActivity(), 0, 0, view,
				R.style.dialog);

		TextView dialog_cancel = (TextView) view
				.findViewById(R.id.dialog_cancel);
		TextView dialog_ascertain = (TextView) view
				.findViewById(R.id.dialog_ascertain);

		final CheckBox assortment_checkbox1 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox1);
		final CheckBox assortment_checkbox2 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox2);
		final CheckBox assortment_checkbox3 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox3);
		final CheckBox assortment_checkbox4 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox4);
		final CheckBox assortment_checkbox5 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox5);
		final CheckBox assortment_checkbox6 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox6);
		final CheckBox assortment_checkbox7 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox7);
		final CheckBox assortment_checkbox8 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox8);
		final CheckBox assortment_checkbox9 = (CheckBox) view
				.findViewById(R.id.assortment_checkbox9);

		final String cb1 = assortment_checkbox1.getText().toString();
		final String cb2 = assortment_checkbox2.getText().toString();
		final String cb3 = assortment_checkbox3.getText().toString();
		final String cb4 = assortment_checkbox4.getText().toString();
		final String cb5 = assortment_checkbox5.getText().toString();
		final String cb6 = assortment_checkbox6.getText().toString();
		final String cb7 = assortment_checkbox7.getText().toString();
		final String cb8 = assortment_checkbox8.getText().toString();
		final String cb9 = assortment_checkbox9.getText().toString();

		// mc is non-null here, because onClick returns early when it is null. A null main business
		// leaves every box unticked. For example, "A,C" splits into "A" and "C" and ticks the
		// boxes labelled A and C.
		st = mc.getMainBusi();
		if (st != null) {
			String[] spStr = st.split(",");
			for (String s : spStr) {
				if (cb1.equals(s)) {
					assortment_checkbox1.setChecked(true);
				}
				if (cb2.equals(s)) {
					assortment_checkbox2.setChecked(true);
				}
				if (cb3.equals(s)) {
					assortment_checkbox3.setChecked(true);
				}
				if (cb4.equals(s)) {
					assortment_checkbox4.setChecked(true);
				}
				if (cb5.equals(s)) {
					assortment_checkbox5.setChecked(true);
				}
				if (cb6.equals(s)) {
					assortment_checkbox6.setChecked(true);
				}
				if (cb7.equals(s)) {
					assortment_checkbox7.setChecked(true);
				}
				if (cb8.equals(s)) {
					assortment_checkbox8.setChecked(true);
				}
				if (cb9.equals(s)) {
					assortment_checkbox9.setChecked(true);
				}
			}

		}

		dialog_ascertain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Labels are appended in box order, each followed by a comma. Ticking boxes 2 and
				// 5 gives "label2,label5,", and the trailing comma is cut off before the text is
				// shown or sent.
				String str = "";
				if (assortment_checkbox1.isChecked()) {
					str += cb1 + ",";
				}
				if (assortment_checkbox2.isChecked()) {
					str += cb2 + ",";
				}
				if (assortment_checkbox3.isChecked()) {
					str += cb3 + ",";
				}
				if (assortment_checkbox4.isChecked()) {
					str += cb4 + ",";
				}
				if (assortment_checkbox5.isChecked()) {
					str += cb5 + ",";
				}
				if (assortment_checkbox6.isChecked()) {
					str += cb6 + ",";
				}
				if (assortment_checkbox7.isChecked()) {
					str += cb7 + ",";
				}
				if (assortment_checkbox8.isChecked()) {
					str += cb8 + ",";
				}
				if (assortment_checkbox9.isChecked()) {
					str += cb9 + ",";
				}

				if (!TextUtils.isEmpty(str)) {
					builder.cancel();
					
					// The label changes before the request is sent, so it shows the new value even
					// if the update later fails.
					store_mainbusi.setText(str.substring(0, str.length() - 1));
					
					RequestParams params = new RequestParams(
							"https://app.seller.example/merchant/update");
					try {
						JSONObject json = new JSONObject();
						json.put("mainBusi",
								str.substring(0, str.length() - 1));
						params.addHeader("sessionId", GlobalVariable.sessionId);
						params.addBodyParameter("json", json.toString(),
								"application/json");
					} catch (Exception e) {
						e.printStackTrace();
					}

					x.http().post(params, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							if (!isAdded()) return;
							LogUtil.e(getString(R.string.fail_to_modify_the_store_main_business)
									+ ex.getMessage());
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onSuccess(String result) {
							if (!isAdded()) return;
							LogUtil.e(getString(R.string.success_to_modify_the_store_main_business)
									+ result);
							try {
								JSONObject all = new JSONObject(result);
								if (all.getString("code").equals("0")) {
									// initData fetches the merchant again, replacing mc and
									// repainting when its own reply arrives. st is read from mc
									// straight away, without waiting for that reply.
									initData();
									st = mc.getMainBusi();
								} else if (all.getString("code").equals("1")) {
									ToastUtils.show(getActivity(),
											all.getString("message"));
								} else if (all.getString("code").equals("-9")) {
									// 这里需要重新登录
									RequestUtils.logout(getActivity());
									ToastUtils.show(getActivity(),
											all.getString("message"));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});

				} else {
					// With no box ticked the dialog still posts, sending an empty mainBusi. The
					// shown label is cleared only after a code "0" reply.
					builder.cancel();
					
					RequestParams params = new RequestParams("https://app.seller.example/merchant/update");
					try {
						JSONObject json = new JSONObject();
						json.put("mainBusi", "");
						params.addHeader("sessionId", GlobalVariable.sessionId);
						params.addBodyParameter("json", json.toString(),
								"application/json");
					} catch (Exception e) {
						e.printStackTrace();
					}

					x.http().post(params, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							if (!isAdded()) return;
							LogUtil.e(getString(R.string.fail_to_modify_the_store_main_business)
									+ ex.getMessage());
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onSuccess(String result) {
							if (!isAdded()) return;
							LogUtil.e(getString(R.string.success_to_modify_the_store_main_business) + result);
							try {
								JSONObject all = new JSONObject(result);
								if (all.getString("code").equals("0")) {
									store_mainbusi.setText("");
									initData();
									st = mc.getMainBusi();
								} else if (all.getString("code").equals("1")) {
									ToastUtils.show(getActivity(),
											all.getString("message"));
								} else if (all.getString("code").equals("-9")) {
									// 这里需要重新登录
									RequestUtils.logout(getActivity());
									ToastUtils.show(getActivity(),
											all.getString("message"));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
				}
			}
		});

	
		// Cancel only closes the dialog and sends nothing. Ticks made in the dialog are lost,
		// because each opening inflates a fresh view.
		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}

		});

		builder.show();
	}

}
