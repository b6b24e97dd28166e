/*
 * Shows a swipeable full-screen gallery of images given as a string array, opening at a chosen
 * index with a "current/total" title. initView builds one ImageView per entry up front and has
 * Glide load each one, using the square logo as placeholder and error image. The views are kept in
 * imageList. DetailsPageAdapter pages through that list by adding and removing the prebuilt views.
 * A page-change listener rewrites the counter as the user swipes.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;

import com.bumptech.glide.Glide;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

public class ZoomImageViewActivity extends AutoLayoutActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_name;
    private ViewPager zoom_viewpager;
    /**
     * One prebuilt view per image, so its size equals the image count and the adapter reuses these
     * views instead of inflating per page.
     */
    private List<ImageView> imageList = new ArrayList<ImageView>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoomviewpager);
        initView();
    }

    private void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        zoom_viewpager = (ViewPager) findViewById(R.id.zoom_viewpager);

        Intent intent = getIntent();
        // A missing image extra gives null here, and images.length below then throws.
        final String[] images = intent.getStringArrayExtra("image");
        final int position = intent.getIntExtra("position", 0);
        // position is zero-based and the title one-based: index 2 of 5 images shows "3/5".
        title_name.setText((position + 1) + "/" + images.length);
        //加载图片
        for (String image : images) {
            ImageView zoomimage = (ImageView) LayoutInflater.from(ZoomImageViewActivity.this).inflate(R.layout.zoomimages, null)
                    .findViewById(R.id.zoomimage);
            Glide.with(ZoomImageViewActivity.this)
                    .load(image)
                    .placeholder(R.drawable.logo_square)
                    .error(R.drawable.logo_square)
                    .into(zoomimage);
            // Glide loads asynchronously, so each view is listed at once and shows the placeholder
            // until its image arrives.
            imageList.add(zoomimage);
        }

        zoom_viewpager.setAdapter(new DetailsPageAdapter());
        // Called after setAdapter so the pages exist; ViewPager clamps an out-of-range index to
        // the first or last page.
        zoom_viewpager.setCurrentItem(position);
        zoom_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Same one-based counter, recomputed from the page the pager reports as selected.
                title_name.setText((position + 1) + "/" + images.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    public class DetailsPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the ImageView itself, because instantiateItem returns the
            // very view it adds.
            return view == object;
        }

        //将图片添加到container中
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Since getCount equals the list size, position is already in range and the modulo
            // leaves it unchanged, e.g. 3 with four images stays 3.
            ImageView mImageView = imageList.get(position % imageList.size());
            container.addView(mImageView);
            return mImageView;
        }

        //从container中移除当前的widget
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching the view lets the same ImageView be added again when its page comes back
            // into range.
            container.removeView((View) object);
        }
    }

}
