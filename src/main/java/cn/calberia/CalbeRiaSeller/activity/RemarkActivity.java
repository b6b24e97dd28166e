/*
 * Edits the remark on one followed record. The screen opens with the passed remark, or the login
 * name when there is none, and submit posts the trimmed text with a sessionId header. On code "0"
 * it returns result 103 and closes; code "1" toasts the server message, and "-9" calls
 * RequestUtils.logout and then toasts. The activity registers with ActivityManager in onCreate and
 * unregisters in onDestroy.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class RemarkActivity extends AutoLayoutActivity implements View.OnClickListener{
    private ImageView title_back;
    private TextView title_name,title_submit;
    private EditText remark_et;
    /**
     * collectId is the record id sent as "id"; remark holds the incoming value and may be null.
     */
    private String remark,collectId;//备注名，关注记录的id
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remark_update);
        ActivityManager.getInstance().pushActivity(this);
        Intent in = getIntent();
        // The record id arrives under the "name" extra key.
        collectId = in.getStringExtra("name");
        loginName = in.getStringExtra("loginName");
        remark = in.getStringExtra("remark");
        initView();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.remark));
        title_submit = (TextView) findViewById(R.id.title_submit);
        title_submit.setVisibility(View.VISIBLE);
        title_submit.setOnClickListener(this);
        remark_et = (EditText) findViewById(R.id.remark_et);

        //备注默认值
        if (remark!=null){
            remark_et.setText(remark);
        } else {
            // Falls back to loginName when no remark extra was passed.
            remark_et.setText(loginName);
        }
        // Puts the cursor after the prefilled text.
        remark_et.setSelection(remark_et.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_submit:
                // Blank or whitespace-only input is rejected here, and no request is made.
                String remark = remark_et.getText().toString().trim();
                if (TextUtils.isEmpty(remark)){   //判断备注是否为空
                    ToastUtils.show(RemarkActivity.this,getString(R.string.please_input_remark));
                } else {
                    initData();
                }
                break;
        }
    }

    private void initData(){
        // Reads the field again rather than taking the value checked in onClick; both are the
        // trimmed current text.
        String remark = remark_et.getText().toString().trim();
        RequestParams params = new RequestParams("https://api.seller.example/favorites/remark");
        try {
            JSONObject json = new JSONObject();
            json.put("id",collectId);
            json.put("remark",remark);
            // The session id is read from GlobalVariable at call time, and the body carries id and
            // remark as a JSON string in the "json" part.
            params.addHeader("sessionId",GlobalVariable.sessionId);
            params.addBodyParameter("json",json.toString(),"application/json");
        } catch (Exception e){
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success) + result);
                JSONObject all = null;
                try {
                    all = new JSONObject(result);
                    if (all.getString("code").equals("0")){
                        // Returns result code 103 with no data intent, then closes.
                        setResult(103);
                        finish();
                    }else if (all.getString("code").equals("1")) {
                        ToastUtils.show(RemarkActivity.this, all.getString("message"));
                    } else if (all.getString("code").equals("-9")) {
                        RequestUtils.logout(RemarkActivity.this);
                        ToastUtils.show(RemarkActivity.this, all.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network failure is only logged: the screen stays open with the text intact and
                // no toast.
                LogUtil.e(getString(R.string.failure) + throwable.getMessage());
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
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().popActivity(this);
    }
}
