/*
 * Loads the current user's coupons once in onCreate and shows them in a list, or an empty-state
 * layout when there are none. The adapter is built around mDatas before initView attaches it to
 * the ListView. The callback then appends the parsed coupons to that same list and notifies the
 * adapter. The request URL is GET_COUPON_LIST followed directly by the user id.
 */
package cn.bravovex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bravovex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.CouponsAdapter;
import com.evrivel.dualmode.bean.Coupons;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity {

    private DualModeTitlebar mTitleBar;
    private CouponsAdapter mAdapter;
    private ListView mListView;
    /**
     * Shared with the adapter; the callback fills it in place so the adapter sees new rows after
     * notifyDataSetChanged.
     */
    private List<Coupons> mDatas;
    private CustomDialog mLoadingDailog = null;
    private LinearLayout ll_no_coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coupon);
        mDatas = new ArrayList<>();
        // Must exist before initView, which sets it on the ListView.
        mAdapter = new CouponsAdapter(this, mDatas);

        initView();
        mHttp = new MyHttpUtils(this);

        // The user id is appended as is, with no separator added here; this is the activity's only
        // request.
        mHttp.doGet(URLConstants.GET_COUPON_LIST + UserInfo.getInstance().getUserId(),
                new GetCouponCallBack());
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setTitle("优惠券");

        mListView = findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        ll_no_coupon = findViewById(R.id.ll_no_coupon);
    }


    class GetCouponCallBack extends MyHttpCallback {

        @Override
        public void onStart() {
            // Created on the first onStart and reused afterwards.
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(CouponActivity.this, true, "正在加载...");
            }
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(String result) {
            // Dismissed first so the dialog closes on every success path, whatever the status.
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }

            JSONObject resObj = JSON.parseObject(result);

            String status = resObj.getString("status");
            String msg = resObj.getString("msg");

            // status is read as a string and compared with "1"; any other value shows the empty
            // layout and toasts the server message.
            if (status.equals("1")) { // 成功
                String dataArr = resObj.getString("data");
                // data is read as a raw string; a missing or empty value counts as having no
                // coupons.
                if (!StringUtils.isEmpty(dataArr)) {
                    List<Coupons> list = JSON.parseArray(dataArr, Coupons.class);
                    // Appends rather than replaces, which is enough because the list is loaded
                    // only once per activity creation.
                    mDatas.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                    ll_no_coupon.setVisibility(View.GONE);
                } else {
                    ll_no_coupon.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            } else {
                ll_no_coupon.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                ToastUtils.shortToast(mContext, msg);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Failure only closes the dialog; the list and the empty layout keep their
            // layout-defined visibility.
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }

        }

    }
}
