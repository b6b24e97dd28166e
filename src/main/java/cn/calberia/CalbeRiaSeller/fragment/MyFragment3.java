/*
 * Builds a picker of checkable label tags in five groups and records the checked labels in a
 * selection map taken from the hosting activity. onCreateView inflates the shared layout, and
 * initView fetches that map, hides five sections and shows one. Then datas fills the label lists
 * and initDatas turns each list into CheckBox tags inside a FlowLayout. selectMap re-checks tags
 * already recorded under key 9 and attaches a listener that keeps attrs, and through it alls, in
 * step with later check changes. reset empties both maps and rebuilds every tag unchecked.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.AssortmentActivity;
import cn.calberia.CalbeRiaSeller.activity.FilterActivity;
import cn.calberia.CalbeRiaSeller.customView.FlowLayout;
import cn.calberia.CalbeRiaSeller.interfaces.TypeInterface;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor") 
public class MyFragment3 extends Fragment implements TypeInterface {

	/**
	 * Label texts for groups 16 to 20, created by datas(); the initDataN loops iterate these, so
	 * they must run after datas() or the for-each throws on a null list.
	 */
	private List<String> list16;
	private List<String> list17;
	private List<String> list18;
	private List<String> list19;
	private List<String> list20;

	/**
	 * Ten containers are looked up, but only 1, 2, 6, 7 and 10 receive tags, and not in group
	 * order: group 18 goes to gridview10, 19 to gridview6, 20 to gridview7.
	 */
	public FlowLayout myfragment1_gridview1;
	public FlowLayout myfragment1_gridview2;
	public FlowLayout myfragment1_gridview3;
	public FlowLayout myfragment1_gridview4;
	public FlowLayout myfragment1_gridview5;
	public FlowLayout myfragment1_gridview6;
	public FlowLayout myfragment1_gridview7;
	public FlowLayout myfragment1_gridview8;
	public FlowLayout myfragment1_gridview9;
	public FlowLayout myfragment1_gridview10;

	/**
	 * Section wrappers of the shared layout; initView hides five and leaves linear10 visible.
	 */
	private LinearLayout myfragment1_linear3;
	private LinearLayout myfragment1_linear4;
	private LinearLayout myfragment1_linear5;
	private LinearLayout myfragment1_linear8;
	private LinearLayout myfragment1_linear9;
	private LinearLayout myfragment1_linear10;

	/**
	 * Selection state shared with the host activity: the outer key is a fragment's thirdTypeId,
	 * the inner key a group typeId, and the value the labels checked in that group. It is assigned
	 * only when typeTag is 0 or 1.
	 */
	public Map<Integer, Map<Integer, List<String>>> alls;

	/**
	 * This fragment's own inner map; listeners write group lists here and then store the whole map
	 * in alls under thirdTypeId.
	 */
	private Map<Integer, List<String>> attrs = new HashMap<Integer, List<String>>();
	/**
	 * Outer key in alls under which this fragment reads and writes its selections.
	 */
	private int thirdTypeId = 9;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.myfragment1, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// typeTag picks the activity class to cast to; the cast throws ClassCastException if the
		// fragment is hosted by the other one.
		if (GlobalVariable.typeTag == 0) {
			alls = ((AssortmentActivity) getActivity()).getAlls();
		} else if (GlobalVariable.typeTag == 1) {
			alls = ((FilterActivity) getActivity()).getAlls();
		}

		myfragment1_linear5 = (LinearLayout) view
				.findViewById(R.id.myfragment1_linear5);
		myfragment1_linear3 = (LinearLayout) view
				.findViewById(R.id.myfragment1_linear3);
		myfragment1_linear4 = (LinearLayout) view
				.findViewById(R.id.myfragment1_linear4);
		myfragment1_linear9 = (LinearLayout) view
				.findViewById(R.id.myfragment1_linear9);
		myfragment1_linear8 = (LinearLayout) view
				.findViewById(R.id.myfragment1_linear8);
		myfragment1_linear10 = (LinearLayout) view
				.findViewById(R.id.myfragment1_linear10);
		
		myfragment1_linear5.setVisibility(View.GONE);
		myfragment1_linear3.setVisibility(View.GONE);
		myfragment1_linear4.setVisibility(View.GONE);
		myfragment1_linear9.setVisibility(View.GONE);
		myfragment1_linear8.setVisibility(View.GONE);
		myfragment1_linear10.setVisibility(View.VISIBLE);

		myfragment1_gridview1 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview1);
		myfragment1_gridview2 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview2);
		myfragment1_gridview3 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview3);
		myfragment1_gridview4 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview4);
		myfragment1_gridview5 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview5);
		myfragment1_gridview6 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview6);
		myfragment1_gridview7 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview7);
		myfragment1_gridview8 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview8);
		myfragment1_gridview9 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview9);
		myfragment1_gridview10 = (FlowLayout) view
				.findViewById(R.id.myfragment1_gridview10);

		// datas must run first, because initDatas iterates the lists it creates. alls must already
		// be set, because selectMap reads it for every tag.
		datas();
		initDatas();
	}

	private void initDatas() {
		// Each group id is passed through to selectMap, where it becomes the inner key in attrs
		// and alls.
		initData16(16);
		initData17(17);
		initData18(18);
		initData19(19);
		initData20(20);
	}

	private void datas() {
		// Every list is rebuilt from scratch, so creating the view again does not append duplicate
		// labels.
		list16 = new ArrayList<String>();
		list16.add("现货");
		list16.add("定制");

		list17 = new ArrayList<String>();
		list17.add("雪纺");
		list17.add("涤纶");
		list17.add("锦纶/尼龙");
		list17.add("欧根纱");
		list17.add("醋酸");
		list17.add("色丁");
		list17.add("鹿皮绒");
		list17.add("摇粒绒");
		list17.add("太空棉");
		list17.add("人造棉");
		list17.add("铜氨纤维");
		list17.add("木代尔");
		list17.add("涤塔夫");
		list17.add("网布");
		list17.add("牛津布");
		list17.add("其他");

		list18 = new ArrayList<String>();
		list18.add("提花");
		list18.add("印花");
		list18.add("压花");
		list18.add("绣花");
		list18.add("剪花");
		list18.add("植绒");
		list18.add("磨毛");
		list18.add("色织");
		list18.add("胶印");
		list18.add("涂层");
		list18.add("复合");
		list18.add("镂空");
		list18.add("水洗");
		list18.add("钉珠");
		list18.add("褶皱");
		list18.add("其他");

		list19 = new ArrayList<String>();
		list19.add("男装");
		list19.add("女装");
		list19.add("童装");
		list19.add("礼服");
		list19.add("运动装");
		list19.add("职业装");
		list19.add( "正装");
		list19.add("其他");

		list20 = new ArrayList<String>();
		list20.add("春");
		list20.add("夏");
		list20.add("秋");
		list20.add("冬");
	}

	public void initData16(final int typeId) {
		// One list per group, shared by all its tags and captured by each listener, so it holds
		// exactly the group's checked labels; attrs maps typeId to this same object.
		final List<String> lists = new ArrayList<String>();
		for (final String str : list16) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview1, false);
			tv.setText(str);
			myfragment1_gridview1.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData17(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list17) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview2, false);
			tv.setText(str);
			myfragment1_gridview2.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData18(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list18) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview10, false);
			tv.setText(str);
			myfragment1_gridview10.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData19(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list19) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview6, false);
			tv.setText(str);
			myfragment1_gridview6.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData20(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list20) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview7, false);
			tv.setText(str);
			myfragment1_gridview7.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	// Restores an earlier selection of this tag and keeps attrs/alls in sync with its check state.
	private void selectMap(final int typeId, final CheckBox tv,
			final List<String> lists, final String str) {
		// Restores only when alls already holds a map under key 9 whose entry for this group
		// contains the label; the null check stops containsKey from running on a missing map.
		if (!alls.isEmpty() && alls.get(thirdTypeId) != null
				&& alls.get(thirdTypeId).containsKey(typeId)
				&& alls.get(thirdTypeId).get(typeId).contains(str)) {
			choose(tv);
			// Checked before the listener below is attached, so restoring does not fire
			// onCheckedChanged and add the label a second time.
			tv.setChecked(true);
			lists.add(str);
			// Only the first restored label of a group maps lists; later ones add to the object
			// already stored.
			if (!attrs.containsKey(typeId)) {
				attrs.put(typeId, lists);
			}
		}
		// Example: with alls = {9: {17: [雪纺]}}, that tag is restored, its group list becomes [雪纺]
		// and attrs = {17: list}. Checking 春 then gives attrs = {17: [雪纺], 20: [春]}, and key 9 in
		// alls is set to attrs.
		tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					choose(buttonView);
					lists.add(str);
					attrs.put(typeId, lists);
				} else {
					cancel(buttonView);
					// remove(Object) drops the first equal entry; putting the same list again
					// leaves attrs unchanged.
					lists.remove(str);
					attrs.put(typeId, lists);
				}
				// Replaces whatever map alls held under key 9 with attrs, which contains only the
				// groups restored or changed since this view was built.
				alls.put(thirdTypeId, attrs);
			}
		});
	}

	/**
	 * Selected look: blue background and white text; getResources needs the fragment to be
	 * attached.
	 */
	private void choose(View v) {
		v.setBackgroundResource(R.drawable.textview_bg_blue);
		((TextView) v).setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Unselected look: default background and base_color_2 text.
	 */
	private void cancel(View v) {
		v.setBackgroundResource(R.drawable.textview_backgroundcolor);
		((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
	}

	@Override
	public void reset() {
		// Clearing alls drops every key in that map, not only this fragment's key 9.
		attrs.clear();
		alls.clear();
		// Only the five populated containers are emptied; the old tags take their listeners and
		// group lists with them.
		myfragment1_gridview1.removeAllViews();
		myfragment1_gridview2.removeAllViews();
		myfragment1_gridview6.removeAllViews();
		myfragment1_gridview7.removeAllViews();
		myfragment1_gridview10.removeAllViews();
		// Rebuilt after the clear, so selectMap finds alls empty and every tag starts unchecked.
		initDatas();
	}
}
