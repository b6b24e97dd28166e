package cn.calberia.CalbeRiaSeller.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 价格输入框
 */
public class EdittextUtils {

    /**
     * Keeps at most two digits after the decimal point: 12.345 becomes 12.34.
     */
    public static void setPricePoint(EditText editText) {
        editText.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int dot = s.toString().indexOf('.');
                if (dot >= 0 && s.length() - dot > 3) {
                    s.delete(dot + 3, s.length());
                }
            }
        });
    }

    /**
     * Keeps the start of a price well formed: a leading "." becomes "0.", and a leading zero
     * before another digit is dropped ("05" becomes "5").
     */
    public static void EditTextChange(EditText editText) {
        editText.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && s.charAt(0) == '.') {
                    s.insert(0, "0");
                } else if (s.length() > 1 && s.charAt(0) == '0' && s.charAt(1) != '.') {
                    s.delete(0, 1);
                }
            }
        });
    }

    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
