/*
 * Confirms a finished payment: it shows the order number from the "order_sn" extra, sends a
 * broadcast with a fixed action and closes when the finish button is tapped.
 */
package cn.bravovex.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 支付成功页面
 */
public class PaySuccessActivity extends BaseActivity {
    private DualModeTitlebar mTitlebar;
    private String orderSn;
    private TextView tv_pay_order_sn;
    private Button btn_pay_finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_success);
        initData();
        initView();
        // Sent on each onCreate, so receivers registered for this action are notified again
        // whenever the screen is recreated.
        sendBroadcast(new Intent("cn.qushiyun.dualmode.activity.OrderActivity.intent.filter.refresh"));

    }

    private void initData() {
        orderSn = getIntent().getStringExtra("order_sn");
    }

    private void initView() {
        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.setTitle("支付成功");
        tv_pay_order_sn = findViewById(R.id.tv_pay_order_sn);
        btn_pay_finished = findViewById(R.id.btn_pay_finished);
        // A missing extra shows as "null" after the label, since orderSn is concatenated directly.
        tv_pay_order_sn.setText("订单编号：" + orderSn);
        // Closes only this screen; no result is returned.
        btn_pay_finished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
    }

}
