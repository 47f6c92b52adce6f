/*
 * Renders a list of Goods into item_goods_list rows and keeps each inflated row's views in a
 * ViewHolder stored in the row's tag, so reused rows skip the lookups. Each row shows a filtered
 * name, an image requested at one fixed square size, and a price picked from the one-price flag
 * and the login state. When isDeleteVisiable is true, a delete button is shown and the row
 * position, kept in the button's tag, goes to the registered listener. Set the flag and the
 * listeners before the list first asks for views, because the delete button is looked up only when
 * a row is inflated.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

	/**
	 * Read when a row is inflated, to look up and show the delete button, and again on every bind,
	 * to tag it, so changing it after rows exist leaves earlier holders without a button.
	 */
	public boolean isDeleteVisiable = false;
	private List<Goods> mDatas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mImageSize;//图片大小
	private View.OnClickListener mClickListener;
	
	private boolean mIsOnePrice;//成交价是否强制使用一个
	private IOnGoodsListAdapterListener mListener;
	
	public interface IOnGoodsListAdapterListener{
		void deleteGoods(int pos);
	}

	public void setMyOnClickListener(View.OnClickListener onClickListener){
		mClickListener = onClickListener;
	}
	
	public void setListener(IOnGoodsListAdapterListener listener) {
		this.mListener = listener;
	}


	public GoodsListAdapter(Context context, List<Goods> datas){
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
		// Converted once here so every bind asks the URL formatter for the same width and height.
		mImageSize = BaseUtils.dp2px(context, 80);
	}
	
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position is the id, so an id follows the slot and not the Goods object when the list
		// changes.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_goods_list, null);

			vh.iv_goods_image = convertView.findViewById(R.id.iv_goods_image);
			vh.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
			vh.tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
			
			if (isDeleteVisiable) {
				vh.btn_delete_item = convertView.findViewById(R.id.btn_delete_item);
				vh.btn_delete_item.setVisibility(View.VISIBLE);
				// One click handler per inflated row reads the position from the button's tag at
				// click time, so a recycled row reports the item it currently shows; with no
				// listener set the click does nothing.
				vh.btn_delete_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.deleteGoods((int)(v.getTag()));
						}
					}
				});
			}
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		Goods goods = mDatas.get(pos);
		
		if (isDeleteVisiable) {
			// Refreshed on every bind because a recycled row may now show a different position.
			vh.btn_delete_item.setTag(pos);
		}
		
		String goods_name = goods.getGoods_name();
		// The name passes through ToDBC first and then stringFilter before it is shown.
		goods_name = StringUtils.stringFilter(StringUtils.ToDBC(goods_name));
		vh.tv_goods_name.setText(goods_name);

		// A forced single price ignores login; otherwise a logged-in user sees the buy price with
		// a member label and everyone else sees the plain price.
		if(mIsOnePrice){
            vh.tv_goods_price.setText("¥" + goods.getPrice());
        }else{
            if(UserInfo.getInstance().isLogin()){
                vh.tv_goods_price.setText("会员价 ¥" + goods.getBuy_price());
            }else{
                vh.tv_goods_price.setText("¥" + goods.getPrice());
            }
        }

		String url = goods.getGoods_img();
		// The URL is rewritten to ask for the square size computed in the constructor.
		url = ImageLoaderUtils.formatImageUrl(url, mImageSize, mImageSize);
		imageLoader.displayImage(url, vh.iv_goods_image, options);

		return convertView;
	}


    public void setIsOnePrice(boolean mIsOnePrice) {
        this.mIsOnePrice = mIsOnePrice;
    }

    static class ViewHolder{
		ImageView iv_goods_image;
		ImageView btn_delete_item;
		TextView tv_goods_name;
		TextView tv_goods_price;
	}
}
