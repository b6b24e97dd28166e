/*
 * Shows the seller's personal-center screen: onCreateView binds the rows and avatar, posts a
 * session-authenticated request for the current user's profile, and fills the avatar and name from
 * the parsed reply. Every click goes through one onClick switch that opens an activity. The
 * follow, feedback and avatar screens are opened for a result, and any return reloads the profile
 * through initData. A connectivity-change receiver is registered on the host activity when the
 * view is created and unregistered from it in onDestroy.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.FeedbackActivity;
import cn.calberia.CalbeRiaSeller.activity.FollowActivity;
import cn.calberia.CalbeRiaSeller.activity.HeadActivity;
import cn.calberia.CalbeRiaSeller.activity.MyCollectionActivity;
import cn.calberia.CalbeRiaSeller.activity.MyOrdersActivity;
import cn.calberia.CalbeRiaSeller.activity.OrdersManagerActivity;
import cn.calberia.CalbeRiaSeller.activity.SettingActivity;
import cn.calberia.CalbeRiaSeller.activity.SystemMessageActivity;
import cn.calberia.CalbeRiaSeller.bean.User;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人中心
 */
public class DFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mine_follow;
    private LinearLayout mine_collection;
    private LinearLayout mine_setting;
    private LinearLayout mine_feedback;
    private ImageView mine_circle;
    private ImageView mine_message;
    private TextView mine_name;
    private LinearLayout orders_manager;
    private BadgeView badgeView;
    private LinearLayout mine_orders;
    /**
     * Each of these order rows opens the orders manager with a different status extra.
     */
    private LinearLayout orders_linear1, orders_linear2, orders_linear3, orders_linear4;
    /**
     * Profile from the last user/get reply; null until the first reply with code "0" arrives, then
     * replaced as a whole by each reload.
     */
    private User u;
    private ImageView message_first;
    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    private MyReceiver myReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.dfragment, container, false);
        // Views must be bound before initData, because its callback writes into mine_circle and
        // mine_name.
        initView(view);
        initData();
        registerReceiver();
        return view;
    }

    private void initView(View view) {
        mine_orders = (LinearLayout) view.findViewById(R.id.mine_orders);
        mine_collection = (LinearLayout) view.findViewById(R.id.mine_collection);
        mine_follow = (LinearLayout) view.findViewById(R.id.mine_follow);
        mine_setting = (LinearLayout) view.findViewById(R.id.mine_setting);
        mine_feedback = (LinearLayout) view.findViewById(R.id.mine_feedback);
        orders_manager = (LinearLayout) view.findViewById(R.id.orders_manager);
        mine_circle = (ImageView) view.findViewById(R.id.mine_circle);
        mine_message = (ImageView) view.findViewById(R.id.mine_message);
        message_first = (ImageView) view.findViewById(R.id.message_first);

        mine_message.setOnClickListener(this);

        mine_name = (TextView) view.findViewById(R.id.mine_name);
        orders_linear1 = (LinearLayout) view.findViewById(R.id.orders_linear1);
        orders_linear2 = (LinearLayout) view.findViewById(R.id.orders_linear2);
        orders_linear3 = (LinearLayout) view.findViewById(R.id.orders_linear3);
        orders_linear4 = (LinearLayout) view.findViewById(R.id.orders_linear4);

        mine_orders.setOnClickListener(this);
        mine_collection.setOnClickListener(this);
        mine_follow.setOnClickListener(this);
        mine_setting.setOnClickListener(this);
        mine_feedback.setOnClickListener(this);
        mine_circle.setOnClickListener(this);
        orders_manager.setOnClickListener(this);
        orders_linear1.setOnClickListener(this);
        orders_linear2.setOnClickListener(this);
        orders_linear3.setOnClickListener(this);
        orders_linear4.setOnClickListener(this);

    }

    private void initData() {
        //我的-个人信息
        RequestParams params = new RequestParams("https://app.example/user/get");
        // The session id header is the only thing sent; the request has no body parameters.
        params.addHeader("sessionId", GlobalVariable.sessionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment has left its activity, and getString
                // would then throw, so such replies are dropped.
                if (!isAdded()) return;
                LogUtil.e(getString(R.string.personal_information_succeed) + result);
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same guard as in onSuccess: a failure reported after detaching is ignored.
                if (!isAdded()) return;
                //网络错误或其他错误
                LogUtil.e(getString(R.string.personal_information_failure) + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                //取消请求
            }

            @Override
            public void onFinished() {
                //请求完成后
            }
        });
    }

    private void parseJson(String result) {
        try {
            JSONObject all = new JSONObject(result);
            // Code "0" fills the profile, "1" shows the server message, and "-9" logs out and then
            // shows the message; any other code is silently ignored.
            if (all.getString("code").equals("0")) {
                JSONObject object = all.optJSONObject("data");
                //解析
                u = new User();
                Gson gson = new Gson();
                // The blank User created above is replaced here; if "data" is missing, object is
                // null, toString throws, and u stays that blank User without setData running.
                u = gson.fromJson(object.toString(), User.class);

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
            // Malformed JSON or a missing "code" only prints the trace, and the screen keeps
            // whatever it showed before.
            e.printStackTrace();
        }

    }

    private void setData() {
        // 头像地址
        if (u.getIconUrl() != null) {
            // The null checks mean a reply without iconUrl or name leaves the previous avatar or
            // name in place.
            ImageLoader.getInstance().displayImage(u.getIconUrl(), mine_circle, ImageLoaderUtils.initOptions());
        }
        //用户名
        if (u.getName() != null) {
            mine_name.setText(u.getName());
        }
    }

    private void badgeViewCleanUp() {
        // Opening the message screen clears all notifications this app has posted.
        NotificationManager mNotificationManager = (NotificationManager) this.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        // The badge is hidden only if one has been attached to the field.
        if (badgeView != null) {
            badgeView.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable row, so the view id picks the destination.
        switch (v.getId()) {
            //消息
            case R.id.mine_message:
                badgeViewCleanUp();
                Intent intent10 = new Intent(getActivity(), SystemMessageActivity.class);
                startActivity(intent10);
                break;

            case R.id.mine_circle:
                // This shared flag is set to 1 just before HeadActivity starts; request code 4
                // brings its result back to onActivityResult.
                GlobalVariable.tags = 1;
                Intent intent4 = new Intent(getActivity(), HeadActivity.class);
                startActivityForResult(intent4, 4);
                break;

            //订单管理
            case R.id.orders_manager:
                Intent intent5 = new Intent(getActivity(), OrdersManagerActivity.class);
                startActivity(intent5);
                break;

            //未处理的订单请求
            case R.id.orders_linear1:
                Intent intent6 = new Intent(getActivity(), OrdersManagerActivity.class);
                // Each status row uses its own extra key (status1 to status4) with the label
                // string as the value, so the receiving screen can tell the rows apart by key.
                intent6.putExtra("status1", getString(R.string.orders_tv2));
                startActivity(intent6);
                break;

            //未发货的订单
            case R.id.orders_linear2:
                Intent intent7 = new Intent(getActivity(), OrdersManagerActivity.class);
                intent7.putExtra("status2", getString(R.string.orders_tv3));
                startActivity(intent7);
                break;

            //已发货但未到货的订单
            case R.id.orders_linear3:
                Intent intent8 = new Intent(getActivity(), OrdersManagerActivity.class);
                intent8.putExtra("status3", getString(R.string.orders_tv4));
                startActivity(intent8);
                break;

            //已到货但未对账的订单
            case R.id.orders_linear4:
                Intent intent9 = new Intent(getActivity(), OrdersManagerActivity.class);
                intent9.putExtra("status4", getString(R.string.orders_tv5));
                startActivity(intent9);
                break;

            //我的订单
            case R.id.mine_orders:
                Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
                startActivity(intent);
                break;
            //我的收藏
            case R.id.mine_collection:
                Intent intent0 = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(intent0);
                break;

            //关注
            case R.id.mine_follow:
                Intent intent1 = new Intent(getActivity(), FollowActivity.class);
                // Started for a result only so that returning triggers a profile reload; the
                // request code itself is never checked.
                startActivityForResult(intent1, 0);
                break;

            //设置
            case R.id.mine_setting:
                Intent intent2 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent2);
                break;

            //意见反馈
            case R.id.mine_feedback:
                Intent intent3 = new Intent(getActivity(), FeedbackActivity.class);
                startActivityForResult(intent3, 3);
                break;
            default:
                break;
        }
    }

    /**
     * 页面返回刷新
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile is refetched whatever the request and result codes are, so even a cancelled
        // child screen causes a reload.
        super.onActivityResult(requestCode, resultCode, data);
        initData();
    }

    private void registerReceiver() {
        // Matches the system broadcast action sent when network connectivity changes.
        IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver = new MyReceiver();
        getActivity().registerReceiver(myReceiver, mFilter);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on the same activity that registered the receiver in registerReceiver.
        getActivity().unregisterReceiver(myReceiver);
    }
}
