/*
 * Shows a filter panel of tag checkboxes in five groups and keeps the user's picks in a selection
 * map owned by the host activity, under key 14. onCreateView inflates the layout and hands it to
 * initView. initView picks up the shared map, hides five of six sections, finds the flow
 * containers, and runs datas and then initDatas. Each of the five initData methods makes one list
 * per group, and every checkbox in the group goes through selectMap: the checkbox starts ticked if
 * alls already names its label, and its listener records later ticks in attrs and alls. reset
 * clears both maps and redraws everything unticked.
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
 * TypeInterface supplies reset, which wipes the panel's choices and rebuilds its groups.
 */
@SuppressLint("ResourceAsColor")
public class MyFragment8 extends Fragment implements TypeInterface {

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

    private LinearLayout myfragment1_linear3;
    private LinearLayout myfragment1_linear4;
    private LinearLayout myfragment1_linear5;
    private LinearLayout myfragment1_linear8;
    private LinearLayout myfragment1_linear9;
    private LinearLayout myfragment1_linear10;

    private List<String> list41;
    private List<String> list42;
    private List<String> list43;
    private List<String> list44;
    private List<String> list45;
    /**
     * Filled from the host activity in initView. This fragment reads and writes only the entry
     * under thirdTypeId, whose inner map goes from a group position between 41 and 45 to the
     * ticked labels.
     */
    public Map<Integer,Map<Integer,List<String>>> alls;//盛放属性的postion和属性集合
    /**
     * Maps each group position to the one list its checkboxes share. The map itself is the value
     * this fragment puts into alls.
     */
    private Map<Integer,List<String>> attrs = new HashMap<>();
    /**
     * This fragment's key in alls, set to 14 so it stays apart from the entry MyFragment7 keeps
     * under 13.
     */
    private int thirdTypeId = 14;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached here, because the fragment manager adds it to container.
        View view = inflater.inflate(R.layout.myfragment1, container, false);

        initView(view);

        return view;
    }

    /**
     * Expects GlobalVariable.typeTag to be 0 or 1 and the host to be the activity of that kind. A
     * mismatch fails the cast, and with another tag alls stays unset while selectMap relies on it.
     */
    private void initView(View view) {

        //集合赋值
        if (GlobalVariable.typeTag == 0){
            alls = ((AssortmentActivity)getActivity()).getAlls();
        } else if (GlobalVariable.typeTag == 1){
            alls = ((FilterActivity)getActivity()).getAlls();
        }

        myfragment1_linear5 = (LinearLayout) view.findViewById(R.id.myfragment1_linear5);
        myfragment1_linear3 = (LinearLayout)view.findViewById(R.id.myfragment1_linear3);
        myfragment1_linear4 = (LinearLayout)view.findViewById(R.id.myfragment1_linear4);
        myfragment1_linear9 = (LinearLayout)view.findViewById(R.id.myfragment1_linear9);
        myfragment1_linear8 = (LinearLayout)view.findViewById(R.id.myfragment1_linear8);
        myfragment1_linear10 = (LinearLayout)view.findViewById(R.id.myfragment1_linear10);

        // Only linear10 is shown. The checkbox groups go into gridview1, 2, 6, 7 and 10.
        myfragment1_linear5.setVisibility(View.GONE);
        myfragment1_linear3.setVisibility(View.GONE);
        myfragment1_linear4.setVisibility(View.GONE);
        myfragment1_linear9.setVisibility(View.GONE);
        myfragment1_linear8.setVisibility(View.GONE);
        myfragment1_linear10.setVisibility(View.VISIBLE);

        myfragment1_gridview1 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview1);// 成分
        myfragment1_gridview2 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview2);//种类
        myfragment1_gridview3 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview3);//手感
        myfragment1_gridview4 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview4);//厚度
        myfragment1_gridview5 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview5);//弹力
        myfragment1_gridview6 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview6);//风格 用此id
        myfragment1_gridview7 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview7);//季节
        myfragment1_gridview8 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview8);//改良
        myfragment1_gridview9 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview9);//姿态
        myfragment1_gridview10 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview10);//后整理


        //数据初始化
        datas();

        //控件初始化
        initDatas();
    }

    /**
     * Positions 41 to 45 are the inner keys used for both restoring and recording, so changing one
     * loses the picks stored under it. The lists must already exist from datas. reset calls this
     * alone and reuses the same lists.
     */
    private void initDatas() {

        initData41(41);// 成分
        initData42(42);//种类
        initData43(43);//后整理
        initData44(44);//风格
        initData45(45);//季节

    }

    /**
     * List order fixes the display order of the tags. Running this again swaps in new lists.
     */
    private void datas() {

        // 皮草

        // 成分
        String cf1 = "现货";
        String cf2 = "定制";
        list41 = new ArrayList<String>();
        list41.add(cf1);
        list41.add(cf2);

        // 种类
        String zl1 = "真皮";
        String zl2 = "再生皮";
        String zl3 = "人造革";
        String zl4 = "金银线";
        String zl5 = "合成革";
        String zl6 = "牛皮";
        String zl7 = "羊皮";
        String zl8 = "鳄鱼皮";
        String zl9 = "猪皮";
        String zl10 = "貂皮";
        String zl11 = "蛇皮";
        String zl12 = "狐狸皮";
        String zl13 = "兔毛";
        String zl14 = "马毛";
        String zl15 = "漆皮";
        String zl16 = "其他";

        list42 = new ArrayList<String>();
        list42.add(zl1);
        list42.add(zl2);
        list42.add(zl3);
        list42.add(zl4);
        list42.add(zl5);
        list42.add(zl6);
        list42.add(zl7);
        list42.add(zl8);
        list42.add(zl9);
        list42.add(zl10);
        list42.add(zl11);
        list42.add(zl12);
        list42.add(zl13);
        list42.add(zl14);
        list42.add(zl15);
        list42.add(zl16);

        // 其他
        String qt1 = "染色";
        String qt2 = "印花";
        String qt3 = "压花";
        String qt4 = "烫金";
        String qt5 = "植绒";
        String qt6 = "复合";
        String qt7 = "加捻";
        String qt8 = "色织";
        String qt9 = "其他";

        list43 = new ArrayList<>();
        list43.add(qt1);
        list43.add(qt2);
        list43.add(qt3);
        list43.add(qt4);
        list43.add(qt5);
        list43.add(qt6);
        list43.add(qt7);
        list43.add(qt8);
        list43.add(qt9);

        // 风格
        String fg1 = "男装";
        String fg2 = "女装";
        String fg3 = "童装";
        String fg4 = "外套";
        String fg5 = "裙子";
        String fg6 = "沙发";
        String fg7 = "辅料";
        String fg8 = "其他";

        list44 = new ArrayList<String>();
        list44.add(fg1);
        list44.add(fg2);
        list44.add(fg3);
        list44.add(fg4);
        list44.add(fg5);
        list44.add(fg6);
        list44.add(fg7);
        list44.add(fg8);

        // 季节
        String jj1 = "春";
        String jj2 = "夏";
        String jj3 = "秋";
        String jj4 = "冬";

        list45 = new ArrayList<>();
        list45.add(jj1);
        list45.add(jj2);
        list45.add(jj3);
        list45.add(jj4);
    }

    /**
     * 成分
     */
    public void initData41(int position) {
        // One list serves the whole group and is shared through selectMap by every checkbox in it.
        // It is the object attrs holds under 41 once anything is picked.
        List<String> lists = new ArrayList<>();
        for (final String str : list41) {
            // Passing the container as parent without attaching yields the right layout params.
            // addView does the attaching.
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview1, false);
            tv.setText(str);
            myfragment1_gridview1.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }
    /**
     * 种类
     */
    public void initData42(int position) {
        List<String> lists = new ArrayList<>();
        for (final String str : list42) {
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview2, false);
            tv.setText(str);
            myfragment1_gridview2.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }

    /**
     * 后整理
     */
    public void initData43(int position) {
        // Group 43 goes into gridview10, so its container number and its key differ.
        List<String> lists = new ArrayList<>();
        for (final String str : list43) {
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview10, false);
            tv.setText(str);
            myfragment1_gridview10.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }
    /**
     * 风格
     */
    public void initData44(int position) {
        // Group 44 is placed in gridview6.
        List<String> lists = new ArrayList<>();
        for (final String str : list44) {
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview6, false);
            tv.setText(str);
            myfragment1_gridview6.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }
    /**
     * 季节
     */
    public void initData45(int position) {
        List<String> lists = new ArrayList<>();
        for (final String str : list45) {
            // Group 45 fills gridview7, the fifth and final container.
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview7, false);
            tv.setText(str);
            myfragment1_gridview7.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }

    /**
     * Sets the starting state of one checkbox and keeps lists, attrs and alls in step afterwards.
     * Example: suppose alls holds 14 → {42 → [first label of list42]}. While initData42 runs, that
     * checkbox turns blue and ticked, the group list gains its label, and attrs gets 42 → that
     * list. The other boxes of the group stay plain.
     */
    private void selectMap(final int id,CheckBox tv, final List<String> lists, final String str) {
        // Nothing is restored when alls is empty, as after reset(), or when it holds no entry
        // under thirdTypeId.
        if (!alls.isEmpty()) {
            if (alls.get(thirdTypeId) != null && alls.get(thirdTypeId).containsKey(id)) {
                if (alls.get(thirdTypeId).get(id).contains(str)) {
                    choose(tv);
                    // setChecked is called before a listener exists, so the restore does not call
                    // onCheckedChanged or add the label a second time.
                    tv.setChecked(true);
                    lists.add(str);
                    // The group list is shared, so the first restored label puts it in attrs and
                    // any further restored label only grows that list.
                    if (!attrs.containsKey(id)) {
                        attrs.put(id, lists);
                    }
                }
            }
        }
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On tick the label is added and on untick its first occurrence is dropped. id is
                // then mapped again to the same shared list.
                if (isChecked) {
                    choose(buttonView);
                    lists.add(str);
                    attrs.put(id, lists);
                } else {
                    cancel(buttonView);
                    lists.remove(str);
                    attrs.put(id, lists);
                }
                // Putting attrs after every change creates the entry for 14 when alls lacks it,
                // such as after reset or on a first pick.
                alls.put(thirdTypeId, attrs);
            }
        });
    }

    /**
     * 选中
     */
    private void choose(View v) {
        // Selected look: blue background and white text. cancel restores the plain background and
        // base text color.
        v.setBackgroundResource(R.drawable.textview_bg_blue);
        ((TextView) v).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 取消
     */
    private void cancel(View v) {
        v.setBackgroundResource(R.drawable.textview_backgroundcolor);
        ((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
    }

    @Override
    public void reset() {
        // Besides this fragment's own map, the entire shared alls is emptied, so choices stored
        // under other keys such as 13 are cleared too.
        attrs.clear();
        alls.clear();
        // Only the five containers in use are cleared before initDatas repopulates them with fresh
        // group lists. Since alls is empty, every box starts unticked.
        myfragment1_gridview1.removeAllViews();
        myfragment1_gridview2.removeAllViews();
        myfragment1_gridview6.removeAllViews();
        myfragment1_gridview7.removeAllViews();
        myfragment1_gridview10.removeAllViews();

        initDatas();
    }


}
