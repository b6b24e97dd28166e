/*
 * Shows a list of followed accounts in a RecyclerView, with one extra footer row that reports
 * load-more progress. The item count is the account count plus one, and getItemViewType treats the
 * last position as the footer, so onCreateViewHolder and onBindViewHolder branch on that type.
 * Callers replace the data with setData, append pages with addMoreItem, and switch the footer
 * between its loading and finished text with changeMoreStatus. Taps, long presses, remark taps and
 * the empty state all go to the single OnItemClickListener, which must be set before the list is
 * shown.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.CollectionAccount;
import cn.calberia.CalbeRiaSeller.customView.CircleImageView;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的关注adapter
 */
public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private int index;
    /**
     * Backing list, held by reference: setData and addMoreItem change this same instance, and
     * getDataList hands it out, so changes made through that reference reach the adapter without a
     * notify call.
     */
    private List<CollectionAccount> collAccount;
    private FollowAdapter.OnItemClickListener mOnItem;
    private LayoutInflater mInflater;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int NOW_LOAD = 0;
    public static final int FINISH_LOAD = 1;
    /**
     * Footer state read on each footer bind; only NOW_LOAD and FINISH_LOAD change the footer
     * views, and any other value leaves them as they were.
     */
    private int load_more_status = NOW_LOAD;

    public FollowAdapter(Context context, List<CollectionAccount> collAccount) {
        this.mContext = context;
        this.collAccount = collAccount;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(FollowAdapter.OnItemClickListener listener) {
        this.mOnItem = listener;
    }

    public List<CollectionAccount> getDataList() {
        return collAccount;
    }

    /**
     * Copies the new items into the existing list instead of swapping the reference, then rebinds
     * every row.
     */
    public void setData(List<CollectionAccount> collAccount) {
        this.collAccount.clear();
        this.collAccount.addAll(collAccount);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list calls onNoData with no null check, so a listener must already be set; this
        // runs on every count query while the list is empty.
        if (collAccount.size() == 0) {
            mOnItem.onNoData();
        }
        // An empty list shows no footer; otherwise one extra row follows the data, e.g. 5 accounts
        // give 6 rows with the footer at position 5.
        return collAccount.size() == 0 ? 0 : collAccount.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // getItemViewType only ever yields these two types.
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.item_follow, parent, false);
            holder = new FollowAdapter.ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = mInflater.inflate(R.layout.recyclerview_footer, parent, false);
            holder = new FollowAdapter.FootViewHolder(foot_view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Remembers the last bound position.
        index = position;
        if (holder instanceof FollowAdapter.ItemViewHolder) {
            FollowAdapter.ItemViewHolder item = (ItemViewHolder) holder;
            CollectionAccount account = collAccount.get(position);
            // Only a non-null URL starts an image load, using the shared display options.
            if (account.getIconUrl() != null) {
                ImageLoader.getInstance().displayImage(account.getIconUrl(), item.item_follow_image, ImageLoaderUtils.initOptions());
            }
            // A non-null remark is shown in place of the login name.
            if (account.getRemark() != null) {
                item.item_follow_name.setText(account.getRemark());
            } else {
                item.item_follow_name.setText(account.getLoginName());
            }
            // Reports the position captured at bind time, whereas the row click below reads the
            // holder's layout position at the moment of the tap.
            item.follow_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItem.onRemark(position);
                }
            });
            // Stores the bound account on the row view so handlers can read it back from the view.
            holder.itemView.setTag(collAccount.get(position));

            // Click and long-click handlers are attached only if a listener exists when the row is
            // bound.
            if (mOnItem != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int layoutPosition = holder.getLayoutPosition();
                        mOnItem.onItemClick(holder.itemView, layoutPosition);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int layoutPosition = holder.getLayoutPosition();
                        mOnItem.onItemLongClick(holder.itemView, layoutPosition);
                        // Returning false leaves the long press unconsumed, so a normal click can
                        // still follow when the press is released.
                        return false;
                    }
                });
            }

        } else if (holder instanceof FollowAdapter.FootViewHolder) {
            FollowAdapter.FootViewHolder footViewHolder = (FollowAdapter.FootViewHolder) holder;
            // Shows a spinner with the loading text while more pages may arrive, and hides the
            // spinner once loading has finished.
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

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer: with 3 accounts the count is 4, so position 3 is TYPE_FOOTER
        // and positions 0 to 2 are items.
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onNoData();  //没有数据

        /**
         * Called when the remark area of a row is tapped, with that row's position.
         */
        void onRemark(int position);
    }

    public void addMoreItem(List<CollectionAccount> coll) {
        // Example: 10 accounts plus 5 new ones notify an insert at 10 for 5 rows, pushing the
        // footer from position 10 to 15.
        collAccount.addAll(coll);
        // Notifies the range of items appended.
        notifyItemRangeInserted(collAccount.size() - coll.size(), coll.size());
    }

    /**
     * The footer sits at index collAccount.size(), so only that row is rebound to pick up the new
     * status.
     */
    public void changeMoreStatus(int status) {
        load_more_status = status;
        notifyItemChanged(collAccount.size());
    }

    /*数据的加载*/
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView item_follow_name;
        CircleImageView item_follow_image;
        TextView item_follow_remarks;
        LinearLayout follow_linear;

        /**
         * Looks up the row's views once so binding does not search the layout again; the remarks
         * view is found but never set in onBindViewHolder.
         */
        public ItemViewHolder(View view) {
            super(view);
            item_follow_image = (CircleImageView) view.findViewById(R.id.item_follow_image);
            item_follow_name = (TextView) view.findViewById(R.id.item_follow_name);
            item_follow_remarks = (TextView) view.findViewById(R.id.item_follow_remarks);
            follow_linear = (LinearLayout) view.findViewById(R.id.follow_linear);
        }
    }

    /*底部显示加载更多*/
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView footer_name;
        ProgressBar footer_progress;
        LinearLayout linearlayout;

        /**
         * Caches the footer's text and spinner for onBindViewHolder to switch between the two load
         * states.
         */
        public FootViewHolder(View view) {
            super(view);
            footer_name = (TextView) view.findViewById(R.id.footer_name);
            footer_progress = (ProgressBar) view.findViewById(R.id.footer_progress);
            linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        }
    }
}
