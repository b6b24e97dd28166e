/*
 * Binds Demand_home entries one-to-one to card rows with no footer, loading each card's first
 * picture through ImageLoader. The caller's list is kept by reference and refilled in place by
 * setData. Every position uses the same card layout, so onCreateViewHolder ignores the view type
 * and onBindViewHolder casts each holder to ItemViewHolder directly. Clicks and long clicks go to
 * an optional listener, together with the row's current layout position.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Demand_home;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FirstAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Demand_home> home;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Optional: while it is null, no click handlers are attached at bind time.
     */
    private OnItemClickListener mOnItem;//定义接口变量


    //接口自定义RecyclerView的监听事件
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);//短点击
        void onItemLongClick(View view, int postion);//长按点击
    }

    //为属性赋值
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItem = listener;//获得实例 ，接口在此初始化
    }


    public FirstAdapter(Context context, List<Demand_home> home) {
        mContext = context;
        // Shared with the caller, not copied.
        this.home = home;
        mInflater = LayoutInflater.from(mContext);
    }

    //明确Item的View 的布局
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView card_img;//显示的照片
        ImageView card_state;//状态
        TextView card_tname;//创作者名字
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


    public List<Demand_home> getDataList() {
        return home;
    }


    /**
     * Refills the shared list in place rather than swapping the field, then rebinds every row.
     */
    public void setData(List<Demand_home> home) {
        this.home.clear();
        this.home.addAll(home);
        notifyDataSetChanged();//通知列表数据已全部改变，重新绑定所有列表项
    }

    /**
     * One row per entry with no footer; an empty list gives no rows and sends no empty-list
     * callback.
     */
    @Override
    public int getItemCount() {
        return home.size();
    }

    /**
     * viewType is not checked because getItemViewType yields one type for every position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.card_view, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder item = (ItemViewHolder) holder;
        Demand_home h = home.get(position);
        // Only the first URL is shown, using display options built by ImageLoaderUtils.
        if (h.getPicUrls() != null) {
            ImageLoader.getInstance().displayImage(h.getPicUrls()[0], item.card_img, ImageLoaderUtils.initOptions());
        }
        item.card_tname.setText(h.getName());
        // Count and unit are joined directly, e.g. 4 and kg give 4kg.
        item.card_price.setText(String.valueOf(h.getNum()) + h.getUnit());
        item.card_time.setText(h.getTimeDesc() + "");
        // 判断是否显示精准和优质
        if (h.getIsRec() == 0) {
            // isRec 1 shows the high-quality badge whatever the type; with isRec 0, type 0 hides
            // the badge and type 2 shows the accurate badge.
            if (h.getType() == 0) {
                item.card_state.setVisibility(View.GONE);//由此判断是否显示图片
            } else if (h.getType() == 2) {
                item.card_state.setVisibility(View.VISIBLE);
                item.card_state.setImageResource(R.drawable.ic_accurate);
            }
        } else if (h.getIsRec() == 1) {
            item.card_state.setVisibility(View.VISIBLE);
            item.card_state.setImageResource(R.drawable.ic_high_quality);
        }

        // Keeps the bound entry on the view for listeners that receive this View.
        holder.itemView.setTag(home.get(position));

        if (mOnItem != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //这里利用getLayoutPosition()，在删除数据时不会出现数组越界错误，显示效果也不会错乱
                    int position = holder.getLayoutPosition();
                    mOnItem.onItemClick(holder.itemView, position);
                }
            });


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItem.onItemLongClick(holder.itemView, position);


                    // Returning false leaves the long press unconsumed, so a normal click may
                    // still follow.
                    return false;
                }
            });
        }
    }

    /**
     * Defers to the base adapter, which returns the same type for every position, matching the
     * single card layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


}
