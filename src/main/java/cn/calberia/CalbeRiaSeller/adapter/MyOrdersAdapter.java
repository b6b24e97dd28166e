/*
 * Feeds a RecyclerView of the seller's demand entries: one row per Demand_home, followed by a
 * single load-more footer once the list is non-empty. Callers fill the list through setData,
 * append pages through addMoreItem, and switch the footer between loading and finished through
 * changeMoreStatus, which rebinds only the footer slot. Binding a row fills its views from the
 * entry. For type 0 it counts the days left from the creation date. For type 2 it posts a request
 * for the offer and fills the delivery text when the reply arrives, guarded by the row's tag.
 * Clicks and the empty-list case reach the caller through OnItemClickListener.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;
import cn.calberia.CalbeRiaSeller.bean.Offer;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.RequestUtils;
import cn.calberia.CalbeRiaSeller.util.ToastUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的订单适配器
 *
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer states passed to changeMoreStatus; only these two values change the footer, and any
     * other value leaves it as it was last bound.
     */
    public static final int NOW_LOAD = 0;
    public static final int FINISH_LOAD = 1;
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder to pick the layout.
     */
    public static final int TYPE_ITEM = 0;     //选项
    public static final int TYPE_FOOTER = 1;   //脚布局
    /**
     * Read only when the footer is bound, so a new value shows once changeMoreStatus notifies the
     * footer slot.
     */
    private int load_more_status = NOW_LOAD;
    /**
     * Backing list, held by reference: setData and addMoreItem change this same object, which
     * getDataList also hands out.
     */
    private List<Demand_home> home;
    /**
     * Overwritten by each successful offer reply; every row's request writes to this one field, so
     * it holds whichever reply arrived last.
     */
    private Offer o = new Offer();
    private Context mContext;                 //上下文
    private LayoutInflater mInflater;         //LayoutInflater
    private OnItemClickListener mOnItem;      //点击事件的接口
    private int index;                        //索引
    /**
     * Whole days since the creation date of the type-0 entry bound most recently; one field shared
     * across all rows and set on each successful parse.
     */
    private int day;                          //天数
    //日期
    private SimpleDateFormat createDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public MyOrdersAdapter(Context context, List<Demand_home> home) {
        // Keeps the caller's list itself, so changes made later through this adapter are visible
        // to the caller.
        this.mContext = context;
        this.home = home;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 获取数据列表
     *
     * @return List
     */
    public List<Demand_home> getDataList() {
        return home;
    }

    /**
     * 替换数据并刷新
     *
     * @param homes 刷新数据
     */
    public void setData(List<Demand_home> homes) {
        // Empties and refills the existing list, so the adapter and any holder of getDataList keep
        // sharing one list; notifyDataSetChanged then rebinds every row and the footer.
        home.clear();
        home.addAll(homes);
        notifyDataSetChanged();
    }

    /**
     * 获取数量
     *
     * @return 总数量
     */
    @Override
    public int getItemCount() {
        // An empty list reports onNoData on every count query and yields 0, so no footer appears;
        // with n entries the count is n + 1, the extra slot being the footer. Example: 10 entries
        // give 11, with the footer at position 10.
        if (home.size() == 0) mOnItem.onNoData();
        return home.size() == 0 ? 0 : home.size() + 1;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than the two constants leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.item_orders, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = mInflater.inflate(R.layout.recyclerview_footer, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    /**
     * 数据的绑定显示
     *
     * @param holder   绑定ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        index = position;
        if (holder instanceof ItemViewHolder) {
            //实例化自己编写的holder
            final ItemViewHolder item = (ItemViewHolder) holder;
            // Only reached for positions below home.size(), because the last slot is the footer.
            final Demand_home h = home.get(position);
            // A null or empty array shows the empty-URI image, which also drops the picture a
            // recycled row still holds from its previous order.
            if (h.getPicUrls() != null && h.getPicUrls().length > 0) {
                //加载图片
                ImageLoader.getInstance().displayImage(h.getPicUrls()[0], item.item_orders_image, ImageLoaderUtils.initOptions());
            } else {
                ImageLoader.getInstance().displayImage(null, item.item_orders_image, ImageLoaderUtils.initOptions());
            }
            item.item_orders_name.setText(h.getName());
            // Number and unit are concatenated with no separator between them.
            item.item_orders_amount.setText(h.getNum() + h.getUnit());
            item.item_orders_time.setText(h.getTimeDesc());
            // Cleared first, so that a recycled row keeps no label or period from its previous order.
            item.item_orders_effective.setText("");
            item.item_orders_period.setText("");
            // Type 0 shows a countdown of days left, type 2 fetches the delivery time, and any
            // other type keeps the cleared texts.
            if (h.getType() == 0) {//产品类型为求购时
                item.item_orders_effective.setText(mContext.getString(R.string.purchase_period));
                try {
                    // The pattern has no time part, so the parsed instant is midnight at the start
                    // of that day in the device's time zone.
                    Date date = createDate.parse(h.getCreateDate());
                    // Integer division keeps only whole elapsed days: an entry created 2 days and
                    // 5 hours ago gives 2.
                    day = (int) ((new Date().getTime() - date.getTime()) / (3600 * 24 * 1000));//计算创建时间与当前的时间差
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Expiry types 0 to 3 are fixed spans of 3, 7, 30 and 90 days, and type 4 shows
                // the long-term text. Example: type 1 with day 2 shows "5天"; day 7 still shows
                // "0天", and day 8 shows the overdue text.
                if (h.getExpireDateType() == 0) {
                    if (3 - day >= 0) {
                        item.item_orders_period.setText((3 - day) + "天");
                    } else {
                        item.item_orders_period.setText(mContext.getString(R.string.overdue_time));
                    }
                } else if (h.getExpireDateType() == 1) {
                    if (7 - day >= 0) {
                        item.item_orders_period.setText((7 - day) + "天");
                    } else {
                        item.item_orders_period.setText(mContext.getString(R.string.overdue_time));
                    }
                } else if (h.getExpireDateType() == 2) {
                    if (30 - day >= 0) {
                        item.item_orders_period.setText((30 - day) + "天");
                    } else {
                        item.item_orders_period.setText(mContext.getString(R.string.overdue_time));
                    }
                } else if (h.getExpireDateType() == 3) {
                    if (90 - day >= 0) {
                        item.item_orders_period.setText((90 - day) + "天");
                    } else {
                        item.item_orders_period.setText(mContext.getString(R.string.overdue_time));
                    }
                } else if (h.getExpireDateType() == 4) {
                    item.item_orders_period.setText(mContext.getString(R.string.long_time));
                }
            } else if (h.getType() == 2) {//请求报价信息以显示交货时间
                item.item_orders_effective.setText(mContext.getString(R.string.delivery_time));
                // The body is a JSON string holding only demandId, and the session id travels in a
                // header.
                RequestParams params = new RequestParams(RequestAddress.OFFER);
                JSONObject json = new JSONObject();
                try {
                    json.put("demandId", h.getId());
                    params.addHeader("sessionId", GlobalVariable.sessionId);
                    params.addBodyParameter("json", json.toString(), "application/json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback runs after the bind has returned and writes into this row's views
                // only while the row still shows this order (its tag), not after it was recycled.
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e(mContext.getString(R.string.orders_info_tv6) + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only code "0" is applied to the row; "1" shows the server message,
                            // "-9" logs out first and then shows it, and any other code is
                            // ignored.
                            if (object.getString("code").equals("0")) {
                                if (item.itemView.getTag() != h) return;
                                JSONObject obj = object.optJSONObject("data");
                                Gson gson = new Gson();
                                // A reply without a data object leaves obj null, so the toString
                                // call throws; the catch below absorbs it and the row keeps its
                                // texts.
                                o = gson.fromJson(obj.toString(), Offer.class);
                                item.item_orders_effective.setText(mContext.getString(R.string.delivery_time));
                                // Sources 0 shows a fixed text, 1 appends a fixed suffix to the
                                // delivery time, and any other value leaves the period text as it
                                // was.
                                if (o.getSources() == 0) {
                                    item.item_orders_period.setText(mContext.getString(R.string.orders_info_tv7));
                                } else if (o.getSources() == 1) {
                                    item.item_orders_period.setText(o.getDeliveryTime() + mContext.getString(R.string.orders_info_tv8));
                                }
                            } else if (object.getString("code").equals("1")) {
                                ToastUtils.show(mContext, object.getString("message"));
                            } else if (object.getString("code").equals("-9")) {
                                RequestUtils.logout(mContext);
                                ToastUtils.show(mContext, object.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // A network failure is only logged; the row keeps the delivery label with
                        // an empty period.
                        LogUtil.e(mContext.getString(R.string.orders_info_tv5) + throwable.getMessage());
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
            // The offer callback compares against this tag; binding this view to another entry
            // replaces the tag, so older replies skip their writes.
            holder.itemView.setTag(home.get(position));
            // Listeners are attached only if one was registered before this bind.
            if (mOnItem != null) {
                //设置监听点击和长按点击的效果
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time, so a row shifted by insertions reports
                        // its current slot rather than the one it was bound at.
                        int layoutPosition = holder.getLayoutPosition();
                        mOnItem.onItemClick(holder.itemView, layoutPosition);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int layoutPosition = holder.getLayoutPosition();
                        mOnItem.onItemLongClick(holder.itemView, layoutPosition);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // The footer holds no data of its own; it only mirrors load_more_status, showing the
            // spinner while loading and hiding it when finished.
            switch (load_more_status) {
                case NOW_LOAD:
                    footViewHolder.footer_progress.setVisibility(View.VISIBLE);
                    footViewHolder.footer_name.setText(mContext.getString(R.string.now_load));
                    break;
                case FINISH_LOAD:
                    footViewHolder.footer_progress.setVisibility(View.GONE);
                    footViewHolder.footer_name.setText(mContext.getString(R.string.finish_load));
                    break;
            }
        }
    }


    /**
     * 获取条目类型
     *
     * @param position 位置
     * @return 最后一项为脚布局，其余为选项
     */
    @Override
    public int getItemViewType(int position) {
        // The last slot is the footer: with 5 entries the count is 6, so position 5 is the footer
        // and positions 0 to 4 are items.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * 设置点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Takes effect for rows bound after this call; rows already bound keep the listeners they
        // were given.
        mOnItem = listener;
    }

    /**
     * 自定义OnItemClickListener接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        /**
         * Called from getItemCount whenever the list is empty, which the RecyclerView may do many
         * times.
         */
        void onNoData();
    }

    /**
     * ItemViewHolder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView item_orders_image;
        TextView item_orders_name;
        TextView item_orders_amount;
        TextView item_orders_time;
        TextView item_orders_period;
        TextView item_orders_effective;


        /**
         * Looks up each child view once at creation, so later binds reuse the references.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            item_orders_image = (ImageView) itemView.findViewById(R.id.item_orders_image);
            item_orders_name = (TextView) itemView.findViewById(R.id.item_orders_name);
            item_orders_amount = (TextView) itemView.findViewById(R.id.item_orders_amount);
            item_orders_time = (TextView) itemView.findViewById(R.id.item_orders_time);
            item_orders_period = (TextView) itemView.findViewById(R.id.item_orders_period);
            item_orders_effective = (TextView) itemView.findViewById(R.id.item_orders_effective);
        }
    }

    /**
     * FootViewHolder
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView footer_name;
        ProgressBar footer_progress;
        LinearLayout linearlayout;

        public FootViewHolder(View view) {
            super(view);
            //获取ID
            footer_name = (TextView) view.findViewById(R.id.footer_name);
            footer_progress = (ProgressBar) view.findViewById(R.id.footer_progress);
            linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        }
    }

    /**
     * 加载更多
     */
    public void addMoreItem(List<Demand_home> homes) {
        home.addAll(homes);
        // The inserted range starts at the old size: 10 entries plus 5 new notify positions 10 to
        // 14, and the footer moves from 10 to 15.
        notifyItemRangeInserted(home.size() - homes.size(), homes.size());
    }

    /**
     * 更新加载状态的方法
     *
     * @param status 状态
     */
    public void changeMoreStatus(int status) {
        load_more_status = status;
        // home.size() is the footer's position, so only the footer rebinds and reads the new
        // status.
        notifyItemChanged(home.size());
    }
}
