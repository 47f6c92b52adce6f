/*
 * Feeds an expandable list whose groups come from a mixed list. CarModelBean entries render as
 * brand rows with a logo loaded through the shared ImageLoader, and any other object renders as a
 * title row showing its toString. getGroupType decides which kind a row is, and together with
 * getGroupTypeCount it lets the list recycle each kind of row separately. Every group reports the
 * same flat list of child strings, shown on a lighter background with the image hidden.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.CarModelBean;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;

public class CarModelListAdapter extends BaseExpandableListAdapter {

    /**
     * Row background colors are resolved once in the constructor, for title rows, brand rows and
     * child rows respectively.
     */
    private int mTitleBg = 0;
    private int mItemBg = 0;
    private int mChildItemBg = 0;
    
    /**
     * Values returned by getGroupType must lie between 0 and TYPE_COUNT - 1, so these two
     * constants and the count must stay in step.
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_TITLE = 0;
    private final int TYPE_ITEM = 1;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Object> mDatas;
    /**
     * One flat list shared by all groups; no per-group children are kept.
     */
    private List<String> mChildDatas;
    private int mImageSize;

    private HashMap<String, Integer> mSelector;

    public CarModelListAdapter(Context context, List<Object> datas,
            List<String> childDatas) {
        mContext = context;
        mDatas = datas;
        mChildDatas = childDatas;
        mInflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions();
        // 40dp converted to pixels, used as both width and height when building logo URLs.
        mImageSize = BaseUtils.dp2px(context, 40);

        mTitleBg = mContext.getResources().getColor(R.color.gray_e4);
        mItemBg = mContext.getResources().getColor(R.color.white);
        mChildItemBg = mContext.getResources().getColor(R.color.gray_f2);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored, so child i is the same string under every group.
        return mChildDatas.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_carmodel_item, null);
            vh.text = convertView.findViewById(R.id.tv_item);
            vh.image = convertView.findViewById(R.id.iv_img);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.text.setText(mChildDatas.get(childPosition));
        // INVISIBLE keeps the space the image takes in the layout, whereas title rows use GONE and
        // drop it.
        vh.image.setVisibility(View.INVISIBLE);
        convertView.setBackgroundColor(mChildItemBg);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group, title groups included, reports the full child count.
        return mChildDatas.size();
    }

    @Override
    public Object getGroup(int pos) {
        return mDatas.get(pos);
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public long getGroupId(int pos) {
        return pos;
    }

    @Override
    public View getGroupView(int pos, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Both group types inflate the same layout; the list recycles each type apart from the
        // other, and each branch still sets the image visibility and background itself.
        int type = getGroupType(pos);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_carmodel_item,
                    parent, false);
            vh.text = convertView.findViewById(R.id.tv_item);
            vh.image = convertView.findViewById(R.id.iv_img);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (type == TYPE_TITLE) {
            vh.text.setText(mDatas.get(pos).toString());
            vh.image.setVisibility(View.GONE);
            convertView.setBackgroundColor(mTitleBg);
        } else {
            // The cast holds because getGroupType returns TYPE_ITEM only for CarModelBean entries.
            CarModelBean bean = (CarModelBean) mDatas.get(pos);
            vh.text.setText(bean.getBrand());

            vh.image.setVisibility(View.VISIBLE);
            String url = bean.getBrand_logo();
            // Requests the logo at mImageSize by mImageSize pixels before handing the URL to the
            // loader.
            url = ImageLoaderUtils.formatImageUrl(url, mImageSize, mImageSize);
            imageLoader.displayImage(url, vh.image, options);
            
            convertView.setBackgroundColor(mItemBg);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the data changes, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupType(int groupPosition) {
        Object obj = mDatas.get(groupPosition);
        // For example, a String header gives TYPE_TITLE (0) and a CarModelBean gives TYPE_ITEM
        // (1).
        return obj instanceof CarModelBean ? TYPE_ITEM : TYPE_TITLE;
    }

    @Override
    public int getGroupTypeCount() {
        return TYPE_COUNT;
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    static class ViewHolder {
        TextView text;
        ImageView image;
        ImageView icon;
    }

}
