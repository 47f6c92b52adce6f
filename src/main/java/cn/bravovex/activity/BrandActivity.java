/*
 * Shows a pull-to-refresh grid of brands. It loads them from the local database cache first, and
 * from the network when the cache is empty or the user pulls down. The shared callback replaces
 * both the in-memory list mDatas and the cached rows with the response's "data" array, then
 * notifies the adapter built on that list. Tapping a brand opens the goods list with that brand's
 * name and id. onCreate must run initData before initView and getDataFromDb, because both use the
 * adapter, callback and database handle it creates.
 */
package cn.bravovex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.bravovex.App;
import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evrivel.dualmode.adapter.grid.BrandGridViewAdapter;
import com.evrivel.dualmode.bean.BrandBean;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.NetUtil;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class BrandActivity extends BaseActivity {
	private PullToRefreshGridView gv_brand;
	private BrandGridViewAdapter mAdapter;
	private List<BrandBean> mDatas;
	private DualModeTitlebar mTitlebar;
	private BrandListAjaxCallBack mCallBack;
	private CustomDialog mLoadingDailog = null;
	private GridView mGridView;
	private TextView tv_search;
	private DbManager mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_brand);
		initData();
		initView();
		getDataFromDb();
	}

	/**
	 * Network is the fallback only when no cached rows come back, including when the database
	 * handle is null or the read throws. Without a connection it just shows an error toast.
	 */
	private void getDataFromDb() {
		List<BrandBean> brandDatas = null;
		try {
			if(mDb != null){
				brandDatas = mDb.findAll(BrandBean.class);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if(brandDatas != null && brandDatas.size() > 0){
			// Appends to the list the adapter was given, so notifying the adapter is enough to
			// redraw.
			mDatas.addAll(brandDatas);
			mAdapter.notifyDataSetChanged();
		}else{
			if(NetUtil.isNetworkConnected(this)){
				mHttp.doGet(URLConstants.BRAND_REQUEST_URL, mCallBack);
			}else{
				ToastUtils.shortToast(mContext, R.string.toast_request_error);
			}
		}
	}

	private void initData() {
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<BrandBean>();
		mDb = App.getInstance().getDbManager();
		// The adapter receives mDatas, and later code changes this same list in place and then
		// calls notifyDataSetChanged.
		mAdapter = new BrandGridViewAdapter(mContext, mDatas);
		mCallBack = new BrandListAjaxCallBack();
	}

	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("热门品牌");
		tv_search = findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				startActivity(intent);
			}
		});
		gv_brand = findViewById(R.id.gv_brand);
		// Only pulling down from the top triggers a refresh, and each refresh re-requests the
		// whole brand list.
		gv_brand.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mGridView = gv_brand.getRefreshableView();
		gv_brand.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				mHttp.doGet(URLConstants.BRAND_REQUEST_URL, mCallBack);
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as an index into mDatas, the list handed to the
				// adapter.
				BrandBean bean = mDatas.get(position);
				Intent intent = new Intent(mContext, GoodsListActivity.class);
				intent.putExtra("name", bean.getBrand_name());
				// The brand id is sent under the key cate_id, and both origin flags are false.
				intent.putExtra("cate_id", bean.getBrand_id());
				intent.putExtra("fromCategory", false);
				intent.putExtra("fromHomeSearch", false);
				startActivity(intent);
			}
		});
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Used by both the first load and pull-to-refresh. The loading dialog is created once and
	 * reused for later requests.
	 */
	class BrandListAjaxCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(BrandActivity.this,
						true, "正在加载...");
			}
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// Stopping the pull animation here and in onFailure keeps the grid from staying in its
			// refreshing state.
			gv_brand.onRefreshComplete();
			JSONObject jo = JSON.parseObject(result);
			JSONArray dataArray = JSON.parseArray(jo.getString("data"));
			// Only a non-empty array replaces existing data. Otherwise the current list and cache
			// stay as they were and a toast is shown.
			if (!StringUtils.isEmpty(dataArray)) {
				mDatas.clear();
				try {
					if(mDb != null){
						// The whole cached table is cleared before the new rows are saved. For
						// example, 12 cached brands and a 5-item response leave 5 rows.
						mDb.delete(BrandBean.class);
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				for (int i = 0; i < dataArray.size(); i++) {
					BrandBean bean = new BrandBean();
					JSONObject itemObj = dataArray.getJSONObject(i);
					String brand_id = itemObj.getString("brand_id");
					String brand_name = itemObj.getString("brand_name");
					String brand_logo = itemObj.getString("brand_logo");
					bean.setBrand_id(brand_id);
					bean.setBrand_name(brand_name);
					bean.setBrand_logo(brand_logo);
					mDatas.add(bean);
					try {
						if(mDb != null){
							// Each bean is saved separately, and a failed save is only logged, so
							// the cache can end up with fewer rows than the screen shows.
							mDb.save(bean);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {
				ToastUtils.shortToast(mContext, "暂无热门品牌");
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// On failure the list shown stays unchanged.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			gv_brand.onRefreshComplete();
		}
	}
}
