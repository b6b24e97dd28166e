/*
 * Shows four order-list fragments in a swipeable pager under a row of four tab labels and a
 * sliding indicator bar. onCreate must run initView before initFragment, because initFragment
 * sizes the indicator and wires up the pager and labels that initView looked up. Page scrolls move
 * the indicator by the shared width field. Page selection recolours the labels through
 * changeState, and a label tap selects its page. The activity registers itself with
 * ActivityManager on create and removes itself on destroy.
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
import cn.calberia.CalbeRiaSeller.fragment.OrdersFragment1;
import cn.calberia.CalbeRiaSeller.fragment.OrdersFragment2;
import cn.calberia.CalbeRiaSeller.fragment.OrdersFragment3;
import cn.calberia.CalbeRiaSeller.fragment.OrdersFragment4;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends AutoLayoutActivity implements OnClickListener{

	private ImageView title_back;
	private TextView title_name;
	private ViewPager orders_viewPager;
	private View orders_view;
	private TextView orders_tv1,orders_tv2,orders_tv3,orders_tv4;
	
	/**
	 * Width in pixels of one tab and of the indicator bar, set once in initFragment as the display
	 * width divided by the page count, and also the step used to place the bar.
	 */
	private int width;
	public List<Fragment> mFragment ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorders);
		ActivityManager.getInstance().pushActivity(this);
		
		initView();
		initFragment();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.orders_my));
		
		orders_tv1 = (TextView) findViewById(R.id.orders_tv1);
		orders_tv2 = (TextView) findViewById(R.id.orders_tv2);
		orders_tv3 = (TextView) findViewById(R.id.orders_tv3);
		orders_tv4 = (TextView) findViewById(R.id.orders_tv4);
		orders_view = findViewById(R.id.orders_view);
		orders_viewPager = (ViewPager) findViewById(R.id.orders_viewPager);
		
		// Page 0 is shown first and onPageSelected does not fire for it, so the first label is
		// highlighted here by hand.
		orders_tv1.setTextColor(getResources().getColor(R.color.title_background));
	}

	private void initFragment() {
		mFragment = new ArrayList<Fragment>();
		
		mFragment.add(new OrdersFragment1());
		mFragment.add(new OrdersFragment2());
		mFragment.add(new OrdersFragment3());
		mFragment.add(new OrdersFragment4());
		
		// With four pages a limit of 3 keeps every other page alive, so the fragment instances
		// held in mFragment are not torn down while swiping.
		orders_viewPager.setOffscreenPageLimit(3);
		orders_viewPager.setCurrentItem(0);
		
		//屏幕宽度按页数均分，作为指示条的宽度
		width = getWindowManager().getDefaultDisplay().getWidth()/mFragment.size();
		
		LayoutParams lp = orders_view.getLayoutParams();
		lp.width = width;
		orders_view.requestLayout();
		
		// Each page is the same fragment object stored in mFragment, not a newly built one.
		orders_viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragment.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragment.get(position);
			}
		});
		orders_viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The bar follows the finger. With a 1080-pixel display, width is 270, and halfway
				// from page 1 to page 2 on a pager as wide as the screen positionOffsetPixels is
				// 540, giving 270 + 540/4 = 405. The division is integer, and a zero duration
				// moves the bar at once with no animation.
				float tagerX = position*width + positionOffsetPixels/mFragment.size();
				//view、动画来自com.nineoldandroids.view.*包
				ViewPropertyAnimator.animate(orders_view).translationX(tagerX).setDuration(0);
			}

			public void onPageSelected(int position) {
				changeState(position);
			}
		});
		
		orders_tv1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				orders_viewPager.setCurrentItem(0);
			}
		});
		orders_tv2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				orders_viewPager.setCurrentItem(1);
			}
		});
		orders_tv3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				orders_viewPager.setCurrentItem(2);
			}
		});
		orders_tv4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				orders_viewPager.setCurrentItem(3);
			}
		});
	}

	/**
	 * Greys all four labels, then colours only the one for the given page, so a position outside 0
	 * to 3 leaves every label grey.
	 */
	public void changeState(int positon){
		orders_tv1.setTextColor(getResources().getColor(R.color.text_gray));
		orders_tv2.setTextColor(getResources().getColor(R.color.text_gray));
		orders_tv3.setTextColor(getResources().getColor(R.color.text_gray));
		orders_tv4.setTextColor(getResources().getColor(R.color.text_gray));
		
		if (positon==0) {
			orders_tv1.setTextColor(getResources().getColor(R.color.title_background));
		}else if (positon==1) {
			orders_tv2.setTextColor(getResources().getColor(R.color.title_background));
		}else if (positon==2) {
			orders_tv3.setTextColor(getResources().getColor(R.color.title_background));
		}else if (positon==3) {
			orders_tv4.setTextColor(getResources().getColor(R.color.title_background));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode ,Intent intent){
		super.onActivityResult(requestCode, resultCode,intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the push made in onCreate.
		ActivityManager.getInstance().popActivity(this);
	}
	
}
