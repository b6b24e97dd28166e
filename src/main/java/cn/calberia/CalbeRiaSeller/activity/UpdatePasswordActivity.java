/*
 * Changes the account password after local checks, sending both passwords RSA-encrypted with a key
 * fetched from the server. onCreate wires the views and then initData requests the public key,
 * storing it in publicKey when the reply's code is "0". Tapping submit reads the three fields and
 * validates them against the password saved in SharedPreferences and a 6 to 18 letters-or-digits
 * rule. Only when every check passes does it call updatePwd. updatePwd encrypts with the stored
 * key, so it relies on initData's reply having arrived first. On success the saved password is
 * cleared, the login screen is started and ActivityManager is told to pop all tracked activities.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.EditTextWithLook;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RSAKeys;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.SharedPreferencesFile;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.zhy.autolayout.AutoLayoutActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description: 修改密码界面
 */
public class UpdatePasswordActivity extends AutoLayoutActivity implements View.OnClickListener {

    private EditTextWithLook set_oldpwd;
    private EditTextWithLook set_newpwd;
    private EditTextWithLook set_okpwd;
    private TextView set_submit;
    private ImageView title_back;
    private TextView title_name;
    /**
     * Trimmed copies of the three inputs, kept in fields so updatePwd can read them after onClick
     * has validated them.
     */
    private String oldpwd;
    private String newpwd;
    private String okpwd;
    /**
     * Set only by a code "0" reply to initData; stays null until such a reply arrives.
     */
    private String publicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);
        ActivityManager.getInstance().pushActivity(this);
        initView();
        // Runs right after the views exist, so the key request is already under way before the
        // user can submit.
        initData();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.change_password));
        set_submit = (TextView) findViewById(R.id.set_submit);
        set_submit.setOnClickListener(this);
        set_oldpwd = (EditTextWithLook) findViewById(R.id.set_oldpwd);
        set_newpwd = (EditTextWithLook) findViewById(R.id.set_newpwd);
        set_okpwd = (EditTextWithLook) findViewById(R.id.set_okpwd);
    }

    private void initData() {
        RequestParams params = new RequestParams("https://app.seller-shop.example/rsa");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LogUtil.e(getString(R.string.success_to_get_the_public_key) + result);

                try {
                    JSONObject object = new JSONObject(result);
                    // "0" carries the key in data, "1" shows the server message, "-9" logs out;
                    // any other code leaves publicKey unset.
                    if (object.getString("code").equals("0")) {
                        publicKey = object.getString("data");
                    } else if (object.getString("code").equals("1")) {
                        ToastUtils.show(UpdatePasswordActivity.this, object.getString("message"));
                    } else if (object.getString("code").equals("-9")) {
                        RequestUtils.logout(UpdatePasswordActivity.this);
                        ToastUtils.show(UpdatePasswordActivity.this, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed key request is only logged; publicKey stays unset and the user sees no
                // message.
                LogUtil.e(getString(R.string.fail_to_get_the_public_key) + throwable.getMessage());

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            //修改密码
            case R.id.set_submit:
                oldpwd = set_oldpwd.getText().toString().trim();
                newpwd = set_newpwd.getText().toString().trim();
                okpwd = set_okpwd.getText().toString().trim();
                // Value stored under the passWord key; the typed current password must equal it
                // exactly.
                String pwd = SharedPreferencesFile.getString(this, "passWord");
                // Checks run in this order and only the first failure is shown, so an empty new
                // password together with a wrong current one reports the empty field.
                if (TextUtils.isEmpty(oldpwd)) {
                    ToastUtils.show(this, getString(R.string.current_password_cannot_be_empty));
                } else if (TextUtils.isEmpty(newpwd)) {
                    ToastUtils.show(this, getString(R.string.new_password_cannot_be_empty));
                } else if (TextUtils.isEmpty(okpwd)) {
                    ToastUtils.show(this, getString(R.string.confirm_password_cannot_be_empty));
                } else if (!oldpwd.equals(pwd)) { //必须是本机密码
                    ToastUtils.show(this, getString(R.string.current_password_error));
                } else if (!(oldpwd.length() >= 6 && oldpwd.length() <= 18) || !oldpwd.matches("^[A-Za-z0-9]{6,18}$")) {
                    ToastUtils.show(this, getString(R.string.the_current_password_format_error));
                } else if (!(newpwd.length() >= 6 && newpwd.length() <= 18) || !newpwd.matches("^[A-Za-z0-9]{6,18}$")) {
                    ToastUtils.show(this, getString(R.string.the_new_password_format_error));
                } else if (!(okpwd.length() >= 6 && okpwd.length() <= 18) || !okpwd.matches("^[A-Za-z0-9]{6,18}$")) {
                    ToastUtils.show(this, getString(R.string.the_confirmed_password_format_error));
                } else if (!newpwd.equals(okpwd)) { //两次输入的新密码必须一致
                    ToastUtils.show(this, "两次输入的密码不一致");
                } else {
                    //加密传递源密码与目标密码
                    updatePwd();
                }
                break;
        }

    }

    private void updatePwd() {
        //传递JSON参数
        RequestParams params = new RequestParams("https://app.seller-shop.example/pwd/update");
        JSONObject json = new JSONObject();
        try {
            // Old and new passwords are encrypted through RSAKeys with the fetched key, and only
            // the resulting strings go into the JSON body.
            String oldPwd = RSAKeys.encryptByPublicKey(oldpwd, publicKey);
            String newPwd = RSAKeys.encryptByPublicKey(newpwd, publicKey);
            RSAKeys.encryptByPublicKey(okpwd, publicKey);
            json.put("oldPwd", oldPwd);
            json.put("newPwd", newPwd);
            params.addHeader("sessionId", GlobalVariable.sessionId);
            params.addBodyParameter("json", json.toString(), "application/json");
        } catch (Exception e) {
            // If encryption or JSON building throws, the error is printed and the post below still
            // runs with whatever was added.
            e.printStackTrace();
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success_to_change_the_password) + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals("0")) {
                        ToastUtils.show(UpdatePasswordActivity.this, getString(R.string.success_to_change_the_password));
                        // Clearing the stored password before opening login means the next local
                        // current-password check cannot match the old value.
                        SharedPreferencesFile.setString(UpdatePasswordActivity.this, "passWord", "");
                        Intent it = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
                        startActivity(it);
                        finish();
                        // Called after startActivity and finish, so the login screen has already
                        // been launched when the tracked screens are popped.
                        ActivityManager.getInstance().popAllActivity();

                    } else if (obj.getString("code").equals("1")) {
                        ToastUtils.show(UpdatePasswordActivity.this, obj.getString("message"));
                    } else if (obj.getString("code").equals("-9")) {
                        RequestUtils.logout(UpdatePasswordActivity.this);
                        ToastUtils.show(UpdatePasswordActivity.this, obj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtil.e(getString(R.string.fail_to_change_the_password) + throwable.getMessage());
                // Unlike the key request, a failed update also shows the error text in a toast.
                ToastUtils.show(UpdatePasswordActivity.this, throwable.getMessage());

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
