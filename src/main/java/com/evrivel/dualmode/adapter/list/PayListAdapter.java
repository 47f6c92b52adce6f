/*
 * Lists payment methods as item_pay_list rows with a name, an icon chosen by the method's payment
 * code, and a check circle that follows the bean's checked flag. Selection is kept in the beans,
 * so a caller changes isChecked and refreshes the adapter to move the mark.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.PayListBean;

import java.util.List;

public class PayListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PayListBean> payList;

	public PayListAdapter(Context mContext, List<PayListBean> payList){
		this.mContext = mContext;
		this.payList = payList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still read the list directly.
		return payList == null ? 0 : payList.size();
	}

	@Override
	public Object getItem(int position) {
		return payList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_pay_list, null);
			
			holder.iv_pay_check = convertView.findViewById(R.id.iv_pay_check);
			holder.iv_pay_icon = convertView.findViewById(R.id.iv_pay_icon);
			holder.tv_pay_name = convertView.findViewById(R.id.tv_pay_name);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_pay_name.setText(payList.get(position).getPayment_name());
		String pay_code = payList.get(position).getPayment_code();
		// Both "alipay" and "wap_alipay" use the same icon, and an unknown or null code falls
		// through to 0, which clears the background so a recycled row loses its previous icon.
		if("wxpay".equals(pay_code)){
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_wxpay);
		}else if("alipay".equals(pay_code)){
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_alipay);
		}else if("cod".equals(pay_code)){
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_cod);
		}else if("chinabank".equals(pay_code)){
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_chinabank);
		}else if("yue".equals(pay_code)){
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_yue);
		}else if("tenpay2".equals(pay_code)){
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_tenpay2);
		}else if("wap_alipay".equals(pay_code)){
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_alipay);
		}else if ("pospay".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_pospay);
		}else{
			holder.iv_pay_icon.setBackgroundResource(0);
		}
		
		
		// Both branches set a drawable, so a recycled row never keeps the previous row's check
		// state.
		if(payList.get(position).isChecked()){
			holder.iv_pay_check.setBackgroundResource(R.drawable.circle_select_pressed);
		}else{
			holder.iv_pay_check.setBackgroundResource(R.drawable.circle_select_normal);
		}
		
		return convertView;
	}

	static class ViewHolder {
	    ImageView iv_pay_check;
	    ImageView iv_pay_icon;
	    TextView tv_pay_name;
    }
}
