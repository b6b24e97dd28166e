/*
 * Builds a panel of checkable tags for five fixed attribute groups and keeps the user's picks in a
 * nested map shared with the host screen. initView takes that map (alls) from one of two host
 * activities, depending on GlobalVariable.typeTag, then fills the option lists and builds the
 * tags. Each tag goes through selectMap, which checks it again if alls already holds its label and
 * registers a listener that writes every change back into attrs and alls under key thirdTypeId.
 * reset clears both maps and rebuilds every group with nothing selected.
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
public class MyFragment9 extends Fragment implements TypeInterface{

    /**
     * Selections keyed first by a third-level type id and then by an attribute typeId, with the
     * chosen labels as the value; this fragment reads and writes only the entry under thirdTypeId.
     */
    public Map<Integer,Map<Integer, List<String>>> alls;
    private List<String> modeList, fabricList, craftList, styleList, seasonList;
    /**
     * This fragment's selections, keyed by attribute typeId (46–50); the whole map is put into
     * alls on every checkbox change.
     */
    private Map<Integer,List<String>> attrs = new HashMap<>();
    /**
     * Fixed outer key used for every lookup and write in alls.
     */
    private int thirdTypeId = 15;

    public MyFragment9() {
    }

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
    private LinearLayout myfragment1_linear9;
    private LinearLayout myfragment1_linear10;
    private LinearLayout myfragment1_linear8;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment1, container, false);
        initView(view);
        return  view;
    }

    private void initView(View view) {

        // typeTag must be 0 or 1: otherwise alls stays null and the first selectMap call fails on
        // alls.isEmpty(). The cast also assumes the matching activity is the host.
        if(GlobalVariable.typeTag==0){
           alls= ((AssortmentActivity)getActivity()).getAlls();
        }
        if(GlobalVariable.typeTag==1){
            alls = ((FilterActivity)getActivity()).getAlls();

        }
        myfragment1_linear5 = (LinearLayout) view.findViewById(R.id.myfragment1_linear5);//尺码
        myfragment1_linear3 = (LinearLayout) view.findViewById(R.id.myfragment1_linear3);//面料
        myfragment1_linear4 = (LinearLayout) view.findViewById(R.id.myfragment1_linear4);//工艺
        myfragment1_linear9 = (LinearLayout) view.findViewById(R.id.myfragment1_linear9);//季节
        myfragment1_linear8 = (LinearLayout) view.findViewById(R.id.myfragment1_linear8);//风格
        myfragment1_linear10 = (LinearLayout) view.findViewById(R.id.myfragment1_linear10);//定制方式
        //尺码
        myfragment1_linear5.setVisibility(View.GONE);
        //面料
        myfragment1_linear3.setVisibility(View.GONE);
        //工艺
        myfragment1_linear4.setVisibility(View.GONE);
        //季节
        myfragment1_linear9.setVisibility(View.GONE);
        //风格
        myfragment1_linear8.setVisibility(View.GONE);
        //定制方式
        myfragment1_linear10.setVisibility(View.VISIBLE);
        // Only gridview1, 2, 6, 7 and 10 receive tags below; the others are looked up but left
        // empty.
        myfragment1_gridview1 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview1);//定制方式
        myfragment1_gridview2 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview2);//面料
        myfragment1_gridview3 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview3);//尺码
        myfragment1_gridview4 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview4);//工艺
        myfragment1_gridview5 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview5);//版型
        myfragment1_gridview6 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview6);//风格
        myfragment1_gridview7 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview7);//季节
        myfragment1_gridview8 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview8);//材料成分
        myfragment1_gridview9 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview9);//颜色
        myfragment1_gridview10 = (FlowLayout) view.findViewById(R.id.myfragment1_gridview10);//工艺

        // datas() must run first, because each initDataNN loops over a list it creates; with a
        // null list the for-each would throw.
        datas();
        initDatas();
    }

    /**
     * Each builder is passed its attribute typeId, which becomes the inner key in alls and attrs
     * for that group.
     */
    private void initDatas() {
        initData46(46);//定制方式
        initData47(47);//面料
        initData48(48);//工艺
        initData49(49);//风格
        initData50(50);//季节
    }

    /**
     * Fixed option sets; the order of add calls is the order the tags appear in each FlowLayout.
     */
    private void datas() {
        //定制方式
        modeList = new ArrayList<>();
        modeList.add("现货");
        modeList.add("定制");

        //面料
        fabricList = new ArrayList<>();
        fabricList.add("无纺布");
        fabricList.add("遮蔽布");
        fabricList.add("特种布");
        fabricList.add("科技面料");
        fabricList.add("工艺面料");
        fabricList.add("其他");

        //工艺
        craftList = new ArrayList<>();
        craftList.add("提花");
        craftList.add("印花");
        craftList.add("压花");
        craftList.add("绣花");
        craftList.add("剪花");
        craftList.add("植绒");
        craftList.add("磨毛");
        craftList.add("色织");
        craftList.add("胶印");
        craftList.add("涂层");
        craftList.add("复合");
        craftList.add("镂空");
        craftList.add("水洗");
        craftList.add("钉珠");
        craftList.add("褶皱");
        craftList.add("其他");

        //风格
        styleList = new ArrayList<>();
        styleList.add("男装");
        styleList.add("女装");
        styleList.add("童装");
        styleList.add("礼服");
        styleList.add("运动装");
        styleList.add("职业装");
        styleList.add("正装");
        styleList.add("其他");

        //季节
        seasonList = new ArrayList<>();
        seasonList.add("春");
        seasonList.add("夏");
        seasonList.add("秋");
        seasonList.add("冬");

    }

    /**
     * All five builders follow this pattern. A fresh list is shared by every tag in the group, so
     * it gathers that group's checked labels. Each tag is inflated with attachToRoot false and
     * then added explicitly.
     */
    public void initData46(int typeId) {//定制方式
        CheckBox cb;
        List<String> lists = new ArrayList<>();
        for (String s : modeList) {
            cb = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview1, false);
            cb.setText(s);
            myfragment1_gridview1.addView(cb);
            selectMap(typeId, cb, lists, s);
        }
    }

    public void initData47(int typeId) {//面料
        CheckBox cb;
        List<String> lists = new ArrayList<>();
        for (String s : fabricList) {
            cb = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview2, false);
            cb.setText(s);
            myfragment1_gridview2.addView(cb);
            selectMap(typeId, cb, lists, s);
        }
    }

    public void initData48(int typeId) {//工艺
        CheckBox cb;
        List<String> lists = new ArrayList<>();
        for (String s : craftList) {
            cb = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview10, false);
            cb.setText(s);
            myfragment1_gridview10.addView(cb);
            selectMap(typeId, cb, lists, s);
        }
    }

    public void initData49(int typeId) {//适合人群
        CheckBox cb;
        List<String> lists = new ArrayList<>();
        for (String s : styleList) {
            cb = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview6, false);
            cb.setText(s);
            myfragment1_gridview6.addView(cb);
            selectMap(typeId, cb, lists, s);
        }
    }

    public void initData50(int typeId) {//季节
        CheckBox cb;
        List<String> lists = new ArrayList<>();
        for (String s : seasonList) {
            cb = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview7, false);
            cb.setText(s);
            myfragment1_gridview7.addView(cb);
            selectMap(typeId, cb, lists, s);
        }
    }

    /**
     * Restores a tag's earlier state and wires it up. The lists argument is the group's shared
     * list, so every tag in a group adds to and removes from the same object.
     */
    private void selectMap(final int typeId, final CheckBox cb, final List<String> lists, final String s)
    {
        // Restores only when alls has an entry for thirdTypeId that itself has this group's
        // typeId; otherwise the tag starts unchecked. For example, with alls = {15: {47:
        // [label]}}, only the tag in group 47 with that text is checked.
        if(!alls.isEmpty()&&alls.containsKey(thirdTypeId)&&alls.get(thirdTypeId).containsKey(typeId)){//如果有以前选过的数据执行下面的代码
            if(alls.get(thirdTypeId).get(typeId).contains(s)){//如果里面有一样的数据添加选中效果
                choose(cb);
                // The listener is not attached yet, so setChecked here does not fire it; that is
                // why the styling and list update are done by hand.
                cb.setChecked(true);
                lists.add(s);
                // The list object is the same for the whole group, so one put is enough; later
                // restored labels in the group are added to the list already stored.
                if(!attrs.containsKey(typeId)) {
                    attrs.put(typeId, lists);
                }
            }
        }
        // Keeps the group list in step with the tag. It re-puts the list under typeId so the group
        // is present in attrs even after its first change.
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    choose(cb);//给选中添加颜色
                    lists.add(s);
                    attrs.put(typeId, lists);
                } else {
                    cancel(cb);//去掉选中
                    lists.remove(s);
                    attrs.put(typeId, lists);
                }
                // Replaces the thirdTypeId entry of alls with attrs, so alls always mirrors every
                // group this fragment has touched.
                alls.put(thirdTypeId, attrs);
            }
        });
    }

    /**
     * 选中取消
     */
    private void cancel(View v) {
        // Unselected look: default background and base text colour; it undoes choose().
        v.setBackgroundResource(R.drawable.textview_backgroundcolor);
        ((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
    }

    /**
     * 选中时的样式
     */
    private void choose(View v) {
        // Selected look: blue background with white text.
        v.setBackgroundResource(R.drawable.textview_bg_blue);
        ((TextView) v).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void reset() {
        // Clearing alls before rebuilding means selectMap finds nothing to restore, so every tag
        // comes back unchecked. removeAllViews drops the old tags and their listeners; each
        // initDataNN then starts a new empty list for its group.
        attrs.clear();
        alls.clear();
        myfragment1_gridview1.removeAllViews();//定制方式
        myfragment1_gridview2.removeAllViews();//面料
        myfragment1_gridview6.removeAllViews();
        myfragment1_gridview7.removeAllViews();
        myfragment1_gridview10.removeAllViews();
        initDatas();
    }

}
