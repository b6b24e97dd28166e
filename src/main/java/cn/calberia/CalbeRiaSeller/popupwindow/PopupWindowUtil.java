/*
 * Shows a drop-down popup of two or three text choices, anchored under a given view and inflated
 * from the same unit layout. Each static method builds its own PopupWindow, sized to the width in
 * a supplied container's layout params. It fills the choice labels and wires each label so a tap
 * dismisses the popup and copies that label's text into one, two or three target TextViews.
 * Outside taps also dismiss it, because the touch interceptor never consumes events and a
 * background drawable is set. No state is shared between calls, and each call creates and shows a
 * fresh window.
 */
package cn.calberia.CalbeRiaSeller.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;

public class PopupWindowUtil {
	public static void showPopupWindowOrders(View parent,
			final Context mContext, final LinearLayout linear,
			final TextView textview, final TextView number, String value1,
			String value2, String value3) {
		// Inflating with a null root means the layout's own root layout attributes are ignored, so
		// the width and height passed to PopupWindow below decide the size.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_unit,
				null);
		// Width comes from the declared layout params, not the measured width, so a container set
		// to MATCH_PARENT or WRAP_CONTENT passes that negative constant, which PopupWindow treats
		// as a mode rather than pixels.
		int width = linear.getLayoutParams().width;
		// The final true makes the window focusable, so it receives input while shown and the back
		// key can close it.
		final PopupWindow popupWindow = new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT, true);
		TextView tv1 = (TextView) view.findViewById(R.id.unit_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.unit_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.unit_tv3);
		tv1.setText(value1);
		tv2.setText(value2);
		tv3.setText(value3);
		// Every choice dismisses the popup first and then writes the same text into both targets,
		// so textview and number always end up equal.
		tv1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv1.getText().toString());
				number.setText(tv1.getText().toString());
			}
		});
		tv2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv2.getText().toString());
				number.setText(tv2.getText().toString());
			}
		});
		tv3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv3.getText().toString());
				number.setText(tv3.getText().toString());
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		// A non-null background is what lets outside touches and back presses dismiss a
		// PopupWindow on older platform versions; without it those taps are ignored there.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Places the popup directly below parent and returns at once; the choice arrives later
		// through the click listeners.
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * Same flow as showPopupWindowOrders, except each choice is written into three targets
	 * (textview, repertory and minimum), so all three show the picked label.
	 */
	public static void showPopupWindowAdd(View parent, final Context mContext,
			final RelativeLayout relative, final TextView textview, final TextView repertory, TextView minimum,
			String value1, String value2, String value3) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_unit,
				null);
		// Width is taken from relative, so the popup matches that container rather than the anchor
		// view.
		int width = relative.getLayoutParams().width;
		final PopupWindow popupWindow = new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT, true);
		TextView tv1 = (TextView) view.findViewById(R.id.unit_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.unit_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.unit_tv3);
		tv1.setText(value1);
		tv2.setText(value2);
		tv3.setText(value3);
		tv1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv1.getText().toString());
				repertory.setText(tv1.getText().toString());
				minimum.setText(tv1.getText().toString());
			}
		});
		tv2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv2.getText().toString());
				repertory.setText(tv2.getText().toString());
				minimum.setText(tv2.getText().toString());
			}
		});
		tv3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv3.getText().toString());
				repertory.setText(tv3.getText().toString());
				minimum.setText(tv3.getText().toString());
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	// 计量单位
	public static void showPopupWindowUnit(View parent, final Context mContext,
			final RelativeLayout relative, final TextView textview, String value1,
			String value2) {
		// Two-choice variant that updates a single target TextView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_unit,
				null);
		int width = relative.getLayoutParams().width;
		final PopupWindow popupWindow = new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT, true);
		TextView tv1 = (TextView) view.findViewById(R.id.unit_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.unit_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.unit_tv3);
		// The third label is set to GONE rather than left blank, so it takes no space and the list
		// shows just two rows; it also gets no click listener.
		tv3.setVisibility(TextView.GONE);
		tv1.setText(value1);
		tv2.setText(value2);
		// A tap writes only into textview, so there is no second target to keep in step.
		tv1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv1.getText().toString());
			}
		});
		tv2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				textview.setText(tv2.getText().toString());
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}
}
