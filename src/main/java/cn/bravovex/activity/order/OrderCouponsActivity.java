/*
 * Lets the user pick one coupon for an order, or clear the current one, and returns the choice to
 * the caller. onCreate reads the order parameters and coupon list from the Intent and hands that
 * same list to the adapter. A tap updates the checked flags and sends an order-update GET request.
 * CouponsUpdateCallBack then either returns the server's data and the chosen coupon as RESULT_OK
 * and closes, or shows the server message.
 */
package cn.bravovex.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.evrivel.dualmode.adapter.list.OrderCouponsAdapter;
import com.evrivel.dualmode.bean.Coupons;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.List;

/**
 * 优惠券选择页
 */
public class OrderCouponsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private DualModeTitlebar mTitleBar;
    private ListView mListView;
    private OrderCouponsAdapter mAdapter;
    /**
     * Set on a tap and cleared only in onSuccess or onFailure; while true, taps are ignored, so at
     * most one update request is in flight.
     */
    private boolean isUpdating;
    private CustomDialog mLoadingDailog = null;
    private List<Coupons> mDatas;
    /**
     * coupons, coupo_sn and coupon_name hold the selection being sent; the rest are passed through
     * unchanged to the request.
     */
    private String shipping_id, region_id, coin_money, coin, surplus,
            coupon_name, coupons, coupo_sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_coupon);
        mHttp = new MyHttpUtils(this);
        shipping_id = getIntent().getStringExtra("shipping_id");
        region_id = getIntent().getStringExtra("region_id");
        coin_money = getIntent().getStringExtra("coin_money");
        coin = getIntent().getStringExtra("coin");
        coupo_sn = getIntent().getStringExtra("coupo_sn");
        surplus = getIntent().getStringExtra("surplus");
        // The adapter shares this list, so changing checked flags here and calling
        // notifyDataSetChanged redraws the rows.
        mDatas = (List<Coupons>) getIntent().getSerializableExtra("list");
        mAdapter = new OrderCouponsAdapter(this,
                mDatas, coupo_sn);
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setTitle("选择优惠券");
        mListView = findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isUpdating) {
            isUpdating = true;
            // The coupon fields are read before the toggle below, which may replace them with "0"
            // and "未选择".
            Coupons bean = mDatas.get(pos);
            coupons = bean.getCoupon_type_id();
            coupo_sn = bean.getCoupon_sn();
            coupon_name = bean.getCoupon_name();
            // Clears every other row, so at most the tapped row stays checked.
            for (int i = 0; i < mDatas.size(); i++) {
                if (i != pos) {
                    mDatas.get(i).setChecked(false);
                }
            }
            String url = URLConstants.UPDATE_ORDER_INFO_URL + "&user_id="
                    + UserInfo.getInstance().getUserId();
            // An empty or missing coin_money is sent as 0; the other extras are appended as
            // received, so a missing one appears as the text "null".
            if (!StringUtils.isEmpty(coin_money)) {
                url += "&coin_money=" + coin_money;
            } else {
                url += "&coin_money=0";

            }
            url += "&coin=" + coin;
            url += "&surplus=" + surplus;
            url += "&region_id=" + region_id;
            url += "&shipping_id=" + shipping_id;
            // Tapping the row that is already checked deselects it, so the request carries
            // coupons=0 and coupo_sn=0 and the returned name is 未选择; tapping an unchecked row
            // selects it and sends its own ids.
            if (bean.isChecked()) {
                bean.setChecked(false);
                coupons = "0";
                coupo_sn = "0";
                coupon_name = "未选择";
            } else {
                bean.setChecked(true);
            }
            mAdapter.notifyDataSetChanged();
            // Appended after the toggle so the request carries the final selection.
            url += "&coupons=" + coupons;
            url += "&coupo_sn=" + coupo_sn;
            mHttp.doGet(url, new CouponsUpdateCallBack());
        }

    }

    /**
     * Reads the selection from the activity fields, which cannot change while isUpdating blocks
     * new taps.
     */
    class CouponsUpdateCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            // 初始化dialog对象
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(OrderCouponsActivity.this, true, "正在加载...");
            }
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(String result) {
            // Cleared before parsing so the user can tap again even when the server rejects the
            // choice.
            isUpdating = false;
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }

            String status = JSON.parseObject(result).getString("status");
            String msgStr = JSON.parseObject(result).getString("msg");
            // Status "1" means accepted; data is passed back unparsed under the extra "result".
            if (status.equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("result",
                        JSON.parseObject(result).getString("data"));
                intent.putExtra("coupons", coupons);
                intent.putExtra("coupo_sn", coupo_sn);
                intent.putExtra("coupon_name", coupon_name);
                setResult(RESULT_OK, intent);
                ((Activity) mContext).finish();
            } else {
                ToastUtils.shortToast(mContext, msgStr);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // On failure no result is set and the screen stays open.
            isUpdating = false;

            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }
    }
}
