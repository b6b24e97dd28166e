/*
 * A password field with an eye icon in its right compound slot. Releasing a touch over that slot
 * flips isShow, swaps the icon and switches between masked and plain text. The constructor starts
 * it masked.
 */
package cn.calberia.CalbeRiaSeller.customView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.calberia.CalbeRiaSeller.R;

/**
 * 密码输入框: 右侧眼睛图标切换密码的显示(明文)与隐藏(暗文), 初始为隐藏
 */
public class EditTextWithLook extends EditText {
    /**
     * True while the text is shown as typed, false while it is masked.
     */
    private boolean isShow;

    public EditTextWithLook(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPassword(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起的位置落在右侧眼睛图标上就切换
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // No null check is needed here, unlike the clear field, because showPassword always
            // puts an icon in the right slot.
            showPassword(!isShow);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showPassword(boolean show) {
        isShow = show;
        Drawable eye = getResources().getDrawable(show ? R.drawable.ic_viewable : R.drawable.ic_unviewable);
        eye.setBounds(0, 0, eye.getIntrinsicWidth(), eye.getIntrinsicHeight());
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], eye, d[3]);
        // HideReturnsTransformationMethod shows the characters as typed;
        // PasswordTransformationMethod masks them.
        setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        setSelection(length());// 光标移到最后
    }
}
