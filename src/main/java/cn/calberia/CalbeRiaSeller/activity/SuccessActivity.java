/*
 * Confirmation screen shown after a product is published or updated, driven by three int extras
 * read once in onCreate. flagUpdate values 1–4 mark an update and switch the title, while flag
 * separates two publish flows. The back button, the back key and two action buttons do one of
 * three things: finish with result code 104 or 105, open the product editor, detail or list
 * screen, or pass those codes upward when a started screen returns them. This lets a chain of
 * screens close together.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;

import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 类说明：添加商品成功页面
 *
 */
public class SuccessActivity extends AutoLayoutActivity implements OnClickListener{
	
	private TextView title_name;
	private ImageView title_back;
	private LinearLayout success_add,success_look;
	/**
	 * Missing extras default to 0, which matches none of the branches keyed on the values 1–4.
	 */
	private int flag,id,flagUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_add);
		ActivityManager.getInstance().pushActivity(this);
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		id = intent.getIntExtra("id", 0);
		flagUpdate = intent.getIntExtra("flagUpdate", 0);
		initView();
	}

	private void initView(){
		
		title_back=(ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		success_add=(LinearLayout) findViewById(R.id.success_add);
		success_add.setOnClickListener(this);
		success_look=(LinearLayout) findViewById(R.id.success_look);
		success_look.setOnClickListener(this);
		title_name=(TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.success_to_publish));
		// Any flagUpdate from 1 to 4 replaces the publish title with the update title.
		if(flagUpdate==1 || flagUpdate==2 ||flagUpdate==3 || flagUpdate==4){
			title_name.setText(getResources().getString(R.string.success_to_updates));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// The update flow returns 105 and flag 1 returns 104; flag 2 closes without setting a
			// result.
			if(flagUpdate==1 || flagUpdate==2 ||flagUpdate==3 || flagUpdate==4){
				setResult(105);
				finish();
			}
			if(flag==1){
				setResult(104);
				finish();
			}else{
			  if(flag==2){
				finish();
			}
			}
			break;

		case R.id.success_add:
			if(flagUpdate==1	|| flagUpdate==2 ||flagUpdate==3 || flagUpdate==4){
				// The request code mirrors flagUpdate, from 201 for 1 to 204 for 4, and the editor
				// receives the same mode as an extra.
				Intent in = new Intent(SuccessActivity.this, AddProductActivity.class);
				in.putExtra("flagUpdate", flagUpdate);
				if(flagUpdate==1){
					startActivityForResult(in,201);
				}else if (flagUpdate==2) {
					startActivityForResult(in, 202);
				}else if(flagUpdate==3){
					startActivityForResult(in,203);
				}else if(flagUpdate==4){
					startActivityForResult(in,204);
				}
			}else{
				if(flag==1){
					Intent in = new Intent(SuccessActivity.this, AddProductActivity.class);
					in.putExtra("flag", flag);
					startActivityForResult(in, 201);
				}else{
				Intent in = new Intent(SuccessActivity.this, AddProductActivity.class);
				in.putExtra("flag", flag);
				startActivity(in);
				finish();
				}
			}
			break;
		case R.id.success_look:
			// Update modes 1 and 2 open the product detail with the product id; modes 3 and 4 just
			// return 105 and close.
			if(flagUpdate==1 || flagUpdate==2){
				Intent intent = new Intent(SuccessActivity.this,DetailsProductActivity.class);
				intent.putExtra("flagUpdate", flagUpdate);
				intent.putExtra("id", id);
				if(flagUpdate==1){
					startActivityForResult(intent,201);
				}else if (flagUpdate==2) {
					startActivityForResult(intent,202);
				}
		    }else if(flagUpdate ==3 || flagUpdate == 4){
		    	setResult(105);
				finish();
		    }
			if(flag==1){
				setResult(104);
				finish();
			}else{
				if(flag==2){
					// Publish flow 2 replaces this screen with the product list.
					Intent intent = new Intent(SuccessActivity.this,ListProductActivity.class);
					startActivity(intent);
					finish();
				}
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a child's 105 or 104 on to this screen's caller and closes, so the close travels
		// up every screen that was started for a result.
		if(resultCode==105){
			setResult(105);
			finish();
		}
		if(resultCode==104){
			setResult(104);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			if(flagUpdate==1 || flagUpdate==2 ||flagUpdate==3 || flagUpdate==4){
				setResult(105);
				finish();
			}
			if(flag==1){
				setResult(104);
				finish();
			}else{
				if(flag==2){
					finish();
				}
			}
		}
		// Returns false, so the key event is reported as not handled.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
	}
}
