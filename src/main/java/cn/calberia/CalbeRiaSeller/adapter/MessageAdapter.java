/*
 * Shows a list of messages in a RecyclerView with one footer row at the end that reports load-more
 * progress. Each message row shows its date and its content, with square brackets turned into
 * spaces; for type 1 and type 2 messages that contain one of several fixed phrases, a slice of the
 * text is drawn in blue and underlined. The count is the message count plus one, and the last
 * position is treated as the footer, so view creation and binding branch on that type. Callers
 * replace data with setData, append pages with addMoreItem and flip the footer text with
 * changeMoreStatus, while taps, long presses and the empty state go to one OnItemClickListener.
 */
package cn.calberia.CalbeRiaSeller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.bean.Messages;

import java.util.List;

/**
 * 消息适配器
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private int index;
    /**
     * Backing list held by reference; setData and addMoreItem mutate this same instance, which
     * getDataList also returns.
     */
    private List<Messages> msg;
    private OnItemClickListener mOnItem;
    private LayoutInflater mInflater;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int NOW_LOAD = 0;
    public static final int FINISH_LOAD = 1;
    /**
     * Footer state; only NOW_LOAD and FINISH_LOAD change the footer views when it is bound.
     */
    private int load_more_status = NOW_LOAD;

    public MessageAdapter(Context context, List<Messages> msg) {
        this.mContext = context;
        this.msg = msg;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 列表点击事件
     *
     * @param onItem
     */

    public void setOnItemClickListener(OnItemClickListener onItem) {
        mOnItem = onItem;
    }

    public List<Messages> getDataList() {
        return msg;
    }

    /**
     * Refills the existing list in place rather than replacing the reference, then rebinds all
     * rows.
     */
    public void setData(List<Messages> msg) {
        this.msg.clear();
        this.msg.addAll(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list calls onNoData with no null check, so setOnItemClickListener must run
        // before the list asks for a count.
        if (msg.size() == 0) {
            mOnItem.onNoData();
        }
        // No footer for an empty list; otherwise e.g. 8 messages give 9 rows with the footer at
        // position 8.
        return msg.size() == 0 ? 0 : msg.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // getItemViewType only yields TYPE_ITEM or TYPE_FOOTER, so one branch always builds the
        // holder.
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.message_item, parent, false);
            holder = new MessageAdapter.ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = mInflater.inflate(R.layout.recyclerview_footer, parent, false);
            holder = new MessageAdapter.FootViewHolder(foot_view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        index = position;
        if (holder instanceof MessageAdapter.ItemViewHolder) {
            MessageAdapter.ItemViewHolder item = (ItemViewHolder) holder;
            Messages m = msg.get(position);
            item.message_time.setText(m.getCreateDate());
            // Each bracket is swapped for a single space, so the builder keeps the original length
            // and offsets taken from getContent().length() line up with it.
            SpannableStringBuilder builder = new SpannableStringBuilder(m.getContent().replace("[", " ").replace("]", " "));
            // Fully opaque color (alpha 255) shared by the highlighted slices below.
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.argb(255, 29, 142, 255));
            UnderlineSpan span = new UnderlineSpan();
            // Only types 1 and 2 set the message text; within each, the first phrase the content
            // contains picks the slice to highlight.
            switch (m.getType()) {
                case 1:
                    if (m.getContent().contains("报价已被采纳")) {
                        // The slice starts at index 4 and ends 8 characters before the end, e.g.
                        // content of length 20 is styled from 4 to 12; content shorter than 12
                        // characters gives an end before the start, which setSpan rejects with an
                        // exception.
                        builder.setSpan(blueSpan, 4, m.getContent().length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(span, 4, m.getContent().length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.message_tv.setText(builder);
                    } else if (m.getContent().contains("审核不通过")) {
                        // Same start, ending 13 characters before the end, e.g. length 30 covers
                        // indices 4 to 17.
                        builder.setSpan(blueSpan, 4, m.getContent().length() - 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(span, 4, m.getContent().length() - 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.message_tv.setText(builder);
                    } else if (m.getContent().contains("已通过审核")) {
                        // Ends 11 characters before the end, e.g. length 25 covers indices 4 to
                        // 14.
                        builder.setSpan(blueSpan, 4, m.getContent().length() - 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(span, 4, m.getContent().length() - 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.message_tv.setText(builder);
                    } else {
                        // Content matching none of the phrases is shown without any spans.
                        item.message_tv.setText(m.getContent().replace("[", " ").replace("]", " "));
                    }
                    break;
                case 2:
                    if (m.getContent().contains("您有新订单")) {
                        // Here the slice starts at index 5 and ends 6 characters before the end,
                        // e.g. length 20 covers indices 5 to 14.
                        builder.setSpan(blueSpan, 5, m.getContent().length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(span, 5, m.getContent().length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.message_tv.setText(builder);
                    } else if (m.getContent().contains("买家已付款")) {
                        // Starts at 4 and ends 12 characters before the end, e.g. length 24 covers
                        // indices 4 to 12.
                        builder.setSpan(blueSpan, 4, m.getContent().length() - 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(span, 4, m.getContent().length() - 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.message_tv.setText(builder);
                    } else {
                        item.message_tv.setText(m.getContent().replace("[", " ").replace("]", " "));
                    }
                    break;
            }
            // Keeps the bound message on the row view for handlers that read it from the view.
            holder.itemView.setTag(msg.get(position));
            // Handlers are attached only if a listener is present at bind time, and report the
            // holder's layout position at the moment of the tap.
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
        } else if (holder instanceof MessageAdapter.FootViewHolder) {
            MessageAdapter.FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Shows the spinner and loading text while more may arrive, and hides the spinner once
            // loading has finished.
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
        // The final row is the footer, e.g. with 4 messages the count is 5 and only position 4 is
        // TYPE_FOOTER.
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onNoData();  //没有数据
    }

    public void addMoreItem(List<Messages> msgs) {
        // Example: 20 messages plus 10 new ones notify an insert at position 20 for 10 rows,
        // moving the footer to 30.
        msg.addAll(msgs);
        // The range of messages appended is reported.
        notifyItemRangeInserted(msg.size() - msgs.size(), msgs.size());
    }

    public void changeMoreStatus(int status) {
        load_more_status = status;
        // The footer's index equals msg.size(), so only that row is rebound with the new status.
        notifyItemChanged(msg.size());

    }


    /**
     * 数据的加载
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView message_tv;
        TextView message_time;

        /**
         * Caches the date and content views so binding does not search the layout again.
         */
        public ItemViewHolder(View view) {
            super(view);
            message_time = (TextView) view.findViewById(R.id.message_time);
            message_tv = (TextView) view.findViewById(R.id.message_tv);
        }
    }

    /**
     * 底部显示加载更多
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView footer_name;
        ProgressBar footer_progress;
        LinearLayout linearlayout;

        /**
         * Caches the footer text and spinner that the footer bind toggles between the loading and
         * finished states.
         */
        public FootViewHolder(View view) {
            super(view);
            footer_name = (TextView) view.findViewById(R.id.footer_name);
            footer_progress = (ProgressBar) view.findViewById(R.id.footer_progress);
            linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        }
    }
}
