/*
 * Feeds a RecyclerView with Collection entries shown as cards, followed by one footer row that
 * shows a loading spinner or a finished message. The adapter keeps the caller's list by reference.
 * setData, addMoreItem and delMoreItem change that list in place and send the matching change
 * notifications. getItemCount and getItemViewType agree that the row after the last entry is the
 * footer. When the adapter is attached to a GridLayoutManager, a span lookup widens that footer.
 * Clicks, long clicks and an empty-list signal go through OnItemClickListener, which must be set
 * before the list is first measured, because getItemCount calls it directly when the list is
 * empty.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Collection;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

//收藏模块页面的适配器
public class CollectionDemandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 0;//普通Item
    public static final int TYPE_FOOTER = 1;//底部FootView
    public static final int NOW_LOAD = 0;//正在加载
    public static final int FINISH_LOAD = 1;//完成加载
    /**
     * Footer state, either NOW_LOAD or FINISH_LOAD; changeMoreStatus writes it and then rebinds
     * the footer so the change shows.
     */
    private int load_more_status = NOW_LOAD;
    private LayoutInflater mInflater;
    private Context mContext;
    private int index;
    /**
     * The caller's list, kept by reference and not copied, so edits made here are seen by whoever
     * passed it in.
     */
    private List<Collection> coll;
    private OnItemClickListener mOnItem;//定义接口变量

    //定义接口
    public interface OnItemClickListener {
        /**
         * Positions come from getLayoutPosition at click time, so they match the rows as currently
         * laid out; onNoData fires whenever the adapter counts zero entries.
         */
        void onItemClick(View view, int postion);//短点击
        void onItemLongClick(View view, int postion);//长按点击
        void onNoData();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItem = listener;//获得实例
    }

    public CollectionDemandAdapter(Context context, List<Collection> colls) {
        mContext = context;
        coll = colls;
        mInflater = LayoutInflater.from(mContext);
    }

    public List<Collection> getDataList() {
        return coll;
    }

    /**
     * Replaces the contents of the shared list in place, so the reference held since construction
     * stays valid, then rebinds every row.
     */
    public void setData(List<Collection> colls) {
        coll.clear();
        coll.addAll(colls);
        notifyDataSetChanged();
    }

    /**
     * Caches the card's child views once per inflated card_view layout, so binding does not search
     * the view tree again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView card_img;//卡片图像
        ImageView card_state;//状态（这里应该是精准和优质）
        TextView card_tname;//名字
        TextView card_price;//价格
        TextView card_time;//创建时间
        public ItemViewHolder(View itemView) {
            super(itemView);
            card_img = (ImageView) itemView.findViewById(R.id.card_img);
            card_state = (ImageView) itemView.findViewById(R.id.card_state);
            card_tname = (TextView) itemView.findViewById(R.id.card_tname);
            card_price = (TextView) itemView.findViewById(R.id.card_price);
            card_time = (TextView) itemView.findViewById(R.id.card_time);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar footer_progress;//加载进度条
        TextView footer_name;//显示加载更多
        LinearLayout linearlayout;

        public FootViewHolder(View view) {
            super(view);
            footer_name = (TextView) view.findViewById(R.id.footer_name);
            footer_progress = (ProgressBar) view.findViewById(R.id.footer_progress);
            linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        }
    }

    /**
     * An empty list yields zero rows with no footer and calls onNoData; otherwise one extra row is
     * added for the footer, e.g. 5 entries give 6 rows with the footer at position 5.
     */
    @Override
    public int getItemCount() {
        if(coll.size()==0){
            mOnItem.onNoData();
        }
        return coll.size() == 0 ? 0 : coll.size() + 1;
    }

    /**
     * viewType comes from getItemViewType, so only the two known types reach this method.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.card_view, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = mInflater.inflate(R.layout.recyclerview_footer, parent, false);
            holder = new FootViewHolder(foot_view);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Records the last bound position.
        index = position;
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder item = (ItemViewHolder) holder;
            // Item rows only occupy positions below coll.size(), because the footer takes the last
            // position, so this lookup stays in range.
            Collection co = coll.get(position);
            // Only the first URL of the array is displayed.
            if (co.getPicUrls() != null) {
                ImageLoader.getInstance().displayImage(co.getPicUrls()[0], item.card_img, ImageLoaderUtils.initOptions());
            }
            item.card_tname.setText(co.getName());
            // Quantity and unit are joined without a space, e.g. 3 and kg give 3kg.
            item.card_price.setText(String.valueOf(co.getNum()) + co.getUnit());
            item.card_time.setText(co.getTimeDesc() + "");
            // 判断精准和优质是否显示
            if (co.getIsRec() == 0) {
                // isRec 1 shows the high-quality badge whatever the type; with isRec 0, type 0
                // hides the badge and type 2 shows the accurate badge.
                if (co.getType() == 0) {
                    item.card_state.setVisibility(View.GONE);
                } else if (co.getType() == 2) {
                    item.card_state.setVisibility(View.VISIBLE);
                    item.card_state.setImageResource(R.drawable.ic_accurate);
                }
            } else if (co.getIsRec() == 1) {
                item.card_state.setVisibility(View.VISIBLE);
                item.card_state.setImageResource(R.drawable.ic_high_quality);
            }
            // Stores the bound entry on the view, so a listener can read it back from the View it
            // receives.
            holder.itemView.setTag(coll.get(position));
            // 监听短点击和长按监听点击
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
                        // Returning false leaves the long press unconsumed, so the platform may
                        // still deliver a normal click when the finger lifts.
                        return false;
                    }
                });
            }

        } else if (holder instanceof FootViewHolder) {
            //设置FootView
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Applies the current state each time the footer is bound, which changeMoreStatus
            // triggers; any other status value leaves the footer's views as they were.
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
     * The last row is the footer; with an empty list getItemCount is 0, so no position is asked
     * for.
     */
    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;//最后一项为FootView
        } else {
            return TYPE_ITEM;
        }
    }

    //处理GridLayoutManager变成网格样式，与FootView
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // The footer takes two spans and each card one, so the footer fills a whole row when
            // the grid has two columns; getItemViewType only returns the two types, so -1 is not
            // reached.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case TYPE_ITEM:
                            return 1;
                        case TYPE_FOOTER:
                            return 2;//底部让其占两个位置，即占据一行
                        default:
                            return -1;
                    }
                }
            });

        }
    }

    /**
     * 添加刷新数据
     *
     * @param colls
     */

    public void addMoreItem(List<Collection> colls) {
        // New entries go after the old ones and before the footer, e.g. 8 existing plus 4 new
        // notify 4 insertions starting at 8, and the footer moves from 8 to 12.
        coll.addAll(colls);
        notifyItemRangeInserted(coll.size() - colls.size(), colls.size());
    }

    /**
     * index must be a valid entry position, not the footer. While entries remain, the removal is
     * animated and reChangesData rebinds the rows after it so their positions are refreshed. When
     * the last entry goes, the whole list is refreshed to zero rows and onNoData is sent.
     */
    public void delMoreItem(int index){
        coll.remove(index);
        if(coll.size()>0){
            notifyItemRemoved(index);
            reChangesData(index);

        }else {
            notifyDataSetChanged();
            mOnItem.onNoData();
        }
    }


    /**
     * Rebinds entries from position to the end of the list, e.g. 4 entries left and position 1
     * rebind positions 1 to 3; the footer is outside this range.
     */
    public void reChangesData(int position){
        notifyItemRangeChanged(position, coll.size()-position);
    }

    /**
     * 改变FootView状态
     *
     * @param status 状态
     */

    public void changeMoreStatus(int status) {
        // Stores the state and rebinds only the footer, which sits at position coll.size(), e.g.
        // 10 entries put it at 10.
        load_more_status = status;
        notifyItemChanged(coll.size());
    }

}
