/*
 * Store management screen that sets its title and closes from either the back arrow or the finish
 * label; it registers with ActivityManager in onCreate and removes itself in onDestroy.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;

import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 
 * 功能描述: 店铺管理
 *
 */
public class ShopManagerActivity extends AutoLayoutActivity implements 
		OnClickListener {
	//头部返回按钮,中间控件 
	private ImageView title_back;
	private TextView title_name,shopmanager_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopmanager);
		ActivityManager.getInstance().pushActivity(this);
		initView();
	}

	private void initView() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.shopmanager_title));
		// The finish label gets the same listener as the back arrow.
		shopmanager_finish = (TextView) findViewById(R.id.shopmanager_finish);//完成
		shopmanager_finish.setOnClickListener(this);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			// The finish label does nothing in this class beyond closing the screen, the same as
			// the back arrow.
			case R.id.shopmanager_finish:
				finish();
				break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the push in onCreate so ActivityManager does not keep a destroyed screen.
		ActivityManager.getInstance().popActivity(ShopManagerActivity.this);
	}

	
	
	
}
