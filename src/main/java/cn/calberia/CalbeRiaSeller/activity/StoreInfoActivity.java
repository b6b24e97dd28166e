/*
 * Hosts two swipeable tabs for editing store information, a shop page and a personal page. Each
 * page is a fragment in a fixed list that also backs the pager adapter. Tapping a tab label or
 * swiping changes the page; swipe progress slides an underline view, and page selection recolors
 * the labels. Results from activities started by the fragments arrive here and are forwarded to
 * one fragment, chosen by the shared GlobalVariable.tag value.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.fragment.MineInfoFragment;
import cn.calberia.CalbeRiaSeller.fragment.ShopInfoFragment;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：店铺信息修改页面
 *
 */
public class StoreInfoActivity extends AutoLayoutActivity implements OnClickListener{
	
	private TextView information_tv1,information_tv2,title_name;
	private View information_view;
	private ViewPager information_viewPager;
	private List<Fragment> mFragment;
	private int width;
	private ImageView title_back;
	/**
	 * Assigned in initView. It is public and static, so other classes can read this view without
	 * holding a reference to the activity.
	 */
	public static View  bg_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headfragment);
		// Paired with popActivity in onDestroy, so the activity is registered only while it is
		// alive.
		ActivityManager.getInstance().pushActivity(this);
		initView();
	}

	private void initView(){
		title_back=(ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name=(TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.information_management));
		bg_view = findViewById(R.id.bg_view);
		
		information_tv1=(TextView) findViewById(R.id.information_tv1);                    
		information_tv2=(TextView) findViewById(R.id.information_tv2);

		information_view=(View) findViewById(R.id.information_view);

		information_viewPager=(ViewPager) findViewById(R.id.information_viewPager);

		// The first label starts highlighted because the pager opens on page 0, and ViewPager does
		// not call onPageSelected for its initial page.
		information_tv1.setTextColor(getResources().getColor(R.color.title_background));

		// The list order fixes the page indices: 0 is the shop page and 1 is the personal page,
		// which onActivityResult relies on.
		mFragment=new ArrayList<Fragment>();

		mFragment.add(new ShopInfoFragment());
		mFragment.add(new MineInfoFragment());

		// The underline width is one tab's share of the screen width in pixels, e.g. a 1080 px
		// screen with 2 fragments gives 540 px.
		width=getWindowManager().getDefaultDisplay().getWidth()/(mFragment.size());	

		LayoutParams layoutParams=information_view.getLayoutParams();          //每个view的大小设置
		layoutParams.width=width;
		information_view.requestLayout();

		information_viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragment.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the same instances held in mFragment, so onActivityResult can call them
				// directly.
				return mFragment.get(position);
			}
		});


		information_viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				// Adds the dragged pixels, divided by the tab count, to the current page's offset,
				// so a full-page drag moves the underline one tab width. For example, width 540,
				// position 0 and 540 px dragged give 0 + 270 = 270.
				float tagerX=width*position+positionOffsetPixels/mFragment.size();    //计算偏移

				// A zero duration moves the underline at once, so it follows the finger during the
				// drag.
				ViewPropertyAnimator.animate(information_view).translationX(tagerX).setDuration(0);    	//属性动画

			}

			@Override
			public void onPageScrollStateChanged(int state) {						
			}
		});

		information_tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				information_viewPager.setCurrentItem(0);          //平滑移动

			}
		});
		information_tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				information_viewPager.setCurrentItem(1);

			}
		});
	}
	
	/**
	 * Grays both labels, then highlights only the one for position; any position other than 0
	 * highlights the second label.
	 */
	private void changeState(int position){
		information_tv1.setTextColor(getResources().getColor(R.color.text_gray));
		information_tv2.setTextColor(getResources().getColor(R.color.text_gray));
		
		if(position==0){
			information_tv1.setTextColor(getResources().getColor(R.color.title_background));
		}else{
			information_tv2.setTextColor(getResources().getColor(R.color.title_background));
		}	
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// tag chooses the receiving fragment and must not be null here. "info" sends request codes
		// 801–803, and any result code 102, to the personal page at index 1.
		if(GlobalVariable.tag.equals("info")){
		switch (requestCode) {
		case 801:
			mFragment.get(1).onActivityResult(requestCode, resultCode, data);
			break;
		case 802:
			mFragment.get(1).onActivityResult(requestCode, resultCode, data);
			break;
		case 803:
			mFragment.get(1).onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		if (resultCode == 102) {
		    mFragment.get(1).onActivityResult(requestCode, resultCode, data);
		}
		}
		// "shop" sends request codes 801–803 to the shop page at index 0; other codes are dropped.
		// Both checks run, but tag can match only one of them.
		if(GlobalVariable.tag.equals("shop")){
			switch (requestCode) {
			case 801:
				mFragment.get(0).onActivityResult(requestCode, resultCode, data);
				break;
			case 802:
				mFragment.get(0).onActivityResult(requestCode, resultCode, data);
				break;
			case 803:
				mFragment.get(0).onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
}
