/*
 * Shows five demand-list fragments as swipeable pages under a row of tab labels, with a sliding
 * underline, a search box in the title bar and a filter button. Both swipes and tab clicks end in
 * onPageSelected, which calls changeState to store the page index in currStatus, clear the search
 * box and highlight one tab. currStatus then picks which fragment gets a keyboard search and which
 * gets the result from FilterActivity. The activity pushes itself onto ActivityManager in onCreate
 * and pops itself in onDestroy, and it sets GlobalVariable.demand to 1 on create.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.EditTextWithClear;
import cn.calberia.CalbeRiaSeller.fragment.DemandFragment1;
import cn.calberia.CalbeRiaSeller.fragment.DemandFragment2;
import cn.calberia.CalbeRiaSeller.fragment.DemandFragment3;
import cn.calberia.CalbeRiaSeller.fragment.DemandFragment4;
import cn.calberia.CalbeRiaSeller.fragment.DemandFragment5;
import cn.calberia.CalbeRiaSeller.interfaces.SearchInterface;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

public class DemandActivity extends AutoLayoutActivity implements View.OnClickListener {
    private ImageView title_back;
    private TextView title_name;
    /**
     * Public and static, so other classes can reach the search box without an instance; each
     * onCreate overwrites it with the newest instance's view.
     */
    public static EditTextWithClear title_et;
    private LinearLayout bfragment_filter;
    private TextView recommend_tv1;
    private TextView recommend_tv2;
    private TextView recommend_tv3;
    private TextView recommend_tv4;
    private TextView recommend_tv5;
    private View recommend_view;
    private ViewPager recommend_viewPager;
    // 各页面的fragment列表
    private List<Fragment> mFragment;
    /**
     * Width of the underline in pixels: the display width divided by the page count. It is also
     * the distance the underline moves per page.
     */
    private int width;
    /**
     * Comes from the "num" intent extra, with 0 when the extra is absent; only the value 1 changes
     * behaviour, by opening the second page.
     */
    private int num = 0;
    /**
     * Index (0 to 4) of the selected page; it is written only in changeState and read by search
     * and onActivityResult.
     */
    private int currStatus = 0;
    /**
     * Set to whichever fragment handled the most recent search.
     */
    private SearchInterface mSearchInterface = null;
    private DemandFragment1 df1;
    private DemandFragment2 df2;
    private DemandFragment3 df3;
    private DemandFragment4 df4;
    private DemandFragment5 df5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bfragment);
        ActivityManager.getInstance().pushActivity(this);
        GlobalVariable.demand = 1;
        num = getIntent().getIntExtra("num", 0);
        // initView must run first, because initFragment and initSearch use the views it looks up.
        initView();
        initFragment();
        initSearch();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.looking_for_the_market));
        title_et = (EditTextWithClear) findViewById(R.id.title_et);
        recommend_tv1 = (TextView) findViewById(R.id.recommend_tv1);
        recommend_tv2 = (TextView) findViewById(R.id.recommend_tv2);
        recommend_tv3 = (TextView) findViewById(R.id.recommend_tv3);
        recommend_tv4 = (TextView) findViewById(R.id.recommend_tv4);
        recommend_tv5 = (TextView) findViewById(R.id.recommend_tv5);
        recommend_view = findViewById(R.id.recommend_view);
        recommend_viewPager = (ViewPager) findViewById(R.id.recommend_viewPager);
        bfragment_filter = (LinearLayout) findViewById(R.id.bfragment_filter);
        bfragment_filter.setOnClickListener(this);
    }

    private void initFragment() {
        // The first tab is coloured here directly, because no page-selected callback fires for the
        // starting page 0.
        recommend_tv1.setTextColor(getResources().getColor(R.color.title_background));
        mFragment = new ArrayList<Fragment>();
        mFragment.add(new DemandFragment1());
        mFragment.add(new DemandFragment2());
        mFragment.add(new DemandFragment3());
        mFragment.add(new DemandFragment4());
        mFragment.add(new DemandFragment5());
        // 设置viewPager同时加载多少个
        recommend_viewPager.setOffscreenPageLimit(4);
        recommend_viewPager.setCurrentItem(0);
        // 滚动条的宽度
        width = this.getWindowManager().getDefaultDisplay().getWidth() / mFragment.size();
        // 设置滚动条的长度为（屏幕宽度除于fragment数量）
        recommend_view.getLayoutParams().width = width;
        // For example, a 1080 px display gives 1080 / 5 = 216 px; requestLayout makes the changed
        // LayoutParams width take effect.
        recommend_view.requestLayout();
        // getItem returns the instances already built in mFragment, so df1 to df5 point at the
        // same fragments the pager shows.
        recommend_viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }
        });
        recommend_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The underline offset is the page start plus the swipe pixels scaled down by the page
            // count, using integer division. With width 216, position 1 and 540 px swiped, this
            // gives 216 + 108 = 324.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 控件x移动的目标位置
                float tagerX = width * position + positionOffsetPixels / mFragment.size();
                // 属性动画
                ViewPropertyAnimator.animate(recommend_view).translationX(tagerX).setDuration(0);
            }

            // This fires for swipes and for setCurrentItem calls from tab clicks, so changeState
            // is the one place that updates tab state.
            @Override
            public void onPageSelected(int position) {
                changeState(position);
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
        // This runs after the adapter and listener are attached, so the jump fires onPageSelected
        // and changeState highlights the second tab instead of the first.
        if (num == 1) {
            recommend_viewPager.setCurrentItem(1);
        }
        // These casts depend on the order of the adds above; if the order changes, they throw
        // ClassCastException.
        df1 = (DemandFragment1) mFragment.get(0);
        df2 = (DemandFragment2) mFragment.get(1);
        df3 = (DemandFragment3) mFragment.get(2);
        df4 = (DemandFragment4) mFragment.get(3);
        df5 = (DemandFragment5) mFragment.get(4);
    }

    /**
     * Every tab is reset to gray, then only the selected one is coloured. Any index outside 0 to 4
     * leaves all tabs gray and keeps the old currStatus. Clearing the search box on each page
     * change keeps a query from carrying over to the next page.
     */
    private void changeState(int i) {
        recommend_tv1.setTextColor(this.getResources().getColor(R.color.text_gray));
        recommend_tv2.setTextColor(this.getResources().getColor(R.color.text_gray));
        recommend_tv3.setTextColor(this.getResources().getColor(R.color.text_gray));
        recommend_tv4.setTextColor(this.getResources().getColor(R.color.text_gray));
        recommend_tv5.setTextColor(this.getResources().getColor(R.color.text_gray));
        if (i == 0) {
            currStatus = 0;
            title_et.setText("");
            recommend_tv1.setTextColor(getResources().getColor(R.color.title_background));
        } else if (i == 1) {
            currStatus = 1;
            title_et.setText("");
            recommend_tv2.setTextColor(getResources().getColor(R.color.title_background));
        } else if (i == 2) {
            currStatus = 2;
            title_et.setText("");
            recommend_tv3.setTextColor(getResources().getColor(R.color.title_background));
        } else if (i == 3) {
            currStatus = 3;
            title_et.setText("");
            recommend_tv4.setTextColor(getResources().getColor(R.color.title_background));
        } else if (i == 4) {
            currStatus = 4;
            title_et.setText("");
            recommend_tv5.setTextColor(getResources().getColor(R.color.title_background));
        }
    }

    /**
     * Only the keyboard's Go action triggers a search. The trimmed text, which may be empty, goes
     * to the fragment that currStatus selects.
     */
    private void initSearch() {
        title_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // For other actions this returns false, so the editor's default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // 收起虚拟键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input method is active for some view.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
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
                    // Returning true consumes the Go action, so the editor does no default
                    // handling of it.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.bfragment_filter:
                Intent intent = new Intent(this, FilterActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.recommend_tv1:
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
        // Only result code 1002 is forwarded, and the request code is not checked. The result goes
        // to the fragment at currStatus, so it applies to whichever page was selected when
        // FilterActivity returned. Any other result code is dropped.
        if (resultCode == 1002) {
            switch (currStatus) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with pushActivity in onCreate, so ActivityManager no longer holds this
        // finished activity.
        ActivityManager.getInstance().popActivity(this);
    }
}
