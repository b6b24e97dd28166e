/*
 * Base fragment that inflates a layout the subclass supplies and holds back data loading until the
 * fragment is both visible and has its view built, so pages a ViewPager creates ahead of time do
 * not load early. onCreateView inflates the layout, lets the subclass bind views through initView
 * and the cached findView, then tries the load. setUserVisibleHint tries it again each time the
 * page becomes visible. Whichever of the two calls comes second runs initDatas, and isFirstLoad
 * keeps that to one run per fragment instance.
 */
package cn.calberia.CalbeRiaSeller.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.common.util.LogUtil;

/**
 * 如果将Viewpager的两个或者多个页面进行切换，默认情况下，下一个页面没有显示，
 * 但是也加载了
 */
public abstract class BaseFragment extends Fragment {

    private View convertView;//当前布局
    /**
     * Keyed by view id; rebuilt on every onCreateView so lookups never return views from an
     * earlier inflated layout.
     */
    private SparseArray<View> mViews;//存放一个布局集合，用于快速查找
    private boolean isVisible = false;//判定当前界面是否可见
    private boolean isInitView = false;//判定View是否已经初始化
    /**
     * Never set back to true, so a recreated view gets initView again but not initDatas.
     */
    private boolean isFirstLoad = true;//是否是第一次加载

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(getLayoutId(), container, false);
        mViews = new SparseArray<View>();
        // isInitView is set only after initView returns, so initDatas can rely on the views
        // already being bound.
        initView();
        isInitView = true;
        lazyLoadData();
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.e("   " + getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.e("context   " + getClass().getSimpleName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.e("isVisibleToUser " + isVisibleToUser + "   " + getClass().getSimpleName());
        if (isVisibleToUser) {//如果当前UI可见
            isVisible = true;
            lazyLoadData();
        } else {
            isVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 延时加载数据
     */
    private void lazyLoadData() {
        if (isFirstLoad) {//如果是首次加载,view将会创建
            LogUtil.e("第一次加载  isInitView  " + isInitView + "  isVisible  " + isVisible + "   " + getClass().getSimpleName());
        } else {
            LogUtil.e("不是第一次加载 isInitView  " + isInitView + "  isVisible  " + isVisible + "   " + getClass().getSimpleName());
        }
        if (isFirstLoad && isVisible && isInitView) {
            LogUtil.e("完成数据第一次加载   " + getClass().getSimpleName());
            initDatas();
            isFirstLoad = false;
        } else {
            LogUtil.e("不加载   " + getClass().getSimpleName());
        }
    }

    /**
     * 绑定布局Id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initDatas();

    /**
     * 快速查找控件
     */
    protected <E extends View> E findView(int viewId) {
        View view = null;
        // Before onCreateView convertView is null and this returns null; a miss stores null too,
        // which the next call treats as uncached and searches the layout again.
        if (convertView != null) {
            view = mViews.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment.
        return (E) view;
    }
}
