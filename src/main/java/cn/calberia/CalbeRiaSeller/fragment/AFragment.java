/*
 * Shows a home screen with an auto-scrolling banner carousel and a two-column list of recommended
 * demands. On creation it reads the screen width, binds views, then loads banners. With a network
 * connection it posts to the banner endpoint and replaces the local viewpager table with the
 * returned URLs. Without one, or when that request fails, it rebuilds the banner from the stored
 * URLs. Either banner path ends by calling initData, which posts a paged demand search and fills
 * the RecyclerView; the raw rows are kept in the offline helper and read back when the search
 * fails. AutoSwitchPicTask advances the banner every three seconds and is paused on touch, pause
 * and hide.
 */
package cn.calberia.CalbeRiaSeller.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.activity.AboutActivity;
import cn.calberia.CalbeRiaSeller.activity.DemandActivity;
import cn.calberia.CalbeRiaSeller.activity.DetailsDemandActivity;
import cn.calberia.CalbeRiaSeller.activity.EnquiriesOrdersActivity;
import cn.calberia.CalbeRiaSeller.activity.ListProductActivity;
import cn.calberia.CalbeRiaSeller.adapter.BannerPageAdapter;
import cn.calberia.CalbeRiaSeller.adapter.FirstAdapter;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;
import cn.calberia.CalbeRiaSeller.bean.Picurl;
import cn.calberia.CalbeRiaSeller.customView.FullyGridLayoutManager;
import cn.calberia.CalbeRiaSeller.sqlite.NoNetworkDataSaveSQLiteOpenHelper;
import cn.calberia.CalbeRiaSeller.sqlite.ViewPagerSQLiteOpenHelper;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.NetWorkUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles taps on the four shortcut layouts itself, so initView registers this instance as their
 * click listener.
 */
public class AFragment extends Fragment implements View.OnClickListener{
	private LinearLayout first_dot, first_shop, first_demand, first_about,
			first_moreDemand;
	private RelativeLayout viewpager_relative;
	private ViewPager first_viewpager;
	protected boolean isRuning = true;
	/**
	 * Last selected pager position, kept so onPageSelected can re-enable the dot of the page being
	 * left.
	 */
	protected int location;
	private AutoSwitchPicTask mSwitchPicTask;
	private ImageView imageview;
	/**
	 * Banner pages in adapter order; it can hold each picture twice, and entries are only ever
	 * appended.
	 */
	private List<ImageView> imageList = null;
	/**
	 * Only page 1 is ever requested here, with four demands per page.
	 */
	private int page = 1, count = 4;
	private RecyclerView first_demand_recyclerView;
	private FirstAdapter dhAdapter;
	private Handler handler = new Handler();
	private SwipeRefreshLayout swipeRefreshLayout;
	private NoNetworkDataSaveSQLiteOpenHelper nnds = null;
	private Gson gson;
	private int screenWidth;
	private ViewPagerSQLiteOpenHelper vpHelper = null;
	private SQLiteDatabase db;
	private List<Picurl> list;
	private List<String> mList;
	/**
	 * Running count of banner image views created across all builds; dots are added only while it
	 * is within the list size, so a repeated pass adds pages but no extra dots.
	 */
	private int num = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The screen width is read before initView and viewPager because setLayoutParams later
		// scales the banner height from it.
		View view = inflater.inflate(R.layout.afragment, container, false);
		imageList = new ArrayList<>();
		getScreen();
		initView(view);
		viewPager();
		return view;
	}

	
	private void initView(View view) {
		gson = new Gson();
		first_shop = (LinearLayout) view.findViewById(R.id.first_shop);
		first_demand = (LinearLayout) view.findViewById(R.id.first_demand);
		first_about = (LinearLayout) view.findViewById(R.id.first_about);
		first_shop.setOnClickListener(this);
		first_demand.setOnClickListener(this);
		first_about.setOnClickListener(this);
		first_moreDemand = (LinearLayout) view
				.findViewById(R.id.first_moreDemand);
		first_moreDemand.setOnClickListener(this);

		first_viewpager = (ViewPager) view.findViewById(R.id.first_viewpager);
		first_dot = (LinearLayout) view.findViewById(R.id.first_dot);
		viewpager_relative = (RelativeLayout) view
				.findViewById(R.id.viewpager_relative);
		first_demand_recyclerView = (RecyclerView) view
				.findViewById(R.id.first_demand_recyclerView);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);

		// Both SQLite helpers must exist before viewPager runs, because both the network path and
		// the offline path write to them or read from them.
		nnds = new NoNetworkDataSaveSQLiteOpenHelper(getActivity());
		vpHelper = new ViewPagerSQLiteOpenHelper(getActivity());
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setProgressViewOffset(true, 0, 60);
		// Two columns; this is the layout manager for the demand grid.
		FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(getActivity(),
				2);
		mLayoutManager.setSmoothScrollbarEnabled(true);
		first_demand_recyclerView.setHasFixedSize(true);
		first_demand_recyclerView.setLayoutManager(mLayoutManager);
	}

	/**
	 * 获取屏幕宽度
	 */
	private void getScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}
	
	private void viewPager(){
		// Without a network the remote request is skipped entirely and the banner is built from
		// the last stored URLs.
		if (NetWorkUtils.isNetworkAvailable(getActivity())) {
			initViewPager();
		}else{
			getViewPagerData();
		}
	}
	
	/**
	 * 获取数据库的数据
	 */
	private void getViewPagerData() {
		if (vpHelper != null){
			mList = new ArrayList<>();
			db = vpHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select id,picUrl from viewpager", null);
			// With no stored rows there is no banner, and only the demand list is loaded.
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					String pic = cursor.getString(1);
					mList.add(pic);
				}
				cursor.close();
				db.close();
				// The first picture alone decides the banner height for all pages.
				setLayoutParams(mList.get(0));
				initImageView();
				// For two or three pictures the views are built a second time, so the adapter gets
				// between four and six pages; num is then past the size, so no second set of dots
				// is added.
				if (mList.size() > 1 && mList.size() < 4) {
					initImageView();
				}
				first_viewpager.setAdapter(new BannerPageAdapter(getActivity(),
						imageList));
				if (mList.size() > 1) {
					// Integer division and then multiplication round the start index down to a
					// multiple of the list size, so position % size is 0 and the page lines up
					// with dot 0. For example, size 3 gives 819175 / 3 = 273058 and 273058 * 3 =
					// 819174, and 819174 % 3 = 0.
					first_viewpager.setCurrentItem(mList.size()
							* (819175 / mList.size()), true);
				}
				first_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// A disabled dot marks the current page, matching initDot where dot 0
						// starts disabled; the modulo maps a large pager position back to a
						// picture index.
						first_dot.getChildAt(position % mList.size()).setEnabled(
								false);
						first_dot.getChildAt(location % mList.size()).setEnabled(
								true);
						location = position;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
				initData();
				stratBanner();
			}else{
				initData();
			}
		}
	}

	/**
	 * Builds one Glide-loaded ImageView per stored URL, showing the banner_merchant drawable while
	 * loading and on error.
	 */
	private void initImageView() {
		for (int i = 0; i < mList.size(); i++) {
			num += 1;
			imageview = new ImageView(getActivity());
			Glide.with(getActivity()).load(mList.get(i)).centerCrop()
					.placeholder(R.drawable.banner_merchant)
					.error(R.drawable.banner_merchant).priority(Priority.HIGH)
					.into(imageview);
			imageList.add(imageview);
			if (num <= mList.size()) {
				initDot(i);
			}
		}
	}

	/**
	 * 获取轮播图
	 */
	private void initViewPager() {
		RequestParams params = new RequestParams("https://api.seller.example/supplyBanner");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed request falls back to the stored URLs, the same as having no network.
				LogUtil.e(getString(R.string.fail_to_carousel) + ex.getMessage());
				getViewPagerData();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e("轮播图成功" + result);
				// The table is cleared before the response code is checked, so any successful HTTP
				// reply empties the cache, and only code "0" with data refills it.
				clearViewPager();
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals("0")) {
						JSONArray ja = all.getJSONArray("data");
						list = new ArrayList<Picurl>();
						Picurl p = new Picurl();
						// Each item is both parsed into the in-memory list and stored by its
						// picUrl field, so the offline path sees the same URLs in the same order.
						if (ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject obj = ja.getJSONObject(i);
								p = gson.fromJson(obj.toString(), Picurl.class);
								list.add(p);
								if (vpHelper != null) {
									insertViewPager(obj.optString("picUrl"));
								}
							}
							setViewPager();
						}else{
							// An empty banner list skips the carousel and still loads the demands.
							initData();
						}
					} else if (all.getString("code").equals("1")) {
						ToastUtils.show(getActivity(),
								all.getString("message"));
					} else if (all.getString("code").equals("-9")) {
						// Code "-9" logs the user out through RequestUtils before showing the
						// server message.
						RequestUtils.logout(getActivity());
						ToastUtils.show(getActivity(),
								all.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * Same steps as the offline branch of getViewPagerData, working on the parsed Picurl list
	 * instead of the stored strings.
	 */
	private void setViewPager(){
		setLayoutParams(list.get(0).getPicUrl());
		initImageViews();
		if (list.size() > 1 && list.size() < 4) {
			initImageViews();
		}
		first_viewpager.setAdapter(new BannerPageAdapter(getActivity(),
				imageList));
		if (list.size() > 1) {
			// Same rounding as the offline branch, with a smaller base. For size 3: 0x3FFF is
			// 16383, 16383 / 3 = 5461, and 5461 * 3 = 16383, which is a multiple of 3.
			first_viewpager.setCurrentItem(list.size()
					* (0x3FFF / list.size()), true);
		}
		first_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				first_dot.getChildAt(position % list.size()).setEnabled(
						false);
				first_dot.getChildAt(location % list.size()).setEnabled(
						true);
				location = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		initData();
		stratBanner();
	}

	/**
	 * Mirrors initImageView, but reads each URL from a Picurl and shares the same num counter.
	 */
	private void initImageViews() {
		for (int i = 0; i < list.size(); i++) {
			num += 1;
			imageview = new ImageView(getActivity());
			Glide.with(getActivity()).load(list.get(i).getPicUrl()).centerCrop()
					.placeholder(R.drawable.banner_merchant)
					.error(R.drawable.banner_merchant).priority(Priority.HIGH)
					.into(imageview);
			imageList.add(imageview);
			if (num <= list.size()) {
				initDot(i);
			}
		}
	}

	/**
	 * Adds one indicator dot with 5 px side margins; only index 0 starts disabled, which marks it
	 * as the current page.
	 */
	private void initDot(int i) {
		ImageView point = new ImageView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 5;
		params.leftMargin = 5;
		point.setLayoutParams(params);
		point.setBackgroundResource(R.drawable.point_bg);
		if (i == 0) {
			point.setEnabled(false);
		} else {
			point.setEnabled(true);
		}
		first_dot.addView(point);
	}

	private void stratBanner() {
		// The task is created once and reused, so calling this again restarts the same handler
		// rather than adding a second timer.
		if (mSwitchPicTask == null) {
			mSwitchPicTask = new AutoSwitchPicTask();
		}
		mSwitchPicTask.start();

		// Touch down pauses auto-scroll, and up or cancel resumes it. The listener returns false
		// so the ViewPager still handles the swipe.
		first_viewpager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mSwitchPicTask.stop();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mSwitchPicTask.start();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * A Handler that posts itself as its own Runnable, so removeCallbacksAndMessages(null) on it
	 * clears every pending switch.
	 */
	public class AutoSwitchPicTask extends Handler implements Runnable {
		private static final long DELAYED = 3000L;

		public void start() {
			// Clearing first keeps at most one pending switch, even when start is called
			// repeatedly from onResume, touch events and onHiddenChanged.
			stop();
			postDelayed(this, DELAYED);
		}

		public void stop() {
			removeCallbacksAndMessages(null);
		}

		@Override
		public void run() {
			int item = first_viewpager.getCurrentItem();
			// On the adapter's last page it jumps back to page 0 without animation; otherwise it
			// moves one page forward.
			if (item == first_viewpager.getAdapter().getCount() - 1) {
				first_viewpager.setCurrentItem(0);
			} else {
				first_viewpager.setCurrentItem(++item);
			}
			// Re-posting from run keeps the cycle going until stop is called.
			postDelayed(this, DELAYED);
		}
	}

	/**
	 * 获取网络数据
	 * 
	 */

	private void initData() {
		RequestParams params = new RequestParams("https://api.seller.example/demand/search");
		try {
			// The body is {"isRec":1,"page":{"showCount":4,"currentPage":1}}, sent as a JSON form
			// field with the session id as a header.
			JSONObject json = new JSONObject();
			json.put("isRec", 1);
			JSONObject p = new JSONObject();
			p.put("showCount", count);
			p.put("currentPage", page);
			json.put("page", p);
			params.addHeader("sessionId", GlobalVariable.sessionId);
			params.addBodyParameter("json", json.toString(), "application/json");
		} catch (Exception e) {

			// A failure while building the body is only logged; the request is still posted with
			// whatever was added before the failure.
			e.printStackTrace();

		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e("商家首页失败" + ex.getMessage());
				// Falls back to the demands stored by the last successful parse; a null result
				// leaves the list unchanged.
				List<Demand_home> demand_list = nnds.getData();
				if (demand_list != null) {
					setData(demand_list);
				}

			}

			@Override
			public void onFinished() {
				// Runs after both success and error, so the pull-to-refresh spinner always stops.
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.e("商家首页成功" + result);
				parseJson(result);

			}

		});
	}

	/**
	 * 解析json
	 * 
	 * @param result
	 */
	private void parseJson(String result) {
		if (nnds != null) {
			// Stored rows are deleted before the code is checked, so a non-"0" reply also leaves
			// the offline store empty.
			nnds.deleteAll();
		}
		try {
			JSONObject all = new JSONObject(result);
			if (all.getString("code").equals("0")) {
				JSONArray ja = all.optJSONArray("data");
				List<Demand_home> demand_list = new ArrayList<Demand_home>();
				JSONObject object;
				Demand_home home = new Demand_home();
				for (int y = 0; y < ja.length(); y++) {
					object = ja.getJSONObject(y);
					if (nnds != null) {
						// Each raw JSON object is stored as it arrived, and the same text is then
						// parsed with Gson for display.
						nnds.insert(object.toString());
					}
					home = gson.fromJson(object.toString(), Demand_home.class);
					demand_list.add(home);
				}
				setData(demand_list);
			} else if (all.getString("code").equals("1")) {
				ToastUtils.show(getActivity(), all.getString("message"));
			} else if (all.getString("code").equals("-9")) {
				RequestUtils.logout(getActivity());
				ToastUtils.show(getActivity(), all.getString("message"));
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void setData(final List<Demand_home> demand_list) {
		// Because page is always 1 here, every load builds a new adapter from the new list.
		if (page == 1) {
			dhAdapter = new FirstAdapter(getActivity(), demand_list);
			first_demand_recyclerView.setAdapter(dhAdapter);
		}
		dhAdapter.setOnItemClickListener(new FirstAdapter.OnItemClickListener() {

			@Override
			public void onItemLongClick(View view, int position) {

			}

			@Override
			public void onItemClick(View view, int position) {
				Demand_home home = demand_list.get(position);
				// Type 0 opens the demand details screen and type 2 opens the enquiry order
				// screen; any other type does nothing. The id is passed as a string.
				if (home.getType() == 0) {
					Intent intent = new Intent(getActivity(),
							DetailsDemandActivity.class);
					intent.putExtra("id", home.getId() + "");
					startActivity(intent);
				} else if (home.getType() == 2) {
					Intent intent = new Intent(getActivity(),
							EnquiriesOrdersActivity.class);
					intent.putExtra("id", "" + home.getId());
					startActivity(intent);
				}

			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Posting to the layout defers the reload to the UI thread's queue; page is reset
				// to 1 so initData requests the first page again.
				swipeRefreshLayout.post(new Runnable() {

					@Override
					public void run() {
						page = 1;
						initData();
					}
				});

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_shop:
			Intent intent = new Intent(getActivity(), ListProductActivity.class);
			startActivity(intent);
			break;
		case R.id.first_demand:
			Intent intent1 = new Intent(getActivity(), DemandActivity.class);
			startActivity(intent1);
			break;
		case R.id.first_about:
			Intent intent2 = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.first_moreDemand:
			Intent intent3 = new Intent(getActivity(), DemandActivity.class);
			// Opens the same screen as first_demand, but adds a num extra of 1.
			intent3.putExtra("num", 1);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The task only exists after a banner was built, so these null checks skip auto-scroll
		// when there is no carousel.
		if (mSwitchPicTask != null) {
			mSwitchPicTask.start();
		}

	}

	

	@Override
	public void onPause() {
		super.onPause();
		if (mSwitchPicTask != null) {
			mSwitchPicTask.stop();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment stops the timer and showing it starts the timer again, the same as
		// pause and resume.
		if (hidden) {
			if (mSwitchPicTask != null) {
				mSwitchPicTask.stop();
			}
		} else {
			if (mSwitchPicTask != null) {
				mSwitchPicTask.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 获取到的轮播图存数据库
	 * @param picUrl
	 */
	private void insertViewPager(String picUrl) {
		// Opens and closes the writable database for each URL, and binds the URL as a parameter.
		db = vpHelper.getWritableDatabase();
		db.execSQL("insert into viewpager(picUrl) values(?)", new Object[] { picUrl });
		db.close();
	}
	
	/**
	 * 清除数据库原有数据
	 */
	private void clearViewPager() {
		db = vpHelper.getWritableDatabase();
		db.execSQL("delete from viewpager");
		db.close();
	}
	
	/**
	 * 根据轮播图宽高比调整控件高度
	 * @param url
	 */
	private void setLayoutParams(String url){
		// The current params object is changed in place and reapplied once Glide has decoded the
		// bitmap.
		final ViewGroup.LayoutParams lp = viewpager_relative.getLayoutParams();
		Glide.with(getActivity()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				int bmWidth = resource.getWidth(); // 获取到 bm 的宽度，实际
				// 大小
				int bmHeight = resource.getHeight(); // 获取到 bm 的高度，实际
				// 大小
				int height = screenWidth * bmHeight / bmWidth;// 按照bm 的宽度和高度的比例放大缩小
				// 宽度固定为屏幕宽度，
				// 再根据图片的宽高比例得到高度
				lp.width = screenWidth;
				// 把求得的宽和高赋值上去
				lp.height = height;
				viewpager_relative.setLayoutParams(lp);
			}
		});
	}

}
