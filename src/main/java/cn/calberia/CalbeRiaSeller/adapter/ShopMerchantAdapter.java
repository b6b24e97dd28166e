/*
 * Shows products as cards in a RecyclerView, ending with a footer row whose spinner and text
 * follow the load-more state set through changeMoreStatus. setData and addMoreItem change the
 * caller's list in place. A non-empty list of n products gives n + 1 rows with the footer at
 * position n, and an empty list gives no rows at all. Card taps and long presses go to an
 * OnItemClickListener, which must be set before the list is laid out because getItemCount calls it
 * whenever the list is empty.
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
import cn.calberia.CalbeRiaSeller.bean.ProductSale;
import cn.calberia.CalbeRiaSeller.util.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ShopMerchantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<ProductSale> pss;
	/**
	 * Static, so one value is shared by every instance: each constructor call replaces it, and
	 * every adapter then reads footer strings through the most recently given context.
	 */
	public static Context mContext;
	private LayoutInflater mInflater;
	private OnItemClickListener mOnItem ;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_FOOTER = 1;
	private int index;
	public static final int NOW_LOAD = 0;
	public static final int FINISH_LOAD = 1;
	private int load_more_status = NOW_LOAD;

	public ShopMerchantAdapter(Context mContext, List<ProductSale> pss) {
		ShopMerchantAdapter.mContext = mContext;
		this.pss = pss;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setOnItemClickListener(OnItemClickListener mOnItem){
		this.mOnItem = mOnItem;
	}

	/**
	 * Refills the held list instead of replacing it, so the reference from getDataList stays the
	 * one being shown.
	 */
	public void setData(List<ProductSale> pss){
		this.pss.clear();
		this.pss.addAll(pss);
		this.notifyDataSetChanged();
	}
	
	public List<ProductSale> getDataList(){
		return pss;
	}

	@Override
	public int getItemCount() {

		if(pss.size() == 0){
			mOnItem.onNoData();
		}
		
		// 8 products give 9 rows, the last being the footer; an empty list gives none.
		return pss.size() == 0 ? 0 : pss.size() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		if (viewType == TYPE_ITEM) {
			// Items use the card_view layout, inflated with attachToRoot false so it keeps its
			// layout params.
			view = mInflater.inflate(R.layout.card_view, parent, false);
			holder = new ItemViewHolder(view);
			
		} else if (viewType == TYPE_FOOTER) {
			View foot_view = mInflater.inflate(R.layout.recyclerview_footer,
					parent, false);
			holder = new FootViewHolder(foot_view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// Keeps the last bound position.
		index = position;
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder item = (ItemViewHolder) holder;
			ProductSale ps = pss.get(position);

			// Only the first picture is loaded.
			if (ps.getPics() != null && ps.getPics().length > 0) {
				ImageLoader.getInstance().displayImage(ps.getPics()[0],
						item.card_img, ImageLoaderUtils.initOptions());
			}

			// viewType 0 hides the badge, 1 shows ic_high_quality and 2 shows ic_vip; any other
			// value keeps whatever badge the recycled card had.
			if (ps.getViewType() == 0) {
				item.card_state.setVisibility(View.GONE);
			} else if (ps.getViewType() == 1) {
				item.card_state.setVisibility(View.VISIBLE);
				item.card_state.setImageResource(R.drawable.ic_high_quality);
			} else if (ps.getViewType() == 2) {
				item.card_state.setVisibility(View.VISIBLE);
				item.card_state.setImageResource(R.drawable.ic_vip);
			}
			// Every backslash is stripped from the name, because the regex "\\\\" matches one
			// backslash: a\b shows as ab.
			item.card_tname.setText(ps.getName().replaceAll("\\\\", ""));
			// The time field is hidden on every card this adapter binds.
			item.card_time.setVisibility(View.GONE);
			DecimalFormat df = new DecimalFormat("0.00");
			// Two decimals are always shown: a price of 3.5 gives "¥3.50 / " followed by the unit.
			item.card_price.setText("¥" + df.format(ps.getPrice()) + " / " + ps.getUnit());

			holder.itemView.setTag(pss.get(position));
			if (mOnItem != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read when the tap happens, so it stays right even if
						// rows moved after this card was bound.
						final int layoutPosition = holder.getLayoutPosition();
						mOnItem.onItemClick(holder.itemView, layoutPosition);
					}
				});
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							final int layoutPosition = holder.getLayoutPosition();
							mOnItem.onItemLongClick(holder.itemView, layoutPosition);
							// Returning false leaves the long press unconsumed.
							return false;
						}
				});
			}

		} else if (holder instanceof FootViewHolder) {
			FootViewHolder footViewHolder = (FootViewHolder) holder;
			switch (load_more_status) {
			case NOW_LOAD:
				footViewHolder.footer_progress.setVisibility(View.VISIBLE);
				footViewHolder.footer_name.setText(mContext.getString(R.string.now_load));
				break;
			case FINISH_LOAD:
				footViewHolder.footer_progress.setVisibility(View.GONE);
				footViewHolder.footer_name.setText(mContext.getString(R.string.finish_load));
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = (GridLayoutManager) manager;
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Cards take one span and the footer two, so in a two-column grid the footer
					// spans the full width.
					int spanSize = -1;
					switch (getItemViewType(position)) {
					case TYPE_ITEM:
						spanSize = 1;
						break;
					case TYPE_FOOTER:
						spanSize = 2;
						break;
					}
					return spanSize;
				}
			});
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// With 8 products the count is 9, so position 8 is the footer and 0 to 7 are cards.
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		ImageView card_img;
		ImageView card_state;
		TextView card_tname;
		TextView card_price;
		TextView card_time;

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

		TextView footer_name;
		ProgressBar footer_progress;
		LinearLayout linearlayout;

		public FootViewHolder(View view) {
			super(view);

			footer_name = (TextView) view.findViewById(R.id.footer_name);
			footer_progress = (ProgressBar) view
					.findViewById(R.id.footer_progress);
			linearlayout = (LinearLayout) view
					.findViewById(R.id.linearlayout);
		}
	}

	// 添加数据
	public void addMoreItem(List<ProductSale> tlss) {
		pss.addAll(tlss);
		// 通知数据与界面重新绑定
	    notifyItemRangeInserted(pss.size() - tlss.size(), tlss.size());
	}

	// 加載更多
	public void changeMoreStatus(int status) {
		load_more_status = status;
		// pss.size() is the footer's position, so only the footer is rebound to show the new
		// state.
		notifyItemChanged(pss.size());
	}

	/**
	 * onNoData is called from getItemCount each time the count is asked for while the list is
	 * empty, so it can fire more than once.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view , int position);
		void onItemLongClick(View view , int position);
		void onNoData();
	}

}
