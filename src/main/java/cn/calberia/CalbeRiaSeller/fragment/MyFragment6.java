/*
 * Shows a panel of checkbox tags in five groups and keeps the checked labels in a selection map
 * shared with the host activity under the key 12. initView takes that map `alls` from the
 * activity, hides every section except linear10, fills the label lists and then builds the groups.
 * For each tag, selectMap re-checks it if alls already records it, then attaches a listener that
 * updates `attrs` and puts attrs into alls. reset empties both maps and rebuilds all groups with
 * nothing checked.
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
 * 蚕丝面料
 */
@SuppressLint("ResourceAsColor")
public class MyFragment6 extends Fragment implements TypeInterface{
    /**
     * Labels for groups 31 to 35, filled by datas before the initData methods read them.
     */
    private List<String> list31, list32, list33, list34, list35;
    /**
     * Section containers; only linear10 is shown.
     */
    private LinearLayout myfragment1_linear3, myfragment1_linear4, myfragment1_linear5, myfragment1_linear8, myfragment1_linear9, myfragment1_linear10;
    /**
     * Tag containers from the layout; groups go only into gridview1, 2, 6, 7 and 10.
     */
    public FlowLayout myfragment1_gridview1, myfragment1_gridview2, myfragment1_gridview3,
            myfragment1_gridview4, myfragment1_gridview5, myfragment1_gridview6, myfragment1_gridview7,
            myfragment1_gridview8, myfragment1_gridview9, myfragment1_gridview10;

    /**
     * Selection map from the host activity: outer key thirdTypeId, inner key group typeId, value
     * the checked labels. It stays null unless typeTag is 0 or 1, and selectMap reads it.
     */
    public Map<Integer, Map<Integer, List<String>>> alls;
    /**
     * This fragment's per-group selections. The listener puts the same map object into alls.
     */
    private Map<Integer,List<String>> attrs = new HashMap<>();
    /**
     * Outer key for this fragment's entries in alls.
     */
    private int thirdTypeId = 12;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment1, container,false);
        initView(view);
        return view;
    }
    private void initView(View view) {
        // The value of typeTag decides which activity class the host is cast to before asking for
        // the map.
        if(GlobalVariable.typeTag==0) {
            alls = ((AssortmentActivity) getActivity()).getAlls();
        }else if(GlobalVariable.typeTag==1){
            alls = ((FilterActivity) getActivity()).getAlls();
        }
        myfragment1_linear5 = (LinearLayout) view.findViewById(R.id.myfragment1_linear5);
        myfragment1_linear3 = (LinearLayout) view.findViewById(R.id.myfragment1_linear3);
        myfragment1_linear4 = (LinearLayout) view.findViewById(R.id.myfragment1_linear4);
        myfragment1_linear9 = (LinearLayout) view.findViewById(R.id.myfragment1_linear9);
        myfragment1_linear8 = (LinearLayout) view.findViewById(R.id.myfragment1_linear8);
        myfragment1_linear10 = (LinearLayout) view.findViewById(R.id.myfragment1_linear10);
        myfragment1_linear5.setVisibility(View.GONE);
        myfragment1_linear3.setVisibility(View.GONE);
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
        // datas must run before initDatas, which iterates the lists.
        datas();
        initDatas();
    }
    /**
     * Group ids 31 to 35 become the inner keys of attrs; 31 goes to gridview1, 32 to gridview2, 33
     * to gridview10, 34 to gridview6 and 35 to gridview7.
     */
    private void initDatas() {
        initData31(31);
        initData32(32);
        initData33(33);
        initData34(34);
        initData35(35);
    }
    private void datas() {
        list31 = new ArrayList<>();
        list31.add("现货");
        list31.add("定制");
        list32 = new ArrayList<>();
        list32.add("缎类");
        list32.add("纺类");
        list32.add("绸类");
        list32.add("绉类");
        list32.add("绢");
        list32.add("缂");
        list32.add("真丝");
        list32.add("仿丝");
        list32.add("乔其");
        list32.add("丝绒");
        list32.add("其他");
        list33 = new ArrayList<>();
        list33.add("提花");
        list33.add("印花");
        list33.add("压花");
        list33.add("绣花");
        list33.add("剪花");
        list33.add("植绒");
        list33.add("磨毛");
        list33.add("色织");
        list33.add("胶印");
        list33.add("涂层");
        list33.add("复合");
        list33.add("镂空");
        list33.add("水洗");
        list33.add("钉珠");
        list33.add("褶皱");
        list33.add("其他");
        list34 = new ArrayList<>();
        list34.add("男装");
        list34.add("女装");
        list34.add("童装");
        list34.add("礼服");
        list34.add("运动装");
        list34.add("职业装");
        list34.add("正装");
        list34.add("其他");
        list35 = new ArrayList<>();
        list35.add("春");
        list35.add("夏");
        list35.add("秋");
        list35.add("冬");
    }
    public void initData31(final int typeId)  {
        // All checkboxes of this group share this one list, which also becomes the value stored in
        // attrs.
        List<String> lists = new ArrayList<>();
        for (String str : list31) {
            // Inflating against the container only supplies layout params; addView attaches the
            // tag.
            CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview1, false);
            tv.setText(str);
            myfragment1_gridview1.addView(tv);
            selectMap(typeId, tv, lists, str);
        }
    }
    /*
    * 内含原料
    * */
    public void initData32(final int typeId)  {
        List<String> lists = new ArrayList<>();
        for (String str : list32) {
            CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview2, false);
            tv.setText(str);
            myfragment1_gridview2.addView(tv);
            selectMap(typeId, tv, lists, str);
        }
    }
    /*
    * 面料功能
    * */
    public void initData33(final int typeId)  {
        List<String> lists = new ArrayList<>();
        for (String str : list33) {
            // Group 33 is placed in gridview10.
            CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview10, false);
            tv.setText(str);
            myfragment1_gridview10.addView(tv);
            selectMap(typeId, tv, lists, str);
        }
    }

    /*
    * 服装风格
    * */
    public void initData34(final int typeId)  {
        List<String> lists = new ArrayList<>();
        for (String str : list34) {
            CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview6, false);
            tv.setText(str);
            myfragment1_gridview6.addView(tv);
            selectMap(typeId, tv, lists, str);
        }
    }
    /*
    * 服装季节
    * */
    public void initData35(final int typeId)  {
        List<String> lists = new ArrayList<>();
        for (String str : list35) {
            CheckBox tv = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.tag, myfragment1_gridview7, false);
            tv.setText(str);
            myfragment1_gridview7.addView(tv);
            selectMap(typeId, tv, lists, str);
        }
    }

    /**
     * Pre-checks a tag found in alls, then attaches the listener. Example: alls = {12: {32:
     * [label]}} and str equal to that label in group 32 leaves the box checked, lists = [label]
     * and attrs = {32: lists}.
     */
    private void selectMap(final int typeId, CheckBox tv, final List<String> lists, final String str) {
        if (!alls.isEmpty()){
            if(alls.get(thirdTypeId) != null && alls.get(thirdTypeId).containsKey(typeId)){
                // A label that matches none of this fragment's lists is never restored, and the
                // first click replaces alls[12] with attrs without it.
                if(alls.get(thirdTypeId).get(typeId).contains(str)){
                    choose(tv);
                    // The box is checked before the listener exists, so onCheckedChanged is not
                    // called; the styling and lists.add are done here instead.
                    tv.setChecked(true);
                    lists.add(str);
                    // Only the first restored tag of a group stores the list; later ones add to
                    // the same list.
                    if(!attrs.containsKey(typeId)){
                        attrs.put(typeId, lists);
                    }
                }
            }
        }
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A state change triggers the callback, so a label is added once per transition to
                // checked and removed on the way back.
                if (isChecked) {
                    choose(buttonView);
                    lists.add(str);
                    attrs.put(typeId, lists);
                } else {
                    cancel(buttonView);
                    lists.remove(str);
                    attrs.put(typeId, lists);
                }
                // alls then holds the live attrs map, and every change puts it again.
                alls.put(thirdTypeId,attrs);
            }
        });
    }
    /**
     * Checked look: blue background, white text.
     */
    private void choose(View v) {
        v.setBackgroundResource(R.drawable.textview_bg_blue);
        ((TextView) v).setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * Unchecked look: default background, base_color_2 text.
     */
    private void cancel(View v) {
        v.setBackgroundResource(R.drawable.textview_backgroundcolor);
        ((TextView) v).setTextColor(getResources().getColor(R.color.base_color_2));
    }
    @Override
    public void reset() {
        attrs.clear();
        alls.clear();
        // Only the five filled containers are cleared, so initDatas does not add tags twice.
        myfragment1_gridview1.removeAllViews();
        myfragment1_gridview2.removeAllViews();
        myfragment1_gridview6.removeAllViews();
        myfragment1_gridview7.removeAllViews();
        myfragment1_gridview10.removeAllViews();
        // Creates new group lists and checkboxes; listeners on the removed views keep their old
        // lists.
        initDatas();
    }
}
