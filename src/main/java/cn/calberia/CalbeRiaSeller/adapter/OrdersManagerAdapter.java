/*
 * Feeds a RecyclerView of order records: one row per OrdersManagerList entry, plus a load-more
 * footer when the list is non-empty. Each row embeds a ListView, and every bind gives it a new
 * adapter over that order's detail lines. The order's status code picks the status text, the time
 * label and value, and whether the confirm button shows. setData replaces the list, addMoreItem
 * appends to it, and changeMoreStatus rebinds only the footer. Row taps, nested-list taps, confirm
 * taps and the empty case reach the caller through OnItemsClickListener.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.OrdersManagerList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理适配器
 *
 */
public class OrdersManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer states accepted by changeMoreStatus; any other value leaves the footer as it was last
     * bound.
     */
    public static final int NOW_LOAD = 0;
    public static final int FINISH_LOAD = 1;
    public static final int TYPE_ITEM = 0;     //选项
    public static final int TYPE_FOOTER = 1;   //脚布局
    /**
     * Static, so every instance shares it and the context of the most recently constructed adapter
     * is used by all of them.
     */
    public static Context mContext;
    /**
     * Static and shared by all instances; each row bind points it at that row's detail list, so
     * afterwards it holds the details of the row bound last.
     */
    private static List<OrdersManagerList.details> dList = null;
    /**
     * Held by reference, so setData and addMoreItem change the caller's list, which getDataList
     * returns.
     */
    private List<OrdersManagerList> list = null;
    private LayoutInflater mInflater;
    private int index;
    /**
     * Read only when the footer binds, after changeMoreStatus has notified the footer slot.
     */
    private int load_more_status = NOW_LOAD;
    private OnItemsClickListener mOnItem;      //点击事件的接口

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list
     * @param dList
     */
    public OrdersManagerAdapter(Context context, List<OrdersManagerList> list, List<OrdersManagerList.details> dList) {
        mContext = context;
        this.list = list;
        // Assigns the shared static through an instance reference, replacing the list any other
        // instance had set.
        this.dList = dList;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 获取数据列表
     *
     * @return List
     */
    public List<OrdersManagerList> getDataList() {
        return list;
    }

    /**
     * 替换数据并刷新
     *
     * @param lists 刷新数据
     */
    public void setData(List<OrdersManagerList> lists) {
        // Clears and refills the same list object, then rebinds every row and the footer.
        list.clear();
        list.addAll(lists);
        notifyDataSetChanged();
    }

    /**
     * 获取数量
     *
     * @return 总数量
     */
    @Override
    public int getItemCount() {
        // An empty list reports onNoData on every count query and yields 0 with no footer; n
        // orders give n + 1, the last slot being the footer.
        if (list.size() == 0) mOnItem.onNoData();
        return list.size() == 0 ? 0 : list.size() + 1;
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
            view = mInflater.inflate(R.layout.item_ordersmanager, parent, false);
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        index = position;
        if (holder instanceof ItemViewHolder) {
            //实例化自己编写的holder
            ItemViewHolder item = (ItemViewHolder) holder;
            OrdersManagerList oml = list.get(position);
            // The new list is at once replaced by the order's own details, which are passed to the
            // nested adapter as they are.
            dList = new ArrayList<OrdersManagerList.details>();
            dList = oml.getDetails();
            DecimalFormat df = new DecimalFormat("0.00");
            // A new nested adapter is built on every bind, so a recycled row always lists the
            // lines of the order it now shows.
            item.item_ordersmanager_listview.setAdapter(new OrdersManagerListViewAdapter(mContext, dList));
            // Any tap inside the nested list reports the outer row's bound position, not the
            // tapped line's index and not the layout position used by the row click below.
            item.item_ordersmanager_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
                    mOnItem.onItem(holder.itemView, position);
                }
            });
            // Status codes map to text resources, and only DV shows the confirm button, whose
            // click reports onIntents with the bound position. Example: DV uses
            // sucess_payment_list and shows confirm; OV uses sucess_complete_list and hides it.
            if (oml.getStatus().equals("NE")) {
                item.item_ordersmanager_confirm.setVisibility(View.GONE);
                item.item_ordersmanager_wait.setText(mContext.getString(R.string.wait_payment));
            } else if (oml.getStatus().equals("CP")) {
                item.item_ordersmanager_confirm.setVisibility(View.GONE);
                item.item_ordersmanager_wait.setText(mContext.getString(R.string.orders_tv6));
            } else if (oml.getStatus().equals("DV")) {
                item.item_ordersmanager_confirm.setVisibility(View.VISIBLE);
                item.item_ordersmanager_wait.setText(mContext.getString(R.string.sucess_payment_list));
                item.item_ordersmanager_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItem.onIntents(position);
                    }
                });
            } else if (oml.getStatus().equals("RV")) {
                item.item_ordersmanager_confirm.setVisibility(View.GONE);
                item.item_ordersmanager_wait.setText(mContext.getString(R.string.sucess_deliver_list));
            } else if (oml.getStatus().equals("OV")) {
                item.item_ordersmanager_confirm.setVisibility(View.GONE);
                item.item_ordersmanager_wait.setText(mContext.getString(R.string.sucess_complete_list));
            } else if (oml.getStatus().equals("CL")) {
                item.item_ordersmanager_confirm.setVisibility(View.GONE);
                item.item_ordersmanager_wait.setText(mContext.getString(R.string.orders_list_colse));
            }
            item.item_ordersmanager_number.setText(oml.getCode());
            // The time depends on the status: NE and CP show the creation date, DV the payment
            // date, RV the delivery date and OV the completion date, each with its label; CL sets
            // only the value, to the creation date, and leaves the label as it was.
            if (oml.getStatus().equals("NE")) {
                item.item_ordersmanager_time_tv.setText(mContext.getString(R.string.ordersmanager_details_createTime));
                item.item_ordersmanager_time.setText(oml.getCreateDate() + "");
            } else if (oml.getStatus().equals("CP")) {
                item.item_ordersmanager_time_tv.setText(mContext.getString(R.string.ordersmanager_details_createTime));
                item.item_ordersmanager_time.setText(oml.getCreateDate() + "");
            } else if (oml.getStatus().equals("DV")) {
                item.item_ordersmanager_time_tv.setText(mContext.getString(R.string.ordersmanager_details_paymentTime));
                item.item_ordersmanager_time.setText(oml.getPayDate() + "");
            } else if (oml.getStatus().equals("RV")) {
                item.item_ordersmanager_time_tv.setText(mContext.getString(R.string.ordersmanager_details_shipmentsTime));
                item.item_ordersmanager_time.setText(oml.getDeliverDate() + "");
            } else if (oml.getStatus().equals("OV")) {
                item.item_ordersmanager_time_tv.setText(mContext.getString(R.string.ordersmanager_details_successTime));
                item.item_ordersmanager_time.setText(oml.getCompleteDate() + "");
            } else if (oml.getStatus().equals("CL")) {
                item.item_ordersmanager_time.setText(oml.getCreateDate() + "");
            }
            // Prefixes the ¥ sign and always shows two decimals without grouping, so 1234.5
            // becomes ¥1234.50.
            item.item_ordersmanager_totalPrice.setText("\u00A5" + df.format(oml.getAmt()));
            item.item_ordersmanager_contactPeople.setText(oml.getContact());
            item.item_ordersmanager_contactPhone.setText(oml.getContactPhone());
            item.item_ordersmanager_address.setText(oml.getContactAddr());
            holder.itemView.setTag(list.get(position));
            // Row listeners are attached only if a listener was registered before this bind.
            if (mOnItem != null) {
                //设置监听点击和长按点击的效果
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, so insertions above the row do not make it report a
                        // stale slot.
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
            // The footer mirrors load_more_status only: the spinner shows while loading and is
            // hidden once loading has finished.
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
        // The last slot is the footer: with 3 orders the count is 4, so position 3 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * 加载更多
     */
    public void addMoreItem(List<OrdersManagerList> lists) {
        list.addAll(lists);
        // The range starts at the old size: 8 orders plus 4 new notify positions 8 to 11, and the
        // footer moves to 12.
        notifyItemRangeInserted(list.size() - lists.size(), lists.size());
    }

    public void changeMoreStatus(int status) {
        // list.size() is the footer's position, so only the footer rebinds with the new status.
        load_more_status = status;
        notifyItemChanged(list.size());
    }

    /**
     * 设置点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemsClickListener listener) {
        // Applies to rows bound after this call.
        mOnItem = listener;
    }

    /**
     * 自定义OnItemClickListener接口
     */
    public interface OnItemsClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        /**
         * Fired for taps inside a row's nested detail list, with the outer row's bound position.
         */
        void onItem(View view, int position);

        /**
         * Fired only from the confirm button, which is visible only for status DV.
         */
        void onIntents(int position);

        /**
         * Called from getItemCount each time the list is found empty.
         */
        void onNoData();
    }

    /**
     * ItemViewHolder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        ListView item_ordersmanager_listview;
        TextView item_ordersmanager_wait;
        TextView item_ordersmanager_confirm;
        TextView item_ordersmanager_number;
        TextView item_ordersmanager_time_tv;
        TextView item_ordersmanager_time;
        TextView item_ordersmanager_totalPrice;
        TextView item_ordersmanager_contactPeople;
        TextView item_ordersmanager_contactPhone;
        TextView item_ordersmanager_address;

        /**
         * Finds each child view once at creation, so binds reuse the references.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            item_ordersmanager_listview = (ListView) itemView.findViewById(R.id.item_ordersmanager_listview);
            item_ordersmanager_wait = (TextView) itemView.findViewById(R.id.item_ordersmanager_wait);
            item_ordersmanager_confirm = (TextView) itemView.findViewById(R.id.item_ordersmanager_confirm);
            item_ordersmanager_number = (TextView) itemView.findViewById(R.id.item_ordersmanager_number);
            item_ordersmanager_time_tv = (TextView) itemView.findViewById(R.id.item_ordersmanager_time_tv);
            item_ordersmanager_time = (TextView) itemView.findViewById(R.id.item_ordersmanager_time);
            item_ordersmanager_totalPrice = (TextView) itemView.findViewById(R.id.item_ordersmanager_totalPrice);
            item_ordersmanager_contactPeople = (TextView) itemView.findViewById(R.id.item_ordersmanager_contactPeople);
            item_ordersmanager_contactPhone = (TextView) itemView.findViewById(R.id.item_ordersmanager_contactPhone);
            item_ordersmanager_address = (TextView) itemView.findViewById(R.id.item_ordersmanager_address);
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
}
