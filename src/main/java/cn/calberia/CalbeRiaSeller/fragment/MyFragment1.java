/*
 * Builds nine groups of toggle tags for one product category and keeps the user's picks in a
 * nested map fetched from the host activity. On view creation it gets that map, fills fixed option
 * lists, then inflates one CheckBox per option into the matching FlowLayout. selectMap pre-checks
 * any option already recorded under this category's key and attaches a listener that keeps the
 * selection in sync as the user toggles tags. reset wipes the selections and rebuilds the tags
 * unchecked; it needs onCreateView to have run first, since it uses the view fields and the
 * fetched map.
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
 */
@SuppressLint("ResourceAsColor")
public class MyFragment1 extends Fragment implements TypeInterface {
	
	/**
	 * Selections for every category: the outer key is a category id such as thirdTypeId, the inner
	 * key a group id (1 to 9 here), and the value the picked option texts. It is taken from the
	 * host activity in initView and never created here.
	 */
	private Map<Integer, Map<Integer, List<String>>> alls;
	/**
	 * This fragment's own group-to-picks map. The listener stores it into alls under thirdTypeId
	 * after every toggle, so from then on alls.get(7) and attrs are the same map object.
	 */
	private Map<Integer, List<String>> attrs = new HashMap<Integer, List<String>>(); 
	/**
	 * One FlowLayout per option group; gridviewN holds the tags built from listN by initDataN.
	 */
	private FlowLayout myfragment1_gridview1;
	private FlowLayout myfragment1_gridview2;
	private FlowLayout myfragment1_gridview3;
	private FlowLayout myfragment1_gridview4;
	private FlowLayout myfragment1_gridview5;
	private FlowLayout myfragment1_gridview6;
	private FlowLayout myfragment1_gridview7;
	private FlowLayout myfragment1_gridview8;
	private FlowLayout myfragment1_gridview9;
	private List<String> list1;
	private List<String> list2;
	private List<String> list3;
	private List<String> list4;
	private List<String> list5;
	private List<String> list6;
	private List<String> list7;
	private List<String> list8;
	private List<String> list9;
	/**
	 * Key under which this fragment reads and writes its picks in alls.
	 */
	private int thirdTypeId = 7;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myfragment1, container, false);
		initView(view);
		return view;
	}

	/**
	 * GlobalVariable.typeTag picks the host activity: 0 expects an AssortmentActivity and 1 a
	 * FilterActivity, and the cast throws if the running activity is of the other type. The option
	 * lists must be filled before initDatas, which iterates them.
	 */
	private void initView(View view) {
		if(GlobalVariable.typeTag == 0){
			alls = ((AssortmentActivity)getActivity()).getAlls();
		} else if(GlobalVariable.typeTag == 1){
			alls = ((FilterActivity)getActivity()).getAlls();
		}
		myfragment1_gridview1 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview1);
		myfragment1_gridview2 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview2);
		myfragment1_gridview3 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview3);
		myfragment1_gridview4 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview4);
		myfragment1_gridview5 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview5);
		myfragment1_gridview6 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview6);
		myfragment1_gridview7 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview7);
		myfragment1_gridview8 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview8);
		myfragment1_gridview9 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview9);

		datas();
		initDatas();
	}

	/**
	 * Each initDataN gets group id N, which becomes the inner key in alls and attrs, so the ids
	 * must match the saved data the activity supplies.
	 */
	private void initDatas() {
		initData1(1);
		initData2(2);
		initData3(3);
		initData4(4);
		initData5(5);
		initData6(6);
		initData7(7);
		initData8(8);
		initData9(9);
	}

	/**
	 * Fixed option texts for the nine groups. The strings are also the stored values, so selectMap
	 * matches saved picks by exact text equality.
	 */
	private void datas() {
		list1 = new ArrayList<String>();
		list1.add("现货");
		list1.add("定制");
		
		list2 = new ArrayList<String>();
		list2.add("传统牛仔");	
		list2.add("染色牛仔");	
		list2.add("仿牛仔");	
		list2.add("针织");	
		list2.add("复合");	
		list2.add("白坯牛仔");	
		list2.add("其他");
		
		list3 = new ArrayList<String>();
		list3.add("棉");
		list3.add("涤纶");
		list3.add("氨纶");
		list3.add("锦纶");
		list3.add("麻");
		list3.add("天丝");
		list3.add("莫代尔");
		list3.add("雅赛尔");
		list3.add("腈纶");
		list3.add("人造棉");
		list3.add("弹舒丝");
		list3.add("绒");
		list3.add("再生纤维");
		list3.add("其他");
		
		list4 = new ArrayList<String>();
		list4.add("左斜");
		list4.add("右斜");
		list4.add("平纹");
		list4.add("缎纹");
		list4.add("网纹");
		list4.add("其他");
		
		list5 = new ArrayList<String>();
		list5.add("全平沙");
		list5.add("经纬竹节");
		list5.add("纬竹节");
		list5.add("其他");
		list5.add("网纹");
		list5.add("三片");
		list5.add("四片");
		
		list6 = new ArrayList<String>();
		list6.add("男装");
		list6.add("女装");
		list6.add("童装");
		list6.add("外套");
		list6.add("裤子");
		list6.add("衬衫");
		list6.add("其他");
		
		list7 = new ArrayList<String>();
		list7.add("春");
		list7.add("夏");
		list7.add("秋");
		list7.add("冬");
		
		list8 = new ArrayList<String>();
		list8.add("靛蓝");
		list8.add("特深蓝");
		list8.add("超特深蓝");
		list8.add("黑灰");
		list8.add("黑色");
		list8.add("灰色");
		list8.add("硫化黑");
		list8.add("套色");
		list8.add("蓝加灰");
		list8.add("蓝加黑");
		list8.add("艳蓝");
		list8.add("灰加蓝");
		list8.add("杂色");
		list8.add("其他");
		
		list9 = new ArrayList<String>();
		list9.add("有弹力");
		list9.add("无弹力");
	}
	
	/**
	 * 现货或定制
	 * @param typeId 
	 */
	public void initData1(final int typeId) {
		// One list per call is shared by every CheckBox in this group, so all picks of group 1
		// collect in the same list; reset gets fresh lists by calling this again.
		final List<String> lists = new ArrayList<String>();
		for (final String str : list1) {
			// The tag is inflated with attachToRoot false and then added explicitly, so it gets
			// the FlowLayout's layout params without being attached twice.
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview1, false);
			tv.setText(str);
			myfragment1_gridview1.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 布面
	 * @param typeId 
	 */
	public void initData2(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list2) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview2, false);
			tv.setText(str);
			myfragment1_gridview2.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}

	/**
	 * 经纬纱成分
	 * @param typeId 
	 */
	public void initData3(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list3) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview3, false);
			tv.setText(str);
			myfragment1_gridview3.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
		
	/**
	 * 织法
	 * @param typeId 
	 */
	public void initData4(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list4) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview4, false);
			tv.setText(str);
			myfragment1_gridview4.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 织种组织
	 * @param typeId 
	 */
	public void initData5(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list5) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview5, false);
			tv.setText(str);
			myfragment1_gridview5.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 适合品类
	 * @param typeId 
	 */
	public void initData6(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list6) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview6, false);
			tv.setText(str);
			myfragment1_gridview6.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 适合季节
	 * @param typeId 
	 */
	public void initData7(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list7) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview7, false);
			tv.setText(str);
			myfragment1_gridview7.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 颜色
	 * @param typeId 
	 */
	public void initData8(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list8) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview8, false);
			tv.setText(str);
			myfragment1_gridview8.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * 弹性
	 * @param typeId 
	 */
	public void initData9(final int typeId) {
		final List<String> lists = new ArrayList<String>();
		for (final String str : list9) {
			final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag,myfragment1_gridview9, false);
			tv.setText(str);
			myfragment1_gridview9.addView(tv);
			selectMap(typeId, tv, lists, str);
		}
	}
	
	/**
	 * Restores a saved pick for one tag and then wires its toggle listener. Example: if alls is
	 * {7:{3:[棉, 麻]}}, the 棉 and 麻 tags of group 3 come up checked and blue, and attrs gets {3:[棉,
	 * 麻]}.
	 */
	private void selectMap(final int typeId, final CheckBox tv, final List<String> lists, final String str){
		if(!alls.isEmpty()){
			//checkbox属性状态设置。
			Map<Integer, List<String>> attrs_xz = alls.get(thirdTypeId);
			// A group with no saved entry, or a category missing from alls, leaves the tag
			// unchecked.
			if(attrs_xz != null && attrs_xz.containsKey(typeId)){
				if(attrs_xz.get(typeId).contains(str)){
					choose(tv);
					// setChecked runs before the listener is attached below, so restoring state
					// does not fire onCheckedChanged and the text is added to lists only once.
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
				// Replaces whatever inner map alls held for key 7 with attrs, so from the first
				// toggle on only the groups recorded in attrs remain for this category.
				alls.put(thirdTypeId, attrs);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void choose(View v) {
		v.setBackgroundResource(R.drawable.textview_bg_blue);
		((TextView) v).setTextColor(getResources().getColor(R.color.white));
	}

	@SuppressWarnings("deprecation")
	private void cancel(View v) {
		v.setBackgroundResource(R.drawable.textview_backgroundcolor);
		((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
	}
	
	@SuppressWarnings("deprecation")
	private void custom(View v) {
		v.setBackgroundResource(R.drawable.textview_bg_white);
		((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
	}
	
	/**
	 * Clears attrs and the whole of alls, not just key 7, so picks of other categories in the same
	 * map are dropped too. The tags are then rebuilt from the unchanged option lists, and with
	 * alls empty none of them starts checked.
	 */
	@Override
	public void reset(){
		//重置
		attrs.clear();
		alls.clear();
		myfragment1_gridview1.removeAllViews();
		myfragment1_gridview2.removeAllViews();
		myfragment1_gridview3.removeAllViews();
		myfragment1_gridview4.removeAllViews();
		myfragment1_gridview5.removeAllViews();
		myfragment1_gridview6.removeAllViews();
		myfragment1_gridview7.removeAllViews();
		myfragment1_gridview8.removeAllViews();
		myfragment1_gridview9.removeAllViews();
		initDatas();
	}
	
	
}
