/*
 * Lists shopping-cart Goods, one item_cart_goods row each, with image, name, optional
 * specification, quantity, sold-out marker and three prices. Row views and their six click
 * listeners are set up only when a row is inflated. Every bind stores the current position in each
 * clickable view's tag, and the listeners read that tag to call an IOnCartListAdapterListener with
 * the position. The adapter never changes a Goods itself, so new quantities or deletions appear
 * only after the list changes and the rows are bound again.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.graphics.Paint;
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
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.EqualSidesImageView;

import java.util.List;

public class CartListAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    /**
     * Kept by reference; positions sent to the listener index this list.
     */
    private List<Goods> mDatas;
    
    public CartListAdapter(Context ctx, List<Goods> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(ctx);

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
        // 80dp in pixels, used for both sides of the requested image size.
        mImageSize = BaseUtils.dp2px(ctx, 80);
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
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cart_goods, null);
            vh.iv_goods_sold_out = convertView.findViewById(R.id.iv_goods_sold_out);
            vh.btn_delete_item = convertView.findViewById(R.id.btn_delete_item);
            vh.goods_name = convertView.findViewById(R.id.goods_name);
            vh.goods_images = convertView.findViewById(R.id.goods_images);
            vh.goods_description = convertView.findViewById(R.id.tv_specification);
            vh.goods_num = convertView.findViewById(R.id.et_goods_num);
            vh.sub_num = convertView.findViewById(R.id.btn_sub);
            vh.add_num = convertView.findViewById(R.id.btn_add);
            vh.tv_original_price = convertView.findViewById(R.id.tv_original_price);
            vh.tv_vip_price = convertView.findViewById(R.id.tv_vip_price);
            vh.tv_subtotal_price = convertView.findViewById(R.id.tv_subtotal_price);
            
            // The name and the image both report showGoodsDetail for the same position.
            vh.goods_name.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null)
                        mListener.showGoodsDetail(pos);
                }
            });
            vh.goods_images.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null)
                        mListener.showGoodsDetail(pos);
                }
            });
            vh.btn_delete_item.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null)
                        mListener.deleteGoods(pos);
                }
            });
            vh.goods_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null)
                        mListener.editGoodsNum(pos);
                }
            });
            vh.sub_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null)
                        mListener.subGoodsNum(pos);
                }
            });
            vh.add_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null)
                        mListener.addGoodsNum(pos);
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        
        Goods goods = mDatas.get(pos);
        // All six tags are rewritten on every bind, so listeners made for a recycled row report
        // its current position; for example, a row first built for item 2 and reused for item 9
        // now deletes item 9.
        vh.goods_name.setTag(pos);
        vh.goods_images.setTag(pos);
        vh.btn_delete_item.setTag(pos);
        
        vh.goods_num.setTag(pos);
        vh.sub_num.setTag(pos);
        vh.add_num.setTag(pos);
        vh.goods_name.setText(goods.getGoods_name());
        // Concatenating with an empty string passes text; TextView.setText with a bare int would
        // treat the number as a string resource id.
        vh.goods_num.setText(""+goods.getQuantity());
        
        String url = goods.getGoods_img();
        url = ImageLoaderUtils.formatImageUrl(url, mImageSize, mImageSize);
        imageLoader.displayImage(url, vh.goods_images, options);
        // An exist value of 0 shows the sold-out overlay and any other value hides it; both
        // branches set visibility, so a recycled row never keeps the previous item's state.
        if (goods.getExist() == 0) {
            vh.iv_goods_sold_out.setVisibility(View.VISIBLE);
        } else {
            vh.iv_goods_sold_out.setVisibility(View.GONE);
        }
        // Quantity 1 gets the sub_normal background and any other quantity gets sub_pressed; the
        // minus button stays clickable either way and still reports subGoodsNum.
        if (goods.getQuantity() == 1) {
            vh.sub_num.setBackgroundResource(R.drawable.sub_normal);
        } else {
            vh.sub_num.setBackgroundResource(R.drawable.sub_pressed);
        }
        
        // Prices are shown as returned by Goods behind a yuan sign, with no formatting; the
        // subtotal is read from Goods, not computed here from price and quantity.
        vh.tv_vip_price.setText("¥"+goods.getBuy_price());
        vh.tv_subtotal_price.setText("¥"+goods.getSubtotal());
        vh.tv_original_price.setText("原价：¥"+goods.getPrice());
        // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
        // original price is drawn crossed out.
        vh.tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        
        String specification = goods.getSpecification();
        // An empty specification hides its line; otherwise the line is shown, with visibility set
        // both ways for recycled rows.
        if (StringUtils.isEmpty(specification)) {
            vh.goods_description.setVisibility(View.GONE);
        } else {
            vh.goods_description.setVisibility(View.VISIBLE);
            vh.goods_description.setText(specification);
        }
        
        return convertView;
    }

    /**
     * Public class with some public fields, so code holding a row view can reach these views
     * through the row's tag.
     */
    public static class ViewHolder {
        ImageView btn_delete_item;
        TextView goods_name;
        EqualSidesImageView goods_images;
        TextView goods_description;
        public TextView goods_num;
        ImageView sub_num;
        ImageView add_num;
        public TextView tv_original_price;
        public TextView tv_vip_price;
        public TextView tv_subtotal_price;
        public ImageView iv_goods_sold_out;
    }

    /**
     * Each callback receives an index into the adapter's list.
     */
    public interface IOnCartListAdapterListener {
        public void deleteGoods(int pos);
        public void showGoodsDetail(int pos);
        public void editGoodsNum(int pos);
        public void subGoodsNum(int pos);
        public void addGoodsNum(int pos);
    }
    
    /**
     * Null until setListener is called; each handler checks it, so taps before then do nothing.
     */
    private IOnCartListAdapterListener mListener;
    public void setListener(IOnCartListAdapterListener l) {
        mListener = l;
    }
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int mImageSize;
}
