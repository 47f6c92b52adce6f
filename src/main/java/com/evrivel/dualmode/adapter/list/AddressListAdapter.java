/*
 * Shows a list of AddressBean entries, one inflated item_address row each. Taps on a row's
 * default-address icon, delete area or edit area are forwarded to an IAddressListener as that
 * row's list position. getView builds a ViewHolder and attaches the three click listeners only
 * when a row is first inflated. On every bind it rewrites the position tags those listeners read,
 * so recycled rows report the item they currently show.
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

import com.evrivel.dualmode.bean.AddressBean;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; the positions passed to the listener index this same list.
     */
    private List<AddressBean> mDatas;
    
    public AddressListAdapter(Context ctx, List<AddressBean> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(ctx);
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
        // Ids are just positions, so they shift when items are inserted or removed.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_address, null);
            vh.tv_user_name = convertView.findViewById(R.id.tv_user_name);
            vh.tv_user_phone = convertView.findViewById(R.id.tv_user_phone);
            vh.tv_address = convertView.findViewById(R.id.tv_address);
            vh.tv_default_address = convertView.findViewById(R.id.tv_default_address);
            vh.ll_delete = convertView.findViewById(R.id.ll_delete);
            vh.ll_edit = convertView.findViewById(R.id.ll_edit);
            vh.iv_default_address = convertView.findViewById(R.id.iv_default_address);
            // Listeners are created once per inflated row, so each reads the position from its
            // view's tag at click time; a captured pos would go stale once the row is recycled.
            vh.iv_default_address.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null) {
                        mListener.onSetDefaultAddress(pos);
                    }
                }
            });
            vh.ll_delete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null) {
                        mListener.onDeleteAddress(pos);
                    }
                }
            });
            vh.ll_edit.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    if (mListener != null) {
                        mListener.onEditAddress(pos);
                    }
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        
        AddressBean bean = mDatas.get(pos);
        // Tags must be refreshed on every bind because the listeners above read them; for example,
        // a row first built for position 0 and reused for position 7 now reports 7.
        vh.iv_default_address.setTag(pos);
        vh.ll_delete.setTag(pos);
        vh.ll_edit.setTag(pos);
        //用户名
        vh.tv_user_name.setText(bean.getConsignee());
        //电话
        vh.tv_user_phone.setText(bean.getPhone_mob());
        //地址
        vh.tv_address.setText(bean.getRegion_name()+bean.getAddress());
        //默认地址
        if("N".equals(bean.getIs_default())) {
            // Only the exact strings N and Y are handled; any other is_default value, including
            // null, leaves the icon and label as last set on this recycled row.
            vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_normal);
            vh.tv_default_address.setText("设为默认");
        }
        else if("Y".equals(bean.getIs_default())) {
            vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_pressed);
            vh.tv_default_address.setText("默认地址");
        }
        
        return convertView;
    }
    
    /**
     * Null until setListener is called; each click handler checks it, so taps are ignored while it
     * is unset.
     */
    private IAddressListener mListener;
    public interface IAddressListener {
        public void onSetDefaultAddress(int pos);
        public void onDeleteAddress(int pos);
        public void onEditAddress(int pos);
    }
    
    public void setListener(IAddressListener l) {
        mListener = l;
    }
    
    /**
     * Caches the row's child views in the row's tag so findViewById runs only on inflation.
     */
    static class ViewHolder {
        TextView tv_user_name;
        TextView tv_user_phone;
        TextView tv_address;
        TextView tv_default_address;
        View ll_delete;
        View ll_edit;
        ImageView iv_default_address;
    }
}
