/*
 * Shows a shop's icon, name and main business together with a QR image built from a goods share
 * address plus the goods id, all read from the launching Intent. onCreate registers the activity
 * with ActivityManager and then runs initView, which fills every view once; onDestroy unregisters
 * it. A long press on the card area opens a full-screen popup whose save option draws that area
 * into a bitmap and writes it to a file named after the item. The bg_view overlay and the name
 * field are shared between initView and the popup handlers.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.BitmapUtils;
import cn.calberia.CalbeRiaSeller.util.FileUtils;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCodeGoodsActivity extends AutoLayoutActivity implements OnClickListener {

    private ImageView title_back;
    private TextView title_name;
    private ImageView code_icon;
    private TextView code_name;
    private TextView code_number;
    /**
     * Dim overlay shown while the save popup is open; each way of closing the popup sets it back
     * to GONE.
     */
    private View bg_view;
    private ImageView code_qr;
    private LinearLayout code_linear;
    /**
     * Kept as a field because the save handler builds the image file name from it long after
     * initView has returned.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code);

        ActivityManager.getInstance().pushActivity(QRCodeGoodsActivity.this);
        initView();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(QRCodeGoodsActivity.this);

        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("商品二维码");

        bg_view = findViewById(R.id.bg_view);

        code_icon = (ImageView) findViewById(R.id.code_icon);
        code_name = (TextView) findViewById(R.id.code_name);
        code_number = (TextView) findViewById(R.id.code_number);

        Intent in = getIntent();
        // The id arrives as a String extra; Integer.valueOf throws NumberFormatException when it
        // is missing or not a decimal integer, so the caller must supply a numeric string.
        int id = Integer.valueOf(in.getStringExtra("id"));
        String icon = in.getStringExtra("icon");
        name = in.getStringExtra("name");
        String code = in.getStringExtra("code");

        ImageLoader.getInstance().displayImage(icon, code_icon, ImageLoaderUtils.initOptions());
        code_name.setText(name);
        code_number.setText(code);

        code_qr = (ImageView) findViewById(R.id.code_qr);
        // Sizes are read from the declared layout params because the view has not been measured
        // yet during onCreate; a match_parent or wrap_content size would give -1 or -2 here
        // instead of pixels.
        int width = code_qr.getLayoutParams().width;
        int height = code_qr.getLayoutParams().height;
        // The QR payload is the goods share address with the id appended, e.g. id "42" encodes
        // GOODS_SHARE followed by 42.
        code_qr.setImageBitmap(BitmapUtils.createQRImage(RequestAddress.GOODS_SHARE + id, width, height));

        code_linear = (LinearLayout) findViewById(R.id.code_linear);
        code_linear.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPopupWindow(v);
                // Returning true consumes the long press, so no ordinary click is delivered for
                // the same touch.
                return true;
            }
        });
    }

    // 弹出框
    private void showPopupWindow(final View v) {
        // A new popup is inflated on every long press, so each call wires its listeners to its own
        // PopupWindow instance.
        View contentView = LayoutInflater.from(QRCodeGoodsActivity.this).inflate(R.layout.saveimage_popup, null);

        // Full-screen and focusable, so it receives key events such as back while it is showing.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // 设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim);
        // A non-null background is what lets outside touches and the back key dismiss the popup on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        bg_view.setVisibility(View.VISIBLE);
        // 显示PopupWindow
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        // Catches dismissals that bypass the buttons, such as the back key, so the overlay is
        // hidden in that case too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                bg_view.setVisibility(View.GONE);
            }
        });

        RelativeLayout popup_relative = (RelativeLayout) contentView.findViewById(R.id.popup_relative);
        TextView save_image = (TextView) contentView.findViewById(R.id.save_image);
        TextView save_cancel = (TextView) contentView.findViewById(R.id.save_cancel);

        // The root layout fills the screen, so a tap anywhere outside the two buttons closes the
        // popup.
        popup_relative.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                bg_view.setVisibility(View.GONE);
            }
        });

        save_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                bg_view.setVisibility(View.GONE);

                // A 14-digit, second-precision timestamp keeps repeated saves of the same item
                // from sharing a file name, unless two saves fall within the same second.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date dt = new Date();
                String time = sdf.format(dt);

                // v is the long-pressed card container, so the saved image holds the icon, name,
                // code and QR as currently drawn.
                Bitmap bitmap = BitmapUtils.createViewBitmap(v);
                FileUtils.saveMyBitmap(name + time, bitmap);

                ToastUtils.show(QRCodeGoodsActivity.this, "保存成功");
            }
        });

        save_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                bg_view.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the title back button is registered with this listener; pressing it closes the
        // activity.
        case R.id.title_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the pushActivity call in onCreate.
        ActivityManager.getInstance().popActivity(QRCodeGoodsActivity.this);
    }
}
