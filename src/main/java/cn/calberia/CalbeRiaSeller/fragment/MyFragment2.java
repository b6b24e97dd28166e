/*
 * Shows six groups of toggle tags, with group ids 10 to 15, for the category keyed 8, and keeps
 * the picks in a nested map fetched from the host activity. It inflates the same layout as the
 * category-7 fragment, hides four of its rows and shows row 10, then fills six of its FlowLayouts.
 * Saved picks are pre-checked, and each toggle writes the group's picks back into the map under
 * key 8. reset clears everything and rebuilds the tags unchecked.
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

/**
 * 分类属性部分的动态加载属性值并选中
 * 
 */
@SuppressLint("ResourceAsColor")
public class MyFragment2 extends Fragment implements TypeInterface{
	
	/**
	 * Picks for all categories, keyed by category id and then by group id; this fragment reads and
	 * writes only key 8. The host activity supplies this map.
	 */
	private Map<Integer, Map<Integer, List<String>>> alls;
	/**
	 * Maps a group id (10 to 15) to its picked texts. After any toggle, alls.get(8) is this same
	 * map.
	 */
	private Map<Integer, List<String>> attrs = new HashMap<Integer, List<String>>();
	/**
	 * Rows of the shared layout whose visibility initView sets.
	 */
	private LinearLayout myfragment1_linear5;
	private LinearLayout myfragment1_linear4;
	private LinearLayout myfragment1_linear9;
	private LinearLayout myfragment1_linear8;
	private LinearLayout myfragment1_linear10;
	/**
	 * Tag containers; only gridview1, 2, 3, 6, 7 and 10 receive tags here.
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
	private List<String> list10;
	private List<String> list11;
	private List<String> list12;
	private List<String> list13;
	private List<String> list14;
	private List<String> list15;
	/**
	 * Key for this fragment's picks in alls.
	 */
	private int thirdTypeId = 8;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myfragment1, container, false);
		initView(view);
		return view;
	}

	/**
	 * typeTag 0 casts the host to AssortmentActivity and 1 casts it to FilterActivity; a host of
	 * the wrong type makes the cast throw.
	 */
	private void initView(View view) {

		if(GlobalVariable.typeTag == 0){
			alls = ((AssortmentActivity)getActivity()).getAlls();
		} else if(GlobalVariable.typeTag == 1){
			alls = ((FilterActivity)getActivity()).getAlls();
		}
		myfragment1_linear5 = (LinearLayout) view.findViewById(R.id.myfragment1_linear5);
		myfragment1_linear4 = (LinearLayout) view.findViewById(R.id.myfragment1_linear4);
		myfragment1_linear9 = (LinearLayout) view.findViewById(R.id.myfragment1_linear9);
		myfragment1_linear8 = (LinearLayout) view.findViewById(R.id.myfragment1_linear8);
		myfragment1_linear10 = (LinearLayout) view.findViewById(R.id.myfragment1_linear10);
		// The layout is the one the category-7 fragment also inflates, so this category adjusts
		// the row set here: four rows are hidden and row 10 is forced visible.
		myfragment1_linear5.setVisibility(View.GONE);
		myfragment1_linear4.setVisibility(View.GONE);
		myfragment1_linear9.setVisibility(View.GONE);
		myfragment1_linear8.setVisibility(View.GONE);
		myfragment1_linear10.setVisibility(View.VISIBLE);
		myfragment1_gridview1 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview1);
		myfragment1_gridview2 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview2);
		myfragment1_gridview3 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview3);
		myfragment1_gridview4 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview4);
		myfragment1_gridview5 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview5);
		myfragment1_gridview6 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview6);
		myfragment1_gridview7 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview7);
		myfragment1_gridview8 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview8);
		myfragment1_gridview9 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview9);
		myfragment1_gridview10 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview10);
		datas();
		initDatas();
	}

	/**
	 * Each group id becomes the inner key in alls. Groups go to containers as 10→gridview1, 11→2,
	 * 12→3, 13→10, 14→6 and 15→7, and reset must clear the same containers.
	 */
	private void initDatas() {
		initData10(10);
		initData11(11);
		initData12(12);
		initData13(13);
		initData14(14);
		initData15(15);
	}

	/**
	 * The option texts are also the stored values and are matched by exact equality when
	 * restoring. 现货 and 定制 repeat the category-7 texts but are stored under group 10 and key 8.
	 */
	private void datas() {
		list10 = new ArrayList<String>();
		list10.add("现货");
		list10.add("定制");

		list11 = new ArrayList<String>();
		list11.add("蕾丝");
		list11.add("T恤");
		list11.add("罗纹布");
		list11.add("卫衣布");
		list11.add("绒布");
		list11.add("汗布");
		list11.add("涤盖布");
		list11.add("珠地布");
		list11.add("羊毛");
		list11.add("兔毛");
		list11.add("毛圈布");
		list11.add("涤");
		list11.add("棉涤");
		list11.add("棉");
		list11.add("空气层");
		list11.add("针织提花");
		list11.add("毛衫");
		list11.add("经编");
		list11.add("纬编");
		list11.add("夹丝绵");
		list11.add("其他");

		list12 = new ArrayList<String>();
		list12.add("棉");
		list12.add("麻");
		list12.add("涤纶");
		list12.add("锦纶");
		list12.add("氨纶");
		list12.add("人棉");
		list12.add("天丝");
		list12.add("真丝");
		list12.add("仿真丝");
		list12.add("cvc");
		list12.add("羊毛");
		list12.add("兔毛");
		list12.add("腈纶");
		list12.add("金线");
		list12.add("银线");
		list12.add("酸性腈纶");
		list12.add("有机大麻");
		list12.add("竹纤维");
		list12.add("玉米纤维");
		list12.add("混纺");
		list12.add("其他");

		list13 = new ArrayList<String>();
		list13.add("染色");
		list13.add("印花");
		list13.add("压花");
		list13.add("烫金");
		list13.add("植绒");
		list13.add("复合");
		list13.add("加捻");
		list13.add("色织");
		list13.add("其他");

		list14 = new ArrayList<String>();
		list14.add("男装");
		list14.add("女装");
		list14.add("童装");
		list14.add("外套");
		list14.add("裤子");
		list14.add("衬衫");
		list14.add("其他");

		list15 = new ArrayList<String>();
		list15.add("春");
		list15.add("夏");
		list15.add("秋");
		list15.add("冬");
	}
	
	/**
	 * 现货或定制
	 */
	public void initData10(final int typeId) {
		// A fresh list shared by both tags of group 10; all its picks collect here, and attrs
		// points at this list.
		final List<String> lists = new ArrayList<String>();
		for (final String str : list10) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview1, false);
			tv.setText(str);
			myfragment1_gridview1.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	/**
	 * 纱布名称
	 */
	public void initData11(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list11) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview2, false);
			tv.setText(str);
			myfragment1_gridview2.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 材质成分
	 */
	public void initData12(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list12) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview3, false);
			tv.setText(str);
			myfragment1_gridview3.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 后处理
	 * @param typeId 
	 */
	public void initData13(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list13) {
			// Group 13 goes into gridview10, inside the row made visible in initView.
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview10, false);
			tv.setText(str);
			myfragment1_gridview10.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 适合品类
	 */
	public void initData14(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list14) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview6, false);
			tv.setText(str);
			myfragment1_gridview6.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	/**
	 * 适合季节
	 */
	public void initData15(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list15) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview7, false);
			tv.setText(str);
			myfragment1_gridview7.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	
	/**
	 * Restores a saved pick and attaches the toggle listener. Example: with alls {8:{15:[夏]}}, the
	 * 夏 tag of group 15 starts checked and blue, and attrs becomes {15:[夏]}.
	 */
	private void selectMap(final int typeId, final CheckBox tv, final List<String> lists, final String str){
		if(!alls.isEmpty()){
			//checkbox属性状态设置。
			Map<Integer, List<String>> attrs_bm = alls.get(thirdTypeId);
			if(attrs_bm != null && attrs_bm.containsKey(typeId)){
				if(attrs_bm.get(typeId).contains(str)){
					choose(tv);
					// The tag is checked before the listener exists, so restoring it does not
					// trigger onCheckedChanged and cannot add str a second time.
					tv.setChecked(true);
					lists.add(str);
					//防重复值
					if(!attrs.containsKey(typeId)){
						attrs.put(typeId, lists);
					}
				}
			}
		}
		//为checkbox设置监听
		tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					choose(buttonView);
					lists.add(str);
					attrs.put(typeId, lists);
				} else {
					cancel(buttonView);
					lists.remove(str);
					attrs.put(typeId, lists);
				}
				// Puts attrs under key 8 and replaces any inner map the activity supplied, so
				// after the first toggle only the groups tracked in attrs remain for this
				// category.
				alls.put(thirdTypeId, attrs);
			}
		});
	}

	@SuppressLint("NewApi")
	private void choose(View v) {
		v.setBackgroundResource(R.drawable.textview_bg_blue);
		((TextView) v).setTextColor(getResources().getColor(R.color.white));
	}

	@SuppressLint("NewApi")
	private void cancel(View v) {
		v.setBackgroundResource(R.drawable.textview_backgroundcolor);
		((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
	}

	/**
	 * 重置方法
	 */
	@Override
	public void reset(){
		//重置
		attrs.clear();
		// clear() empties alls for every category, not only key 8. Only the six filled containers
		// are emptied before initDatas rebuilds them, and with alls now empty every tag starts
		// unchecked.
		alls.clear();
		myfragment1_gridview1.removeAllViews();
		myfragment1_gridview2.removeAllViews();
		myfragment1_gridview3.removeAllViews();
		myfragment1_gridview6.removeAllViews();
		myfragment1_gridview7.removeAllViews();
		myfragment1_gridview10.removeAllViews();
		initDatas();
	}
}
