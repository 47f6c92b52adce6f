/*
 * Shows orders as item_order rows with number, date, fees, a status label, and a collapsible list
 * of goods that is rebuilt from the order's goods on every bind. The expanded state lives in each
 * OrderItemBean, so the arrow flips that flag and refreshes the whole list instead of changing
 * views directly. The pay and cancel bar is visible only for status 11, and its buttons report the
 * row position to IOnOrderListListener. Positions are written to the arrow and button tags on each
 * bind and read back when clicked.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.OrderGoodsBean;
import com.evrivel.dualmode.bean.OrderItemBean;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderItemBean> mDatas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int mImageSize;
	
	/**
	 * Public and also set through setListener; while null, pay and cancel taps do nothing.
	 */
	public IOnOrderListListener mListener;
	
	public interface IOnOrderListListener{
		void onPayOrder(int pos);
		void onCancelOrder(int pos);
	}
	
	public void setListener(IOnOrderListListener listener){
		mListener = listener;
	}
	
	public OrderListAdapter(Context context, List<OrderItemBean> datas){
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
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
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder vh;
		if(view == null){
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.item_order, null);

			vh.tv_order_num = view.findViewById(R.id.tv_order_num);
			vh.tv_order_status = view.findViewById(R.id.tv_order_status);
			vh.tv_order_date = view.findViewById(R.id.tv_order_date);
			vh.iv_order_expend = view.findViewById(R.id.iv_order_expend);
			vh.tv_carriage = view.findViewById(R.id.tv_carriage);
			vh.tv_total = view.findViewById(R.id.tv_total);
			vh.btn_pay = view.findViewById(R.id.btn_pay);
            vh.btn_cancel = view.findViewById(R.id.btn_cancel);

            vh.rl_btn = view.findViewById(R.id.rl_btn);
			vh.ll_goods_list = view.findViewById(R.id.ll_goods_list);
			
			// Flips the expanded flag on the tagged order, then notifyDataSetChanged makes getView
			// apply the new goods-list visibility.
			vh.iv_order_expend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					boolean isExpend = mDatas.get(pos).isExpend();
					// Plain negation: true becomes false and false becomes true.
					isExpend = isExpend?false:true;
					mDatas.get(pos).setExpend(isExpend);
					notifyDataSetChanged();
				}
			});


            vh.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
						int pos = (int) v.getTag();
						mListener.onPayOrder(pos);
					}
                }
            });

            vh.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
						int pos = (int) v.getTag();
						mListener.onCancelOrder(pos);
					}
                }
            });
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}

		OrderItemBean bean = mDatas.get(pos);

		// Reset on every bind so the shared click handlers act on the order this recycled row now
		// shows.
		vh.iv_order_expend.setTag(pos);
        vh.btn_pay.setTag(pos);
        vh.btn_cancel.setTag(pos);

		vh.tv_order_num.setText(bean.getOrder_sn());
		vh.tv_order_date.setText(bean.getAdd_time());
		vh.tv_carriage.setText(bean.getShipping_fee());
		vh.tv_total.setText(bean.getOrder_amount());

        // Hidden first so a reused row from an unpaid order does not keep its buttons; only status
        // 11 shows them again below.
        vh.rl_btn.setVisibility(View.GONE);
        
		// The status string is parsed as an int, and a null or non-numeric value throws
		// NumberFormatException here.
		int status = Integer.valueOf(bean.getStatus());

		// Codes map to cancelled (0), cash on delivery (10), awaiting payment (11), awaiting
		// shipment (20), awaiting receipt (30) and completed (40); any other code leaves the
		// status text from the row's last use.
		if (status == 0) {
			vh.tv_order_status.setText("已取消");
		}else if(status == 10){
			vh.tv_order_status.setText("货到付款");
		}else if(status == 11){
			vh.tv_order_status.setText("待付款");

            vh.rl_btn.setVisibility(View.VISIBLE);
		}else if(status == 20){
			vh.tv_order_status.setText("待发货");
		}else if(status == 30){
			vh.tv_order_status.setText("待收货");
		}else if(status == 40){
			vh.tv_order_status.setText("已完成");
		}
		
		// Visibility comes only from the bean's flag, so the expanded state survives scrolling and
		// view reuse.
		if(bean.isExpend()){
			vh.ll_goods_list.setVisibility(View.VISIBLE);
		}else{
			vh.ll_goods_list.setVisibility(View.GONE);
		}
		
		// Cleared before rebuilding so a recycled row does not pile up goods from earlier orders;
		// the goods are built even when the list is collapsed.
		vh.ll_goods_list.removeAllViews();
		if(bean.getGoods() != null){
			int goods_size = bean.getGoods().size();
			for (int i = 0; i < goods_size; i++) {
				
				// A fresh sub-view is inflated for each goods item on each bind, with no reuse of
				// sub-rows.
				View gView = mInflater.inflate(R.layout.item_order_goods, null);

				OrderGoodsBean gBean = bean.getGoods().get(i);
				
				ImageView goods_images = gView.findViewById(R.id.goods_images);
				TextView goods_name = gView.findViewById(R.id.goods_name);
				TextView tv_specification = gView.findViewById(R.id.tv_specification);
				TextView tv_original_price = gView.findViewById(R.id.tv_original_price);
				TextView tv_vip_price = gView.findViewById(R.id.tv_vip_price);
				TextView tv_count = gView.findViewById(R.id.tv_count);
				
				String url = gBean.getGoods_image();
				url = ImageLoaderUtils.formatImageUrl(url, mImageSize, mImageSize);
				imageLoader.displayImage(url, goods_images, options);
				
				goods_name.setText(gBean.getGoods_name());
				tv_specification.setText(gBean.getSpecification());
				tv_original_price.setText("原价：¥"+gBean.getOriginal_price());

				// setFlags replaces every paint flag with strike-through and anti-alias, drawing
				// the original price crossed out.
				tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				tv_vip_price.setText("¥"+gBean.getPrice());
				// A quantity of 3 is shown as "X3".
				tv_count.setText("X"+gBean.getQuantity());
				vh.ll_goods_list.addView(gView);
			}
		}
		
		return view;
	}

	static class ViewHolder{
		TextView tv_order_num;
		TextView tv_order_status;
		TextView tv_order_date;
		TextView tv_carriage;
		TextView tv_total;
		Button btn_pay;
		Button btn_cancel;
		
		ImageView iv_order_expend;
		LinearLayout ll_goods_list;

		RelativeLayout rl_btn;
	}
}
