/*
 * Shows two product-list pages in a swipeable pager, with a tab strip, a sliding underline and a
 * search box in the title bar. initFragment builds the two fragments and keeps typed references
 * sf1 and sf2. Each page change calls changeState, which records the page in currStatus, recolors
 * the tabs and clears the search box. A search sent from the keyboard goes to the fragment that
 * currStatus names. Results of activities started from here are passed to a fragment according to
 * GlobalVariable.tag and the request code.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.fragment.ShopFragment1;
import cn.calberia.CalbeRiaSeller.fragment.ShopFragment2;
import cn.calberia.CalbeRiaSeller.interfaces.SearchInterface;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

public class ListProductActivity extends AutoLayoutActivity implements View.OnClickListener {

	private ImageView title_back;

	private TextView title_name;

	private EditText title_et;

	private LinearLayout title_linear;

	private TextView addproduct_fb;

	private LinearLayout mine_addproduct;

	private View shop_view;
	private TextView shop_tv1;
	private TextView shop_tv2;

	private ViewPager id_viewPager;

	private ShopFragment1 sf1;
	private ShopFragment2 sf2;

	private List<Fragment> mFragment;

	/**
	 * Width in pixels of one tab: the screen width divided by the page count. It is also the
	 * underline's width and the distance the underline moves per page.
	 */
	private int width;

	/**
	 * Index of the selected page, 0 or 1. It stays 0 until the first page change, so searches go
	 * to the first fragment until the user switches.
	 */
	private int currStatus;

	private SearchInterface mSearchInterface = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_product);
		// Registered with ActivityManager here and removed in onDestroy, so the push and pop calls
		// must stay paired.
		ActivityManager.getInstance().pushActivity(this);
		
		getIntent();
		
		// Order matters: initFragment and initSearch use views that initView looks up.
		initView();
		initFragment();
		initSearch();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);

		title_et = (EditText) findViewById(R.id.title_et2);

		title_linear = (LinearLayout) findViewById(R.id.title_linear);
		title_linear.setVisibility(View.VISIBLE);

		addproduct_fb = (TextView) findViewById(R.id.addproduct_fb);
		addproduct_fb.setOnClickListener(this);

		mine_addproduct = (LinearLayout) findViewById(R.id.mine_addproduct);
		mine_addproduct.setOnClickListener(this);

		shop_view = findViewById(R.id.shop_view);
		shop_tv1 = (TextView) findViewById(R.id.shop_tv1);
		shop_tv2 = (TextView) findViewById(R.id.shop_tv2);
		// The first tab starts highlighted to match page 0; changeState takes over the coloring
		// after the first page selection.
		shop_tv1.setTextColor(getResources()
				.getColor(R.color.title_background));

		id_viewPager = (ViewPager) findViewById(R.id.id_viewPager);
	}
	@SuppressWarnings("deprecation")
	private void initFragment() {

		mFragment = new ArrayList<Fragment>();

		mFragment.add(new ShopFragment1());
		mFragment.add(new ShopFragment2());
		// Example: a 1080-pixel-wide display with two fragments gives width 540.
		width = getWindowManager().getDefaultDisplay().getWidth()
				/ mFragment.size();
		shop_view.getLayoutParams().width = width;
		shop_view.requestLayout();

		// A limit of 2 keeps both pages alive while swiping between them.
		id_viewPager.setOffscreenPageLimit(2);
		id_viewPager.setCurrentItem(0);
		id_viewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragment.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the pre-built instances rather than new ones, so sf1 and sf2 below refer
				// to the same fragments the pager shows.
				return mFragment.get(position);
			}
		});
		id_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				changeState(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Moves the underline along with the finger. With width 540 and two pages,
				// position 0 with positionOffsetPixels 540 gives 0 + 540/2 = 270 in integer
				// arithmetic; position 1 with offset 0 gives 540. The zero duration makes each
				// move immediate.
				float tagerX = width * position + positionOffsetPixels / mFragment.size();
				ViewPropertyAnimator.animate(shop_view).translationX(tagerX)
						.setDuration(0);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		shop_tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				id_viewPager.setCurrentItem(0);
			}
		});
		shop_tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				id_viewPager.setCurrentItem(1);
			}
		});

		// These casts depend on the insertion order above: index 0 is ShopFragment1 and index 1 is
		// ShopFragment2.
		sf1 = (ShopFragment1) mFragment.get(0);

		sf2 = (ShopFragment2) mFragment.get(1);
	}

	/**
	 * Any position other than 0 counts as page 1. Both tabs are reset to gray first, then the
	 * selected tab is highlighted. The search text is cleared so a query typed on one page does
	 * not carry over to the other.
	 */
	public void changeState(int position) {

		shop_tv1.setTextColor(getResources().getColor(R.color.text_gray));
		shop_tv2.setTextColor(getResources().getColor(R.color.text_gray));

		if (position == 0) {

			currStatus = 0;
			shop_tv1.setTextColor(getResources().getColor(
					R.color.title_background));
			title_et.setText("");
			
		} else {
			
			currStatus = 1;
			shop_tv2.setTextColor(getResources().getColor(
					R.color.title_background));
			title_et.setText("");
		}
	}

	private void initSearch() {

		title_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for the Go action, which consumes it; other editor actions
				// fall through to default handling.
				boolean flag = false;
				// 按下软键盘的前往键时执行搜索
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext()
							.getSystemService(v.getContext().INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					// The query is trimmed; an empty string is still passed to the fragment's
					// search.
					String searchStr = title_et.getText().toString().trim();
					// Sends the query to the fragment for the current page; mSearchInterface is
					// set to that same fragment.
					if (currStatus == 0) {
						mSearchInterface = sf1;
						sf1.search(searchStr);
						
					} else if (currStatus == 1) {
						mSearchInterface = sf2;
						sf2.search(searchStr);
					}
					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.addproduct_fb:
			// The tag is set before the activity starts, so onActivityResult can route the result
			// for request code 201 to the first fragment.
			GlobalVariable.tag = "shop1";
			Intent intent1 = new Intent(ListProductActivity.this,
					AddProductActivity.class);
			intent1.putExtra("flag", 1);
			startActivityForResult(intent1, 201);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// && binds tighter than ||, so this reads (tag is shop1 and code 201) or (tag is shop1 and
		// code 203). A result that matches neither this pair nor the shop2 pair is not passed on.
		if (GlobalVariable.tag.equals("shop1") && requestCode == 201
				|| "shop1".equals(GlobalVariable.tag) && 203 == requestCode) {
			mFragment.get(0).onActivityResult(requestCode, resultCode, data);

		} else if (GlobalVariable.tag.equals("shop2") && requestCode == 202
				|| "shop2".equals(GlobalVariable.tag) && 204 == requestCode) {
			mFragment.get(1).onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
}
