/*
 * Lets the user edit their display name and save it to the server, then hands the new name back to
 * the screen that opened it. onCreate reads the current name plus the sex and icon values from the
 * launching Intent, and initView prefills the text field with the name. Tapping the save view
 * trims the input into the name field and calls updateName. updateName posts name, sex and icon as
 * one JSON body with the session header. A "0" reply returns result code 102 with the name and
 * closes the screen, "1" shows the server message, and "-9" logs the user out.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description: 通用修改昵称界面
 */

public class UpdateNameActivity extends AutoLayoutActivity implements View.OnClickListener {
    private ImageView title_back;
    private TextView title_name;
    private EditText name_et;
    private TextView name_conservation;
    /**
     * Current name from the caller, used only to prefill the edit field.
     */
    private String mine_info_name;
    private String name;
    /**
     * sex and icon are not edited here; they are re-sent alongside the new name in every update
     * request.
     */
    private int sex;
    private int icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatename);
        ActivityManager.getInstance().pushActivity(this);
        Intent in = getIntent();
        mine_info_name = in.getStringExtra("mine_info_name");
        // Both extras arrive as strings and are parsed, so a missing or non-numeric value throws
        // NumberFormatException during onCreate.
        sex = Integer.valueOf(in.getStringExtra("sex"));
        icon = Integer.valueOf(in.getStringExtra("icon"));
        initView();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.change_name));
        name_conservation = (TextView) findViewById(R.id.name_conservation);
        name_conservation.setOnClickListener(this);
        name_et = (EditText) findViewById(R.id.name_et);
        name_et.setText(mine_info_name);
        // Moves the caret past the prefilled text, so a 5-character name puts it at index 5.
        name_et.setSelection(name_et.getText().length());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.name_conservation:
                // Kept in a field because the asynchronous success callback reads it later to
                // return it; an empty string is not rejected and is sent as is.
                name = name_et.getText().toString().trim();
                updateName();
                break;
        }
    }

    private void updateName() {
        //传递JSON参数
        RequestParams params = new RequestParams("https://app.seller-shop.example/user/update");
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("sex", sex);
            json.put("icon", icon);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            // The JSON travels as a single body parameter named json with an application/json
            // type; if building it throws, the exception is only printed and the post still goes
            // out.
            params.addBodyParameter("json", json.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Logged on every HTTP success, before the business code in the body is checked.
                LogUtil.e(getResources().getString(R.string.success_to_change_name) + result);
                try {
                    JSONObject all = new JSONObject(result);
                    // code is compared as a string; any value other than "0", "1" or "-9" is
                    // ignored and the screen stays open.
                    if (all.getString("code").equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        // Result code 102 and the name extra are what the calling screen receives
                        // as this activity's result.
                        setResult(102, intent);
                        finish();
                    } else if (all.getString("code").equals("1")) {
                        ToastUtils.show(UpdateNameActivity.this, all.getString("message"));
                    } else if (all.getString("code").equals("-9")) {
                        RequestUtils.logout(UpdateNameActivity.this);
                        ToastUtils.show(UpdateNameActivity.this, all.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network failures are only logged, so the user sees no message and can tap save
                // again.
                LogUtil.e(getResources().getString(R.string.fail_to_change_name) + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 管理界面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with pushActivity in onCreate so the manager drops this screen once it is
        // destroyed.
        ActivityManager.getInstance().popActivity(this);
    }


}
