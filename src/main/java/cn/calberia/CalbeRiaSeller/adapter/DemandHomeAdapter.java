/*
 * Shows Demand_home entries as cards with images loaded by Glide, followed by one footer row whose
 * text and spinner reflect the loading state. The caller's list is kept by reference and changed
 * in place by setData and addMoreItem, which send the matching notifications. getItemCount adds
 * the footer row only when there are entries, and getItemViewType marks the last row as the
 * footer. onBindViewHolder then fills whichever holder results. On a GridLayoutManager a span
 * lookup makes the footer wider than a card, and the listener must be set before the first layout
 * because getItemCount calls onNoData on it directly.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;

import com.bumptech.glide.Glide;

import java.util.List;

//  展示添加页面的适配器
public class DemandHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Demand_home> home;//首页列表
    public static final int TYPE_ITEM = 0;// 普通布局
    public static final int TYPE_FOOTER = 1;// 底部FootView布局
    public static final int NOW_LOAD = 0;//正在加载
    public static final int FINISH_LOAD = 1;//完成加载
    /**
     * Public, so it can be read or written from outside; a direct write does not reach the screen
     * until the footer is rebound, which changeMoreStatus does.
     */
    public int load_more_status = NOW_LOAD;
    // 点击和监听事件
    private OnItemClickListener mOnItem;

    /**
     * 接口:自定义recycler点击事件
     */
    public interface OnItemClickListener {
        /**
         * Positions passed here are layout positions read at click time.
         */
        void onItemClick(View view, int position);//点击事件

        void onItemLongClick(View view, int position);//长按事件

        /**
         * Sent by getItemCount each time it finds the list empty, so it may arrive more than once
         * during one layout.
         */
        void onNoData();
    }

    //为属性赋值
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItem = listener;
    }

    // 构造函数
    public DemandHomeAdapter(Context context, List<Demand_home> home) {
        mContext = context;
        // No copy is made: the adapter and the caller share this list.
        this.home = home;
        mInflater = LayoutInflater.from(mContext);

    }

    public List<Demand_home> getDataList() {
        return home;
    }


    /**
     * Clears and refills the shared list instead of replacing the field, so references taken from
     * getDataList stay current.
     */
    public void setData(List<Demand_home> home) {
        this.home.clear();
        this.home.addAll(home);
        notifyDataSetChanged();//通知列表数据已全部改变，重新绑定所有列表项
    }

    // 创建ViewHolder,明确item布局
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView card_img;//显示的图片
        ImageView card_state;//状态
        TextView card_tname;//创作名字
        TextView card_price;//件数种类
        TextView card_time;//时间信息
        public ItemViewHolder(View itemView) {
            super(itemView);
            card_img = (ImageView) itemView.findViewById(R.id.card_img);
            card_state = (ImageView) itemView.findViewById(R.id.card_state);
            card_tname = (TextView) itemView.findViewById(R.id.card_tname);
            card_price = (TextView) itemView.findViewById(R.id.card_price);
            card_time = (TextView) itemView.findViewById(R.id.card_time);
        }
    }
    //    创建FooterViewHolder
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Footer views whose visibility and text onBindViewHolder sets from load_more_status.
         */
        private ProgressBar footer_progress;
        private TextView footer_name;

        public FooterViewHolder(View view) {
            super(view);

            footer_progress = (ProgressBar) view.findViewById(R.id.footer_progress);
            footer_name = (TextView) view.findViewById(R.id.footer_name);
        }
    }

    /**
     * Empty gives 0 rows and no footer; n entries give n + 1 rows, e.g. 7 entries put the footer
     * at position 7.
     */
    @Override
    public int getItemCount() {
        if(home.size()==0){
            mOnItem.onNoData();
        }
        return home.size() == 0 ? 0 : home.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.card_view, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = mInflater.inflate(R.layout.recyclerview_footer, parent, false);
            holder = new FooterViewHolder(foot_view);
        }
        return holder;
    }

    /**
     * Compares against getItemCount, so the footer is the final row; this call also runs the
     * empty-list check in getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount()-1 ? TYPE_FOOTER : TYPE_ITEM;//最后一项为FootView
    }

    //绑定 ViewHolder
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder item = (ItemViewHolder) holder;
            // Item holders only sit below home.size(), so this index is in range.
            Demand_home h = home.get(position);
            if (h.getPicUrls() != null) {
                // Only the first URL is loaded; the picture is cropped to fill the card, the logo
                // shows while loading and on failure, and the result fades in.
                Glide.with(mContext)
                        .load(h.getPicUrls()[0])
                        .centerCrop()
                        .placeholder(R.drawable.logo_square)
                        .error(R.drawable.logo_square)
                        .crossFade()
                        .into(item.card_img);
            }
            item.card_tname.setText(h.getName());
            // Count and unit are concatenated directly, e.g. 2 and kg give 2kg.
            item.card_price.setText(String.valueOf(h.getNum()) + h.getUnit());
            item.card_time.setText(h.getTimeDesc() + "");
            // 判断是否显示精准和优质
            if (h.getIsRec() == 0) {
                // isRec 1 shows the high-quality badge whatever the type; with isRec 0, type 0
                // hides the badge and type 2 shows the accurate badge.
                if (h.getType() == 0) {
                    item.card_state.setVisibility(View.GONE);
                } else if (h.getType() == 2) {
                    item.card_state.setVisibility(View.VISIBLE);
                    item.card_state.setImageResource(R.drawable.ic_accurate);
                }
            } else if (h.getIsRec() == 1) {
                item.card_state.setVisibility(View.VISIBLE);
                item.card_state.setImageResource(R.drawable.ic_high_quality);
            }

            // Keeps the bound entry on the view, so a listener can recover it from the View it
            // receives.
            holder.itemView.setTag(home.get(position));
            //绑定点击事件
            if (mOnItem != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //这里利用getLayoutPosition()，在删除数据时不会出现数组越界错误，显示效果也不会错乱
                        int position = item.getLayoutPosition();
                        mOnItem.onItemClick(item.itemView, position);
                    }
                });


                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = item.getLayoutPosition();
                        mOnItem.onItemLongClick(item.itemView, position);
                        // Returning false leaves the long press unconsumed, so a normal click may
                        // still follow when the finger lifts.
                        return false;
                    }
                });
            }

        } else if (holder instanceof FooterViewHolder) {
            //设置FootView
            FooterViewHolder footer = (FooterViewHolder) holder;
            // The footer reflects whatever state is set when it is bound; any other value leaves
            // its views unchanged.
            switch (load_more_status) {
                case NOW_LOAD://正在加载状态
                    footer.footer_progress.setVisibility(View.VISIBLE);
                    footer.footer_name.setText(mContext.getString(R.string.now_load));
                    break;
                case FINISH_LOAD://完成加载状态
                    footer.footer_progress.setVisibility(View.GONE);
                    footer.footer_name.setText(mContext.getString(R.string.finish_load));
                    break;
            }
        }

    }

    //处理GridLayoutManager变成网格样式，与FootView各占一行
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Cards take one span and the footer two, which fills a full row on a two-column grid;
            // the -1 branch is not reached because getItemViewType returns only these two types.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case TYPE_FOOTER:
                            return 2;//底部让其占两个位置，即占据一行
                        case TYPE_ITEM:
                            return 1;
                        default:
                            return -1;
                    }
                }
            });

        }
    }

    /**
     * 添加刷新的数据
     *
     * @param home 添加的数据
     */

    public void addMoreItem(List<Demand_home> home) {
        // The list grows before notifying, so the start of the range is computed from the new
        // size.
        this.home.addAll(home);
        // Notifies the appended range, e.g. 10 existing plus 5 new gives positions 10 to 14.
        notifyItemRangeInserted(this.home.size() - home.size(), home.size());
    }

    /**
     * 改变FootView状态
     *
     * @param status 状态
     */

    public void changeMoreStatus(int status) {
        // The footer sits at home.size(), so only that row is rebound, e.g. 12 entries rebind
        // position 12.
        load_more_status = status;
        notifyItemChanged(home.size());
    }


}
