/*
 * Shows the goods of an order as a read-only list. onCreate takes the list from the "datas" Intent
 * extra and wraps it in the inner GoodsListAdapter, which fills each row with name, price,
 * quantity, specification and a thumbnail. The image loader, its options and the pixel size are
 * set up once in onCreate and shared by every row. Rows have no click handling; the screen only
 * displays.
 */
package cn.bravovex.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.OrderGoodsItem;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.List;

public class OrderGoodsListActivity extends BaseActivity {
    private DualModeTitlebar mTitlebar;
    private ListView mListView;
    private List<OrderGoodsItem> mDatas;
    private GoodsListAdapter mAdapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int mImageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_goods_list);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
        // Thumbnails are requested at 80 dp in pixels for both width and height, for example 240
        // px on a screen with density 3.
        mImageSize = BaseUtils.dp2px(mContext, 80);
        // The same list object backs the adapter, so the row count equals its size.
        mDatas = (List<OrderGoodsItem>) getIntent().getSerializableExtra(
                "datas");
        mAdapter = new GoodsListAdapter(mContext, mDatas);
        initView();
    }

    private void initView() {
        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.setTitle("商品清单");
        mListView = findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
    }

    /**
     * View-holder adapter over the order items; its own mDatas shadows the activity field but
     * holds the same list.
     */
    class GoodsListAdapter extends BaseAdapter {

        private List<OrderGoodsItem> mDatas;
        private LayoutInflater mInflater;

        public GoodsListAdapter(Context context, List<OrderGoodsItem> datas) {
            mDatas = datas;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated; every field is overwritten below, so nothing from the previous
            // item remains.
            if (convertView == null) {
                vh = new ViewHolder();
                // Inflated without a parent, so layout params declared on the item's root are not
                // applied.
                convertView = mInflater.inflate(R.layout.item_order_goods_list,
                        null);
                vh.iv_img = convertView.findViewById(R.id.iv_img);
                vh.tv_name = convertView.findViewById(R.id.tv_name);
                vh.tv_price = convertView.findViewById(R.id.tv_price);
                vh.tv_count = convertView.findViewById(R.id.tv_count);
                vh.tv_specification = convertView
                        .findViewById(R.id.tv_specification);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            OrderGoodsItem bean = mDatas.get(position);
            vh.tv_name.setText(bean.getGoods_name());
            // Price and quantity are shown as received with ¥ and X prefixes, for example ¥12.5
            // and X2.
            vh.tv_price.setText("¥" + bean.getBuy_price());
            vh.tv_count.setText("X" + bean.getQuantity());
            vh.tv_specification.setText(bean.getSpecification());
            // The image path is turned into a URL for an mImageSize square, which the loader then
            // fetches and sets on the row's ImageView.
            String url = ImageLoaderUtils.formatImageUrl(bean.getGoods_img(),
                    mImageSize, mImageSize);
            imageLoader.displayImage(url, vh.iv_img, options);
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip the lookups.
         */
        class ViewHolder {
            ImageView iv_img;
            TextView tv_name, tv_price, tv_count, tv_specification;
        }
    }
}
