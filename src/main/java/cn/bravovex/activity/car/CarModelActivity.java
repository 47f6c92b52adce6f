/*
 * Shows car brands as an expandable list grouped under sorted letter headers, with a touchable
 * letter bar, and lets the user drill down from brand to series to the next screen. The first GET
 * fills mDatas with each letter followed by its brands; findKeyInList then records where each
 * header sits, and initKeysView builds the letter bar. Clicking a brand fetches its series into
 * the shared mCarModels list and expands that group, collapsing the previous one. Clicking a
 * series fetches displacement models and starts CarModelActivity2 with them. Expanding a group
 * shifts the rows below it, so resetKeyPos updates the shifted header positions that the letter
 * bar and the scroll listener read.
 */
package cn.bravovex.activity.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.CarModelListAdapter;
import com.evrivel.dualmode.bean.CarModelBean;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.MyExpandableListView;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 车型系列
 */
public class CarModelActivity extends BaseActivity implements View.OnClickListener {
	private DualModeTitlebar mTitlebar;
	/**
	 * Floating letter for the section at the top of the list; both the scroll listener and the
	 * letter bar set it.
	 */
	private TextView fl_key;
	private EditText et_search;
	private LinearLayout ll_keys;
	/**
	 * Large letter overlay, shown only while a finger is on the letter bar.
	 */
	private TextView mTvKey;
	private MyExpandableListView mListView;
	private CarModelListAdapter mAdapter;
	/**
	 * Each letter appears as a String header row followed by that letter's CarModelBean rows; each
	 * index is also the group position in the expandable list.
	 */
	private List<Object> mDatas;//适配器的数据，需要根据key搜索
	/**
	 * Sorted letters, in the same order as the headers in mDatas, so index i here matches index i
	 * in mKeyPos.
	 */
	private List<String> mKeys;
	/**
	 * Header positions with every group collapsed; mKeyPosBackup holds them shifted for the open
	 * group.
	 */
	private List<Integer> mKeyPos;
	private List<Integer> mKeyPosBackup;
	/**
	 * Letter to its collapsed header position; mSelectorBackup holds the shifted position the
	 * letter bar jumps to.
	 */
	private HashMap<String, Integer> mSelector;
	private HashMap<String, Integer> mSelectorBackup;
	/**
	 * Shifted header position to its letter, rebuilt by resetKeyPos so the scroll listener can
	 * recognise header rows.
	 */
	private HashMap<Integer, String> mPosSelector;
	/**
	 * Position of the header whose letter fl_key currently shows.
	 */
	private int mLastKeyPos;
	private int mKeyItemHeight;
	/**
	 * True while a finger is on the letter bar, so the scroll listener leaves fl_key alone.
	 */
	private boolean isTouchScrolling;
	
	/**
	 * Group whose series were last requested or toggled; -1 before any brand click.
	 */
	private int mCurrentItemPos = -1;
	/**
	 * Group last expanded after a successful series load; a failed or empty load puts
	 * mCurrentItemPos back to it.
	 */
	private int mLastItemPos = -1;
	/**
	 * Series of the single open brand, shared with the adapter, so only one group shows children
	 * at a time.
	 */
	private List<String> mCarModels;
	/**
	 * Rows the open group adds below it, 0 when collapsed; passed to resetKeyPos as the offset.
	 */
	private int mChildCount;
	private boolean mIsGroupOpen = false;
	private String mChildUrl = "";
	/**
	 * Ignores further series clicks until the current request ends, so a double tap opens one
	 * screen.
	 */
	private boolean isJumping = false;
	private CustomDialog mLoadingDailog = null;
	
	private boolean mFromHome = true;
	private String firstItemName = "";//车型系列第一层
	private String secondItemName = "";//车型系列第二层
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_car_model);
		
		// Only decides whether the back icon shows; defaults to true when the extra is absent.
		mFromHome = getIntent().getBooleanExtra("fromHome", true);
		
		mHttp = new MyHttpUtils(this);
		mKeys = new ArrayList<>();
		mKeyPos = new ArrayList<Integer>();
		mKeyPosBackup = new ArrayList<Integer>();
		mDatas = new ArrayList<Object>();
		mCarModels = new ArrayList<String>();
		// The adapter holds these same list objects, so the callbacks fill them in place and then
		// notify it.
		mAdapter = new CarModelListAdapter(mContext, mDatas, mCarModels);
		mSelector = new HashMap<String, Integer>();
		mSelectorBackup = new HashMap<String, Integer>();
		mPosSelector = new HashMap<Integer, String>();
		
		initView();
		
		mHttp.doGet(URLConstants.CAR_MODEL_URL, new GetDatasCallBack());
	}
	
	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("车型系列");
		if (mFromHome) {
			mTitlebar.showBackIcon(false);
		} else {
			mTitlebar.showBackIcon(true);
		}
		fl_key = findViewById(R.id.fl_key);
		et_search = findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		ll_keys = findViewById(R.id.ll_keys);
		mTvKey = findViewById(R.id.tv_key);
		mTvKey.setVisibility(View.GONE);
		mListView = findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Header rows are groups too; clicks on them do nothing and are still consumed.
				if (mDatas.get(groupPosition) instanceof CarModelBean) {
					// A different brand needs its series fetched first; GetCarModelCallBack
					// expands it when they arrive.
					if (mCurrentItemPos != groupPosition) {
						mCurrentItemPos = groupPosition;
						mIsGroupOpen = true;
						CarModelBean bean = (CarModelBean) mDatas.get(mCurrentItemPos);
						// Spaces in the brand name become %20 so the query string stays valid.
						String url = URLConstants.CAR_MODEL_URL_GET_BRAND + bean.getBrand();
						mHttp.doGet(url.replace(" ", "%20"), new GetCarModelCallBack());
					} else {
						// Same brand again only toggles it, because mCarModels still holds its
						// series and no request is needed.
						if (mIsGroupOpen) {
							mChildCount = 0;
							mListView.collapseGroup(mCurrentItemPos);
						} else {
							mChildCount = mCarModels.size();
							mListView.expandGroup(mCurrentItemPos);
						}
						mIsGroupOpen = !mIsGroupOpen;
						// Collapsing passes offset 0, which puts every header back at its
						// collapsed position.
						resetKeyPos(mCurrentItemPos, mChildCount);
					}
				}
				// Returning true stops the list from expanding or collapsing the group by itself.
				return true;
			}
		});
		
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				if (!isJumping) {
					isJumping = true;
					CarModelBean bean = (CarModelBean) mDatas.get(groupPosition);
					String url = URLConstants.CAR_MODEL_URL_GET_BRAND + bean.getBrand() +
							"&carSet=" + mCarModels.get(childPosition);
					firstItemName = ""+bean.getBrand();
					secondItemName = mCarModels.get(childPosition);
					mChildUrl = url.replace(" ", "%20");
					mHttp.doGet(mChildUrl, new GetCarSetCallBack());
				}
				return true;
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private boolean isDown = false;
			private int mLastFirstVisibleItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// isDown is true when the first visible index went down, that is, the list moved
				// back toward its top; an unchanged index keeps the last direction.
				if (mLastFirstVisibleItem < firstVisibleItem) {
					isDown = false;
				} else if (mLastFirstVisibleItem > firstVisibleItem) {
					isDown = true;
				}
				mLastFirstVisibleItem = firstVisibleItem;
				
				if(!isTouchScrolling) {
					if (!isDown) {
						// Moving forward, the letter only changes when a header row reaches the
						// top.
						if (mPosSelector.containsKey(firstVisibleItem)) {
							fl_key.setText(mPosSelector.get(firstVisibleItem));
							mLastKeyPos = firstVisibleItem;
						}
					} else {
						// Moving back above the current header switches to the previous shifted
						// header. Example: headers at 0 and 8, mLastKeyPos 8, first visible 7: key
						// index 1 becomes 0, so the letter at 0 shows.
						if (firstVisibleItem < mLastKeyPos) {
							int keyIndex = mKeyPosBackup.indexOf(mLastKeyPos);
							keyIndex = keyIndex - 1 < 0? 0 : keyIndex - 1;
							int keyPos = mKeyPosBackup.get(keyIndex);
							fl_key.setText(mPosSelector.get(keyPos));
							mLastKeyPos = keyPos;
						}
					}
				}
				
			}
		});
	}
	
	private void initKeysView() {
		fl_key.setVisibility(View.VISIBLE);
		// A fixed row height per letter lets the touch handler find the letter by dividing the
		// touch y.
		mKeyItemHeight = BaseUtils.dp2px(mContext, 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mKeyItemHeight);
		for (int i = 0; i < mKeys.size(); i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(mKeys.get(i));
			ll_keys.addView(tv);
		}
		ll_keys.setOnTouchListener(new View.OnTouchListener() {
			private String mLastKey;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				float y = event.getY();
				// Example: rows 40px high and y 95 give index 2; the range check drops touches
				// past the last letter.
				int index = (int) (y / mKeyItemHeight);
				if (index > -1 && index < mKeys.size()) {
					String key = mKeys.get(index);
					mTvKey.setText(key);
					fl_key.setText(key);
					// Scrolls only when the letter changes, not on every move event within one
					// row.
					if(!key.equals(mLastKey)) {
						// The backup map holds positions shifted for the open group, so the jump
						// lands on the header as it is shown.
						mLastKeyPos = mSelectorBackup.get(key);
						mListView.setSelectionFromTop(mLastKeyPos, 0);
						mLastKey = key;
					}
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					// Set on down and on move so the scroll caused by the jump does not overwrite
					// the letter.
					isTouchScrolling = true;
					mTvKey.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:// 移动
					isTouchScrolling = true;
					mTvKey.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:// 离开
					isTouchScrolling = false;
					mTvKey.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	
	/**
	 * 在字母集合中找key，并把key的下标对应到列表真实下标
	 */
	private void findKeyInList() {
		// Also gives the scroll listener its header-to-letter map before any group is opened.
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i) instanceof String) {
				String key = mDatas.get(i).toString();
				mSelector.put(key, i);
				mSelectorBackup.put(key, i);
				mPosSelector.put(i, key);
				mKeyPos.add(i);
				mKeyPosBackup.add(i);
			}
		}
	}
	
	/**
	 * Shifts the index positions of every letter after the clicked group by offset (its child
	 * count, or 0 when collapsed). mKeyPos and mSelector keep the all-collapsed positions, and the
	 * backups receive the shifted ones; the letters at or before it get their collapsed positions
	 * back, as only one group is open at a time. Example: headers A at 0 and B at 5; expanding group 2 with
	 * 3 children moves B to 8. Requires at least one key.
	 */
	public void resetKeyPos(int curtItemPos, int offset) {
		// Finds the last header above the clicked group; index stays 0 when the first header is
		// not above it.
		int index = 0;
		for (int i = 0; i < mKeyPos.size(); i++) {
			if (mKeyPos.get(i) < curtItemPos) {
				index = i;
			} else {
				break;
			}
		}
		int keyPos = mKeyPos.get(index);
		// mKeys and mKeyPos share one order, so the same index gives the section's letter.
		String curtKey = mKeys.get(index);
		Set<String> keys = mSelector.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// String order matches the sort used to build the headers, so greater letters are
			// exactly the later sections.
			if (key.compareTo(curtKey) > 0) {
				mSelectorBackup.put(key, mSelector.get(key) + offset);
			} else {
				mSelectorBackup.put(key, mSelector.get(key));
			}
		}
		
		// Cleared first so positions from a previously open group do not remain as false headers.
		mPosSelector.clear();
		for (int i = 0; i < mKeyPos.size(); i++) {
			int pos = mKeyPos.get(i);
			if (pos > keyPos) {
				pos += offset;
			}
			mKeyPosBackup.set(i, pos);
			mPosSelector.put(pos, mKeys.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//搜索
		case R.id.et_search:
			Intent intent = new Intent(mContext, CarSearchActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
		}
	}
	
	class GetDatasCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CarModelActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String resultStr) {
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultJobj = JSON.parseObject(resultStr);
			// A missing done flag reads as false.
			boolean done = resultJobj.getBooleanValue("done");
			// Cleared even when done is false, so an unsuccessful response leaves an empty list.
			mKeys.clear();
			mDatas.clear();
			mCarModels.clear();
			if (done) {
				JSONObject jobj = resultJobj.getJSONObject("retval");
				// Letter order comes from the sort below, not from the JSON key order.
				Iterator<String> iter = jobj.keySet().iterator();
				while(iter.hasNext()) {
					mKeys.add(iter.next());
				}
				Collections.sort(mKeys);
				for (int i = 0; i < mKeys.size(); i++) {
					String key = mKeys.get(i);
					mDatas.add(key);
					JSONArray jArray = jobj.getJSONArray(key);
					for (int j = 0; j < jArray.size(); j++) {
						CarModelBean bean = new CarModelBean();
						JSONObject beanObj = jArray.getJSONObject(j);
						bean.setKeyId(beanObj.getString("keyId"));
						bean.setBrand(beanObj.getString("brand"));
						bean.setBrand_logo(beanObj.getString("brand_logo"));
						mDatas.add(bean);
					}
				}
				// The key maps must be built from the finished rows before the letter bar jumps
				// with them.
				findKeyInList();
				initKeysView();
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(Throwable t) {
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
	class GetCarModelCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CarModelActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String resultStr) {
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultJobj = JSON.parseObject(resultStr);
			boolean done = resultJobj.getBooleanValue("done");
			if (done) {
				JSONArray jArr = resultJobj.getJSONArray("retval");
				// An empty series list changes nothing; the check below then restores the previous
				// group.
				if(!StringUtils.isEmpty(jArr)) {
					mCarModels.clear();
					for (int i = 0; i < jArr.size(); i++) {
						JSONObject jobj = jArr.getJSONObject(i);
						mCarModels.add(jobj.getString("carSet"));
					}
					mChildCount = mCarModels.size();
					mAdapter.notifyDataSetChanged();
					
					// Only one group stays expanded, since mCarModels holds one brand's series.
					if (mLastItemPos != -1) {
						mListView.collapseGroup(mLastItemPos);
					}
					mListView.expandGroup(mCurrentItemPos);
					mLastItemPos = mCurrentItemPos;
					
					// Scrolls so the row above the brand also shows, clamped to 0 for the first
					// row.
					int pos = mCurrentItemPos - 1;
					pos = pos < 0? 0 : pos;
					mListView.setSelectionFromTop(pos, 0);
					resetKeyPos(mCurrentItemPos, mChildCount);
				}
			}
			// With no series to show, the group that was current before the click stays so.
			if (mLastItemPos != mCurrentItemPos) {
				mCurrentItemPos = mLastItemPos;
				mIsGroupOpen = mListView.isGroupExpanded(mLastItemPos);
			}
		}

		@Override
		public void onFailure(Throwable t) {
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// The group that was current before the click stays so.
			mCurrentItemPos = mLastItemPos;
			mIsGroupOpen = mListView.isGroupExpanded(mLastItemPos);
		}
	}
	
	class GetCarSetCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CarModelActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String resultStr) {
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultJobj = JSON.parseObject(resultStr);
			boolean done = resultJobj.getBooleanValue("done");
			if (done) {
				JSONArray jArr = resultJobj.getJSONArray("retval");
				// An empty result shows a toast instead of opening the next screen.
				if(StringUtils.isEmpty(jArr)) {
					ToastUtils.shortToast(mContext, "暂无搜索结果");
				} else {
					Intent intent = new Intent(mContext, CarModelActivity2.class);
					ArrayList<String> datas = new ArrayList<String>();
					for (int i = 0; i < jArr.size(); i++) {
						datas.add(jArr.getJSONObject(i).getString("displacementModel"));
					}
					isJumping = false;
					// The URL ends with an empty displacementModel parameter for the next screen
					// to append to.
					intent.putExtra("url", mChildUrl + "&displacementModel=");
					intent.putExtra("firstItemName", firstItemName);
					intent.putExtra("secondItemName", secondItemName);
					intent.putStringArrayListExtra("jsonArray", datas);
					((Activity)mContext).startActivity(intent);
				}
			}
			// Reset on every success path, including a false done flag or an empty result.
			isJumping = false;
		}

		@Override
		public void onFailure(Throwable t) {
			// Failure also lifts the guard so the user can tap a series again.
			isJumping = false;
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
	
}
