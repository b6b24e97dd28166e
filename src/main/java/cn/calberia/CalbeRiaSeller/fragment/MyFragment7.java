/*
 * Builds a filter panel of tappable tag checkboxes in five groups, ticks those already recorded in
 * a selection map shared with the host activity, and writes every change back into that map.
 * onCreateView inflates the layout and calls initView. initView fetches the shared map, shows one
 * of six sections and looks up the flow containers, then lets datas fill the label lists before
 * initDatas turns each list into checkboxes. Every checkbox passes through selectMap, which
 * restores its state and attaches a listener that updates attrs and stores attrs in alls under
 * thirdTypeId. reset empties both maps and rebuilds the groups unticked.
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
 * reset, required by TypeInterface, is the way to clear this panel's choices and redraw its
 * groups.
 */
@SuppressLint("ResourceAsColor")
public class MyFragment7 extends Fragment implements TypeInterface {

    private LinearLayout myfragment1_linear10;
    private LinearLayout myfragment1_linear5;
    private LinearLayout myfragment1_linear3;
    private LinearLayout myfragment1_linear4;
    private LinearLayout myfragment1_linear9;
    private LinearLayout myfragment1_linear8;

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

    private List<String> list36;
    private List<String> list37;
    private List<String> list38;
    private List<String> list39;
    private List<String> list40;
    /**
     * Taken from the host activity in initView. The outer key is a thirdTypeId, and this fragment
     * writes only under 13. The inner key is a group position from 36 to 40, and the value is the
     * list of ticked labels.
     */
    public Map<Integer,Map<Integer,List<String>>> alls;//盛放属性的postion和属性集合
    /**
     * Holds only this fragment's groups. Each value is the single list shared by every checkbox of
     * that group, and the whole map is put into alls under thirdTypeId.
     */
    private Map<Integer,List<String>> attrs = new HashMap<>();//盛放属性的position和属性集合
    /**
     * This is the key of this fragment's entry in alls. MyFragment8 writes under 14, so the two
     * panels keep separate entries when they share one map.
     */
    private int thirdTypeId = 13;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.myfragment1, container, false);

        initView(view);

        return view;
    }


    /**
     * Precondition: GlobalVariable.typeTag must be 0 or 1, and the host must be the matching
     * activity. Otherwise the cast throws, and selectMap would later read an alls that was never
     * set.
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

        // Of the six sections, only linear10 is left visible. The groups are built in gridview1,
        // 2, 6, 7 and 10.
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
     * The number passed to each group is its key in attrs and in the inner map of alls, so it must
     * stay fixed for earlier picks to be found again. datas must have run first because every
     * initData walks a list that datas creates. reset calls this again without datas.
     */
    private void initDatas() {

        initData36(36);// 成分
        initData37(37);//种类
        initData38(38);//后整理
        initData39(39);//风格
        initData40(40);//季节

    }

    /**
     * The order of labels in each list is the order in which the checkboxes appear. Each call
     * replaces list36 to list40 with new lists.
     */
    private void datas() {

        // 羊绒布
        // 成分
        String cf1 = "现货";
        String cf2 = "定制";
        list36 = new ArrayList<String>();
        list36.add(cf1);
        list36.add(cf2);

        // 种类
        String zl1 = "羊毛";
        String zl2 = "羊绒";
        String zl3 = "双面呢";
        String zl4 = "提花呢";
        String zl5 = "法兰绒";
        String zl6 = "羊驼毛";
        String zl7 = "大衣呢";
        String zl8 = "羊圈呢";
        String zl9 = "斜纹呢";
        String zl10 = "剪花呢";
        String zl11 = "千岛呢";
        String zl12 = "华达呢";
        String zl13 = "哔叽";
        String zl14 = "花呢";
        String zl15 = "女式呢面";
        String zl16 = "大众呢";
        String zl17 = "其他";

        list37 = new ArrayList<String>();
        list37.add(zl1);
        list37.add(zl2);
        list37.add(zl3);
        list37.add(zl4);
        list37.add(zl5);
        list37.add(zl6);
        list37.add(zl7);
        list37.add(zl8);
        list37.add(zl9);
        list37.add(zl10);
        list37.add(zl11);
        list37.add(zl12);
        list37.add(zl13);
        list37.add(zl14);
        list37.add(zl15);
        list37.add(zl16);
        list37.add(zl17);

        // 其他
        String qt1 = "提花";
        String qt2 = "印花";
        String qt3 = "色织";
        String qt4 = "植绒";
        String qt5 = "格子呢";
        String qt6 = "拉毛";
        String qt7 = "磨毛";
        String qt8 = "派力司";
        String qt9 = "精梳毛织";
        String qt10 = "粗疏毛织";
        String qt11 = "啥味呢";
        String qt12 = "凡立丁";
        String qt13 = "绣花";
        String qt14 = "烫金";
        String qt15 = "染色";
        String qt16 = "其他";

        list38 = new ArrayList<String>();
        list38.add(qt1);
        list38.add(qt2);
        list38.add(qt3);
        list38.add(qt4);
        list38.add(qt5);
        list38.add(qt6);
        list38.add(qt7);
        list38.add(qt8);
        list38.add(qt9);
        list38.add(qt10);
        list38.add(qt11);
        list38.add(qt12);
        list38.add(qt13);
        list38.add(qt14);
        list38.add(qt15);
        list38.add(qt16);

        // 风格
        String fg1 = "男装";
        String fg2 = "女装";
        String fg3 = "童装";
        String fg4 = "外套";
        String fg5 = "裙子";
        String fg6 = "其他";

        list39 = new ArrayList<>();
        list39.add(fg1);
        list39.add(fg2);
        list39.add(fg3);
        list39.add(fg4);
        list39.add(fg5);
        list39.add(fg6);

        // 季节
        String jj1 = "春";
        String jj2 = "夏";
        String jj3 = "秋";
        String jj4 = "冬";

        list40 = new ArrayList<>();
        list40.add(jj1);
        list40.add(jj2);
        list40.add(jj3);
        list40.add(jj4);
    }

    /**
     * 成分
     */
    public void initData36(int position) {
        // A fresh list is made for the whole group. selectMap hands it to every checkbox of group
        // 36, so all of them add to and remove from the one collection that attrs holds under 36.
        List<String> lists = new ArrayList<>();
        for (final String str : list36) {
            // Inflating with the container as parent but without attaching gives the tag the
            // container's layout params. addView then attaches it.
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview1, false);
            tv.setText(str);
            myfragment1_gridview1.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }
    /**
     * 种类
     */
    public void initData37(int position) {
        List<String> lists = new ArrayList<>();
        for (final String str : list37) {
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview2, false);
            tv.setText(str);
            myfragment1_gridview2.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }

    /**
     * 后整理
     */
    public void initData38(int position) {
        // Group 38 is built in gridview10, so the container number and the group key do not match
        // here.
        List<String> lists = new ArrayList<>();
        for (final String str : list38) {
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview10, false);
            tv.setText(str);
            myfragment1_gridview10.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }
    /**
     * 风格
     */
    public void initData39(int position) {
        List<String> lists = new ArrayList<>();
        for (final String str : list39) {
            // Group 39 is built in gridview6.
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview6, false);
            tv.setText(str);
            myfragment1_gridview6.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }
    /**
     * 季节
     */
    public void initData40(int position) {
        List<String> lists = new ArrayList<>();
        for (final String str : list40) {
            // Group 40 is built in gridview7 and is the last group filled.
            final CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview7, false);
            tv.setText(str);
            myfragment1_gridview7.addView(tv);
            selectMap(position,tv,lists,str);
        }
    }

    /**
     * Restores one checkbox from alls and wires it to keep lists, attrs and alls in step. Example:
     * suppose alls maps 13 to a map whose key 37 holds the second label of list37. When initData37
     * reaches that label, its checkbox is drawn selected and ticked, the label joins the group
     * list, and attrs maps 37 to that list.
     */
    private void selectMap(final int id,CheckBox tv, final List<String> lists, final String str) {
        // Nothing is restored when alls is empty, for example right after reset(), or when it
        // holds no entry under thirdTypeId.
        if (!alls.isEmpty()) {
            if (alls.get(thirdTypeId) != null && alls.get(thirdTypeId).containsKey(id)) {
                if (alls.get(thirdTypeId).get(id).contains(str)) {
                    // The box is ticked before the listener is set below. Restoring therefore does
                    // not fire onCheckedChanged, and the label enters lists only once.
                    choose(tv);
                    tv.setChecked(true);
                    lists.add(str);
                    // All checkboxes of a group share one lists, so registering it on the first
                    // restored label is enough. Later labels land in the same list.
                    if (!attrs.containsKey(id)) {
                        attrs.put(id, lists);
                    }
                }
            }
        }
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A tick appends the label and an untick removes its first occurrence. Either way
                // id is mapped again to the same lists object.
                if (isChecked) {
                    choose(buttonView);
                    lists.add(str);
                    attrs.put(id, lists);
                } else {
                    cancel(buttonView);
                    lists.remove(str);
                    attrs.put(id, lists);
                }
                // attrs is stored on every change, so alls gains the entry for 13 even when it had
                // none, as after reset.
                alls.put(thirdTypeId, attrs);
            }
        });
    }

    /**
     * 选中
     */
    private void choose(View v) {
        // A selected tag gets the blue background and white text. cancel puts back the unselected
        // pair.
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
        // alls.clear() empties the whole map shared with the activity, including entries under
        // keys other than 13.
        attrs.clear();
        alls.clear();
        // Only the five filled containers are emptied. initDatas then recreates their checkboxes
        // with new group lists, and because alls is now empty none of them comes back ticked. The
        // label lists from datas are reused.
        myfragment1_gridview1.removeAllViews();
        myfragment1_gridview2.removeAllViews();
        myfragment1_gridview6.removeAllViews();
        myfragment1_gridview7.removeAllViews();
        myfragment1_gridview10.removeAllViews();

        initDatas();
    }


}
