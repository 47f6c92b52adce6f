/*
 * Lets the user pick a region by drilling down three levels. It starts from the list with
 * parent_id=0 and loads the children of each tapped row into the same list. The tapped names are
 * joined with no separator into mArea and shown in tv_address. A tap on a third-level row returns
 * mArea as "area" and that row's id as "region_id" with RESULT_OK, then closes the screen. isClick
 * blocks taps while a level loads, and the shared callback either shows the new level and unlocks
 * taps, or calls undoClick to roll back to the state saved before the tap.
 */
package cn.bravovex.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.AreaSelectListAdapter;
import com.evrivel.dualmode.bean.AreaBean;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AddressAreaSelectActivity extends BaseActivity
{
    private TextView tv_address;
    private DualModeTitlebar mTitleBar;
    private ListView mListview;
    private AreaSelectListAdapter mAdapter;
    private List<AreaBean> mDatas;

    private String mParentId;
    /**
     * A single callback instance serves the first load and every drill-down request.
     */
    private GetAreaListAjaxCallBack mCallBack;
    /**
     * Level of the list that the next tap belongs to, 1 for the top list. Each tap adds one before
     * deciding, so a tap that lifts it past 3 is the final pick.
     */
    private int mIndex = 1;
    private String mArea = "";
    /**
     * The level and names before the last tap that asked for a level, put back when that request
     * fails or brings no areas.
     */
    private int mLastIndex = 1;
    private String mLastArea = "";
    /**
     * True from a tap until that tap's request ends, so taps during a load are ignored.
     */
    private boolean isClick = false;
    private CustomDialog mLoadingDailog = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_address_select);
        mHttp = new MyHttpUtils(this);
        initView();
        mCallBack = new GetAreaListAjaxCallBack();
        // The first load goes through the same callback; if it fails, undoClick leaves the level
        // at 1 with empty names.
        mHttp.doGet(URLConstants.AREA_LIST_REQUEST_URL+"&parent_id=0", mCallBack);
    }

    private void initView()
    {
        mDatas = new ArrayList<AreaBean>();
        mAdapter = new AreaSelectListAdapter(AddressAreaSelectActivity.this, mDatas);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setTitle("选择地址");
        tv_address = findViewById(R.id.tv_address);
        mListview = findViewById(R.id.listview);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isClick){
                    isClick = true;
                    // Trace: a top-level tap makes this 2 and loads children, a second-level tap
                    // makes it 3 and loads children, and a third-level tap makes it 4 and returns.
                    mIndex += 1;
                    AreaBean bean = mDatas.get(position);
                    // The final tap sends no request, so isClick stays set until the screen
                    // closes.
                    if(mIndex > 3){
                        mArea += bean.getRegion_name();
                        Intent intent = new Intent();
                        intent.putExtra("area", mArea);
                        intent.putExtra("region_id", bean.getRegion_id()+"");
                        setResult(RESULT_OK, intent);
                        AddressAreaSelectActivity.this.finish();
                    }else{
                        // Saves the level and names from before the tap, so undoClick can restore
                        // them if this request fails or returns nothing.
                        mLastIndex = mIndex - 1;
                        mLastArea = mArea;
                        mParentId = bean.getRegion_id();
                        mArea += bean.getRegion_name();
                        tv_address.setText(mArea);
                        mHttp.doGet(URLConstants.AREA_LIST_REQUEST_URL+"&parent_id="+mParentId, mCallBack);
                    }
                }
            }
        });
    }

    //解析地区集合
    private void parseAreaList(JSONArray jsonArray)
    {
        // Refills the list the adapter was built with instead of replacing mDatas, then tells the
        // adapter to redraw.
        List<AreaBean> datas = JSON.parseArray(jsonArray.toJSONString(), AreaBean.class);
        mDatas.clear();
        mDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
    }
    //获取地区集合回调
    class GetAreaListAjaxCallBack extends MyHttpCallback{

        @Override
        public void onStart() {
            // The dialog is created on the first request and shown again for later ones.
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(AddressAreaSelectActivity.this, true, "正在加载...");
            }
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(String result) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            JSONObject jsonObj = JSON.parseObject(result);
            String status = jsonObj.getString("status");
            // Any status other than "1" gets the same toast and rollback as an empty list.
            if("1".equals(status))
            {
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                // An empty data array keeps the current list on screen, shows a toast and takes
                // back the tap.
                if(StringUtils.isEmpty(jsonArray))
                {
                    ToastUtils.shortToast(mContext, "获取地址失败,请重试!");
                    undoClick();
                }else{
                    parseAreaList(jsonArray);
                    isClick = false;
                }
            }else{
                ToastUtils.shortToast(mContext, "获取地址失败,请重试!");
                undoClick();
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
            // Takes back the tap and clears the tap lock so an item can be chosen again.
            undoClick();
        }
    }

    // Puts back the level and names that the failed tap added, and clears the tap lock.
    private void undoClick() {
        mIndex = mLastIndex;
        mArea = mLastArea;
        tv_address.setText(mArea);
        isClick = false;
    }
}
