/*
 * Reads the ImageConfig from its intent, colours the title bar from it, loads every image path
 * from MediaStore once in onCreate, and shows the paths in a grid whose adapter can put a camera
 * cell first. Taps and camera results all edit one list, selected, which starts as a copy of the
 * config's pathList. finishWithResult sends that list back under "select_result" with RESULT_OK.
 * Single-select returns on the first tap, multi-select toggles until submit is pressed, and back
 * finishes without setting a result.
 */
package com.mitanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import cn.calberia.CalbeRiaSeller.R;

/**
 * 图片选择: 按配置显示手机里的图片(最新的在前)和可选的拍照格, 单选或多选, 返回选中的路径("select_result")
 */
public class ImageSelectorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Only results with this code are handled in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private ImageConfig config;
    /**
     * Newest first; filled before the adapter exists, since getCount and getItem read it.
     */
    private final ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> selected;
    private TextView submit;
    private ImageAdapter adapter;
    /**
     * Set by takePhoto and read back when the camera result arrives.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selector);
        config = (ImageConfig) getIntent().getSerializableExtra("config");
        selected = new ArrayList<String>(config.pathList);

        findViewById(R.id.image_selector_title).setBackgroundColor(config.titleBgColor);
        TextView back = (TextView) findViewById(R.id.image_selector_back);
        back.setTextColor(config.titleTextColor);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.image_selector_name)).setTextColor(config.titleTextColor);
        submit = (TextView) findViewById(R.id.image_selector_submit);
        submit.setTextColor(config.titleSubmitTextColor);
        submit.setOnClickListener(this);
        // 单选时点一张就返回, 不需要提交按钮
        submit.setVisibility(config.mutiSelect ? View.VISIBLE : View.GONE);
        // Must come after submit is assigned, since it writes the label into that view.
        updateSubmit();

        loadImages();
        GridView grid = (GridView) findViewById(R.id.image_selector_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    /** 查询手机里的图片, 按添加时间从新到旧 */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid with only the camera cell, if that is shown.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void updateSubmit() {
        // For example, 2 selected with maxSize 9 reads 完成(2/9).
        submit.setText("完成(" + selected.size() + "/" + config.maxSize + ")");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_selector_back) {
            finish();
        } else if (v.getId() == R.id.image_selector_submit) {
            finishWithResult();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isCamera(position)) {
            // The limit is checked only in multi-select, because the photo is added to the
            // selection on return; single-select clears the list first.
            if (config.mutiSelect && selected.size() >= config.maxSize) {
                Toast.makeText(this, "最多选择" + config.maxSize + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                takePhoto();
            }
            return;
        }
        String path = adapter.getItem(position);
        // Single-select replaces anything that came from pathList with this one path and returns
        // at once.
        if (!config.mutiSelect) {
            selected.clear();
            selected.add(path);
            finishWithResult();
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < config.maxSize) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + config.maxSize + "张图片", Toast.LENGTH_SHORT).show();
        }
        // Label and grid are refreshed so the check marks follow the new selection.
        updateSubmit();
        adapter.notifyDataSetChanged();
    }

    /** 拍照, 照片存到外部图片目录下配置的 filePath 里 */
    private void takePhoto() {
        // filePath is joined under the app's external pictures directory; mkdirs creates any
        // missing folders before the camera writes there.
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), config.filePath);
        dir.mkdirs();
        // A millisecond timestamp name gives each photo its own file.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            if (resultCode == RESULT_OK) {
                // 拍好的照片加入选中的图片一起返回
                if (!config.mutiSelect) {
                    selected.clear();
                }
                // No size check is made here; onItemClick already refused the camera when the
                // selection was full.
                selected.add(cameraFile.getAbsolutePath());
                finishWithResult();
            } else {
                // A cancelled capture deletes the file the camera may have created.
                cameraFile.delete();
            }
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        /**
         * Row height is a third of the screen width.
         */
        private final int size = getResources().getDisplayMetrics().widthPixels / 3;

        boolean isCamera(int position) {
            // The camera cell exists only with showCamera and is always position 0, which shifts
            // every picture index by one.
            return config.showCamera && position == 0;
        }

        @Override
        public int getCount() {
            return images.size() + (config.showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // With the camera shown, position 3 maps to images index 2.
            return isCamera(position) ? null : images.get(config.showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Separate types keep a recycled camera cell, with its CENTER scale type, which
            // getView never resets, from being reused for a picture.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isCamera(position) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_selector_item, parent, false);
                // Height is set only when a cell is inflated; recycled cells keep it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image_selector_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.image_selector_check);
            if (isCamera(position)) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                String path = getItem(position);
                // Loading and showing the picture is left to the config's ImageLoader.
                config.loader.displayImage(ImageSelectorActivity.this, path, image);
                // 多选时右上角显示是否选中
                check.setVisibility(config.mutiSelect ? View.VISIBLE : View.GONE);
                // The mark is read from selected, so notifyDataSetChanged after a tap redraws it.
                check.setImageResource(selected.contains(path) ? R.drawable.ic_selected : R.drawable.ic_unselected);
            }
            return convertView;
        }
    }
}
