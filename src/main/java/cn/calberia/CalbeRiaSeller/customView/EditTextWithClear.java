/*
 * An EditText that shows the system delete icon in its right compound slot only while it is
 * focused and non-empty, and empties itself when a touch is released over that slot. updateClear
 * runs after every text change, on each focus change and once at construction. Each run keeps the
 * left, top and bottom drawables as they were.
 */
package cn.calberia.CalbeRiaSeller.customView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有文字且获得焦点时右侧显示清除图标, 点击图标清空内容
 */
public class EditTextWithClear extends EditText {
    private Drawable clear;

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = getResources().getDrawable(android.R.drawable.ic_delete);
        // Bounds must be set by hand, because setCompoundDrawables draws with whatever bounds the
        // drawable already has.
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        updateClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起的位置落在右侧图标上就清空
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Setting empty text fires afterTextChanged, which hides the icon again through
            // updateClear.
            setText("");
            // The release is consumed here, so the base class does not also handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The hit test in onTouchEvent relies on this: while the icon is hidden the right slot is
     * null, so touches there fall through to normal editing.
     */
    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }
}
