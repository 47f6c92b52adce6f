/*
 * Lets the user choose a delivery method for an order and returns it to the caller. initData reads
 * the order parameters and a JSON array of options from the Intent and parses it into the list
 * shown by the adapter. Tapping a row sends an order-update GET request with that option's
 * shipping_id. ShippingUpdateHandlerCallBack handles the reply: on status "1" it returns the
 * server's data plus the tapped option's id and name as RESULT_OK and closes, otherwise it shows
 * the server message.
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
import com.evrivel.dualmode.adapter.list.OrderShippingSelectAdapter;
import com.evrivel.dualmode.bean.ShippingBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.List;

/**
 * 配送方式选择页
 */
public class OrderShippingSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private DualModeTitlebar mTitlebar;
    private ListView mListView;
    private OrderShippingSelectAdapter mAdapter;
    private CustomProgressDialog progressDialog = null;
    private ShippingBean mBean;
    private List<ShippingBean> mDatas;
    /**
     * Order parameters copied unchanged into each update request beside the tapped shipping id.
     */
    private String region_id, coin_money, coin, coupons, coupo_sn, surplus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_shipping);
        mHttp = new MyHttpUtils(this);
        initData();
        initView();
    }

    private void initData() {
        String shippingStr = getIntent().getStringExtra("shippingStr");
        // The current shipping id goes to the adapter together with the parsed options.
        String shippingId = getIntent().getStringExtra("shippingId");
        region_id = getIntent().getStringExtra("region_id");
        coin_money = getIntent().getStringExtra("coin_money");
        coin = getIntent().getStringExtra("coin");
        coupons = getIntent().getStringExtra("coupons");
        coupo_sn = getIntent().getStringExtra("coupo_sn");
        surplus = getIntent().getStringExtra("surplus");
        // The adapter is created before the emptiness check below, and the screen stays open after
        // the warning toast.
        mDatas = JSON.parseArray(shippingStr, ShippingBean.class);
        mAdapter = new OrderShippingSelectAdapter(mContext,
                mDatas, shippingId);

        if (StringUtils.isEmpty(shippingStr)) {
            ToastUtils.shortToast(mContext, "当前收货地址暂不支持配送，请重新设置!");
        }
    }

    private void initView() {
        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.setTitle("选择快递方式");
        mListView = findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Remembered so the callback created below can read the tapped option.
        mBean = mDatas.get(pos);
        String url = URLConstants.UPDATE_ORDER_INFO_URL + "&user_id="
                + UserInfo.getInstance().getUserId();
        // An empty or missing coin_money is sent as 0.
        if (!StringUtils.isEmpty(coin_money)) {
            url += "&coin_money=" + coin_money;
        } else {
            url += "&coin_money=0";

        }
        url += "&coin=" + coin;
        url += "&surplus=" + surplus;
        url += "&region_id=" + region_id;
        // The coupon pair is sent only when coupo_sn is non-empty; otherwise both go as 0, so an
        // empty coupo_sn sends coupons=0&coupo_sn=0 even if coupons holds an id.
        if (!StringUtils.isEmpty(coupo_sn)) {
            url += "&coupons=" + coupons;
            url += "&coupo_sn=" + coupo_sn;
        } else {
            url += "&coupons=0";
            url += "&coupo_sn=0";
        }
        // The only parameter that differs between taps.
        url += "&shipping_id=" + mBean.getShipping_id();
        // Each tap sends its own request and overwrites mBean. The callback keeps the bean of its
        // own tap, so it returns the option its reply was computed for.
        mHttp.doGet(url, new ShippingUpdateHandlerCallBack());
    }

    class ShippingUpdateHandlerCallBack extends MyHttpCallback {
        /**
         * Initialized when onItemClick constructs the callback, right after mBean is assigned.
         */
        private final ShippingBean bean = mBean;

        @Override
        public void onStart() {
            // 初始化dialog对象
            if (progressDialog == null) {
                // Created on the first request and reused; its message is set only once.
                progressDialog = CustomProgressDialog
                        .createDialog(mContext);
                progressDialog.setMessage("正在提交...");
            }
            progressDialog.show();
        }

        @Override
        public void onSuccess(String result) {
            // 关闭dialog对象
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Status "1" means the server accepted the delivery method; the raw data string is
            // passed back under "result".
            String status = JSON.parseObject(result).getString("status");
            String msgStr = JSON.parseObject(result).getString("msg");
            if (status.equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("result",
                        JSON.parseObject(result).getString("data"));
                // Returns the option bound to this reply, not whatever mBean holds now.
                intent.putExtra("shipping_id", bean.getShipping_id());
                intent.putExtra("shipping_name", bean.getShipping_name());
                setResult(RESULT_OK, intent);
                ((Activity) mContext).finish();
            } else {
                ToastUtils.shortToast(mContext, msgStr);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // On failure only the dialog closes; no result is set and the list stays usable for
            // another tap.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }
}
