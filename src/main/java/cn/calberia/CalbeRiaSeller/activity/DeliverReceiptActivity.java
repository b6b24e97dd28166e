/*
 * Confirms shipment of one order: the seller enters a carrier name and a tracking code, may attach
 * one photo as a voucher, and then submits. Submit checks both fields. If the image view holds a
 * picture, the photo is compressed and uploaded first, and the logistics record is sent only after
 * the upload returns its id; without a picture the record goes out at once. The picked path, the
 * voucher id and the entered text are kept in fields shared by the click handler, the picker
 * result and both request callbacks. A successful record closes the screen with result code 1001
 * and a status extra of "RV".
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.DialogUtils;
import cn.calberia.CalbeRiaSeller.util.GlideLoader;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.mitanix.activity.ImageConfig;
import com.mitanix.activity.ImageSelector;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DeliverReceiptActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Request code given to the image selector and checked in onActivityResult, so only this
     * picker's result fills the path list.
     */
    public static final int REQUEST_CODE = 1000;
    private ImageView title_back;
    private TextView title_name;
    private TextView receipt_submit;
    private ImageView receipt_imageview;
    private EditText receipt_name, receipt_code;
    private MyDialog builder;
    private String name, code;
    /**
     * orderId comes from the launching intent; voucherId is set only by a successful image upload
     * and is read by initData.
     */
    private int orderId, voucherId;
    /**
     * Paths returned by the picker; position is never changed from 0, so only the first entry is
     * loaded into the view or uploaded.
     */
    private ArrayList<String> path = new ArrayList<>();
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliver_receipt);
        ActivityManager.getInstance().pushActivity(this);
        // The order id arrives as a string extra and is parsed to an int here, so it must hold a
        // decimal integer; for example "42" becomes 42.
        orderId = Integer.valueOf(getIntent().getStringExtra("orderId"));
        initView();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.confirm_shipments));
        receipt_imageview = (ImageView) findViewById(R.id.receipt_imageview);
        receipt_imageview.setOnClickListener(this);
        receipt_submit = (TextView) findViewById(R.id.receipt_submit);
        receipt_submit.setOnClickListener(this);
        receipt_name = (EditText) findViewById(R.id.receipt_name);
        receipt_code = (EditText) findViewById(R.id.receipt_code);
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // The request object is built before compression and filled inside the Luban callback,
        // where the compressed file (limits 1920 high, 1080 wide, size cap 220, gear 3) is sent as
        // a multipart field named file.
        final RequestParams params = new RequestParams("https://app.shop-service.example/file/upload");
        //压缩图片
        Luban.get(this)
                .load(new File(path.get(position)))
                .setMaxSize(220)
                .setMaxHeight(1920)
                .setMaxWidth(1080)
                .putGear(3)
                .launch(new OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Runs only after compression succeeds, and attaches Luban's output file
                        // rather than the originally picked file.
                        params.addBodyParameter("file", file);
                        params.setMultipart(true);
                        params.addHeader("sessionId", GlobalVariable.sessionId);//在请求头中添加sessionId
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.e(getString(R.string.fail_to_upload) + ex.getMessage());
                                // A network failure ends the chain here, so the dialog opened by
                                // the submit click is closed before the toast.
                                DialogUtils.hideDialog(builder);
                                ToastUtils.show(DeliverReceiptActivity.this, getString(R.string.network_error));
                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                LogUtil.e(getString(R.string.success_to_upload) + result);
                                try {
                                    JSONObject all = new JSONObject(result);
                                    // Server code "0" means success: data.id becomes voucherId and
                                    // the logistics request starts, leaving the dialog open until
                                    // initData's callback closes it.
                                    if (all.getString("code").equals("0")) {
                                        JSONObject obj = all.getJSONObject("data");
                                        voucherId = obj.getInt("id");
                                        //上传物流
                                        initData();
                                    } else if (all.getString("code").equals("1")) {//失败代码
                                        DialogUtils.hideDialog(builder);
                                        ToastUtils.show(DeliverReceiptActivity.this, all.getString("message"));
                                    } else if (all.getString("code").equals("-9")) {//Session超时
                                        DialogUtils.hideDialog(builder);
                                        // On session expiry RequestUtils.logout is called first,
                                        // and the server's message is still shown afterwards.
                                        RequestUtils.logout(DeliverReceiptActivity.this);
                                        ToastUtils.show(DeliverReceiptActivity.this, all.getString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 上传物流
     */
    private void initData() {
        // Sends a JSON body holding orderId, company (the first text field) and code (the second),
        // as a body part named json of type application/json, with the session id header.
        RequestParams params = new RequestParams(RequestAddress.ORDERS_UPLOAD_LOGISTICS);
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("company", name);
            json.put("code", code);
            // The voucher id is added only when the image view shows a picture. This is the same
            // test submit uses to route through uploadImage, so on this path initData runs only
            // after an upload has set voucherId.
            if (receipt_imageview.getDrawable() != null) {
                json.put("voucher", voucherId);
            }
            params.addHeader("sessionId", GlobalVariable.sessionId);//在请求头中添加sessionId
            params.addBodyParameter("json", json.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(getString(R.string.fail_to_orders_manager_fahuo) + ex.getMessage());
                // The loading dialog exists only on the image path, so it is closed only when a
                // picture is shown; the text-only submit never opened one.
                if (receipt_imageview.getDrawable() != null) {
                    DialogUtils.hideDialog(builder);
                }
                ToastUtils.show(DeliverReceiptActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success_to_orders_manager_fahuo) + result);
                if (receipt_imageview.getDrawable() != null) {
                    //关闭加载动画
                    DialogUtils.hideDialog(builder);
                }
                try {
                    JSONObject all = new JSONObject(result);
                    // Success hands result code 1001 and the status extra "RV" back to the
                    // starting activity and closes this screen.
                    if (all.getString("code").equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("status", "RV");
                        setResult(1001, intent);
                        finish();
                    } else if (all.getString("code").equals("1")) {//失败代码
                        ToastUtils.show(DeliverReceiptActivity.this, all.getString("message"));
                    } else if (all.getString("code").equals("-9")) {//Session超时
                        RequestUtils.logout(DeliverReceiptActivity.this);
                        ToastUtils.show(DeliverReceiptActivity.this, all.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.receipt_imageview:
                // The shown image goes with the path, so a cancelled picker leaves neither.
                path.clear();
                receipt_imageview.setImageDrawable(null);
                openPhoto();
                break;
            case R.id.receipt_submit:
                // Both fields are trimmed before the empty check, so input of only spaces counts
                // as missing. The carrier name is checked first, so when both are empty only its
                // prompt shows.
                name = receipt_name.getText().toString().trim();
                code = receipt_code.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtils.show(this, getString(R.string.deliver_receipt_name));
                } else if (code.isEmpty()) {
                    ToastUtils.show(this, getString(R.string.deliver_receipt_code));
                } else {
                    // A drawable in the image view is the sign that a photo was picked. It decides
                    // between the two-step upload and the direct logistics request, and initData
                    // repeats the same test.
                    if (receipt_imageview.getDrawable() != null) {
                        //显示加载动画
                        builder = DialogUtils.uploadDialog(builder, this);
                        //上传图片
                        uploadImage();
                    } else {
                        //上传物流
                        initData();
                    }
                }
                break;
        }
    }

    /**
     * 打开相册
     */
    private void openPhoto() {
        // Configures the picker for a single image with a camera button and a white title bar with
        // black text; the result returns through onActivityResult under REQUEST_CODE.
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                // 设置标题栏颜色
                .titleBgColor(getResources().getColor(R.color.white))
                // 设置标题栏副标题(提交) Color
                .titleSubmitTextColor(getResources().getColor(R.color.black))
                // 设置标题Text Color
                .titleTextColor(getResources().getColor(R.color.black))
                // 单选
                .singleSelect()
                .filePath("/budashi/images")
                // 显示拍照按钮
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(this, imageConfig);   // 开启图片选择器
    }

    /**
     * 回调图片路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from this picker is used; a cancel leaves the path list and the
        // image empty, as onClick cleared them.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> pathList = data.getStringArrayListExtra("select_result");
                for (String path : pathList) {
                    Log.i("ImagePathList", path);
                }
                // The list is replaced rather than appended, so position 0 refers to the latest
                // pick. Glide then centre-crops that same file into the image view, which is what
                // later turns on the upload path.
                path.clear();
                path.addAll(pathList);
                Glide.with(this).load(path.get(position)).centerCrop().into(receipt_imageview);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the ActivityManager stack it joined in onCreate.
        ActivityManager.getInstance().popActivity(this);
    }
}
