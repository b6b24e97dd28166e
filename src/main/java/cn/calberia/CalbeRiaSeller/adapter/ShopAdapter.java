/*
 * Shows a seller's products in a RecyclerView, ends it with a footer row that reports load-more
 * progress, and passes row and button taps to an OnItemClickListener. setData, addMoreItem and
 * delMoreItem change the list given to the constructor in place, and each follows with the
 * matching notify call so that row positions stay in step with the data. A non-empty list of n
 * products gives n + 1 rows: positions 0 to n-1 bind products, and position n is the footer, whose
 * look follows load_more_status as set by changeMoreStatus. setOnItemClickListener has to be
 * called before the list is laid out, because getItemCount and the button handlers call the
 * listener.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.text.DecimalFormat;
import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The same list object the caller passed in; getDataList returns it, so callers see every
	 * change the adapter makes.
	 */
	private List<ProductSale> pss;
	private Context mContext;
	private LayoutInflater mInflater;
	private OnItemClickListener mOnItem ;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_FOOTER = 1;
	private int index;
	public static final int NOW_LOAD = 0;
	public static final int FINISH_LOAD = 1;
	/**
	 * Footer state: NOW_LOAD shows the spinner and the loading text, while FINISH_LOAD hides the
	 * spinner and shows the finished text.
	 */
	private int load_more_status = NOW_LOAD;

	public ShopAdapter(Context mContext, List<ProductSale> pss) {
		this.mContext = mContext;
		this.pss = pss;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setOnItemClickListener(OnItemClickListener mOnItem){
		this.mOnItem = mOnItem;
	}
	
	/**
	 * Copies the new items into the held list instead of replacing it, so a reference obtained
	 * from getDataList stays current.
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
		
		// The footer is added only when there is data: 5 products give 6 rows, while an empty list
		// gives 0 rows and no footer.
		return pss.size() == 0 ? 0 : pss.size() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		if (viewType == TYPE_ITEM) {
			// Passing the parent with attachToRoot false lets the item layout keep its layout
			// params without being added to the parent yet.
			view = mInflater.inflate(R.layout.item_shop, parent, false);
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
			// position indexes pss directly, which holds because the footer is always the last row
			// and never reaches this branch.
			ProductSale ps = pss.get(position);

			if (ps.getPics() != null) {
				Glide.with(mContext).load(ps.getPics()[0]).centerCrop()
						.placeholder(R.drawable.logo_square)
						.error(R.drawable.logo_square).priority(Priority.HIGH)
						.into(item.shop_image);
			}

			// viewType 0 hides the badge, 1 shows ic_high_quality and 2 shows ic_vip; any other
			// value leaves the badge as this holder last had it.
			if (ps.getViewType() == 0) {
				item.shop_state.setVisibility(View.GONE);
			} else if (ps.getViewType() == 1) {
				item.shop_state.setVisibility(View.VISIBLE);
				item.shop_state.setImageResource(R.drawable.ic_high_quality);
			} else if (ps.getViewType() == 2) {
				item.shop_state.setVisibility(View.VISIBLE);
				item.shop_state.setImageResource(R.drawable.ic_vip);
			}
			// The regex "\\\\" matches a single backslash, so every backslash is stripped: a
			// stored name a\b shows as ab.
			item.shop_name.setText(ps.getName().replaceAll("\\\\", ""));
			DecimalFormat df = new DecimalFormat("0.00");
			item.shop_price.setText("¥" + df.format(ps.getPrice()));
			item.shop_num.setText(String.valueOf(ps.getPageView()));
			item.shop_time.setText(ps.getCreateDate());

			//商品上架、下架
			if(ps.getStatus().equals("OL")){
				item.shop_undercarriage.setText("下架");
				
				item.shop_undercarriage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position captured at bind time is passed on; delMoreItem rebinds the
						// shifted rows so these captured values follow the new positions.
						mOnItem.onBelow(position);
					}
				});
			}else if(ps.getStatus().equals("UL")){
				item.shop_undercarriage.setText("上架");
				
				item.shop_undercarriage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOnItem.onUp(position);
					}
				});
			}
			
			//商品编辑
			item.shop_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOnItem.onUpdate(position);
				}
			});
			
			//商品删除
			item.shop_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOnItem.onDelete(position);
				}
			});
			
			holder.itemView.setTag(pss.get(position));
			if (mOnItem != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time instead of using the bound value, so
						// it matches the row even if items moved after binding.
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
	public int getItemViewType(int position) {
		// With n products the last position is n, which is the footer.
		if (position == getItemCount() - 1) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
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
					// Items take one span and the footer takes two, so in a two-column grid the
					// footer fills a whole row.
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

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		ImageView shop_image;
		ImageView shop_state;
		TextView shop_name;
		TextView shop_num;
		TextView shop_price;
		TextView shop_time;
		
		TextView shop_edit;
		TextView shop_undercarriage;
		TextView shop_delete;

		public ItemViewHolder(View itemView) {
			super(itemView);
			shop_image = (ImageView) itemView.findViewById(R.id.shop_image);
			shop_state = (ImageView) itemView.findViewById(R.id.shop_state);
			shop_name = (TextView) itemView.findViewById(R.id.shop_name);
			shop_num = (TextView) itemView.findViewById(R.id.shop_num);
			shop_price = (TextView) itemView.findViewById(R.id.shop_price);
			shop_time = (TextView) itemView.findViewById(R.id.shop_time);
			
			shop_edit = (TextView) itemView.findViewById(R.id.shop_edit);
			shop_undercarriage = (TextView) itemView.findViewById(R.id.shop_undercarriage);
			shop_delete = (TextView) itemView.findViewById(R.id.shop_delete);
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
	public void addMoreItem(List<ProductSale> ps) {
		// The new items follow the old ones: with 10 held and 5 added, the size becomes 15, rows
		// 10 to 14 are reported as inserted, and the footer moves to 15.
		pss.addAll(ps);
		// 通知数据与界面重新绑定: 新增的一段紧接在原有数据之后
	    notifyItemRangeInserted(pss.size() - ps.size(), ps.size());
	}

	// 删除数据
	public void delMoreItem(int index) {
		pss.remove(index);
		//若adapter非全部删除则使用notifyItemRemoved()，否则使用notifyDataSetChanged()
		if(pss.size() > 0){
			//通知数据与界面重新绑定
			notifyItemRemoved(index);
			//重新设置改变的item位置
	        reChangesData(index);
		}else {
			//通知数据与界面重新绑定
			notifyDataSetChanged();
			// The list is now empty, so the listener is told through onShop after the full
			// refresh.
			mOnItem.onShop();
		}
		
	}

	public void reChangesData(int position){
		// Rebinds every row from the removed index to the end so that their click handlers capture
		// the new positions: deleting index 3 of 10 leaves 9 items, and rows 3 to 8 (count 6) are
		// rebound.
		notifyItemRangeChanged(position, pss.size()-position);
    }
	
	// 加载更多
	public void changeMoreStatus(int status) {
		load_more_status = status;
		// pss.size() is the footer's position, so only the footer row is rebound with the new
		// state.
		notifyItemChanged(pss.size());
	}

	/**
	 * onUp, onBelow, onUpdate and onDelete receive the position bound to the tapped row's button;
	 * the row click callbacks receive the layout position at the moment of the tap.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view , int position);
		void onItemLongClick(View view , int position);
		void onNoData();
		void onUp(int position);
		void onBelow(int position);
		void onDelete(int position);
		void onUpdate(int position);
		void onShop();
	}

}
