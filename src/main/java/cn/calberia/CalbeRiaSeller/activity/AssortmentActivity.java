/*
 * Category picker with nine tabs, each of which swaps its own fragment into product_fl and
 * highlights itself through changeBg according to state. On start, a Maps passed under "data" is
 * copied into alls and a fragment is opened for each of its keys, mapped by initFragment; without
 * data, tab 1 opens. Tapping a tab clears alls and shows that tab's fragment, Reset calls reset()
 * on the current tab's fragment through TypeInterface, and OK returns alls wrapped in Maps under
 * "data" with result code 1003. alls is public with a getter and setter, so code outside this
 * class can read or replace the map that OK sends back.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Maps;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment1;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment2;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment3;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment4;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment5;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment6;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment7;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment8;
import cn.calberia.CalbeRiaSeller.fragment.MyFragment9;
import cn.calberia.CalbeRiaSeller.interfaces.TypeInterface;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 分类
 */
public class AssortmentActivity extends AutoLayoutActivity implements OnClickListener {

	// 标题返回
	private ImageView title_back;
	// 标题名字
	private TextView title_name;
	// 图片
	private ImageView assortment_img1, assortment_img2, assortment_img3, assortment_img4, assortment_img5,
			assortment_img6, assortment_img7, assortment_img8, assortment_img9;
	// 相对布局
	private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5,
			relativeLayout6, relativeLayout7, relativeLayout8, relativeLayout9;
	// 重置--确认
	private TextView addassortment_reset, addassortment_ok;

	// 竖线
	private View vertical_line1, vertical_line2, vertical_line3, vertical_line4, vertical_line5, vertical_line6,
			vertical_line7, vertical_line8, vertical_line9;
	// 碎片管理
	private FragmentManager fm;

	// 碎片事务
	private FragmentTransaction ft;

	/**
	 * Each myFragmentN field keeps the latest instance for its tab; the Reset branch reads the
	 * field that matches state.
	 */
	private MyFragment1 myFragment1;

	private MyFragment2 myFragment2;

	private MyFragment3 myFragment3;

	private MyFragment4 myFragment4;

	private MyFragment5 myFragment5;

	private MyFragment6 myFragment6;

	private MyFragment7 myFragment7;

	private MyFragment8 myFragment8;

	private MyFragment9 myFragment9;

	/**
	 * Selected tab from 1 to 9; it is only ever assigned values in that range, and it drives
	 * changeBg and the Reset choice.
	 */
	private int state = 1;

	/**
	 * Outer key is a category id; the same layout is read from the incoming "data" and sent back
	 * by OK.
	 */
	public Map<Integer, Map<Integer, List<String>>> alls = new HashMap<Integer, Map<Integer, List<String>>>();

	private TypeInterface mTypeInterface = null;

	public Map<Integer, Map<Integer, List<String>>> getAlls() {
		return alls;
	}

	/**
	 * Replaces the reference, so later clears and the OK result work on the new map.
	 */
	public void setAlls(Map<Integer, Map<Integer, List<String>>> alls) {
		this.alls = alls;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addassortment);
		ActivityManager.getInstance().pushActivity(this);
		// Resets the shared typeTag each time this screen opens, before any fragment is created.
		GlobalVariable.typeTag = 0;
		initView();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.category));
		assortment_img1 = (ImageView) findViewById(R.id.assortment_img1);
		assortment_img2 = (ImageView) findViewById(R.id.assortment_img2);
		assortment_img3 = (ImageView) findViewById(R.id.assortment_img3);
		assortment_img4 = (ImageView) findViewById(R.id.assortment_img4);
		assortment_img5 = (ImageView) findViewById(R.id.assortment_img5);
		assortment_img6 = (ImageView) findViewById(R.id.assortment_img6);
		assortment_img7 = (ImageView) findViewById(R.id.assortment_img7);
		assortment_img8 = (ImageView) findViewById(R.id.assortment_img8);
		assortment_img9 = (ImageView) findViewById(R.id.assortment_img9);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
		relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);
		relativeLayout7 = (RelativeLayout) findViewById(R.id.relativeLayout7);
		relativeLayout8 = (RelativeLayout) findViewById(R.id.relativeLayout8);
		relativeLayout9 = (RelativeLayout) findViewById(R.id.relativeLayout9);

		vertical_line1 = (View) findViewById(R.id.vertical_line1);
		vertical_line2 = (View) findViewById(R.id.vertical_line2);
		vertical_line3 = (View) findViewById(R.id.vertical_line3);
		vertical_line4 = (View) findViewById(R.id.vertical_line4);
		vertical_line5 = (View) findViewById(R.id.vertical_line5);
		vertical_line6 = (View) findViewById(R.id.vertical_line6);
		vertical_line7 = (View) findViewById(R.id.vertical_line7);
		vertical_line8 = (View) findViewById(R.id.vertical_line8);
		vertical_line9 = (View) findViewById(R.id.vertical_line9);

		addassortment_reset = (TextView) findViewById(R.id.addassortment_reset);
		addassortment_ok = (TextView) findViewById(R.id.addassortment_ok);

		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);
		relativeLayout4.setOnClickListener(this);
		relativeLayout5.setOnClickListener(this);
		relativeLayout6.setOnClickListener(this);
		relativeLayout7.setOnClickListener(this);
		relativeLayout8.setOnClickListener(this);
		relativeLayout9.setOnClickListener(this);
		addassortment_ok.setOnClickListener(this);
		addassortment_reset.setOnClickListener(this);

		fm = getSupportFragmentManager();
		// This transaction is committed only in the default branch, because initFragment begins
		// its own.
		ft = fm.beginTransaction();
		// The launching intent must carry extras; if the "data" value is null or empty, the
		// default tab 1 is used.
		Maps maps = (Maps) getIntent().getExtras().get("data");
		if (maps != null && !maps.getMap().isEmpty()) {
			// Copies the earlier selection so that pressing OK without touching a tab returns it
			// unchanged.
			alls.putAll(maps.getMap());
			// Each key replaces the shown fragment in turn, so the last key the loop visits
			// decides the visible tab and state.
			for (Map.Entry<Integer, Map<Integer, List<String>>> entry1 : maps.getMap().entrySet()) {
				initFragment(entry1.getKey(), maps);
				for (Map.Entry<Integer, List<String>> entry : entry1.getValue().entrySet()) {
				}
			}
		} else {
			// The default matches the initial state of 1, so tab 1 is highlighted directly here
			// instead of through changeBg.
			myFragment1 = new MyFragment1();
			ft.replace(R.id.product_fl, myFragment1);
			ft.commit();
			relativeLayout1.setBackgroundResource(R.color.white);
			vertical_line1.setVisibility(View.VISIBLE);
			assortment_img1.setImageResource(R.drawable.ic_jeans_sel);
		}
	}

	// 判断fragment
	private void initFragment(int fr, Maps maps) {
		// Maps a category id from the incoming data to a tab number. For example, id 10 gives
		// state 4 and MyFragment4. Any id outside 7..15 changes neither state nor the fragment,
		// but changeBg and commit still run. Each call commits a transaction of its own.
		ft = fm.beginTransaction();
		switch (fr) {
		case 7:// 牛仔类
			state = 1;
			myFragment1 = new MyFragment1();
			ft.replace(R.id.product_fl, myFragment1);
			break;
		case 8:// 纺织类
			state = 2;
			myFragment2 = new MyFragment2();
			ft.replace(R.id.product_fl, myFragment2);
			break;
		case 9:// 化纤
			state = 3;
			myFragment3 = new MyFragment3();
			ft.replace(R.id.product_fl, myFragment3);
			break;
		case 10:// 棉纱类
			state = 4;
			myFragment4 = new MyFragment4();
			ft.replace(R.id.product_fl, myFragment4);
			break;
		case 11:// 麻纱类
			state = 5;
			myFragment5 = new MyFragment5();
			ft.replace(R.id.product_fl, myFragment5);
			break;
		case 12:// 丝类
			state = 6;
			myFragment6 = new MyFragment6();
			ft.replace(R.id.product_fl, myFragment6);
			break;
		case 13:// 羊毛类
			state = 7;
			myFragment7 = new MyFragment7();
			ft.replace(R.id.product_fl, myFragment7);
			break;
		case 14:// 皮革类
			state = 8;
			myFragment8 = new MyFragment8();
			ft.replace(R.id.product_fl, myFragment8);
			break;
		case 15:// 其他类
			state = 9;
			myFragment9 = new MyFragment9();
			ft.replace(R.id.product_fl, myFragment9);
			break;
		}
		changeBg();
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		// A fresh local transaction per click, which shadows the field; it is committed at the end
		// even when no fragment was replaced, as with back, Reset or OK.
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.relativeLayout1: // 牛仔类
			state = 1;
			// Switching tabs discards everything in alls, even when the same tab is tapped again,
			// so only choices made after the switch are returned.
			alls.clear();
			myFragment1 = new MyFragment1();
			ft.replace(R.id.product_fl, myFragment1);
			break;
		case R.id.relativeLayout2:// 纺织类
			state = 2;
			alls.clear();
			myFragment2 = new MyFragment2();
			ft.replace(R.id.product_fl, myFragment2);
			break;
		case R.id.relativeLayout3:// 化纤
			state = 3;
			alls.clear();
			myFragment3 = new MyFragment3();
			ft.replace(R.id.product_fl, myFragment3);
			break;
		case R.id.relativeLayout4:// 棉纱类
			state = 4;
			alls.clear();
			myFragment4 = new MyFragment4();
			ft.replace(R.id.product_fl, myFragment4);
			break;
		case R.id.relativeLayout5:// 麻纱类
			state = 5;
			alls.clear();
			myFragment5 = new MyFragment5();
			ft.replace(R.id.product_fl, myFragment5);
			break;
		case R.id.relativeLayout6:// 丝类
			state = 6;
			alls.clear();
			myFragment6 = new MyFragment6();
			ft.replace(R.id.product_fl, myFragment6);
			break;
		case R.id.relativeLayout7:// 羊毛类
			state = 7;
			alls.clear();
			myFragment7 = new MyFragment7();
			ft.replace(R.id.product_fl, myFragment7);
			break;
		case R.id.relativeLayout8:// 皮革类
			state = 8;
			alls.clear();
			myFragment8 = new MyFragment8();
			ft.replace(R.id.product_fl, myFragment8);
			break;
		case R.id.relativeLayout9:// 其他类
			state = 9;
			alls.clear();
			myFragment9 = new MyFragment9();
			ft.replace(R.id.product_fl, myFragment9);
			break;
		case R.id.addassortment_reset: // 重置
			// 重置当前分类碎片中的选择
			if (state == 1) {
				mTypeInterface = myFragment1;
			} else if (state == 2) {
				mTypeInterface = myFragment2;
			} else if (state == 3) {
				mTypeInterface = myFragment3;
			} else if (state == 4) {
				mTypeInterface = myFragment4;
			} else if (state == 5) {
				mTypeInterface = myFragment5;
			} else if (state == 6) {
				mTypeInterface = myFragment6;
			} else if (state == 7) {
				mTypeInterface = myFragment7;
			} else if (state == 8) {
				mTypeInterface = myFragment8;
			} else if (state == 9) {
				mTypeInterface = myFragment9;
			}
			mTypeInterface.reset();
			break;
		case R.id.addassortment_ok:// 确定
			// Uses the same Maps wrapper and "data" key that initView reads, so the caller can
			// pass the result back in to restore it.
			Maps maps = new Maps();
			maps.setMap(alls);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", maps);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(1003, intent);
			finish();
			break;
		}
		// Runs after every click, so the highlight always follows state, even for actions that do
		// not change it.
		changeBg();
		ft.commit();
	}

	// 改变背景，和图片
	private void changeBg() {

		// Each tab is set from state alone: white background, visible line and the _sel icon when
		// selected, otherwise detail_background, a hidden line and the plain icon. For example,
		// with state 4 only tab 4 shows ic_cotton_sel, and the other eight tabs are dimmed.
		relativeLayout1.setBackgroundResource(state == 1 ? R.color.white : R.color.detail_background);
		vertical_line1.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		assortment_img1.setImageResource(state == 1 ? R.drawable.ic_jeans_sel : R.drawable.ic_jeans);

		relativeLayout2.setBackgroundResource(state == 2 ? R.color.white : R.color.detail_background);
		vertical_line2.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		assortment_img2.setImageResource(state == 2 ? R.drawable.ic_weave_sel : R.drawable.ic_weave);

		relativeLayout3.setBackgroundResource(state == 3 ? R.color.white : R.color.detail_background);
		vertical_line3.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		assortment_img3
				.setImageResource(state == 3 ? R.drawable.ic_chemical_fiber_sel : R.drawable.ic_chemical_fiber);

		relativeLayout4.setBackgroundResource(state == 4 ? R.color.white : R.color.detail_background);
		vertical_line4.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
		assortment_img4.setImageResource(state == 4 ? R.drawable.ic_cotton_sel : R.drawable.ic_cotton);

		relativeLayout5.setBackgroundResource(state == 5 ? R.color.white : R.color.detail_background);
		vertical_line5.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
		assortment_img5
				.setImageResource(state == 5 ? R.drawable.ic_bast_fiber_sel : R.drawable.ic_bast_fiber);

		relativeLayout6.setBackgroundResource(state == 6 ? R.color.white : R.color.detail_background);
		vertical_line6.setVisibility(state == 6 ? View.VISIBLE : View.GONE);
		assortment_img6.setImageResource(state == 6 ? R.drawable.ic_silk_sel : R.drawable.silk);

		relativeLayout7.setBackgroundResource(state == 7 ? R.color.white : R.color.detail_background);
		vertical_line7.setVisibility(state == 7 ? View.VISIBLE : View.GONE);
		assortment_img7.setImageResource(state == 7 ? R.drawable.ic_wool_spinning_sel : R.drawable.ic_wool_spinning);

		relativeLayout8.setBackgroundResource(state == 8 ? R.color.white : R.color.detail_background);
		vertical_line8.setVisibility(state == 8 ? View.VISIBLE : View.GONE);
		assortment_img8.setImageResource(state == 8 ? R.drawable.ic_leather_sel : R.drawable.ic_leather);

		relativeLayout9.setBackgroundResource(state == 9 ? R.color.white : R.color.detail_background);
		vertical_line9.setVisibility(state == 9 ? View.VISIBLE : View.GONE);
		assortment_img9.setImageResource(state == 9 ? R.drawable.ic_other_sel : R.drawable.ic_other);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
}
