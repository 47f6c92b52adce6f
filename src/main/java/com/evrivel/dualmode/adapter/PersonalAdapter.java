/*
 * Builds the three sections of a personal page list: row 0 shows coin, collection and coupon
 * counts, row 1 the order and profile entries, and row 2 the service and settings entries. Callers
 * push values through the setters at any time. Each setter stores the value and writes it to the
 * matching TextView once that row exists, and getView replays the stored values whenever a row is
 * inflated. Clicks from every clickable area in the three rows go to the one listener given to
 * setMonclickListener.
 */
package com.evrivel.dualmode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.util.StringUtils;

/**
 * Adapter for a fixed three-row list. Each row inflates its own layout, and the count and phone
 * TextViews from the latest inflation are kept in fields so the setters below can update them
 * later. The values set are kept too, and put back when a row is inflated again.
 */
public class PersonalAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * These point at the views of the most recent inflation only, and stay null until row 0 or row
     * 2 is first built, which is why every setter checks them before writing.
     */
    private TextView mServicePhoneTv;
    private TextView myCoinCountTv;
    private TextView myCollectCountTv;
    private TextView myCouponCountTv;
    /**
     * These hold the last values accepted by the setters. They outlive the views, so a row rebuilt
     * by scrolling shows the same text again.
     */
    private String mCoinCount, mCollectCount, mCouponCount, mServicePhone;

    private View.OnClickListener mOnClickListener;

    /**
     * Call this before the rows are inflated. getView hands whatever listener is current to each
     * clickable area, so a listener set later reaches only rows built after that.
     */
    public void setMonclickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public PersonalAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count is fixed at three whatever the data, matching the three branches in getView.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // No item objects back the rows; their content lives in this adapter's fields.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a fresh layout and re-captures the
        // TextView fields. Any position outside 0 to 2 inflates nothing and hands convertView back
        // as given.
        View view = null;
        if (position == 0) {
            view = mInflater.inflate(R.layout.view_me_collect, parent, false);
            LinearLayout mCoinLL = view.findViewById(R.id.myCoinLL);
            LinearLayout mCollectLL = view.findViewById(R.id.myCollectLL);
            LinearLayout mCouponLL = view.findViewById(R.id.myCouponLL);

            myCoinCountTv = view.findViewById(R.id.myCoinCountTv);
            myCollectCountTv = view.findViewById(R.id.myCollectCountTv);
            myCouponCountTv = view.findViewById(R.id.myCouponCountTv);
            // This replays the stored counts into the new views. A count never set leaves the
            // layout's own text, since the setters skip empty values.
            setCoinCount(mCoinCount);
            setCollectionCount(mCollectCount);
            setCouponCount(mCouponCount);

            mCoinLL.setOnClickListener(mOnClickListener);
            mCollectLL.setOnClickListener(mOnClickListener);
            mCouponLL.setOnClickListener(mOnClickListener);
        } else if (position == 1) {
            view = mInflater.inflate(R.layout.view_me_order, parent, false);
            RelativeLayout mMyOrderRl = view.findViewById(R.id.mMyOrderRl);
            LinearLayout mNoPayOrderLL = view.findViewById(R.id.mNoPayOrderLL);
            LinearLayout mNoSendOrderLL = view.findViewById(R.id.mNoSendOrderLL);
            LinearLayout mNoReceiveOrderLL = view.findViewById(R.id.mNoReceiveOrderLL);
            LinearLayout mFinishOrderLL = view.findViewById(R.id.mFinishOrderLL);

            LinearLayout mPersonalInfoLL = view.findViewById(R.id.mPersonalInfoLL);
            LinearLayout mPersonalAddressLL = view.findViewById(R.id.mPersonalAddressLL);
            LinearLayout mPersonalMsgCenterLL = view.findViewById(R.id.mPersonalMsgCenterLL);

            mPersonalInfoLL.setOnClickListener(mOnClickListener);
            mPersonalAddressLL.setOnClickListener(mOnClickListener);
            mPersonalMsgCenterLL.setOnClickListener(mOnClickListener);

            mMyOrderRl.setOnClickListener(mOnClickListener);
            mNoPayOrderLL.setOnClickListener(mOnClickListener);
            mNoSendOrderLL.setOnClickListener(mOnClickListener);
            mNoReceiveOrderLL.setOnClickListener(mOnClickListener);
            mFinishOrderLL.setOnClickListener(mOnClickListener);

        } else if (position == 2) {
            view = mInflater.inflate(R.layout.view_me_more, parent, false);
            RelativeLayout mCallServicePhoneRl = view.findViewById(R.id.mCallServicePhoneRl);
            RelativeLayout mSendMessageRl = view.findViewById(R.id.mSendMessageRl);
            RelativeLayout mSettingRl = view.findViewById(R.id.mSettingRl);
            RelativeLayout mAbountUsRl = view.findViewById(R.id.mAbountUsRl);
            RelativeLayout mCreditShopRl = view.findViewById(R.id.mCreditShopRl);
            mServicePhoneTv = view.findViewById(R.id.mServicePhoneTv);
            // The phone view is re-captured and the stored number put back, in the same way as the
            // counts in row 0.
            setServicePhone(mServicePhone);

            mCallServicePhoneRl.setOnClickListener(mOnClickListener);
            mSendMessageRl.setOnClickListener(mOnClickListener);
            mSettingRl.setOnClickListener(mOnClickListener);
            mAbountUsRl.setOnClickListener(mOnClickListener);
            mCreditShopRl.setOnClickListener(mOnClickListener);
        }
        return view != null ? view : convertView;
    }


    /**
     * Ignores a value that StringUtils.isEmpty reports empty. Any other is kept, and shown now if
     * row 0 has been inflated, else when it is.
     */
    public void setCoinCount(String user_bonus) {
        mCoinCount = StringUtils.isEmpty(user_bonus) ? mCoinCount : user_bonus;
        if (myCoinCountTv != null && !StringUtils.isEmpty(user_bonus)) {
            myCoinCountTv.setText("" + user_bonus);
        }
    }

    /**
     * Both this setter and setCouponCount below follow the setCoinCount rule: an empty value
     * neither replaces the stored count nor touches the view.
     */
    public void setCollectionCount(String collectionCount) {
        mCollectCount = StringUtils.isEmpty(collectionCount) ? mCollectCount : collectionCount;
        if (myCollectCountTv != null && !StringUtils.isEmpty(collectionCount)) {
            myCollectCountTv.setText("" + collectionCount);
        }
    }

    public void setCouponCount(String couponCount) {
        mCouponCount = StringUtils.isEmpty(couponCount) ? mCouponCount : couponCount;
        if (myCouponCountTv != null && !StringUtils.isEmpty(couponCount)) {
            myCouponCountTv.setText("" + couponCount);
        }
    }

    public void setServicePhone(String servicePhone) {
        // Unlike the count setters, only null is ignored here. An empty string replaces the stored
        // number and is written to the view, clearing its text.
        mServicePhone = servicePhone == null ? mServicePhone : servicePhone;
        if (mServicePhoneTv != null && servicePhone != null) {
            mServicePhoneTv.setText("" + servicePhone);
        }
    }

    /**
     * This returns the phone TextView, not the number. It is null until row 2 has been inflated,
     * and after any later inflation it is the newest view.
     */
    public View getServicePhone() {
        return mServicePhoneTv;
    }
}
