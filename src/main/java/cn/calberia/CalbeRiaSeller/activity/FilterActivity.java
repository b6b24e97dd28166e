/*
 * Lets the user pick one of nine material categories in a side list, shows that category's filter
 * fragment in product_fl, and returns the collected selections to the caller. The int state (1 to
 * 9) records the current category. Each category tap sets it, clears alls, and replaces the
 * fragment with a new instance; changeBg then repaints all nine rows from it. Reset is forwarded
 * to the current fragment through TypeInterface. OK wraps alls in a Maps object and returns it
 * together with state under result code 1002. Each click opens one fragment transaction that is
 * committed after changeBg, so the highlight and the fragment swap land together.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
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

/**
 * 筛选
 */
public class FilterActivity extends AutoLayoutActivity implements View.OnClickListener {
	/** 返回键*/
	private ImageView title_back;
	/** 标题栏显示文本*/
	private TextView title_name;
	/** 牛仔*/
	private RelativeLayout relativeLayout1;
	/** 纺织*/
	private RelativeLayout relativeLayout2;
	/** 化纤*/
	private RelativeLayout relativeLayout3;
	/** 棉*/
	private RelativeLayout relativeLayout4;
	/** 麻*/
	private RelativeLayout relativeLayout5;
	/** 丝*/
	private RelativeLayout relativeLayout6;
	/** 毛*/
	private RelativeLayout relativeLayout7;
	/** 皮*/
	private RelativeLayout relativeLayout8;
	/** 其他*/
	private RelativeLayout relativeLayout9;
	/**
	 * Category icons; changeBg swaps each one between its plain and "_sel" drawable.
	 */
	private ImageView assortment_img1;
	private ImageView assortment_img2;
	private ImageView assortment_img3;
	private ImageView assortment_img4;
	private ImageView assortment_img5;
	private ImageView assortment_img6;
	private ImageView assortment_img7;
	private ImageView assortment_img8;
	private ImageView assortment_img9;
	/**那条竖线  */
	private View vertical_line1;
	/**那条竖线  */
	private View vertical_line2;
	/**那条竖线  */
	private View vertical_line3;
	/**那条竖线  */
	private View vertical_line4;
	/**那条竖线  */
	private View vertical_line5;
	/**那条竖线  */
	private View vertical_line6;
	/**那条竖线  */
	private View vertical_line7;
	/**那条竖线  */
	private View vertical_line8;
	/**那条竖线  */
	private View vertical_line9;
	/**重置  */
	private TextView addassortment_reset;
	/**确定  */
	private TextView addassortment_ok;
	/**
	 * Current category number, 1 to 9. It starts at 1 to match the first fragment and highlight
	 * set up in initView. Each category case in onClick assigns state together with the matching
	 * fragment field, so the fragment named by state is never null when reset runs.
	 */
	private int state =1;
	/**
	 * fragment管理器：
	 */
	private FragmentManager fm;
	/**
	 * 牛仔
	 */
	private MyFragment1 myFragment1;
	/**
	 * 纺织
	 */
	private MyFragment2 myFragment2;
	/**
	 * 化纤
	 */
	private MyFragment3 myFragment3;
	/**
	 * 棉
	 */
	private MyFragment4 myFragment4;
	/**
	 * 麻
	 */
	private MyFragment5 myFragment5;
	/**
	 * 丝
	 */
	private MyFragment6 myFragment6;
	/**
	 * 毛
	 */
	private MyFragment7 myFragment7;
	/**
	 * 皮
	 */
	private MyFragment8 myFragment8;
	/**
	 * 其他
	 */
	private MyFragment9 myFragment9;
	/**
	 * 储存选中的筛选数据
	 */
	public Map<Integer, Map<Integer, List<String>>> alls = new HashMap<>();
	/**
	 * Exposes the shared selection map. This class itself only clears it and sends it back on OK.
	 */
	public Map<Integer, Map<Integer, List<String>>> getAlls() {
		return alls;
	}
	/**
	 * Replaces the whole map object; later clears and the OK result then act on the new object.
	 */
	public void setAlls(Map<Integer, Map<Integer, List<String>>> alls) {
		this.alls = alls;
	}
	
	
	/**
	 * Holds whichever category fragment is current when reset is pressed; it is reassigned on
	 * every reset click.
	 */
	private TypeInterface mTypeInterface = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.addassortment);
    	ActivityManager.getInstance().pushActivity(this);
        // Set to 1 on every launch, before any fragment is created.
        GlobalVariable.typeTag=1;
        // Starts each visit with no selections, so nothing left in the map from before is
        // returned.
        alls.clear();
    	initView();
    }
	/**
	 * Looks up the nine rows with their icons and marker lines, plus the two buttons, and routes
	 * all their clicks to onClick. It then shows category 1 by default. The default highlight is
	 * applied here by hand, because changeBg only runs from onClick.
	 */
	private void initView() {
		title_back=(ImageView)findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText(getString(R.string.please_choose));
		assortment_img1=(ImageView)findViewById(R.id.assortment_img1);
		assortment_img2=(ImageView)findViewById(R.id.assortment_img2);
		assortment_img3=(ImageView)findViewById(R.id.assortment_img3);
		assortment_img4=(ImageView)findViewById(R.id.assortment_img4);
		assortment_img5=(ImageView)findViewById(R.id.assortment_img5);
		assortment_img6=(ImageView)findViewById(R.id.assortment_img6);
		assortment_img7=(ImageView)findViewById(R.id.assortment_img7);
		assortment_img8=(ImageView)findViewById(R.id.assortment_img8);
		assortment_img9=(ImageView)findViewById(R.id.assortment_img9);
		relativeLayout1=(RelativeLayout)findViewById(R.id.relativeLayout1);
		relativeLayout2=(RelativeLayout)findViewById(R.id.relativeLayout2);
		relativeLayout3=(RelativeLayout)findViewById(R.id.relativeLayout3);
		relativeLayout4=(RelativeLayout)findViewById(R.id.relativeLayout4);
		relativeLayout5=(RelativeLayout)findViewById(R.id.relativeLayout5);
		relativeLayout6=(RelativeLayout)findViewById(R.id.relativeLayout6);
		relativeLayout7=(RelativeLayout)findViewById(R.id.relativeLayout7);
		relativeLayout8=(RelativeLayout)findViewById(R.id.relativeLayout8);
		relativeLayout9=(RelativeLayout)findViewById(R.id.relativeLayout9);
		vertical_line1=findViewById(R.id.vertical_line1);
		vertical_line2=findViewById(R.id.vertical_line2);
		vertical_line3=findViewById(R.id.vertical_line3);
		vertical_line4=findViewById(R.id.vertical_line4);
		vertical_line5=findViewById(R.id.vertical_line5);
		vertical_line6=findViewById(R.id.vertical_line6);
		vertical_line7=findViewById(R.id.vertical_line7);
		vertical_line8=findViewById(R.id.vertical_line8);
		vertical_line9=findViewById(R.id.vertical_line9);
		addassortment_ok=(TextView)findViewById(R.id.addassortment_ok);
		addassortment_reset=(TextView)findViewById(R.id.addassortment_reset);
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
		// 默认显示第一个分类，设置竖线可见，改变图片
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		myFragment1 = new MyFragment1();
		ft.replace(R.id.product_fl, myFragment1);
		ft.commit();
        // Repeats what changeBg would draw for state 1; the other rows keep their layout defaults
        // until the first click.
        relativeLayout1.setBackgroundResource(R.color.white);
        vertical_line1 .setVisibility(View.VISIBLE);
        assortment_img1.setImageResource(R.drawable.ic_jeans_sel);
	}
	/**
	 * Category cases switch the shown fragment, reset clears the current fragment's choices, and
	 * OK returns the result. Every path, back and OK included, reaches changeBg and commit.
	 */
	@Override
	public void onClick(View v) {
		// Started for every click. For back, reset and OK it stays empty, and it is still
		// committed at the end.
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.relativeLayout1:
			state = 1;
			// Switching category, or tapping the current one again, throws away all selections.
			// Only choices made in the last-opened category reach the OK result. E.g. picks in
			// category 2, then a tap on 5, leave alls empty.
			alls.clear();
			// A fresh instance each time, so the new fragment starts with no selections of its
			// own; the field then points at the visible one.
			myFragment1 = new MyFragment1();
			ft.replace(R.id.product_fl, myFragment1);
			break;
		case R.id.relativeLayout2:
			state = 2;
			alls.clear();
			myFragment2 = new MyFragment2();
			ft.replace(R.id.product_fl, myFragment2);
			break;
		case R.id.relativeLayout3:
			state = 3;
			alls.clear();
			myFragment3 = new MyFragment3();
			ft.replace(R.id.product_fl, myFragment3);
			break;
		case R.id.relativeLayout4:
			state = 4;
			alls.clear();
			myFragment4 = new MyFragment4();
			ft.replace(R.id.product_fl, myFragment4);
			break;
		case R.id.relativeLayout5:
			state = 5;
			alls.clear();
			myFragment5 = new MyFragment5();
			ft.replace(R.id.product_fl, myFragment5);
			break;
		case R.id.relativeLayout6:
			state = 6;
			alls.clear();
			myFragment6 = new MyFragment6();
			ft.replace(R.id.product_fl, myFragment6);
			break;
		case R.id.relativeLayout7:
			state = 7;
			alls.clear();
			myFragment7 = new MyFragment7();
			ft.replace(R.id.product_fl, myFragment7);
			break;
		case R.id.relativeLayout8:
			state = 8;
			alls.clear();
			myFragment8 = new MyFragment8();
			ft.replace(R.id.product_fl, myFragment8);
			break;
		case R.id.relativeLayout9:
			state = 9;
			alls.clear();
			myFragment9 = new MyFragment9();
			ft.replace(R.id.product_fl, myFragment9);
			break;
        // Resets the visible fragment via its TypeInterface implementation. alls is not cleared
        // here.
        case R.id.addassortment_reset:
        	//取当前分类对应的fragment并重置
        	if (state == 1) {
        		mTypeInterface = myFragment1;
        	}else if (state == 2) {
        		mTypeInterface = myFragment2;
        	}else if (state == 3) {
        		mTypeInterface = myFragment3;
        	}else if (state == 4) {
        		mTypeInterface = myFragment4;
        	}else if (state == 5) {
        		mTypeInterface = myFragment5;
        	}else if (state == 6) {
        		mTypeInterface = myFragment6;
        	}else if (state == 7) {
        		mTypeInterface = myFragment7;
        	}else if (state == 8) {
        		mTypeInterface = myFragment8;
        	}else if (state == 9) {
        		mTypeInterface = myFragment9;
        	}
        	// Not null: state is 1 with myFragment1 created in initView, or it was set in the same
        	// onClick case that created the matching fragment.
        	mTypeInterface.reset();
            break;
        // Returns alls and state to the caller. Only the map object is wrapped; its lists of
        // strings are what the caller reads from "data", with the category number under "state".
        case R.id.addassortment_ok:
        	//创建bundle对象，进行数据传递
        	Maps maps = new Maps();
        	maps.setMap(alls);
            Bundle bundle = new Bundle();  
            bundle.putSerializable("data", maps);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.putExtra("state",state);
            // The caller tells this result apart by code 1002. The activity finishes right after.
            setResult(1002, intent);
            FilterActivity.this.finish();
            break;
		}
		changeBg();
		ft.commit();
	}
	
	/**
	 * Repaints all nine rows from state alone: the chosen row gets a white background, a visible
	 * marker line and its "_sel" icon. Every other row gets detail_background, a GONE line and the
	 * plain icon. E.g. state 4 highlights only the fourth row and resets the other eight.
	 */
	private void changeBg() {
		relativeLayout1.setBackgroundResource(state==1?R.color.white:R.color.detail_background);
		vertical_line1.setVisibility(state==1?View.VISIBLE:View.GONE);
		assortment_img1.setImageResource(state==1?R.drawable.ic_jeans_sel:R.drawable.ic_jeans);
		relativeLayout2.setBackgroundResource(state==2?R.color.white:R.color.detail_background);
		vertical_line2.setVisibility(state==2?View.VISIBLE:View.GONE);
		assortment_img2.setImageResource(state==2?R.drawable.ic_weave_sel:R.drawable.ic_weave);
		relativeLayout3.setBackgroundResource(state==3?R.color.white:R.color.detail_background);
		vertical_line3.setVisibility(state==3?View.VISIBLE:View.GONE);
		assortment_img3.setImageResource(state==3?R.drawable.ic_chemical_fiber_sel:R.drawable.ic_chemical_fiber);
		relativeLayout4.setBackgroundResource(state==4?R.color.white:R.color.detail_background);
		vertical_line4.setVisibility(state==4?View.VISIBLE:View.GONE);
		assortment_img4.setImageResource(state==4?R.drawable.ic_cotton_sel:R.drawable.ic_cotton);
		relativeLayout5.setBackgroundResource(state==5?R.color.white:R.color.detail_background);
		vertical_line5.setVisibility(state==5?View.VISIBLE:View.GONE);
		assortment_img5.setImageResource(state==5?R.drawable.ic_bast_fiber_sel:R.drawable.ic_bast_fiber);
		relativeLayout6.setBackgroundResource(state==6?R.color.white:R.color.detail_background);
		vertical_line6.setVisibility(state==6?View.VISIBLE:View.GONE);
		assortment_img6.setImageResource(state==6?R.drawable.ic_silk_sel:R.drawable.silk);
		relativeLayout7.setBackgroundResource(state==7?R.color.white:R.color.detail_background);
		vertical_line7.setVisibility(state==7?View.VISIBLE:View.GONE);
		assortment_img7.setImageResource(state==7?R.drawable.ic_wool_spinning_sel:R.drawable.ic_wool_spinning);
		relativeLayout8.setBackgroundResource(state==8?R.color.white:R.color.detail_background);
		vertical_line8.setVisibility(state==8?View.VISIBLE:View.GONE);
		assortment_img8.setImageResource(state==8?R.drawable.ic_leather_sel:R.drawable.ic_leather);
		relativeLayout9.setBackgroundResource(state==9?R.color.white:R.color.detail_background);
		vertical_line9.setVisibility(state==9?View.VISIBLE:View.GONE);
		assortment_img9.setImageResource(state==9?R.drawable.ic_other_sel:R.drawable.ic_other);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added in onCreate.
		ActivityManager.getInstance().popActivity(this);
	}
}
