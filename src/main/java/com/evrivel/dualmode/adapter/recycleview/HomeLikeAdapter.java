/*
 * Feeds a RecyclerView with liked-goods beans, showing each name and an image loaded through the
 * shared ImageLoader. The image address comes from ImageLoaderUtils.formatImageUrl, called with
 * the bean's default image and a square size computed once in the constructor. A tap is passed to
 * the listener from setOnClickListener as the bean at the holder's current position.
 */
package com.evrivel.dualmode.adapter.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.HomeLikeBean;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

/**
 * 首页“猜你喜欢”横向列表：每项显示商品图片和名称，点击回调 LikeItemClickListener。
 */
public class HomeLikeAdapter extends RecyclerView.Adapter<HomeLikeAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	private List<HomeLikeBean> mDatas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * The result of BaseUtils.dp2px for 90, passed as both the width and the height of the
	 * requested image.
	 */
	private int mImageSize;
	/**
	 * Null until setOnClickListener is called, and taps are ignored while it is null.
	 */
	private LikeItemClickListener mListener;

	public interface LikeItemClickListener {
		void onItemClick(HomeLikeBean bean);
	}

	public HomeLikeAdapter(Context context, List<HomeLikeBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
		// 图片宽高相等，与布局中的90dp一致
		mImageSize = BaseUtils.dp2px(context, 90);
	}

	public void setOnClickListener(LikeItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ViewHolder holder = new ViewHolder(mInflater.inflate(R.layout.item_home_like, parent, false));
		// Attached once per holder rather than on each bind, and the position is read at tap time,
		// so it follows items that moved after binding.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				// NO_POSITION is -1, returned while the item is removed or the adapter is
				// updating; skipping it keeps -1 from indexing the list.
				if (mListener != null && pos != RecyclerView.NO_POSITION) {
					mListener.onItemClick(mDatas.get(pos));
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		HomeLikeBean bean = mDatas.get(position);
		holder.tv_goods_name.setText(bean.getGoods_name());
		String url = ImageLoaderUtils.formatImageUrl(bean.getDefault_image(), mImageSize, mImageSize);
		imageLoader.displayImage(url, holder.iv_goods_img, options);
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_goods_img;
		TextView tv_goods_name;

		ViewHolder(View itemView) {
			super(itemView);
			iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
			tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
		}
	}
}
