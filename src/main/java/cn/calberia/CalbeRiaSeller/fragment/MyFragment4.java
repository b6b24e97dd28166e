/*
 * Shows five groups of checkable label tags and writes the checked labels into a selection map
 * supplied by the host activity, under key 10. When the view is created, initView fetches that
 * map, collapses five layout sections and shows one. It then fills five label lists and inflates
 * one CheckBox per label into a FlowLayout. For each tag, selectMap first restores a check already
 * present in the map, then registers a listener. That listener updates a per-group list, the local
 * attrs map and the shared alls. reset wipes both maps and rebuilds every tag unchecked.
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
public class MyFragment4 extends Fragment implements TypeInterface {

	/**
	 * Labels for groups 21 to 25, built by datas(); they must exist before initDatas() loops over
	 * them.
	 */
	private List<String> list21;
	private List<String> list22;
	private List<String> list23;
	private List<String> list24;
	private List<String> list25;

	/**
	 * All ten FlowLayouts are looked up, but tags go only into 1, 2, 6, 7 and 10. The mapping is
	 * group 21 to gridview1, 22 to gridview2, 23 to gridview10, 24 to gridview6 and 25 to
	 * gridview7.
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
	 * initView hides five of these wrappers and leaves linear10 shown.
	 */
	private LinearLayout myfragment1_linear3;
	private LinearLayout myfragment1_linear4;
	private LinearLayout myfragment1_linear5;
	private LinearLayout myfragment1_linear8;
	private LinearLayout myfragment1_linear9;
	private LinearLayout myfragment1_linear10;

	/**
	 * Map shared with the host activity: the outer key is thirdTypeId, the inner key a group id,
	 * and the value that group's checked labels. It stays unassigned unless typeTag is 0 or 1.
	 */
	public Map<Integer, Map<Integer, List<String>>> alls;

	/**
	 * Inner map for this fragment; it replaces the entry under thirdTypeId in alls whenever a tag
	 * changes.
	 */
	private Map<Integer, List<String>> attrs = new HashMap<Integer, List<String>>();
	/**
	 * Key under which this fragment's selections live in alls; MyFragment3 uses 9 with the same
	 * layout.
	 */
	private int thirdTypeId = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; the fragment manager places the returned view in container.
		View view = inflater.inflate(R.layout.myfragment1, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {

		// Which activity is cast depends on typeTag; hosting the fragment in the other activity
		// makes the cast throw.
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

		// Order matters: the label lists must exist before initDatas iterates them, and alls must
		// be set before selectMap reads it.
		datas();
		initDatas();
	}

	private void initDatas() {

		// Group ids 21 to 25 become the inner keys in attrs and alls.
		initData21(21);
		initData22(22);
		initData23(23);
		initData24(24);
		initData25(25);
	}

	private void datas() {

		// New lists on every call keep labels from doubling when the view is created again.
		list21 = new ArrayList<String>();
		list21.add("现货");
		list21.add("定制");

		list22 = new ArrayList<String>();
		list22.add("全棉");
		list22.add("涤棉");
		list22.add("棉涤");
		list22.add("府绸");
		list22.add("纱卡");
		list22.add("氨棉布");
		list22.add("汗布");
		list22.add("平绒");
		list22.add("贡缎");
		list22.add("锦棉布");
		list22.add("仿天丝");
		list22.add("灯芯绒");
		list22.add("青年布");
		list22.add("帆布");
		list22.add("罗马布");
		list22.add("毛巾布");
		list22.add("巴厘纱");
		list22.add("涤锦棉");
		list22.add("涤棉粘");
		list22.add("蕾丝");
		list22.add("丝绵");
		list22.add("卡其");
		list22.add("罗缎");
		list22.add("绉布");
		list22.add("泡泡纱");
		list22.add("烂花布");
		list22.add("绒布");
		list22.add("法兰绒");
		list22.add("双面布");
		list22.add("空气层");
		list22.add("T恤面料");
		list22.add("罗纹布");
		list22.add("卫衣布");
		list22.add("珠地布");
		list22.add("毛圈布");
		list22.add("涤盖棉");
		list22.add("棉毛布");
		list22.add("其它");

		list23 = new ArrayList<String>();
		list23.add("提花");
		list23.add("印花");
		list23.add("压花");
		list23.add("绣花");
		list23.add("剪花");
		list23.add("植绒");
		list23.add("磨毛");
		list23.add("色织");
		list23.add("胶印");
		list23.add("涂层");
		list23.add("复合");
		list23.add("镂空");
		list23.add("水洗");
		list23.add("钉珠");
		list23.add("褶皱");
		list23.add("其他");

		list24 = new ArrayList<String>();
		list24.add("男装");
		list24.add("女装");
		list24.add("童装");
		list24.add("外套");
		list24.add("裤子");
		list24.add("衬衫");
		list24.add("其他");

		list25 = new ArrayList<String>();
		list25.add("春");
		list25.add("夏");
		list25.add("秋");
		list25.add("冬");
	}

	public void initData21(final int typeId) {
		// The group's single list is captured by every tag listener in it, so it tracks the
		// group's checked labels; attrs holds this object under typeId.
		final List<String> lists = new ArrayList<String>();
		for (final String str : list21) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview1, false);
			tv.setText(str);
			myfragment1_gridview1.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData22(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list22) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview2, false);
			tv.setText(str);
			myfragment1_gridview2.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData23(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list23) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview10, false);
			tv.setText(str);
			myfragment1_gridview10.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData24(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list24) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity())
					.inflate(R.layout.tag, myfragment1_gridview6, false);
			tv.setText(str);
			myfragment1_gridview6.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	public void initData25(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list25) {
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
		// Restores a tag only if alls has a map under key 10 whose entry for typeId contains this
		// label; the null test guards the later calls on that map.
		if (!alls.isEmpty() && alls.get(thirdTypeId) != null
				&& alls.get(thirdTypeId).containsKey(typeId)
				&& alls.get(thirdTypeId).get(typeId).contains(str)) {
			choose(tv);
			// Done before setOnCheckedChangeListener, so the restored check does not trigger the
			// listener and add str twice.
			tv.setChecked(true);
			lists.add(str);
			// The first restored label of a group stores lists in attrs; the rest just extend that
			// same list.
			if (!attrs.containsKey(typeId)) {
				attrs.put(typeId, lists);
			}
		}
		// Example: with alls = {10: {24: [男装]}}, that tag is restored and attrs = {24: list}.
		// Unchecking it empties the list, leaving attrs = {24: []}, and key 10 in alls is set to
		// attrs.
		tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					choose(buttonView);
					lists.add(str);
					attrs.put(typeId, lists);
				} else {
					cancel(buttonView);
					// remove(Object) deletes the first equal entry; the put maps the same list
					// object again.
					lists.remove(str);
					attrs.put(typeId, lists);
				}
				// Writes attrs over any earlier map under key 10, so alls keeps only the groups
				// restored or touched since this view was built.
				alls.put(thirdTypeId, attrs);
			}
		});
	}

	/**
	 * Checked style: blue background with white text; needs an attached fragment for getResources.
	 */
	private void choose(View v) {
		v.setBackgroundResource(R.drawable.textview_bg_blue);
		((TextView) v).setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Unchecked style: default background with base_color_2 text.
	 */
	private void cancel(View v) {
		v.setBackgroundResource(R.drawable.textview_backgroundcolor);
		((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
	}

	@Override
	public void reset() {
		// alls.clear() removes every key in that map, including other fragments' entries such as
		// key 9.
		attrs.clear();
		alls.clear();
		// Empties only the five populated containers; the dropped tags take their listeners and
		// old group lists with them.
		myfragment1_gridview1.removeAllViews();
		myfragment1_gridview2.removeAllViews();
		myfragment1_gridview6.removeAllViews();
		myfragment1_gridview7.removeAllViews();
		myfragment1_gridview10.removeAllViews();
		// Called after both maps are cleared, so no tag is restored and all start unchecked.
		initDatas();
	}
}
