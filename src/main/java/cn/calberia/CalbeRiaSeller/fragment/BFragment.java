/*
 * Hosts five demand-list pages in a ViewPager, with a row of five tab labels, a sliding underline,
 * a search box and a filter button. onCreateView runs initView, initFragment, initSearch and
 * initTabLineWidth in that order because each later step reads fields that an earlier one fills. A
 * page change, whether from a swipe or a tab click, goes through changeState, which recolours the
 * tabs, clears the search box and stores the index in currStatus and currentIndex. A search is
 * sent to the page that currStatus names, and a filter result is forwarded to the page that
 * currentIndex names.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.FilterActivity;
import cn.calberia.CalbeRiaSeller.interfaces.SearchInterface;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的需求
 * 
 */
public class BFragment extends Fragment implements View.OnClickListener {

	private LinearLayout bfragment_filter;

	private EditText title_et;

	/**
	 * Chooses which page receives a search; changeState sets it to the same value as currentIndex
	 * for indexes 0 to 4.
	 */
	private int currStatus = 0;// 用于标记查询时产品所在的分类
	// 定义五个fragment对象

	private ViewPager recommend_viewPager;
	/**
	 * Typed handles to the same five instances held in mFragment. They are assigned at the end of
	 * initFragment so that the search listener can call search on them.
	 */
	private DemandFragment1 df1;
	private DemandFragment2 df2;
	private DemandFragment3 df3;
	private DemandFragment4 df4;
	private DemandFragment5 df5;
	// 定义一个布局
	private LinearLayout title;
	// 定义5个TextView用于显示
	private TextView recommend_tv1, recommend_tv2, recommend_tv3,
			recommend_tv4, recommend_tv5;
	// 游标
	private View recommend_view;

	// 当前的页卡编号
	private int currentIndex;

	// 屏幕的宽度
	private int screenWidth;

	// 定义一个装载fragment的数组列表
	private List<Fragment> mFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bfragment, container, false);
		GlobalVariable.demand = 0;
		initView(view);
		initFragment();
		initSearch();
		initTabLineWidth();
		return view;
	}

	private void initView(View view) {
		title = (LinearLayout) view.findViewById(R.id.title);
		title.setVisibility(View.GONE);
		title_et = (EditText) view.findViewById(R.id.title_et);

		recommend_tv1 = (TextView) view.findViewById(R.id.recommend_tv1);
		recommend_tv2 = (TextView) view.findViewById(R.id.recommend_tv2);
		recommend_tv3 = (TextView) view.findViewById(R.id.recommend_tv3);
		recommend_tv4 = (TextView) view.findViewById(R.id.recommend_tv4);
		recommend_tv5 = (TextView) view.findViewById(R.id.recommend_tv5);
		recommend_view = (View) view.findViewById(R.id.recommend_view);
		recommend_viewPager = (ViewPager) view
				.findViewById(R.id.recommend_viewPager);
		bfragment_filter = (LinearLayout) view.findViewById(R.id.bfragment_filter);
		bfragment_filter.setOnClickListener(this);
		recommend_tv1.setTextColor(getResources().getColor(
				R.color.title_background));
	}

	private void initFragment() {
		mFragment = new ArrayList<Fragment>();
		// When the view is rebuilt, page returns the instance already registered with the fragment
		// manager, so the df fields refer to the fragments the adapter actually shows.
		DemandFragment1 fragment1 = (DemandFragment1) page(0, new DemandFragment1());
		DemandFragment2 fragment2 = (DemandFragment2) page(1, new DemandFragment2());
		DemandFragment3 fragment3 = (DemandFragment3) page(2, new DemandFragment3());
		DemandFragment4 fragment4 = (DemandFragment4) page(3, new DemandFragment4());
		DemandFragment5 fragment5 = (DemandFragment5) page(4, new DemandFragment5());

		mFragment.add(fragment1);
		mFragment.add(fragment2);
		mFragment.add(fragment3);
		mFragment.add(fragment4);
		mFragment.add(fragment5);
		// 未使用懒加载 进行缓存
		recommend_viewPager.setOffscreenPageLimit(4);
		// 设置当前可见的页卡
		recommend_viewPager.setCurrentItem(0);
		// FragmentPagerAdapter looks for an existing fragment by tag before it calls getItem, so
		// getItem serves mFragment by index only for pages that are not yet in the manager.
		recommend_viewPager.setAdapter(new FragmentPagerAdapter(
				getFragmentManager()) {
			@Override
			public int getCount() {
				return mFragment.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragment.get(position);
			}
		});
		// viewPager的滑动监听器
		recommend_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Each tab slot is one fifth of the screen width. For example, with screenWidth
				// 1080 a slot is 216; with currentIndex 1, position 1 and offset 0.5, the margin
				// is 0.5*216 + 216 = 324.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recommend_view
						.getLayoutParams();
				if (currentIndex == 0 && position == 0) {// 0->1
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));

				} else if (currentIndex == 1 && position == 0) {// 1->0
					// Dragging back from page k+1 reports position k while the offset falls from 1
					// to 0, so the margin is k+1 slots minus the part not yet covered. For
					// example, currentIndex 1 and offset 0.25 give -0.75*216 + 216 = 54. The
					// forward and backward formulas give the same margin for the same offset, so
					// the line does not jump when onPageSelected changes currentIndex in the
					// middle of a swipe.
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));

				} else if (currentIndex == 1 && position == 1) { // 1->2
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));

				} else if (currentIndex == 2 && position == 1) { // 2->1
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));

				} else if (currentIndex == 2 && position == 2) { // 2->3
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));

				} else if (currentIndex == 3 && position == 2) { // 3->2
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));
				} else if (currentIndex == 3 && position == 3) { // 3->4
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));

				} else if (currentIndex == 4 && position == 3) {// 4->3
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 5) + currentIndex
							* (screenWidth / 5));

				}
				// Only adjacent currentIndex and position pairs are matched above. Other pairs,
				// such as the early steps of a jump from the first tab to the fifth, leave lp
				// unchanged until the scroll reaches an adjacent pair.
				recommend_view.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		recommend_tv1.setOnClickListener(this);
		recommend_tv2.setOnClickListener(this);
		recommend_tv3.setOnClickListener(this);
		recommend_tv4.setOnClickListener(this);
		recommend_tv5.setOnClickListener(this);

		// 初始化搜索的接口对象
		df1 = (DemandFragment1) mFragment.get(0);
		df2 = (DemandFragment2) mFragment.get(1);
		df3 = (DemandFragment3) mFragment.get(2);
		df4 = (DemandFragment4) mFragment.get(3);
		df5 = (DemandFragment5) mFragment.get(4);
	}

	// 视图重建时页卡已在FragmentManager中，适配器会沿用它，这里也要用它
	private Fragment page(int position, Fragment fragment) {
		// The tag follows FragmentPagerAdapter's naming for the page at this position in this
		// ViewPager. The new instance is used only when no fragment with that tag is found.
		Fragment added = getFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.recommend_viewPager + ":" + position);
		return added != null ? added : fragment;
	}

	/**
	 * Every tab is first set to gray and then the selected one is highlighted. The search box is
	 * cleared so that a query typed for one page is not applied to the next. An index outside 0 to
	 * 4 leaves every tab gray but is still stored in currentIndex.
	 */
	private void changeState(int index) {
		recommend_tv1
				.setTextColor(getResources().getColor(R.color.text_gray));
		recommend_tv2
				.setTextColor(getResources().getColor(R.color.text_gray));
		recommend_tv3
				.setTextColor(getResources().getColor(R.color.text_gray));
		recommend_tv4
				.setTextColor(getResources().getColor(R.color.text_gray));
		recommend_tv5
				.setTextColor(getResources().getColor(R.color.text_gray));
		if (index == 0) {
			currStatus = 0;
			title_et.setText("");
			recommend_tv1.setTextColor(getResources().getColor(
					R.color.title_background));
		} else if (index == 1) {
			currStatus = 1;
			title_et.setText("");
			recommend_tv2.setTextColor(getResources().getColor(
					R.color.title_background));
		} else if (index == 2) {
			currStatus = 2;
			title_et.setText("");
			recommend_tv3.setTextColor(getResources().getColor(
					R.color.title_background));
		} else if (index == 3) {
			currStatus = 3;
			title_et.setText("");
			recommend_tv4.setTextColor(getResources().getColor(
					R.color.title_background));
		} else if (index == 4) {
			currStatus = 4;
			title_et.setText("");
			recommend_tv5.setTextColor(getResources().getColor(
					R.color.title_background));
		}
		// The underline math and onActivityResult both read this value to know which page is
		// current.
		currentIndex = index;
	}

	private SearchInterface mSearchInterface = null;// 用于改变fragment时进行的查询

	private void initSearch() {
		// 进行搜索操作
		title_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go action starts a search. Any other action returns false, so the
				// default editor handling continues.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					// The trimmed text is passed on even when it is empty. mSearchInterface
					// records the page that was searched.
					String name = title_et.getText().toString().trim();
					if (currStatus == 0) {
						mSearchInterface = df1;
						df1.search(name);
					} else if (currStatus == 1) {
						mSearchInterface = df2;
						df2.search(name);
					} else if (currStatus == 2) {
						mSearchInterface = df3;
						df3.search(name);
					} else if (currStatus == 3) {
						mSearchInterface = df4;
						df4.search(name);
					} else if (currStatus == 4) {
						mSearchInterface = df5;
						df5.search(name);
					}

					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The filter screen is opened with request code 1. Because startActivityForResult is
		// called on this fragment, the result comes back to onActivityResult here.
		case R.id.bfragment_filter:
			Intent intent = new Intent(getActivity(), FilterActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.recommend_tv1:
			// The text is cleared before switching pages. setCurrentItem then reaches changeState
			// through onPageSelected only when the item differs from the current page.
			title_et.setText("");
			recommend_viewPager.setCurrentItem(0);
			break;
		case R.id.recommend_tv2:
			title_et.setText("");
			recommend_viewPager.setCurrentItem(1);
			break;
		case R.id.recommend_tv3:
			title_et.setText("");
			recommend_viewPager.setCurrentItem(2);
			break;
		case R.id.recommend_tv4:
			title_et.setText("");
			recommend_viewPager.setCurrentItem(3);
			break;
		case R.id.recommend_tv5:
			title_et.setText("");
			recommend_viewPager.setCurrentItem(4);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1002 is forwarded, to the page that is current at that moment, with
		// requestCode and data unchanged. Any other result is dropped.
		if(resultCode == 1002){
			switch (currentIndex) {
			case 0:
				mFragment.get(0).onActivityResult(requestCode, resultCode, data);
				break;
			case 1:
				mFragment.get(1).onActivityResult(requestCode, resultCode, data);
				break;
			case 2:
				mFragment.get(2).onActivityResult(requestCode, resultCode, data);
				break;
			case 3:
				mFragment.get(3).onActivityResult(requestCode, resultCode, data);
				break;
			case 4:
				mFragment.get(4).onActivityResult(requestCode, resultCode, data);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * The underline width is the screen width divided by the page count in integer pixels, for
	 * example 1080/5 = 216. This step must run after initFragment because it reads
	 * mFragment.size(). It also sets screenWidth, which onPageScrolled uses.
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();//获得Metrics对象
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);//得到dpMetrics的值
		screenWidth = dpMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recommend_view
				.getLayoutParams();
		lp.width = screenWidth / mFragment.size();
		// 设置其宽度
		recommend_view.setLayoutParams(lp);

	}

}
