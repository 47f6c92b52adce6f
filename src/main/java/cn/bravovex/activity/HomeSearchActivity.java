/*
 * Shows up to twelve hot categories and twelve hot brands in two grids, and sends taps to goods
 * lists or to the full category, brand and car model screens. onCreate builds the lists and
 * adapters, wires the views, then calls loadData. loadData fetches from the server when a network
 * is up and otherwise reads the local database. A successful fetch rewrites the database tables so
 * they can stand in later. The shared isFirstLoad flag limits the loading dialog, and the cache
 * fallback after a failed fetch, to requests made before the first success.
 */
package cn.bravovex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bravovex.App;
import cn.bravovex.R;
import cn.bravovex.activity.car.CarModelActivity;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evrivel.dualmode.adapter.grid.SearchCategoryAdapter;
import com.evrivel.dualmode.adapter.grid.SearchHotBrandAdapter;
import com.evrivel.dualmode.bean.BrandItem;
import com.evrivel.dualmode.bean.CategoryItem;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.NetUtil;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.NoScrollGridView;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 查找页面
 * 
 */
public class HomeSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private DualModeTitlebar mTitlebar;

	private NoScrollGridView mGridview;
	private NoScrollGridView mGridview2;
	private PullToRefreshScrollView mRefreshView;

	/**
	 * These lists are handed to the adapters once and later refilled in place with clear and
	 * addAll, so the same list objects stay with the adapters.
	 */
	private List<CategoryItem> mCateDatas;
	private List<BrandItem> mBrandDatas;
	private SearchCategoryAdapter mCateAdapter;
	private SearchHotBrandAdapter mBrandAdapter;
	private MyHttpUtils mHttp;
	/**
	 * May be null; every read and write below checks it before use.
	 */
	private DbManager mDb;
	/**标识是否第一次加载、*/
	private boolean isFirstLoad = true;
	/**
	 * Created in onStart only while isFirstLoad holds, and dismissed by either callback.
	 */
	private CustomDialog mLoadingDailog = null;

	private View search_hot_cate,search_hot_brand,search_hot_car_model;
	private RelativeLayout rl_category_item;
	private RelativeLayout rl_brand_item;
	private RelativeLayout rl_car_item;
	private TextView tv_more_category;
	private TextView tv_more_brand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_search);
		// initData must run before initView because initView puts the adapters it creates on the
		// grids. loadData must follow both because its results touch the views.
		initData();
		initView();
		loadData();
	}

	private void initData() {
		mHttp = new MyHttpUtils(this);
		mCateDatas = new ArrayList<CategoryItem>();
		mBrandDatas = new ArrayList<BrandItem>();
		mDb = App.getInstance().getDbManager();
		mCateAdapter = new SearchCategoryAdapter(mContext, mCateDatas);
		mBrandAdapter = new SearchHotBrandAdapter(mContext, mBrandDatas);
	}

	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("查找");
		mTitlebar.showBackIcon(false);

		mGridview = findViewById(R.id.gridview);
		mGridview2 = findViewById(R.id.gridview2);
		mRefreshView = findViewById(R.id.refresh_scrollview);
		
		search_hot_cate = findViewById(R.id.search_hot_cate);
		search_hot_brand = findViewById(R.id.search_hot_brand);
		search_hot_car_model = findViewById(R.id.search_hot_car_model);

		rl_category_item = findViewById(R.id.rl_category_item);
		rl_brand_item = findViewById(R.id.rl_brand_item);
		rl_car_item = findViewById(R.id.rl_car_item);
		tv_more_category = findViewById(R.id.tv_more_category);
		tv_more_brand = findViewById(R.id.tv_more_brand);
		
		rl_category_item.setOnClickListener(this);
		rl_brand_item.setOnClickListener(this);
		rl_car_item.setOnClickListener(this);
		tv_more_category.setOnClickListener(this);
		tv_more_brand.setOnClickListener(this);

		mGridview.setAdapter(mCateAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mCateDatas directly, which matches the grid because the adapter
				// was built on this same list.
				CategoryItem item = mCateDatas.get(position);
				Intent intent = new Intent(mContext, GoodsListActivity.class);
				intent.putExtra("cate_id", item.getCate_id());
				intent.putExtra("name", item.getCate_name());
				intent.putExtra("fromHomeSearch", false);
				intent.putExtra("fromCategory", true);
				startActivity(intent);
			}
		});

		mGridview2.setAdapter(mBrandAdapter);
		mGridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BrandItem item = mBrandDatas.get(position);
				Intent intent = new Intent(mContext, GoodsListActivity.class);
				// The brand id travels under the same cate_id key that categories use. Only the
				// fromCategory flag differs between the two grids.
				intent.putExtra("cate_id", item.getBrand_id());
				intent.putExtra("name", item.getBrand_name());
				intent.putExtra("fromHomeSearch", false);
				intent.putExtra("fromCategory", false);
				startActivity(intent);
			}
		});

		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull repeats the same online-or-cached choice. After the first success, a
				// failed refresh leaves the shown data as it is.
				loadData();
			}
		});
	}

	private void loadData() {
		// When offline, the cache is read at once and no loading dialog appears.
		if (NetUtil.isNetworkConnected(this)) {
			mHttp.doGet(URLConstants.HOME_SEARCH, new GetDatasCallBack());
		} else {
			readDataFromDB();
		}
	}

	private void readDataFromDB() {
		List<CategoryItem> cateDatas = null;
		List<BrandItem> brandDatas = null;
		
		// If findAll throws, both lists stay null and both sections are hidden below.
		try {
			if (mDb != null) {
				cateDatas = this.mDb.findAll(CategoryItem.class);
				brandDatas = this.mDb.findAll(BrandItem.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
			mRefreshView.onRefreshComplete();
		}

		if (cateDatas != null && cateDatas.size() > 0) {
			// Cached rows replace the displayed ones only when there are any. An empty table hides
			// the section but leaves the old list contents in place.
			mCateDatas.clear();
			mCateDatas.addAll(cateDatas);
			search_hot_cate.setVisibility(View.VISIBLE);
			mCateAdapter.notifyDataSetChanged();
		}else{
			search_hot_cate.setVisibility(View.GONE);
		}
		
		if (brandDatas != null && brandDatas.size() > 0) {
			mBrandDatas.clear();
			mBrandDatas.addAll(brandDatas);
			search_hot_brand.setVisibility(View.VISIBLE);
			mBrandAdapter.notifyDataSetChanged();
		}else{
			search_hot_brand.setVisibility(View.GONE);
		}

		// Ends the pull animation whether or not any data was found.
		mRefreshView.onRefreshComplete();
	}

	class GetDatasCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			//显示自定义加载对话框
			if(isFirstLoad){
				mLoadingDailog = CustomDialog.createDialog(HomeSearchActivity.this, true, "正在加载...");
				mLoadingDailog.show();
			}
		}

		@Override
		public void onSuccess(String resultStr) {
			// Cleared first, so later refreshes show no dialog and, on failure, keep the current
			// data instead of reading the cache.
			isFirstLoad = false;
			mRefreshView.onRefreshComplete();
			// 关闭自定义加载对话框
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultJobj = JSON.parseObject(resultStr);
			JSONArray cateArray = resultJobj.getJSONArray("category");
			// When the category array is empty, the section hides and both the list and the table
			// keep their old rows.
			if (!StringUtils.isEmpty(cateArray)) {
				mCateDatas.clear();
				try {
					if (mDb != null) {
						// The whole table is emptied before the new rows are saved, so the cache
						// holds only the latest response.
						mDb.delete(CategoryItem.class);
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				int cate_count = 12;
				// Takes at most twelve entries: an array of 20 gives 12 items, and one of 5 gives
				// 5.
				for (int i = 0; i < cate_count && i < cateArray.size(); i++) {
					CategoryItem item = new CategoryItem();
					JSONObject cateItem = cateArray.getJSONObject(i);
					item.setCate_id(cateItem.getString("cate_id"));
					item.setCate_name(cateItem.getString("cate_name"));
					item.setImg_url(cateItem.getString("picture"));
					mCateDatas.add(item);
					// 缓存到数据库
					try {
						if (mDb != null) {
							// A failed save is only logged; the item still shows but is absent
							// from the cache.
							mDb.save(item);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				search_hot_cate.setVisibility(View.VISIBLE);
				mCateAdapter.notifyDataSetChanged();
			}else{
				search_hot_cate.setVisibility(View.GONE);
			}
			JSONArray brandArray = resultJobj.getJSONArray("brand");
			if (!StringUtils.isEmpty(brandArray)) {
				mBrandDatas.clear();
				try {
					if (mDb != null) {
						mDb.delete(BrandItem.class);
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				int brand_count = 12;
				// Same cap as categories: at most twelve brands are shown and cached.
				for (int i = 0; i < brand_count && i < brandArray.size(); i++) {
					BrandItem item = new BrandItem();
					JSONObject brandItem = brandArray.getJSONObject(i);
					item.setBrand_id(brandItem.getString("brand_id"));
					item.setBrand_name(brandItem.getString("brand_name"));
					item.setBrand_logo(brandItem.getString("brand_logo"));
					mBrandDatas.add(item);
					// 缓存到数据库
					try {
						if (mDb != null) {
							mDb.save(item);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				search_hot_brand.setVisibility(View.VISIBLE);
				mBrandAdapter.notifyDataSetChanged();
			}else{
				search_hot_brand.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// Once a fetch has succeeded, failures keep whatever is on screen rather than swapping
			// in cached rows.
			if(isFirstLoad){
				// 从网络读取数据失败则尝试从数据库缓存中获取
				readDataFromDB();
			}
			mRefreshView.onRefreshComplete();
			//关闭自定义加载对话框
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each header item and its matching "more" link open the same screen. The car entry also
		// passes fromHome as false.
		switch (v.getId()) {
		//品牌条目
		case R.id.rl_brand_item:
			intent = new Intent(mContext,BrandActivity.class);
			startActivity(intent);
			break;
		//品牌更多
		case R.id.tv_more_brand:
			intent = new Intent(mContext,BrandActivity.class);
			startActivity(intent);
			break;
		//车型条目
		case R.id.rl_car_item:
			intent = new Intent(mContext,CarModelActivity.class);
			intent.putExtra("fromHome", false);
			startActivity(intent);
			break;
		//分类条目
		case R.id.rl_category_item:
			intent = new Intent(mContext,CategoryActivity.class);
			startActivity(intent);
			break;
		//分类更多
		case R.id.tv_more_category:
			intent = new Intent(mContext,CategoryActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
