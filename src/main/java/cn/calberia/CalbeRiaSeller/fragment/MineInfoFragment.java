/*
 * Shows the seller's profile (avatar, name, sex, phone) loaded from the server and lets the user
 * change each item. onCreateView binds the views and then checks the network. When online,
 * initData posts the session id, parseJson turns the reply into the shared User u, and setData
 * fills the views. An avatar change runs through onActivityResult, then showImg uploads the
 * picture, then init saves the new icon id, then initData refetches. Every server reply is read
 * the same way: code "0" means success, "1" shows the message as a toast, and "-9" logs out and
 * shows the message.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.HeadActivity;
import cn.calberia.CalbeRiaSeller.activity.PhoneActivity;
import cn.calberia.CalbeRiaSeller.activity.StoreInfoActivity;
import cn.calberia.CalbeRiaSeller.activity.UpdateNameActivity;
import cn.calberia.CalbeRiaSeller.bean.Upload;
import cn.calberia.CalbeRiaSeller.bean.User;
import cn.calberia.CalbeRiaSeller.customView.CircleImageView;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.NoNetWork;
import cn.calberia.CalbeRiaSeller.util.PopupWindowUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SelectPicUtil;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 店铺信息
 */
@SuppressLint("NewApi")
public class MineInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Clickable rows. initView registers this fragment as their click listener, and onClick tells
	 * them apart by view id.
	 */
	private LinearLayout info_head; // 头像
	private LinearLayout info_name; // 店招
	private LinearLayout info_sex; // 性别
	private LinearLayout info_phone; // 绑定手机

	private CircleImageView mine_info_head;
	private TextView mine_info_name;
	private TextView mine_info_sex;
	private TextView mine_info_phone;
	/**
	 * Stays null until the first successful parse, and onClick depends on that to ignore taps.
	 * Each refetch replaces it with a new object.
	 */
	private User u;// 用户信息
	/**
	 * Dimmed background handed to the avatar popup. It is taken from a static field on whichever
	 * activity GlobalVariable.tags names.
	 */
	private View bg_view;
	/**
	 * Filled from the upload reply in showImg and read by init for the new icon id.
	 */
	private Upload up;
	private ScrollView mine_info_scrollview;
	/**
	 * Container where NoNetWork places its offline view.
	 */
	private LinearLayout linearlayout;// 网络刷新用到
	private HeadActivity hActivity;
	private StoreInfoActivity sActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_info, container,
				false);
		// initView must run before initDatas, because the offline branch uses mine_info_scrollview
		// and linearlayout.
		initView(view);
		initDatas();
		return view;
	}

	private void initView(View view) {
		info_head = (LinearLayout) view.findViewById(R.id.info_head);
		info_head.setOnClickListener(this);
		info_name = (LinearLayout) view.findViewById(R.id.info_name);
		info_name.setOnClickListener(this);
		info_sex = (LinearLayout) view.findViewById(R.id.info_sex);
		info_sex.setOnClickListener(this);
		info_phone = (LinearLayout) view.findViewById(R.id.info_phone);
		info_phone.setOnClickListener(this);
		mine_info_head = (CircleImageView) view.findViewById(R.id.mine_info_head);
		mine_info_name = (TextView) view.findViewById(R.id.mine_info_name);
		mine_info_sex = (TextView) view.findViewById(R.id.mine_info_sex);
		mine_info_phone = (TextView) view.findViewById(R.id.mine_info_phone);
		mine_info_scrollview = (ScrollView) view.findViewById(R.id.mine_info_scrollview);
		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		hActivity = new HeadActivity();
		sActivity = new StoreInfoActivity();
		// A tags value of 0 picks StoreInfoActivity's background and 1 picks HeadActivity's. Any
		// other value leaves bg_view null.
		if (GlobalVariable.tags == 0) {
			bg_view = StoreInfoActivity.bg_view;
		} else if (GlobalVariable.tags == 1) {
			bg_view = HeadActivity.bg_view;
		}
	}

	private void initDatas() {
		// When offline, the profile is hidden and NoNetWork's retry callback calls initData.
		// setData makes the profile visible again once a fetch succeeds.
		if (NetWorkUtils.isNetworkAvailable(getActivity())) {
			initData();
		} else {
			mine_info_scrollview.setVisibility(View.GONE);
			 NoNetWork noWork = new  NoNetWork();
			 noWork.NoNetWork(getActivity(), linearlayout);
			 noWork.setOnClick(new  NoNetWork.NoWorkInterface() {
				 @Override
				 public void initDatas() {
					 initData();
				 }
			 });

		}
	}

	// 请求网络,获取用户信息
	private void initData() {

		RequestParams params = new RequestParams(
				"https://api.shop.example/user/get");
		// Every request in this fragment carries the same sessionId header.
		params.addHeader("sessionId", GlobalVariable.sessionId);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The reply can arrive after the fragment is detached, and getString needs an
				// attached fragment. So callbacks stop here when isAdded is false.
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.personal_information_failure) + ex.getMessage());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.personal_information_succeed) + result);
				parseJson(result);
			}
		});
	}

	// 解析Json，获取商家信息
	private void parseJson(String result) {

		try {
			JSONObject all = new JSONObject(result);
			// Codes other than "0", "1" and "-9" are ignored without a message. A missing "code"
			// or a non-JSON reply throws and is only printed.
			if (all.getString("code").equals("0")) {
				JSONObject object = all.optJSONObject("data");
				u = new User();
				Gson gson = new Gson();
				// Gson builds a new User from the "data" object, replacing the empty one created
				// just above.
				u = gson.fromJson(object.toString(), User.class);
				setData();
			} else if (all.getString("code").equals("1")) {
				ToastUtils.show(getActivity(), all.getString("message"));
			} else if (all.getString("code").equals("-9")) {
				RequestUtils.logout(getActivity());
				ToastUtils.show(getActivity(), all.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 赋值到页面
	private void setData() {
		// With a null URL no load is started, so the view keeps whatever image it already shows.
		if (u.getIconUrl() != null) {
			Glide.with(getActivity()).load(u.getIconUrl())
					.centerCrop()
					.priority(Priority.HIGH).into(mine_info_head);
		}
		mine_info_name.setText(u.getName());
		// Sex 0 shows male and 1 shows lady. Any other value leaves the text unchanged.
		if (u.getSex() == 0 ){
			mine_info_sex.setText(getString(R.string.male));
		}else if (u.getSex()==1){
			mine_info_sex.setText(getString(R.string.lady));
		}
		mine_info_phone.setText(u.getPhoneNo());
		// Making the profile visible here undoes the hiding done in the offline branch of
		// initDatas.
		mine_info_scrollview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// All four rows do nothing until a profile fetch has set u.
		if (u == null) return;// 用户信息未取到时不响应
		switch (v.getId()) {
		case R.id.info_head:
			// Set to "info" before the avatar and name flows. The phone row does not set it.
			GlobalVariable.tag = "info";
			// The two popup choices start album or camera picking through SelectPicUtil with the
			// host activity.
			PopupWindowUtils.showPopupWindow(getActivity(), v, bg_view);
			new  PopupWindowUtils().setOnPopClickListener(new  PopupWindowUtils.OnPopClickListener() {
				@Override
				public void onPictureClick() {
					SelectPicUtil.getByAlbum(getActivity());

				}

				@Override
				public void onCameraClick() {
					SelectPicUtil.getByCamera(getActivity());

				}
			});
			break;
		case R.id.info_name:
			GlobalVariable.tag = "info";
			Intent intent = new Intent(getActivity(),
					UpdateNameActivity.class);
			// The name is taken from the displayed text, and sex is sent as a string, so sex 1
			// becomes "1".
			intent.putExtra("mine_info_name", mine_info_name.getText().toString());
			intent.putExtra("sex", u.getSex() + "");
			String icon = u.getIcon() + "";
			if (icon != null && !icon.equals("")) {
				intent.putExtra("icon", u.getIcon() + "");
			}
			// The name and phone screens share request code 1. onActivityResult tells results
			// apart by resultCode instead.
			startActivityForResult(intent, 1);
			break;
		case R.id.info_sex:
			MyDialog();
			break;
		case R.id.info_phone:
			Intent intent2 = new Intent(getActivity(),
					PhoneActivity.class);
			intent2.putExtra("phoneNo", u.getPhoneNo());
			startActivityForResult(intent2, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads SelectPicUtil.file as multipart. On code "0" it keeps the returned id and url in up,
	 * then calls init to attach that id to the profile.
	 */
	private void showImg() {
		RequestParams params = new RequestParams(
				"https://api.shop.example/file/upload");
		try {
			// If adding the parameters throws, the error is only printed and the request is still
			// posted.
			params.addBodyParameter("file", SelectPicUtil.file);
			params.setMultipart(true);
			params.addHeader("sessionId", GlobalVariable.sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.fail_to_upload) + ex.getMessage());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.success_to_upload) + result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						JSONObject obj = all.getJSONObject("data");
						up = new Upload();
						up.setId(obj.optInt("id"));
						up.setUrl(obj.optString("url"));
						init();
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(getActivity(), all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						RequestUtils.logout(getActivity());
						ToastUtils.show(getActivity(), all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Saves name and sex from u together with up's id as the icon. It therefore depends on up
	 * already being set, and it is only called after a successful upload.
	 */
	private void init() {
		RequestParams params = new RequestParams(
				"https://api.shop.example/user/update");
		JSONObject json = new JSONObject();
		try {
			json.put("name", u.getName());
			json.put("sex", u.getSex());
			json.put("icon", up.getId());
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.fail_to_change_personal_info) + ex.getMessage());
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				if (!isAdded()) return;
				LogUtil.e(getString(R.string.success_to_change_personal_info) + result);
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						initData();// 取回新头像的id，之后的修改带上它
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(getActivity(), all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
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
		// Result 102 carries the new name. The name is shown right away, then the profile is
		// refetched so u matches the server.
		if (resultCode == 102) {
			String name = data.getExtras().getString("name");
			mine_info_name.setText(name);
			initData();
		}

		// Every result, including the name result, is also passed to SelectPicUtil. A non-null
		// bitmap is shown at once as a preview and then uploaded.
		Bitmap bm = SelectPicUtil.onActivityResult(getActivity(), requestCode,
				resultCode, data, 480, 480, 1, 1);
		if(bm!=null){
			mine_info_head.setImageBitmap(bm);
			showImg();
		}

	}

	/**
	 * 性别选择dialog
	 */
	private void MyDialog() {
		// Builds the sex picker from R.layout.dialog_sex, styled with R.style.dialog.
		final View view = View.inflate(getActivity(), R.layout.dialog_sex, null);
		final MyDialog builder = new MyDialog(getActivity(), 0, 0, view,
				R.style.dialog);

		TextView dialog_ascertain = (TextView) view
				.findViewById(R.id.dialog_ascertain);
		TextView dialog_cancel = (TextView) view
				.findViewById(R.id.dialog_cancel);
		final RadioButton dialog_man = (RadioButton) view
				.findViewById(R.id.dialog_man);
		final RadioButton dialog_woman = (RadioButton) view
				.findViewById(R.id.dialog_woman);

		// Preselects the current sex. Any value other than 0 or 1 leaves both buttons unchecked.
		if (u.getSex() == 0) {
			dialog_man.setChecked(true);
		} else if (u.getSex() == 1) {
			dialog_woman.setChecked(true);
		}

		dialog_ascertain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams(
						"https://api.shop.example/user/update");
				JSONObject json = new JSONObject();
				try {
					// If neither button is checked, "sex" is left out of the JSON sent.
					if (dialog_man.isChecked()) {
						json.put("sex", 0);
					} else if (dialog_woman.isChecked()) {
						json.put("sex", 1);
					}
					// The name comes from the displayed text and the icon from u. Because initData
					// refetches u after an avatar change, this keeps the latest icon id.
					json.put("name",mine_info_name.getText().toString());
					json.put("icon", u.getIcon());
					params.addHeader("sessionId", GlobalVariable.sessionId);
					params.addBodyParameter("json", json.toString(),
							"application/json");
				} catch (Exception e) {
					e.printStackTrace();
				}
				x.http().post(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if (!isAdded()) return;
						LogUtil.e(getString(R.string.fail_to_change_personal_info) + ex.getMessage());
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String result) {
						if (!isAdded()) return;
						LogUtil.e(getString(R.string.success_to_change_personal_info) + result);
						try {
							JSONObject all = new JSONObject(result);
							if (all.getString("code").equals("0")) {
								initData();
							} else if (all.getString("code").equals("1")) {
								ToastUtils.show(getActivity(), all.getString("message"));

							} else if (all.getString("code").equals("-9")) {
								RequestUtils.logout(getActivity());
								ToastUtils.show(getActivity(), all.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				// The dialog closes as soon as the request is posted, without waiting for the
				// reply.
				builder.dismiss();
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
}
