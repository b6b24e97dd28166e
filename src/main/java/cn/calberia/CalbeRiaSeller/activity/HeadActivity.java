/*
 * Hosts two tabbed pages, a shop page and a "mine" page, in a ViewPager with a sliding underline
 * under the two tab labels. The underline is half the screen wide, and onPageScrolled moves it
 * along with the page drag. Tapping a label jumps to its page. onPageSelected recolours the
 * labels. Results from started activities are passed on to one of the two fragments, chosen by
 * GlobalVariable.tag.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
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

public class HeadActivity extends AutoLayoutActivity implements View.OnClickListener {

	private TextView information_tv1,information_tv2;
	private View information_view;
	/**
	 * Static, so other classes can reach this view while the activity lives.
	 */
	public static View bg_view;
	private ViewPager information_viewPager;
	// 头部
	private TextView title_name;
	private ImageView title_back;
	private List<Fragment> mFragment;
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headfragment);
		ActivityManager.getInstance().pushActivity(this);
		initView();
	}

	private void initView() {
		// 初始化顶部
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.information_management));
		bg_view=findViewById(R.id.bg_view);
		information_tv1 = (TextView) findViewById(R.id.information_tv1);
		information_tv2 = (TextView) findViewById(R.id.information_tv2);
		information_view = findViewById(R.id.information_view);
		information_viewPager = (ViewPager) findViewById(R.id.information_viewPager);
		information_tv1.setTextColor(getResources().getColor(R.color.title_background));

		mFragment = new ArrayList<Fragment>();
		mFragment.add(new ShopInfoFragment());
		mFragment.add(new MineInfoFragment());
		// The underline is one tab wide: on a 1080-pixel screen with two fragments, width is 540.
		width =getWindowManager().getDefaultDisplay().getWidth() / mFragment.size();
		information_view.getLayoutParams().width = width;
		information_view.requestLayout();
		// Both fragments are created once and kept in mFragment, so getItem hands back the same
		// instances every time.
		information_viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragment.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragment.get(position);
			}
		});
		information_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				changeState(position);
			}

			@Override
			public void onPageScrolled(int position, float percent, int px) {
				
				// The underline follows the page drag at half speed. With position 0 and px 540 on
				// a 1080-wide screen it moves to 0 + 540 / 2 = 270, half a tab.
				float tagerX =  width * position+ px / mFragment.size();
				
				ViewPropertyAnimator.animate(information_view).translationX(tagerX).setDuration(0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		information_tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				information_viewPager.setCurrentItem(0);
			}
		});
		information_tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				information_viewPager.setCurrentItem(1);
			}
		});
		// Opens on the second page, the MineInfoFragment.
		information_viewPager.setCurrentItem(1);
	}
	// 设置头部文字颜色
	private void changeState(int state) {
		information_tv1.setTextColor(getResources().getColor(R.color.text_gray));
		information_tv2.setTextColor(getResources().getColor(R.color.text_gray));

		if (state == 0) {
			information_tv1.setTextColor(getResources().getColor(R.color.title_background));
		} else {
			information_tv2.setTextColor(getResources().getColor(R.color.title_background));
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
				// GlobalVariable.tag must be non-null here, since equals is called on it. "info"
				// sends request codes 801 to 803 to the MineInfoFragment at index 1.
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
				// Under "info", result code 102 is also forwarded to index 1, whatever the request
				// code.
				if (resultCode == 102) {
					mFragment.get(1).onActivityResult(requestCode, resultCode,
							data);
				} 
				}
				// "shop" sends only request codes 801 to 803 to the ShopInfoFragment at index 0.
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
	protected void onDestroy() {
		super.onDestroy();
		// Balances the pushActivity call in onCreate.
		ActivityManager.getInstance().popActivity(this);
	}

}
