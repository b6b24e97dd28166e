/*
 * Lets a seller create a new product or, when started with a positive id extra, edit an existing
 * one. In edit mode the form is first filled from the server; on publish the form is checked, new
 * pictures are compressed, watermarked and uploaded one by one, and then the product is posted to
 * the create or update endpoint. Picture state lives in two parallel lists: imagePaths holds local
 * files and listids holds server picture ids, and the first listids.size() paths count as already
 * uploaded. Each finished upload appends an id, and once both lists are the same length
 * uploadImage submits the form. Tag choices come back from the category screen as nested maps and
 * become the attrs JSON array.
 */
package cn.calberia.CalbeRiaSeller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.adapter.GridViewAddAdapter;
import cn.calberia.CalbeRiaSeller.bean.Maps;
import cn.calberia.CalbeRiaSeller.bean.MoreInfoObj;
import cn.calberia.CalbeRiaSeller.bean.ProductDetailData;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;
import cn.calberia.CalbeRiaSeller.interfaces.DialogFragmentListener;
import cn.calberia.CalbeRiaSeller.popupwindow.PopupWindowUtil;
import cn.calberia.CalbeRiaSeller.util.ActivityManager;
import cn.calberia.CalbeRiaSeller.util.BitmapUtils;
import cn.calberia.CalbeRiaSeller.util.EdittextUtils;
import cn.calberia.CalbeRiaSeller.util.FileUtils;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageUtils;
import cn.calberia.CalbeRiaSeller.util.LoadingDialogUtils;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;
import cn.calberia.CalbeRiaSeller.util.Utils;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加商品
 */
public class AddProductActivity extends AutoLayoutActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DialogFragmentListener {

    private ImageView add_down;
    private TextView add_category, add_fb, add_permissions_dialog, dialog_permissions_tv1, dialog_permissions_tv2, dialog_permissions_tv3;
    private EditText add_encoded, add_remark, add_price, add_repertory, add_minimum, add_name, add_branch1, add_branch2;
    private EditText add_density1, add_density2, add_weight, add_width;
    private GridView add_gridview;
    private LinearLayout add_more, add_retrieve, add_permissions_linear;
    private RadioGroup add_radiogroup;
    private RadioButton add_rb1, add_rb2;
    private RelativeLayout add_relative_bigPrice, add_relative_weight, add_relative_width;
    private TextView add_unit_bigPrice, add_unit_minimum, add_unit_repertory, add_unit_weight, add_unit_width;
    private String price, encoded, remark, category;
    private CheckBox add_thick1, add_thick2, add_thick3, add_thick4;
    private CheckBox add_pellet1, add_pellet2, add_pellet3, add_pellet4;
    private CheckBox add_feel1, add_feel2, add_feel3, add_feel4;
    /**
     * Visibility choice sent as viewType: 0 for all, 1 for certified suppliers, 2 for VIP
     * suppliers. It must agree with the label in add_permissions_dialog and with the row that
     * MyDialog ticks.
     */
    private int isCheck;
    private ImageView title_back;
    private TextView title_name;
    /**
     * Server ids of uploaded pictures. Entry i belongs to imagePaths entry i, so only the leading
     * listids.size() paths count as uploaded. Publishing uploads every path past that point and
     * submits once the two lists have equal length.
     */
    private List<String> listids = new ArrayList<>();
    private static final int REQUEST_CAMERA_CODE = 11;
    /**
     * Local file paths of the pictures shown in the grid. The picker fills it with up to four
     * paths, and in edit mode it also receives the downloaded copies of the product's pictures.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Reused buffer for joining listids with commas into picIds; it is cleared before each
     * submission.
     */
    private StringBuilder sbs = new StringBuilder();
    private GridViewAddAdapter mAdapter;
    private Drawable left_select, left_unselect;
    /**
     * type is 0 for spot goods and 1 for futures, as sent to the server. id is the product id from
     * the intent, and any value above 0 switches the screen to edit mode.
     */
    private int type, id;
    /**
     * Permissions dialog currently shown, kept as a field so onClick can dismiss it when one of
     * its rows is tapped.
     */
    private MyDialog builder;
    /**
     * True while the extra attribute section is collapsed; the add_more row flips it.
     */
    private boolean isMore = true;
    /**
     * Main-thread handler used to defer the edit-mode load until onCreate has returned.
     */
    private Handler handler = new Handler();
    /**
     * 1-based position counter for the publish loop. onClick resets it to 0, while luBanCompress
     * keeps counting from its current value.
     */
    private int count = 0;
    /**
     * Tag selection exchanged with the category screen. In edit mode it is rebuilt from alls;
     * otherwise it is the last Maps returned with result 1003, and null before the first choice.
     */
    private Maps maps;
    /**
     * Reused for every trip to the category screen; putSerializable replaces the previous data
     * entry.
     */
    private Bundle bundle = new Bundle();
    private Gson gson;
    /**
     * Attribute id mapped to its list of tag values. In edit mode this same map object is stored
     * inside alls, so later puts from the category screen also show up through alls.
     */
    private Map<Integer, List<String>> attrsMap = new HashMap<>();
    /**
     * Third-level type id mapped to its attribute map. Only parseJson fills it, and it is handed
     * to the category screen in edit mode.
     */
    private Map<Integer, Map<Integer, List<String>>> alls = new HashMap<>();
    /**
     * Loading dialog shared by the edit-mode load and the publish flow; the request callbacks
     * close it.
     */
    private Dialog mDialog;
    /**
     * Third-level type id sent with the product. It takes the last key seen while walking alls or
     * the returned Maps.
     */
    private int thirdTypeId;
    /**
     * attrs array built from the category screen's result. It stays null until a 1003 result
     * arrives, and updateShop falls back to att while it is null.
     */
    private JSONArray attr;
    private View bg_view; //蒙层
    /**
     * Filled by setData from the loaded product, so an edit submitted without revisiting the
     * category screen keeps the original tags.
     */
    private JSONArray att = new JSONArray(); //标签数组
    private ScrollView scrollView;//滚动
    /**
     * flag 1 makes the outcome screen open for a result and makes the back dialog report 104.
     * flagUpdate 1 to 4 picks request codes 201 to 204 after an edit and makes the back dialog
     * report 105.
     */
    private int flag, flagUpdate;//跳转标示

    /**
     * Reads the mode extras before initView, so the form starts in publish state. In edit mode the
     * form is hidden behind a loading dialog until the product arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.add_product);
        // Registers this screen with the app's activity stack; onDestroy pops it again.
        ActivityManager.getInstance().pushActivity(this);

        gson = new Gson();
        Intent in = getIntent();
        // A missing extra reads as 0, which exit treats as neither publish flag.
        flag = in.getIntExtra("flag", 0); //发布成功跳转标示
        flagUpdate = in.getIntExtra("flagUpdate", 0); //编辑成功跳转标示
        id = in.getIntExtra("id", 0); //商品id
        initView(); //初始化界面

        // Any id above 0 means edit; 0, the default when the extra is absent, means publish.
        if (id > 0) {//编辑商品
            title_name.setText(getString(R.string.edit_commodity));
            //编辑商品数据
            scrollView.setVisibility(View.GONE);
            mDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.wait_loading));
            // Posting to the main handler runs init after onCreate returns, by which time mDialog
            // has been created for init's callbacks to close.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Binds every view and listener and sets the defaults that setData may overwrite later:
        // permission 0, spot goods, and all attribute boxes unchecked.
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.publish_commodity));
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bg_view = findViewById(R.id.bg_view);
        add_fb = (TextView) findViewById(R.id.add_fb);
        add_fb.setOnClickListener(this);
        add_category = (TextView) findViewById(R.id.add_category);
        add_category.setOnClickListener(this);
        add_price = (EditText) findViewById(R.id.add_price); //价格
        EdittextUtils.setPricePoint(add_price);
        add_encoded = (EditText) findViewById(R.id.add_encoded); //产品代码
        add_remark = (EditText) findViewById(R.id.add_remark); //备注
        add_gridview = (GridView) findViewById(R.id.add_gridview); //图片列表
        add_unit_bigPrice = (TextView) findViewById(R.id.add_unit_bigPrice); //价格单位
        add_relative_bigPrice = (RelativeLayout) findViewById(R.id.add_relative_bigPrice); //布局，价格单位
        add_relative_bigPrice.setOnClickListener(this);
        add_permissions_linear = (LinearLayout) findViewById(R.id.add_permissions_linear); //布局，对外权限
        add_permissions_linear.setOnClickListener(this);
        add_permissions_dialog = (TextView) findViewById(R.id.add_permissions_dialog); //提示文本，对外权限
        //对外权限，左侧图标
        left_select = ContextCompat.getDrawable(this, R.drawable.ic_selected);
        left_unselect = ContextCompat.getDrawable(this, R.drawable.ic_unselected);
        //设置大小
        left_select.setBounds(0, 0, left_select.getMinimumWidth(), left_select.getMinimumHeight());
        left_unselect.setBounds(0, 0, left_unselect.getMinimumWidth(), left_unselect.getMinimumHeight());
        isCheck = 0; //设置对外权限默认选中状态
        //现货、期货
        add_radiogroup = (RadioGroup) findViewById(R.id.add_radiogroup);
        add_radiogroup.setOnCheckedChangeListener(this);
        add_rb1 = (RadioButton) findViewById(R.id.add_rb1); //现货
        add_rb2 = (RadioButton) findViewById(R.id.add_rb2); //期货
        // The radio button's background, not only its checked state, shows the selection;
        // onCheckedChanged and setData keep the background and type in step.
        add_rb1.setBackgroundResource(R.drawable.ic_selected); //默认选择现货
        type = 0; //设置现货、期货默认选中状态
        //添加商品、更多选择
        add_retrieve = (LinearLayout) findViewById(R.id.add_retrieve);
        add_down = (ImageView) findViewById(R.id.add_down);
        add_more = (LinearLayout) findViewById(R.id.add_more);
        add_more.setOnClickListener(this);
        add_name = (EditText) findViewById(R.id.add_name); //标题
        add_repertory = (EditText) findViewById(R.id.add_repertory); //库存量
        add_minimum = (EditText) findViewById(R.id.add_minimum); //起批量
        add_relative_weight = (RelativeLayout) findViewById(R.id.add_relative_weight); //布局，克重单位
        add_relative_width = (RelativeLayout) findViewById(R.id.add_relative_width); //布局，幅宽单位
        add_relative_weight.setOnClickListener(this);
        add_relative_width.setOnClickListener(this);
        add_unit_repertory = (TextView) findViewById(R.id.add_unit_repertory); //库存量单位
        add_unit_minimum = (TextView) findViewById(R.id.add_unit_minimum); //起批量单位
        add_unit_weight = (TextView) findViewById(R.id.add_unit_weight); //克重单位
        add_unit_width = (TextView) findViewById(R.id.add_unit_width); //幅宽单位
        add_branch1 = (EditText) findViewById(R.id.add_branch1); //支数1
        add_branch2 = (EditText) findViewById(R.id.add_branch2); //支数2
        add_density1 = (EditText) findViewById(R.id.add_density1); //密度1
        add_density2 = (EditText) findViewById(R.id.add_density2); //密度2
        add_weight = (EditText) findViewById(R.id.add_weight); //克重
        add_width = (EditText) findViewById(R.id.add_width); //幅宽
        //复选框
        add_thick1 = (CheckBox) findViewById(R.id.add_thick1);
        add_thick2 = (CheckBox) findViewById(R.id.add_thick2);
        add_thick3 = (CheckBox) findViewById(R.id.add_thick3);
        add_thick4 = (CheckBox) findViewById(R.id.add_thick4);
        add_pellet1 = (CheckBox) findViewById(R.id.add_pellet1);
        add_pellet2 = (CheckBox) findViewById(R.id.add_pellet2);
        add_pellet3 = (CheckBox) findViewById(R.id.add_pellet3);
        add_pellet4 = (CheckBox) findViewById(R.id.add_pellet4);
        add_feel1 = (CheckBox) findViewById(R.id.add_feel1);
        add_feel2 = (CheckBox) findViewById(R.id.add_feel2);
        add_feel3 = (CheckBox) findViewById(R.id.add_feel3);
        add_feel4 = (CheckBox) findViewById(R.id.add_feel4);
        //复选框设置默认选中状态
        add_thick1.setChecked(false);
        add_thick2.setChecked(false);
        add_thick3.setChecked(false);
        add_thick4.setChecked(false);
        add_pellet1.setChecked(false);
        add_pellet2.setChecked(false);
        add_pellet3.setChecked(false);
        add_pellet4.setChecked(false);
        add_feel1.setChecked(false);
        add_feel2.setChecked(false);
        add_feel3.setChecked(false);
        add_feel4.setChecked(false);
        //监听事件，复选框
        add_thick1.setOnClickListener(this);
        add_thick2.setOnClickListener(this);
        add_thick3.setOnClickListener(this);
        add_thick4.setOnClickListener(this);
        add_pellet1.setOnClickListener(this);
        add_pellet2.setOnClickListener(this);
        add_pellet3.setOnClickListener(this);
        add_pellet4.setOnClickListener(this);
        add_feel1.setOnClickListener(this);
        add_feel2.setOnClickListener(this);
        add_feel3.setOnClickListener(this);
        add_feel4.setOnClickListener(this);
        //网格布局，图片上传
        selectorPicture();
    }

    /**
     * 添加图片
     */
    private void selectorPicture() {
        // The adapter reads imagePaths directly, so changes to that list appear after
        // notifyDataSetChanged or after the adapter is set again.
        mAdapter = new GridViewAddAdapter(this, imagePaths);
        add_gridview.setAdapter(mAdapter);
        add_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A position equal to the list size is the cell after the last picture, and it
                // opens the picker. Any smaller position is an existing picture and offers
                // deletion.
                if (position == imagePaths.size()) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(AddProductActivity.this);
                    intent.setSelectModel(SelectModel.MULTI);
                    intent.setShowCarema(true); // 是否显示拍照
                    // The picker gets the current paths so they show as selected, and it returns
                    // the whole selection, not only the new picks.
                    intent.setMaxTotal(4); // 最多选择照片数量
                    intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                    startActivityForResult(intent, REQUEST_CAMERA_CODE);
                } else {
                    //条目弹出对话框，删除图片
                    View vv = LayoutInflater.from(AddProductActivity.this).inflate(R.layout.dialog_exit, null);
                    final MyDialog builder = new MyDialog(AddProductActivity.this, 0, 0, vv, R.style.dialog);
                    TextView dialog_title = (TextView) vv.findViewById(R.id.dialog_title);
                    dialog_title.setText("确定要删除图片？");
                    TextView dialog_cancel = (TextView) vv.findViewById(R.id.dialog_cancel);
                    TextView dialog_ascertain = (TextView) vv.findViewById(R.id.dialog_ascertain);
                    dialog_ascertain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            // Removing the same index from both lists keeps paths and uploaded ids
                            // paired. The guard skips listids when that picture was never
                            // uploaded. For example, with paths [a,b,c] and ids [7,8], deleting c
                            // leaves the ids untouched, while deleting a leaves paths [b,c] and
                            // ids [8].
                            imagePaths.remove(position);
                            if (listids.size() > position) { //id 将删除的图片的id也移除掉
                                listids.remove(position);
                            }
                            // Setting the adapter again redraws the grid with the shortened list.
                            add_gridview.setAdapter(mAdapter);
                        }
                    });
                    dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * 编辑商品数据
     */
    private void init() {
        // Loads the product by id with the session header and an empty JSON object as body, and
        // hands the answer to parseJson.
        RequestParams params = new RequestParams("https://app.seller.example/product/" + id);
        try {
            JSONObject json = new JSONObject();
            params.addHeader("sessionId", GlobalVariable.sessionId); //头信息
            params.addBodyParameter("json", json.toString(), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.successful_product_details) + result); //返回信息
                parseJson(result);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtil.e(getString(R.string.product_details_failure) + throwable.getMessage());
                // A failed load closes the screen, since the edit form cannot be filled.
                AddProductActivity.this.finish();
                ToastUtils.show(AddProductActivity.this,getString(R.string.network_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success and error alike, so the hidden form reappears once the
                // request ends.
                LoadingDialogUtils.closeDialog(mDialog);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 解析数据
     *
     * @param response
     */
    private void parseJson(String response) {
        try {
            // The response goes through Utils.formatSpecialString before parsing. Any exception
            // while reading is caught and printed, so a malformed answer leaves the form partly or
            // wholly unfilled.
            JSONObject all = new JSONObject(Utils.formatSpecialString(response));
            if (all.getString("code").equals("0")) {
                // Code 0 carries the product under data, and code 1 carries a message that is
                // shown as a toast.
                JSONObject ob = all.optJSONObject("data");
                ProductDetailData pdd = new ProductDetailData();
                pdd = gson.fromJson(ob.toString(), ProductDetailData.class);
                JSONArray attrs = ob.optJSONArray("attrs");
                List<ProductDetailData.Attrs> attr = new ArrayList<>();
                ProductDetailData.Attrs item = new ProductDetailData.Attrs();
                for (int i = 0; i < attrs.length(); i++) {
                    JSONObject att = attrs.optJSONObject(i);
                    item = gson.fromJson(att.toString(), ProductDetailData.Attrs.class);
                    attr.add(item);
                    List<String> list = new ArrayList<>();
                    // attrValue holds several tag values joined by 、, so "A、B" becomes [A, B]
                    // under that attribute's id. A repeated attrId replaces the earlier list.
                    String[] attrValues = TextUtils.split(item.getAttrValue(), "、"); //分割成数组
                    for (String value : attrValues) { //遍历数组
                        list.add(value);
                    }
                    attrsMap.put(item.getAttrId(), list);
                }
                // The same attrsMap object is stored, not a copy, so later puts into attrsMap from
                // onActivityResult also change this entry.
                alls.put(pdd.getThirdTypeId(), attrsMap); //将分好类别存入map集合中
                JSONObject merchants = ob.optJSONObject("merchant");
                ProductDetailData.Merchants merchants1 = new ProductDetailData.Merchants();
                merchants1 = gson.fromJson(merchants.toString(), ProductDetailData.Merchants.class);
                // moreInfo is itself a JSON string inside the product, so it is parsed a second
                // time into MoreInfoObj.
                MoreInfoObj more = gson.fromJson(pdd.getMoreInfo(), MoreInfoObj.class);
                setData(pdd, more); //拆分数据
                // Called after setData so the restored checkbox states get their checked colours.
                bgColor(); //设置内容颜色
            } else if (all.getString("code").equals("1")) {
                ToastUtils.show(AddProductActivity.this, all.getString("message"));
            } else if (all.getString("code").equals("-9")) {  //您还没有登录
                RequestUtils.logout(AddProductActivity.this);
                ToastUtils.show(AddProductActivity.this, all.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拆分数据
     */
    private void setData(ProductDetailData pdd, MoreInfoObj more) {
        // picIds is a comma list such as "12,15", which gives listids [12, 15]; these count as
        // already uploaded pictures.
        if (pdd.getPicIds() != null && !pdd.getPicIds().equals("")) {
            String[] pids = pdd.getPicIds().split(","); //分割字符串成数组，遍历
            for (String pid : pids) {
                listids.add(pid);
            }
        }
        if (pdd.getPics() != null && !pdd.getPics().equals("")) { //图片网络地址
            final String[] pics = pdd.getPics();
            // Downloads run on a separate thread because network access is not allowed on the main
            // thread. Each saved path is added on the UI thread because imagePaths backs the
            // adapter.
            new Thread(new Runnable() { //子线程中下载图片，回到主线程展示
                @Override
                public void run() {
                    Bitmap bm = null;
                    for (String pic : pics) {
                        bm = BitmapUtils.getHttpBitmap(pic); //url转换为bitmap
                        // A picture that fails to download is skipped, and no path is added for
                        // it.
                        if (bm == null) { //下载失败的图片不展示
                            continue;
                        }
                        File files = AddProductActivity.this.getExternalFilesDir("Images"); //创造新的文件夹
                        if (!files.exists()) {
                            files.mkdirs();
                        }
                        // Each picture is written into the app's Images folder, which the submit
                        // callbacks and the back dialog delete afterwards.
                        final File file = FileUtils.saveBitmapFile(bm, files); //bitmap保存本地文件夹
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Paths are added one at a time in download order, and the grid
                                // refreshes after each one.
                                imagePaths.add(file.getPath()); //将图片地址添加到imagePaths集合中，展示图片
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    if (bm != null) { //释放bitmap占用内存
                        bm.recycle();
                    }
                }
            }).start();
        }
        //标签分类
        try {
            // Rebuilds att and the category label from alls. Each attribute becomes {attrId,
            // attrValue} with its values joined by 、. For example, attribute 3 with [A, B] gives
            // attrValue "A、B" and adds "A、B、" to sbCategory, whose trailing 、 category() strips.
            StringBuilder sbCategory = new StringBuilder();
            for (Map.Entry<Integer, Map<Integer, List<String>>> entry1 : alls.entrySet()) {
                // With the single entry parseJson puts into alls, this is the product's
                // third-level type id.
                thirdTypeId = entry1.getKey();
                for (Map.Entry<Integer, List<String>> entry2 : entry1.getValue().entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    JSONObject jo = new JSONObject();
                    jo.put("attrId", entry2.getKey());  //属性id
                    for (Object str : entry2.getValue().toArray()) {
                        sbCategory.append(str.toString() + "、");
                        sb.append(str.toString() + "、");  //属性值，类别
                    }
                    // Drops the trailing 、. An attribute with no values would leave an empty
                    // builder and make substring throw, which ends the loop through the catch
                    // below.
                    jo.put("attrValue", sb.toString().substring(0, sb.toString().length() - 1));
                    att.put(jo);
                }
            }
            //类别赋值
            category(thirdTypeId, sbCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //标题
        add_name.setText(pdd.getName());
        //价格
        add_price.setText(pdd.getPrice() + "");
        //价格单位
        add_unit_bigPrice.setText(pdd.getUnit());
        //库存
        if (pdd.getStock() > 0) {
            add_repertory.setText(pdd.getStock() + "");
        }
        //库存单位
        add_unit_repertory.setText(pdd.getUnit());
        //起批量
        if (pdd.getMoq() > 0) {
            add_minimum.setText(pdd.getMoq() + "");
        }
        //起批量单位
        add_unit_minimum.setText(pdd.getUnit());
        //货号
        add_encoded.setText(pdd.getCode());
        //备注
        if (pdd.getRemark() != null && !pdd.getRemark().equals("")) {
            add_remark.setText(pdd.getRemark());
        }
        //现货、期货
        add_rb1.setBackgroundResource(R.drawable.ic_unselected);
        add_rb2.setBackgroundResource(R.drawable.ic_unselected);
        if (pdd.getType() == 0) {//现货
            add_rb1.setBackgroundResource(R.drawable.ic_selected);
            type = 0;
        } else if (pdd.getType() == 1) {//期货
            add_rb2.setBackgroundResource(R.drawable.ic_selected);
            type = 1;
        }
        //对外权限
        if (pdd.getViewType() == 0) {//显示所有
            isCheck = 0;
            add_permissions_dialog.setText(getString(R.string.add_all));
        } else if (pdd.getViewType() == 1) {//所有认证供货商
            isCheck = 1;
            add_permissions_dialog.setText(getString(R.string.add_certification));
        } else if (pdd.getViewType() == 2) {//VIP供货商
            isCheck = 2;
            add_permissions_dialog.setText(getString(R.string.add_vip));
        }
        //支数1支数2
        if (!TextUtils.isEmpty(more.getCount())) {
            String[] count = TextUtils.split(more.getCount(), "x");
            add_branch1.setText(count[0]);
            add_branch2.setText(count[1]);
        }
        //密度1密度2
        if (!TextUtils.isEmpty(more.getDensity())) {
            String[] density = TextUtils.split(more.getDensity(), "x");
            add_density1.setText(density[0]);
            add_density2.setText(density[1]);
        }
        //克重
        if (!TextUtils.isEmpty(more.getWeight())) {
            // weight and width are stored as value, space, unit, the same form that initData
            // builds.
            String[] weight = TextUtils.split(more.getWeight(), " ");
            add_weight.setText(weight[0]);
            add_unit_weight.setText(weight[1]);
        }
        //幅宽
        if (!TextUtils.isEmpty(more.getWidth())) {
            String[] width = TextUtils.split(more.getWidth(), " ");
            add_width.setText(width[0]);
            add_unit_width.setText(width[1]);
        }
        //厚度
        if (more.getThickness() != null && !more.getThickness().equals("")) {
            if (more.getThickness().equals(getString(R.string.thin))) {
                add_thick1.setChecked(true);//薄
            } else if (more.getThickness().equals(getString(R.string.moderate))) {
                add_thick2.setChecked(true);//适中
            } else if (more.getThickness().equals(getString(R.string.thick))) {
                add_thick3.setChecked(true);//略厚
            } else if (more.getThickness().equals(getString(R.string.thicken))) {
                add_thick4.setChecked(true);//加厚
            }
        }
        //弹性
        if (more.getPellet() != null && !more.getPellet().equals("")) {
            if (more.getPellet().equals(getString(R.string.inelasticity))) {
                add_pellet1.setChecked(true);//无弹
            } else if (more.getPellet().equals(getString(R.string.microprojectile))) {
                add_pellet2.setChecked(true);//微弹
            } else if (more.getPellet().equals(getString(R.string.moderate))) {
                add_pellet3.setChecked(true);//适中
            } else if (more.getPellet().equals(getString(R.string.super_elastic))) {
                add_pellet4.setChecked(true);//超弹
            }
        }
        //手感
        if (more.getFeel() != null && !more.getFeel().equals("")) {
            if (more.getFeel().equals(getString(R.string.soft))) {
                add_feel1.setChecked(true);//柔软
            } else if (more.getFeel().equals(getString(R.string.moderate))) {
                add_feel2.setChecked(true);//适中
            } else if (more.getFeel().equals(getString(R.string.crisp))) {
                add_feel3.setChecked(true);//略挺
            } else if (more.getFeel().equals(getString(R.string.hard))) {
                add_feel4.setChecked(true);//硬
            }
        }
    }

    /**
     * 标签分类
     *
     * @param thirdId
     * @param sbCategory
     */
    private void category(int thirdId, StringBuilder sbCategory) {
        // Prefixes a fixed label for third-level types 7 to 15 and strips the trailing 、 from the
        // tag list; any other id leaves the label unchanged. For example, thirdId 8 with "A、B、"
        // shows "针织、A、B". sbCategory must be non-empty, because substring throws otherwise; the
        // 1003 path checks this before calling.
        if (thirdId == 7) {
            add_category.setText("牛仔、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 8) {
            add_category.setText("针织、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 9) {
            add_category.setText("化纤、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 10) {
            add_category.setText("棉纺、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 11) {
            add_category.setText("麻纺、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 12) {
            add_category.setText("丝绸、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 13) {
            add_category.setText("毛纺、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 14) {
            add_category.setText("皮革、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        } else if (thirdId == 15) {
            add_category.setText("其他、" + sbCategory.toString().substring(0, sbCategory.toString().length() - 1));
        }
    }

    /**
     * 回调方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles four kinds of results: the picker, the codes 104 and 105 passed up from the
        // outcome screen, and 1003 from the category screen.
        super.onActivityResult(requestCode, resultCode, data);
        //返回时刷新页面
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE: //多选图片
                    // The picker returns the full new selection under select_result.
                    ArrayList<String> selected = data.getStringArrayListExtra("select_result");
                    // Counts the leading positions where the old and new path lists agree and that
                    // already have an id. For example, with paths [a,b,c], ids [1,2,3] and
                    // selection [a,c,d], keep stops at 1 and the ids shrink to [1]. c and d are
                    // then uploaded on the next publish, even though c had an id at its old
                    // position.
                    int keep = 0; //已有图片的id只保留位置和路径都没变的，其余图片重新上传
                    while (keep < listids.size() && keep < imagePaths.size() && keep < selected.size() && imagePaths.get(keep).equals(selected.get(keep))) {
                        keep++;
                    }
                    // Ids after the kept prefix are dropped so that the prefix rule between
                    // listids and imagePaths holds for the new list.
                    listids.subList(keep, listids.size()).clear();
                    imagePaths.clear();
                    imagePaths.addAll(selected);  //获取多选，图片本地地址
                    add_gridview.setAdapter(mAdapter);
                    break;
            }
        }
        // 104 and 105 are passed back up unchanged and close this screen as well; they are the
        // same codes exit reports.
        if (resultCode == 104) {
            AddProductActivity.this.setResult(104);
            AddProductActivity.this.finish();
        }
        if (resultCode == 105) {
            AddProductActivity.this.setResult(105);
            AddProductActivity.this.finish();
        }
        // 1003 is the answer of the category screen started from onClick with request code 1; the
        // request code itself is not checked.
        if (resultCode == 1003) {
            try {
                // A fresh array replaces any earlier selection, so attr reflects only the latest
                // return.
                attr = new JSONArray();
                maps = (Maps) data.getExtras().get("data");
                StringBuilder sbCategory = new StringBuilder();
                for (Map.Entry<Integer, Map<Integer, List<String>>> entry1 : maps.getMap().entrySet()) {
                    // With several type ids in the result, the last one iterated wins.
                    thirdTypeId = entry1.getKey();
                    for (Map.Entry<Integer, List<String>> entry2 : entry1.getValue().entrySet()) {
                        StringBuilder sb = new StringBuilder();
                        List<String> list = new ArrayList<>();
                        // Attributes the user left empty produce no JSON entry and no attrsMap
                        // update.
                        if (entry2.getValue().toArray().length > 0) {
                            JSONObject jo = new JSONObject();
                            jo.put("attrId", entry2.getKey());
                            for (Object str : entry2.getValue().toArray()) {
                                sbCategory.append(str.toString() + "、");
                                sb.append(str.toString() + "、");
                                list.add(str.toString());
                            }
                            jo.put("attrValue", sb.toString().substring(0, sb.toString().length() - 1));
                            attr.put(jo);
                            // In edit mode attrsMap is the object stored in alls, so the next trip
                            // to the category screen sees this choice.
                            attrsMap.put(entry2.getKey(), list); //编辑时使用
                        }
                    }
                }
                // With nothing chosen, category() is skipped because its substring needs a
                // non-empty builder, and the label asks for a selection instead.
                if (!sbCategory.toString().isEmpty()) {
                    category(thirdTypeId, sbCategory);
                } else {
                    add_category.setText(getString(R.string.input_style));  //请输入标签选择！
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 具体触发事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_category://标签
                // In edit mode the selection sent is rebuilt from alls on each trip. In publish
                // mode it is whatever the category screen last returned, or null the first time.
                Intent intent = new Intent(this, AssortmentActivity.class);
                if (id > 0) {
                    maps = new Maps();
                    maps.setMap(alls); //添加对象
                }
                bundle.putSerializable("data", maps); //对象添加进bundle
                intent.putExtras(bundle); //将bundle放入intent传递
                // The category screen's answer comes back to onActivityResult with result code
                // 1003.
                startActivityForResult(intent, 1);
                break;
            // The popup receives the price, stock and minimum-order unit labels together with
            // three unit choices.
            case R.id.add_relative_bigPrice: //价格单位，弹出popupWindow
                PopupWindowUtil.showPopupWindowAdd(v, this, add_relative_bigPrice, add_unit_bigPrice, add_unit_repertory, add_unit_minimum, getString(R.string.meter),getString(R.string.kilogram),getString(R.string.code_unit));
                break;
            case R.id.add_permissions_linear://对外权限，弹出对话框
                MyDialog();
                break;
            case R.id.add_more: //添加商品和更多选择的切换
                // isMore true means collapsed. The click expands the section, swaps the arrow icon
                // and flips the flag, and the next click reverses all three.
                if (isMore) {
                    add_down.setImageResource(R.drawable.ic_more_top);
                    add_retrieve.setVisibility(View.VISIBLE);
                    isMore = false;
                } else {
                    add_down.setImageResource(R.drawable.ic_pull_down_choose);
                    add_retrieve.setVisibility(View.GONE);
                    isMore = true;
                }
                break;
            case R.id.add_relative_weight://克重单位，弹出popupWindow
                PopupWindowUtil.showPopupWindowUnit(v, this, add_relative_weight, add_unit_weight, getString(R.string.meter_square), getString(R.string.unit_oz));
                break;
            case R.id.add_relative_width: //幅宽单位，弹出popupWindow
                PopupWindowUtil.showPopupWindowUnit(v, this, add_relative_width, add_unit_width, getString(R.string.unit_cm), getString(R.string.inches));
                break;
            // Each of the three groups acts as a single choice that may also be empty. The box has
            // already toggled when onClick runs, so if it is now checked its siblings are cleared,
            // and if it was unchecked the group is left with none. bgColor at the end of onClick
            // repaints all twelve boxes.
            case R.id.add_thick1://厚度-薄
                if (add_thick1.isChecked()) {
                    add_thick1.setChecked(true);
                    add_thick2.setChecked(false);
                    add_thick3.setChecked(false);
                    add_thick4.setChecked(false);
                } else {
                    add_thick1.setChecked(false);
                }
                break;
            case R.id.add_thick2://厚度-适中
                if (add_thick2.isChecked()) {
                    add_thick1.setChecked(false);
                    add_thick2.setChecked(true);
                    add_thick3.setChecked(false);
                    add_thick4.setChecked(false);
                } else {
                    add_thick2.setChecked(false);
                }
                break;
            case R.id.add_thick3://厚度-略厚
                if (add_thick3.isChecked()) {
                    add_thick1.setChecked(false);
                    add_thick2.setChecked(false);
                    add_thick3.setChecked(true);
                    add_thick4.setChecked(false);
                } else {
                    add_thick3.setChecked(false);
                }
                break;
            case R.id.add_thick4://厚度-加厚
                if (add_thick4.isChecked()) {
                    add_thick1.setChecked(false);
                    add_thick2.setChecked(false);
                    add_thick3.setChecked(false);
                    add_thick4.setChecked(true);
                } else {
                    add_thick4.setChecked(false);
                }
                break;
            case R.id.add_pellet1://弹性-无弹
                if (add_pellet1.isChecked()) {
                    add_pellet1.setChecked(true);
                    add_pellet2.setChecked(false);
                    add_pellet3.setChecked(false);
                    add_pellet4.setChecked(false);
                } else {
                    add_pellet1.setChecked(false);
                }
                break;
            case R.id.add_pellet2://弹-微弹
                if (add_pellet2.isChecked()) {
                    add_pellet1.setChecked(false);
                    add_pellet2.setChecked(true);
                    add_pellet3.setChecked(false);
                    add_pellet4.setChecked(false);
                } else {
                    add_pellet2.setChecked(false);
                }
                break;
            case R.id.add_pellet3://弹性-适中
                if (add_pellet3.isChecked()) {
                    add_pellet1.setChecked(false);
                    add_pellet2.setChecked(false);
                    add_pellet3.setChecked(true);
                    add_pellet4.setChecked(false);
                } else {
                    add_pellet3.setChecked(false);
                }
                break;
            case R.id.add_pellet4://弹性-超弹
                if (add_pellet4.isChecked()) {
                    add_pellet1.setChecked(false);
                    add_pellet2.setChecked(false);
                    add_pellet3.setChecked(false);
                    add_pellet4.setChecked(true);
                } else {
                    add_pellet4.setChecked(false);
                }
                break;
            case R.id.add_feel1://手感-柔软
                if (add_feel1.isChecked()) {
                    add_feel1.setChecked(true);
                    add_feel2.setChecked(false);
                    add_feel3.setChecked(false);
                    add_feel4.setChecked(false);
                } else {
                    add_feel1.setChecked(false);
                }
                break;
            case R.id.add_feel2://手感-适中
                if (add_feel2.isChecked()) {
                    add_feel1.setChecked(false);
                    add_feel2.setChecked(true);
                    add_feel3.setChecked(false);
                    add_feel4.setChecked(false);
                } else {
                    add_feel2.setChecked(false);
                }
                break;
            case R.id.add_feel3://手感-略挺
                if (add_feel3.isChecked()) {
                    add_feel1.setChecked(false);
                    add_feel2.setChecked(false);
                    add_feel3.setChecked(true);
                    add_feel4.setChecked(false);
                } else {
                    add_feel3.setChecked(false);
                }
                break;
            case R.id.add_feel4://手感-硬
                if (add_feel4.isChecked()) {
                    add_feel1.setChecked(false);
                    add_feel2.setChecked(false);
                    add_feel3.setChecked(false);
                    add_feel4.setChecked(true);
                } else {
                    add_feel4.setChecked(false);
                }
                break;
            // Validation stops at the first missing item in this order: pictures, title, category,
            // price, product code. The category check fails only if the label text is empty.
            case R.id.add_fb: //发布商品
                String name = add_name.getText().toString().trim();
                // price, encoded and remark are kept in fields because initData and updateShop
                // read them later, after the uploads finish.
                price = add_price.getText().toString().trim();
                encoded = add_encoded.getText().toString().trim();
                remark = add_remark.getText().toString().trim();
                category = add_category.getText().toString();
                if (imagePaths.size() == 0) { //图片选择
                    ToastUtils.show(this, "请上传图片");
                    return;
                }
                if (TextUtils.isEmpty(name)) { //标题
                    ToastUtils.show(this, "请输入商品标题");
                    return;
                }
                if (TextUtils.isEmpty(category)) { //类别
                    ToastUtils.show(this, "请选择类别");
                    return;
                }
                if (TextUtils.isEmpty(price)) { //价格
                    ToastUtils.show(this, "请输入大货价格");
                    return;
                }
                if (TextUtils.isEmpty(encoded)) { //编码
                    ToastUtils.show(this, "请输入货号");
                    return;
                }
                // The dialog stays up until a submit or upload callback closes it.
                mDialog = LoadingDialogUtils.createLoadingDialog(AddProductActivity.this, getString(R.string.upload_loading));
                // Walks the pictures by 1-based position. Any position beyond listids.size() has
                // no id yet and gets its own compress task, which uploads it, and uploadImage
                // submits when the last id arrives. For example, 3 paths with 1 id start two tasks
                // and submit nothing here, while 3 paths with 3 ids start none and submit on the
                // third pass.
                count = 0;
                for (String path : imagePaths) {//遍历，加入进集合中进行压缩上传
                    count++;
                    if (count > listids.size()) { //图片
                        // A new AsyncTask is made for each picture, because one AsyncTask instance
                        // can be executed only once.
                        compressAsyncTask task = new compressAsyncTask();
                        task.execute(path);
                    } else {//更新id及路径
                        // Reached only when the last picture already has an id, which means every
                        // picture does. The form is then submitted at once: update in edit mode,
                        // create otherwise.
                        if (imagePaths.size() == count && id > 0) {
                            updateShop(); //更新商品数据
                        } else if (imagePaths.size() == count) {
                            initData(); //图片已上传过的发布重试
                        }
                    }
                }
                break;
            case R.id.title_back: //返回
                exit();
                break;
            // The dialog rows call back into this onClick. Each one dismisses the dialog, stores
            // the choice, moves the tick icon to its row and updates the label.
            case R.id.dialog_permissions_tv1: //对外权限-显示所有
                builder.dismiss();
                isCheck = 0;
                dialog_permissions_tv1.setCompoundDrawables(left_select, null, null, null);
                dialog_permissions_tv2.setCompoundDrawables(left_unselect, null, null, null);
                dialog_permissions_tv3.setCompoundDrawables(left_unselect, null, null, null);
                add_permissions_dialog.setText(getString(R.string.add_all));
                break;
            case R.id.dialog_permissions_tv2: //对外权限-所有认证供货商
                builder.dismiss();
                isCheck = 1;
                dialog_permissions_tv1.setCompoundDrawables(left_unselect, null, null, null);
                dialog_permissions_tv2.setCompoundDrawables(left_select, null, null, null);
                dialog_permissions_tv3.setCompoundDrawables(left_unselect, null, null, null);
                add_permissions_dialog.setText(getString(R.string.add_certification));
                break;
            case R.id.dialog_permissions_tv3: //对外权限-VIP供货商
                builder.dismiss();
                isCheck = 2;
                dialog_permissions_tv1.setCompoundDrawables(left_unselect, null, null, null);
                dialog_permissions_tv2.setCompoundDrawables(left_unselect, null, null, null);
                dialog_permissions_tv3.setCompoundDrawables(left_select, null, null, null);
                add_permissions_dialog.setText(getString(R.string.add_vip));
                break;
        }
        // Repaints the attribute boxes after every click; the publish branch skips this only when
        // validation returns early.
        bgColor();
    }

    /**
     * 压缩图片
     *
     * @param path
     */
    private void compress(String path) {
        // Runs on a compressAsyncTask thread. It decodes the picture scaled by a factor derived
        // from its shorter side, crops it with BitmapUtils.ImageCrop, resizes it to 1000 x 1000
        // when wider than 1000, stamps the watermark in the centre, saves the result to the Images
        // folder and uploads that file.
        File files = AddProductActivity.this.getExternalFilesDir("Images");
        if (!files.exists()) {
            files.mkdirs();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);  //计算图片大小
        Bitmap bt = null;
        Bitmap bm = null;
        Bitmap b = null;
        Bitmap watermarkBitmap = null;
        // The watermark bitmap is decoded from resources again for every picture and recycled at
        // the end.
        Bitmap waterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_calberia);
        File file = null;
        // The value passed to getBitmapOption is the shorter side divided by 1000 in integer
        // maths. A 4000 x 3000 picture gives 3, and an 800 x 600 one gives 0. Landscape uses the
        // height; portrait and square use the width.
        if (options.outWidth > options.outHeight) {//横向压缩
            b = BitmapFactory.decodeFile(path, BitmapUtils.getBitmapOption(options.outHeight / 1000)); //bitmap进行等比例压缩
            bt = BitmapUtils.ImageCrop(b, true);//中心裁剪
            // Only the width is checked. A cropped picture at most 1000 wide is watermarked as it
            // is, and a wider one is first resized to 1000 x 1000.
            if (bt.getWidth() <= 1000) {  //已裁剪好了,图片加水印
                watermarkBitmap = ImageUtils.createWaterMaskCenter(bt, waterBitmap);
            } else { //裁剪尺寸
                bm = BitmapUtils.createBitmapBySize(bt, 1000, 1000);
                watermarkBitmap = ImageUtils.createWaterMaskCenter(bm, waterBitmap);//压缩好比例大小后再加水印
            }
            // FileUtils.compressImage writes the watermarked bitmap into the Images folder and
            // returns the file that gets uploaded.
            file = FileUtils.compressImage(watermarkBitmap, files);//保存到本地并上传
        } else if (options.outWidth < options.outHeight) {//纵向压缩
            b = BitmapFactory.decodeFile(path, BitmapUtils.getBitmapOption(options.outWidth / 1000));
            bt = BitmapUtils.ImageCrop(b, true);
            if (bt.getWidth() <= 1000) {  //已裁剪好了
                watermarkBitmap = ImageUtils.createWaterMaskCenter(bt, waterBitmap);
            } else {
                bm = BitmapUtils.createBitmapBySize(bt, 1000, 1000);
                watermarkBitmap = ImageUtils.createWaterMaskCenter(bm, waterBitmap);
            }
            file = FileUtils.compressImage(watermarkBitmap, files);
        } else {//为正方形
            b = BitmapFactory.decodeFile(path, BitmapUtils.getBitmapOption(options.outWidth / 1000));
            bt = BitmapUtils.ImageCrop(b, true);
            if (bt.getWidth() <= 1000) {  //已裁剪好了
                watermarkBitmap = ImageUtils.createWaterMaskCenter(bt, waterBitmap);
            } else {
                bm = BitmapUtils.createBitmapBySize(bt, 1000, 1000);
                watermarkBitmap = ImageUtils.createWaterMaskCenter(bm, waterBitmap);
            }
            file = FileUtils.compressImage(watermarkBitmap, files);
        }
        // Intermediate bitmaps are recycled once the file is written, because several decoded
        // images are held at once here.
        b.recycle();
        bt.recycle();
        if (bm != null) {
            bm.recycle();
        }
        waterBitmap.recycle();
        watermarkBitmap.recycle();
        // The upload starts from this background thread once the file exists; its outcome is
        // handled in uploadImage's callbacks.
        uploadImage(file);  //图片压缩后，上传
    }

    /**
     * 压缩图片
     */
    private void luBanCompress() {
        // Alternative compression through Luban. Files whose FileInputStream.available() exceeds
        // 200 KB go through Luban with setMaxSize(150) and a 1920 x 1080 limit and are uploaded on
        // success; smaller files are uploaded unchanged. It continues the shared count, so count
        // must be reset first, and positions that already have ids only call updateShop at the
        // last one.
        for (String path : imagePaths) {
            count++;
            if (count > listids.size()) {
                try {
                    File file = new File(path);
                    FileInputStream fis;
                    fis = new FileInputStream(file);
                    int maxSize;
                    if (fis.available() / 1024 > 200) {
                        maxSize = 150;
                        Luban.get(AddProductActivity.this)
                                .load(file)                         //传人要压缩的图片
                                .setMaxSize(maxSize)                //设置最大大小
                                .setMaxHeight(1920)                 //设置最大高度
                                .setMaxWidth(1080)     //设置最大宽度
                                .putGear(4)
                                .launch(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        uploadImage(file);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                    } else {
                        uploadImage(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (imagePaths.size() == count) {
                    updateShop();
                }
            }
        }
    }

    /**
     * 上传图片
     *
     * @param file
     */
    private void uploadImage(File file) {
        // Sends one file as a multipart request with the session header; each success appends the
        // returned picture id to listids.
        RequestParams params = new RequestParams("https://app.seller.example/file/upload");
        params.addBodyParameter("file", file);
        params.setMultipart(true);
        params.addHeader("sessionId", GlobalVariable.sessionId); //头信息
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success_to_upload) + result); ///返回信息
                try {
                    JSONObject all = new JSONObject(result);
                    // Code 0 carries the stored picture's id under data.
                    if (all.getString("code").equals("0")) {
                        JSONObject ob = all.getJSONObject("data");
                        int pid = ob.getInt("id"); //图片id
                        listids.add(pid + "");
                        // Submission waits until every path has an id. The mode is read from the
                        // title text: the publish title means create, and any other title, namely
                        // the edit title set in onCreate, means update.
                        if (imagePaths.size() == listids.size()) { //与数量进行比较，上传完成后调用接口
                            String name = title_name.getText().toString();
                            if (name.equals(getString(R.string.publish_commodity))) {
                                //商品发布数据
                                initData();
                            } else {
                                //更新商品数据
                                updateShop();
                            }
                        }
                    } else if (all.getString("code").equals("1")) {
                        // On code 1 or -9 no id is added, so the counts never match and the form
                        // is not submitted.
                        ToastUtils.show(AddProductActivity.this, all.getString("message"));
                    } else if (all.getString("code").equals("-9")) {  //您还没有登录
                        RequestUtils.logout(AddProductActivity.this);
                        ToastUtils.show(AddProductActivity.this, all.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtil.e(getString(R.string.fail_to_upload) + throwable.getMessage());
                ToastUtils.show(AddProductActivity.this,getString(R.string.network_error));
                // Closes the shared loading dialog even though uploads of other pictures may still
                // be running.
                LoadingDialogUtils.closeDialog(mDialog);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 商品发布数据
     */
    private void initData() {
        // Builds the create request from the form. moreInfo is a nested JSON object keyed by the
        // string resources for thickness, elasticity, feel, count, density, weight and width. Each
        // checkbox group adds the label of its first checked box, or nothing if none is checked.
        String name = add_name.getText().toString().trim();
        String repertory = add_repertory.getText().toString().trim();
        String minimum = add_minimum.getText().toString().trim();
        String branch1 = add_branch1.getText().toString().trim();
        String branch2 = add_branch2.getText().toString().trim();
        String density1 = add_density1.getText().toString().trim();
        String density2 = add_density2.getText().toString().trim();
        String weight = add_weight.getText().toString().trim();
        String width = add_width.getText().toString().trim();
        JSONObject json = new JSONObject();
        try {
            if (add_thick1.isChecked()) {
                json.put(getString(R.string.thickness), add_thick1.getText().toString());
            } else if (add_thick2.isChecked()) {
                json.put(getString(R.string.thickness), add_thick2.getText().toString());
            } else if (add_thick3.isChecked()) {
                json.put(getString(R.string.thickness), add_thick3.getText().toString());
            } else if (add_thick4.isChecked()) {
                json.put(getString(R.string.thickness), add_thick4.getText().toString());
            }
            if (add_pellet1.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet1.getText().toString());
            } else if (add_pellet2.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet2.getText().toString());
            } else if (add_pellet3.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet3.getText().toString());
            } else if (add_pellet4.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet4.getText().toString());
            }
            if (add_feel1.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel1.getText().toString());
            } else if (add_feel2.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel2.getText().toString());
            } else if (add_feel3.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel3.getText().toString());
            } else if (add_feel4.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel4.getText().toString());
            }
            // count and density are sent only when both halves are filled, as two values joined by
            // x, so 40 and 60 give "40x60", which setData splits again on x.
            if (!TextUtils.isEmpty(branch1) && !TextUtils.isEmpty(branch2)) {
                json.put(getString(R.string.soledad), branch1 + "x" + branch2);
            }
            if (!TextUtils.isEmpty(density1) && !TextUtils.isEmpty(density2)) {
                json.put(getString(R.string.density), density1 + "x" + density2);
            }
            // weight and width are sent as number, space, unit label, the form setData splits on
            // the space.
            if (!TextUtils.isEmpty(weight)) {
                json.put(getString(R.string.gram_weight), weight + " " + add_unit_weight.getText().toString());
            }
            if (!TextUtils.isEmpty(width)) {
                json.put(getString(R.string.breadth), width + " " + add_unit_width.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams paramss = new RequestParams("https://app.seller.example/product/create");
        try {
            // picIds joins listids with commas and drops the last comma, so [12, 15] gives
            // "12,15". listids is not empty here, because publishing needs at least one picture
            // and submission waits until every picture has an id.
            sbs.setLength(0);
            for (String str : listids) {  //链接图片id
                sbs.append(str + ",");
            }

            JSONObject query = new JSONObject();
            query.put("thirdTypeId", thirdTypeId);
            query.put("picIds", sbs.toString().substring(0, sbs.toString().length() - 1));
            query.put("name", name);//标题
            // attr is null unless the category screen has returned, and JSONObject.put with a null
            // value removes the key instead of storing it.
            query.put("attrs", attr); //标签
            query.put("type", type); //类型
            // price and encoded come from the fields onClick set before the uploads started.
            query.put("price", price); //价格
            query.put("unit", add_unit_bigPrice.getText().toString()); //单位
            query.put("code", encoded); //货号
            query.put("viewType", isCheck); //对外权限
            // stock and moq are left out when blank and sent as strings otherwise.
            if (!TextUtils.isEmpty(repertory)) {
                query.put("stock", repertory); //库存
            }
            if (!TextUtils.isEmpty(minimum)) {
                query.put("moq", minimum); //起批量
            }
            if (!TextUtils.isEmpty(remark)) { //备注
                query.put("remark", remark);
            } else {
                query.put("remark", "");
            }
            // moreInfo is sent as a string holding JSON, which is why parseJson decodes it a
            // second time.
            query.put("moreInfo", json.toString());  //更多介绍
            paramss.addHeader("sessionId", GlobalVariable.sessionId); //头信息
            paramss.addBodyParameter("json", query.toString(), "application/json");// json
        } catch (Exception e) {
            e.printStackTrace();
        }

        x.http().post(paramss, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success_to_publish) + result); //返回信息
                // Any failure code stops here after refused has shown the message.
                if (refused(result)) {
                    return;
                }
                // With flag 1 the outcome screen is started for a result, and this screen stays
                // open underneath it until onActivityResult sees 104 or 105. Otherwise the outcome
                // screen replaces this one.
                if (flag == 1) {
                    Intent intent = new Intent(AddProductActivity.this, SuccessActivity.class);
                    intent.putExtra("flag", flag);
                    startActivityForResult(intent, 201);
                } else {
                    Intent intent = new Intent(AddProductActivity.this, SuccessActivity.class);
                    intent.putExtra("flag", flag);
                    startActivity(intent);
                    AddProductActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(getString(R.string.fail_to_publish) + ex.getMessage());
                ToastUtils.show(AddProductActivity.this,getString(R.string.network_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success and failure alike: the loading dialog closes, and the Images
                // folder with the downloaded and compressed copies is deleted.
                LoadingDialogUtils.closeDialog(mDialog);
                FileUtils.deleteFile(AddProductActivity.this.getExternalFilesDir("Images")); //删除图片
            }
        });
    }

    /**
     * 发布、编辑的应答未成功时提示服务器信息，未登录时重新登录
     *
     * @return 应答未成功
     */
    private boolean refused(String result) {
        // Returns true for any code other than 0, after showing the server message and, for -9,
        // logging out. If the body cannot be read as JSON with a code, the exception is caught and
        // false is returned, so the caller treats the answer as a success.
        try {
            JSONObject all = new JSONObject(result);
            if (!all.getString("code").equals("0")) {
                if (all.getString("code").equals("-9")) {
                    RequestUtils.logout(AddProductActivity.this);
                }
                ToastUtils.show(AddProductActivity.this, all.getString("message"));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新商品数据
     */
    private void updateShop() {
        // Reads the form the same way initData does, but sends to the update endpoint together
        // with the product id.
        String name = add_name.getText().toString().trim();
        String repertory = add_repertory.getText().toString().trim();
        String minimum = add_minimum.getText().toString().trim();
        String branch1 = add_branch1.getText().toString().trim();
        String branch2 = add_branch2.getText().toString().trim();
        String density1 = add_density1.getText().toString().trim();
        String density2 = add_density2.getText().toString().trim();
        String weight = add_weight.getText().toString().trim();
        String width = add_width.getText().toString().trim();
        JSONObject json = new JSONObject();
        try {
            if (add_thick1.isChecked()) {
                json.put(getString(R.string.thickness), add_thick1.getText().toString());
            } else if (add_thick2.isChecked()) {
                json.put(getString(R.string.thickness), add_thick2.getText().toString());
            } else if (add_thick3.isChecked()) {
                json.put(getString(R.string.thickness), add_thick3.getText().toString());
            } else if (add_thick4.isChecked()) {
                json.put(getString(R.string.thickness), add_thick4.getText().toString());
            }
            if (add_pellet1.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet1.getText().toString());
            } else if (add_pellet2.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet2.getText().toString());
            } else if (add_pellet3.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet3.getText().toString());
            } else if (add_pellet4.isChecked()) {
                json.put(getString(R.string.elasticity), add_pellet4.getText().toString());
            }
            if (add_feel1.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel1.getText().toString());
            } else if (add_feel2.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel2.getText().toString());
            } else if (add_feel3.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel3.getText().toString());
            } else if (add_feel4.isChecked()) {
                json.put(getString(R.string.hand_feeling), add_feel4.getText().toString());
            }
            if (!TextUtils.isEmpty(branch1) && !TextUtils.isEmpty(branch2)) {
                json.put(getString(R.string.soledad), branch1 + "x" + branch2);
            }
            if (!TextUtils.isEmpty(density1) && !TextUtils.isEmpty(density2)) {
                json.put(getString(R.string.density), density1 + "x" + density2);
            }
            if (!TextUtils.isEmpty(weight)) {
                json.put(getString(R.string.gram_weight), weight + " " + add_unit_weight.getText().toString());
            }
            if (!TextUtils.isEmpty(width)) {
                json.put(getString(R.string.breadth), width + " " + add_unit_width.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams paramss = new RequestParams("https://app.seller.example/product/update");
        try {
            // picIds is joined the same way as in initData and includes both the kept ids and the
            // newly uploaded ones.
            JSONObject query = new JSONObject();
            sbs.setLength(0);
            for (String str : listids) { //链接图片id
                sbs.append(str + ",");
            }
            query.put("id", id); //商品id
            query.put("picIds", sbs.toString().substring(0, sbs.toString().length() - 1));
            // attr exists only after the category screen has returned in this session. Otherwise
            // att, rebuilt in setData from the loaded product, keeps the original tags.
            if (attr != null && !attr.equals("")) {
                query.put("attrs", attr); //标签
            } else {
                query.put("attrs", att);
            }
            query.put("thirdTypeId", thirdTypeId); //类别
            query.put("name", name); //标题
            query.put("type", type); //类型
            query.put("price", price); //价格
            query.put("unit", add_unit_bigPrice.getText().toString()); //单位
            query.put("code", encoded); //货号
            query.put("viewType", isCheck); //对外权限
            if (!TextUtils.isEmpty(repertory)) {
                query.put("stock", repertory); //库存
            }
            if (!TextUtils.isEmpty(minimum)) {
                query.put("moq", minimum); //起批量
            }
            if (!TextUtils.isEmpty(remark)) { //备注
                query.put("remark", remark);
            } else {
                query.put("remark", "");
            }
            query.put("moreInfo", json.toString()); //更多介绍
            paramss.addHeader("sessionId", GlobalVariable.sessionId); //头信息
            paramss.addBodyParameter("json", query.toString(), "application/json");// json
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(paramss, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(getString(R.string.success_to_edit) + result);
                if (refused(result)) {
                    return;
                }
                // The outcome screen receives flagUpdate and the product id.
                Intent intent = new Intent(AddProductActivity.this, SuccessActivity.class);//都用一个界面
                intent.putExtra("flagUpdate", flagUpdate);
                intent.putExtra("id", id); //商品id
                // flagUpdate 1 to 4 map to request codes 201 to 204. Any other value opens
                // nothing, and in every case this screen stays open.
                if (flagUpdate == 1) {
                    startActivityForResult(intent, 201);
                } else if (flagUpdate == 2) {
                    startActivityForResult(intent, 202);
                } else if (flagUpdate == 3) {
                    startActivityForResult(intent, 203);
                } else if (flagUpdate == 4) {
                    startActivityForResult(intent, 204);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(getString(R.string.fail_to_edit) + ex.getMessage());
                ToastUtils.show(AddProductActivity.this,getString(R.string.network_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // As in initData, the dialog closes and the Images folder is deleted whether the
                // update succeeded or failed.
                LoadingDialogUtils.closeDialog(mDialog);
                FileUtils.deleteFile(AddProductActivity.this.getExternalFilesDir("Images"));
            }
        });
    }

    /**
     * 内容改变颜色
     */
    private void bgColor() {
        // Checked boxes get the edit_line2 background with white text, and unchecked ones get
        // edit_line with gray text. It must run after any code that changes checked states, as
        // onClick and parseJson do.
        add_thick1.setBackgroundResource(add_thick1.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_thick1.setTextColor(add_thick1.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_thick2.setBackgroundResource(add_thick2.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_thick2.setTextColor(add_thick2.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_thick3.setBackgroundResource(add_thick3.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_thick3.setTextColor(add_thick3.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_thick4.setBackgroundResource(add_thick4.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_thick4.setTextColor(add_thick4.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_pellet1.setBackgroundResource(add_pellet1.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_pellet1.setTextColor(add_pellet1.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_pellet2.setBackgroundResource(add_pellet2.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_pellet2.setTextColor(add_pellet2.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_pellet3.setBackgroundResource(add_pellet3.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_pellet3.setTextColor(add_pellet3.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_pellet4.setBackgroundResource(add_pellet4.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_pellet4.setTextColor(add_pellet4.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_feel1.setBackgroundResource(add_feel1.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_feel1.setTextColor(add_feel1.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_feel2.setBackgroundResource(add_feel2.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_feel2.setTextColor(add_feel2.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_feel3.setBackgroundResource(add_feel3.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_feel3.setTextColor(add_feel3.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
        add_feel4.setBackgroundResource(add_feel4.isChecked() ? R.drawable.edit_line2 : R.drawable.edit_line);
        add_feel4.setTextColor(add_feel4.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_gray));
    }

    /**
     * 现货、期货
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both buttons are reset before the checked one is marked, so only one background shows as
        // selected when either button is checked.
        add_rb1.setBackgroundResource(R.drawable.ic_unselected);
        add_rb2.setBackgroundResource(R.drawable.ic_unselected);
        if (add_rb1.getId() == checkedId) {
            type = 0;
            add_rb1.setBackgroundResource(R.drawable.ic_selected);
        } else if (add_rb2.getId() == checkedId) {
            type = 1;
            add_rb2.setBackgroundResource(R.drawable.ic_selected);
        }
    }

    /**
     * 显示对话框，设置对外权限
     */
    private void MyDialog() {
        // Builds a fresh dialog each time and ticks only the row matching isCheck. The rows are
        // stored in fields and routed to onClick, which updates isCheck and sets the icons on all
        // three rows.
        View view = View.inflate(this, R.layout.dialog_permissions, null);
        builder = new MyDialog(this, 0, 0, view, R.style.dialog);
        builder.show();
        //页面
        dialog_permissions_tv1 = (TextView) view.findViewById(R.id.dialog_permissions_tv1);
        dialog_permissions_tv2 = (TextView) view.findViewById(R.id.dialog_permissions_tv2);
        dialog_permissions_tv3 = (TextView) view.findViewById(R.id.dialog_permissions_tv3);
        //id
        if (isCheck == 0) {
            dialog_permissions_tv1.setCompoundDrawables(left_select, null, null, null);
        } else if (isCheck == 1) {
            dialog_permissions_tv2.setCompoundDrawables(left_select, null, null, null);
        } else if (isCheck == 2) {
            dialog_permissions_tv3.setCompoundDrawables(left_select, null, null, null);
        }
        //监听事件
        dialog_permissions_tv1.setOnClickListener(this);
        dialog_permissions_tv2.setOnClickListener(this);
        dialog_permissions_tv3.setOnClickListener(this);
    }

    /**
     * 键盘返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog. super is not called and false is returned for every key, so
        // the default back handling that would close the activity does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    /**
     * 移除activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().popActivity(this);
    }

    /**
     * 返回
     */
    private void exit() {
        // Asks for confirmation before leaving. On confirm, flag 1 reports 104 and flag 2 just
        // closes, while flagUpdate 1 to 4 report 105. With neither set, confirm only dismisses the
        // dialog and the screen stays. The Images folder is deleted on confirm in every case.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        final MyDialog builder = new MyDialog(this, 0, 0, view, R.style.dialog);
        TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView dialog_ascertain = (TextView) view.findViewById(R.id.dialog_ascertain);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_title.setText(getString(R.string.add_fb));
        dialog_ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                if (flag == 1) { //发布成功跳转标识
                    AddProductActivity.this.setResult(104);
                    AddProductActivity.this.finish();
                } else if (flag == 2) { //发布成功跳转标识
                    AddProductActivity.this.finish();
                }
                if (flagUpdate == 1 || flagUpdate == 2 || flagUpdate == 3 || flagUpdate == 4) {
                    AddProductActivity.this.setResult(105);
                    AddProductActivity.this.finish();
                }
                //删除图片
                FileUtils.deleteFile(AddProductActivity.this.getExternalFilesDir("Images"));
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 对话框，回调监听
     *
     * @param name
     */
    @Override
    public void onDialogPositiveClick(String name) {
        // Shows the name passed by the dialog as a toast.
        ToastUtils.show(this, "" + name);
    }

    /**
     * 对话框，回调监听
     *
     * @param dialog
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * async处理耗时长的任务
     */
    private class compressAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Each task compresses and uploads the paths it receives on a background thread. onClick
         * passes one path per task, and nothing is returned or run when the task completes.
         */
        @Override
        protected String doInBackground(String... params) {//子线程中压缩图片
            for (String path : params) {
                compress(path);
            }
            return null;
        }
    }
}
