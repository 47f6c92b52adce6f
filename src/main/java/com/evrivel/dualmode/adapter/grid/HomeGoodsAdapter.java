/*
 * Binds a list of goods into grid cells showing an image, a name and a price, reusing cell views
 * through a ViewHolder kept in each view's tag. The constructor works out one square image size
 * from the window width. Each bind asks the image loader for the product picture with its URL
 * formatted to that size. Which price is shown is decided at bind time from the current login
 * state.
 */
package com.evrivel.dualmode.adapter.grid;

import android.app.Activity;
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

import java.util.List;

public class HomeGoodsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Goods> mDatas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mImageSize;

	


	static class ViewHolder {
		ImageView goods_img; 
		TextView goods_name;
		TextView goods_price;
	}

	public HomeGoodsAdapter(Context context, List<Goods> datas){
		mInflater = LayoutInflater.from(context);
		this.mDatas = datas;
		imageLoader = ImageLoader.getInstance();
	
		options = ImageLoaderUtils.getDefaultOptions();
		
		// The context must be an Activity, because it is cast here to read the window width; any
		// other Context throws ClassCastException.
		int screenWidth = BaseUtils.getWindowWidth((Activity) context);
		int spacing = BaseUtils.dp2px(context, 30);
		// Example: if the window is 1080 px wide and dp2px returns 90, the size is (1080 - 90) / 2
		// - 145 = 350 px, used for both width and height.
		mImageSize = (screenWidth - spacing) / 2 - 145;//图片宽高相等
		mContext = context;
	}

	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use the cell is inflated and its three views are cached in a holder. A recycled
		// view just yields its holder, so findViewById runs once per cell.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_home_goods, null);
			holder.goods_img = convertView.findViewById(R.id.goods_img);

			holder.goods_name = convertView.findViewById(R.id.goods_name);
			holder.goods_price=convertView.findViewById(R.id.goods_price);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Goods item = mDatas.get(position);
		holder.goods_name.setText(item.getGoods_name());
		//判断用户是否登录
		if(UserInfo.getInstance().isLogin()){
			// Logged-in users see buy_price after a member-price label; everyone else sees price.
			// The check runs on every bind, so a cell reflects a new login state only when it is
			// redrawn.
			holder.goods_price.setText("会员价"+ "¥" +item.getBuy_price());
		}else{
			holder.goods_price.setText("¥" +item.getPrice());
		}
		String imageUrl = item.getGoods_img();
		// ImageLoaderUtils rewrites the URL with the square size before loading. The loader then
		// fills the holder's ImageView, so a reused cell gets the image for its new position.
		imageUrl = ImageLoaderUtils.formatImageUrl(imageUrl, mImageSize, mImageSize);
		imageLoader.displayImage(imageUrl, holder.goods_img, options);
		return convertView;
	}

}
