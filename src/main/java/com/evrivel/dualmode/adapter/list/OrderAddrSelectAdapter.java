/*
 * Binds AddressBean entries into item_address rows for choosing an order address, with the delete
 * area always hidden. Tapping the default circle or the edit area passes the row position, read
 * from that view's tag, to an IOrderAddressListener for selecting or editing. The tags are
 * rewritten on every bind, and the circle and its label follow the bean's is-default value of "Y"
 * or "N".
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

public class OrderAddrSelectAdapter extends BaseAdapter {

	private List<AddressBean> mDatas;
	private LayoutInflater mInflater;

	/**
	 * May stay null, in which case select and edit taps are ignored.
	 */
	private IOrderAddressListener mListener;
	
	public interface IOrderAddressListener{
		void onEditAddress(int pos);
		void onSelectAddress(int pos);
	}
	
	public void setListener(IOrderAddressListener listener) {
		this.mListener = listener;
	}
	
	public OrderAddrSelectAdapter(Context context, List<AddressBean> datas){
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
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
        if(convertView == null){
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_address, null);

            vh.tv_user_name = convertView.findViewById(R.id.tv_user_name);
            vh.tv_user_phone = convertView.findViewById(R.id.tv_user_phone);
            vh.tv_address = convertView.findViewById(R.id.tv_address);
            vh.tv_default_address = convertView.findViewById(R.id.tv_default_address);
            vh.ll_edit = convertView.findViewById(R.id.ll_edit);
            vh.ll_delete = convertView.findViewById(R.id.ll_delete);
            vh.iv_default_address = convertView.findViewById(R.id.iv_default_address);

            // Hidden once at inflation; holders are only reused within this adapter, so every row
            // keeps it hidden.
            vh.ll_delete.setVisibility(View.GONE);
            // Handlers are attached once per inflated row and take the position from the tag at
            // click time, not from the pos seen here.
            vh.iv_default_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag();

                    if(mListener != null){
                        mListener.onSelectAddress(pos);
                    }
                }
            });

            vh.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag();
                    if(mListener != null){
                        mListener.onEditAddress(pos);
                    }
                }
            });

            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        AddressBean bean = mDatas.get(pos);
        // Both tags are refreshed on every bind so a recycled row reports the address it now
        // shows.
        vh.iv_default_address.setTag(pos);
        vh.ll_edit.setTag(pos);

        vh.tv_user_name.setText(bean.getConsignee());
        vh.tv_user_phone.setText(bean.getPhone_mob());
        // Region name and address are joined with no separator between them.
        vh.tv_address.setText(bean.getRegion_name() + bean.getAddress());

        // Only "N" and "Y" set the circle and label; any other value, null included, leaves
        // whatever the reused view showed before.
        if("N".equals(bean.getIs_default())){
            vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_normal);
            vh.tv_default_address.setText("");
        }else if("Y".equals(bean.getIs_default())){
            vh.iv_default_address.setBackgroundResource(R.drawable.circle_select_pressed);
            vh.tv_default_address.setText("选中地址");
        }


        return convertView;
    }

	static class ViewHolder{
		TextView tv_user_name;
		TextView tv_user_phone;
		TextView tv_address;
		TextView tv_default_address;
        View ll_edit;
        View ll_delete;
        ImageView iv_default_address;
	}
}
