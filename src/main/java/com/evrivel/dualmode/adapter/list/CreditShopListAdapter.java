/*
 * Lists CreditsShopListBean items, one item_credit_shop_list row each, and fills in name, market
 * price, coin amount, price and picture on every bind. Views are looked up once per inflated row
 * and cached in a ViewHolder. Each bind sets visibility in both directions, so recycled rows never
 * keep another item's state. Rows get no click handling here.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.CreditsShopListBean;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;

import java.util.List;

public class CreditShopListAdapter extends BaseAdapter {
    
    public boolean isDeleteVisiable = false;
    private LayoutInflater mInflater;
    /**
     * Kept by reference; getCount and getView read it directly.
     */
    private List<CreditsShopListBean> mDatas;
    
    public CreditShopListAdapter(Context ctx, List<CreditsShopListBean> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(ctx);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
        // 80dp in pixels, used for both sides of the requested picture size.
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
            convertView = mInflater.inflate(R.layout.item_credit_shop_list, null);
            vh.iv_goods_image = convertView.findViewById(R.id.iv_goods_image);
            vh.iv_no_money_buy = convertView.findViewById(R.id.iv_no_money_buy);
            vh.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
            vh.tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            vh.tv_goods_coin = convertView.findViewById(R.id.tv_goods_coin);
            vh.tv_market_price = convertView.findViewById(R.id.tv_market_price);
            vh.ll_goods_price = convertView.findViewById(R.id.ll_goods_price);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        CreditsShopListBean goods = mDatas.get(pos);
        
        String goods_name = goods.getTitle();
        // The title passes through StringUtils.ToDBC and then stringFilter before display.
        goods_name = StringUtils.stringFilter(StringUtils.ToDBC(goods_name));
        vh.tv_goods_name.setText(goods_name);
        // 市场参考价格
        String marketPrice = goods.getMarket_price();
        // The zero test is an exact string match, so a market price of 0.00 hides the line but 0
        // or 0.0 would still show it; INVISIBLE keeps the line's space.
        if (StringUtils.isEmpty(marketPrice)
                || "0.00".equals(marketPrice)) {
            vh.tv_market_price.setVisibility(View.INVISIBLE);
        } else {
            vh.tv_market_price.setVisibility(View.VISIBLE);
            vh.tv_market_price.setText("市场参考价：" + marketPrice + " 元");
        }
        // 币价格
        String coin = goods.getCoin();
        // A missing coin value is shown as 0, so the field is never left blank or stale from a
        // recycled row.
        if (StringUtils.isEmpty(coin)) {
            vh.tv_goods_coin.setText("0");
        } else {
            vh.tv_goods_coin.setText(coin);
        }
        // 金额为空或为零时不显示价格
        String goodsPrice = goods.getPrice();
        // Same exact 0.00 match as above: an empty or zero price hides the price block while
        // keeping its space, and shows the iv_no_money_buy image instead.
        if (StringUtils.isEmpty(goodsPrice)
                || "0.00".equals(goodsPrice)) {
            vh.ll_goods_price.setVisibility(View.INVISIBLE);
            vh.iv_no_money_buy.setVisibility(View.VISIBLE);
        } else {
            vh.iv_no_money_buy.setVisibility(View.GONE);
            vh.ll_goods_price.setVisibility(View.VISIBLE);
            vh.tv_goods_price.setText(goodsPrice);
        }
        String url = goods.getPicture();
        url = ImageLoaderUtils.formatImageUrl(url, mImageSize, mImageSize);
        // The picture URL is sized to an mImageSize square before the loader fetches it into the
        // row's image.
        imageLoader.displayImage(url, vh.iv_goods_image, options);
        
        return convertView;
    }

    /**
     * Caches row views in the row's tag so lookups happen only on inflation.
     */
    static class ViewHolder {
        ImageView iv_goods_image;
        ImageView iv_no_money_buy;
        TextView tv_goods_name;
        TextView tv_goods_price;
        TextView tv_goods_coin;
        LinearLayout ll_goods_price;
        TextView tv_market_price;
    }

    public interface IOnGoodsListAdapterListener {
        public void deleteGoods(int pos);
    }
    
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int mImageSize;
}
