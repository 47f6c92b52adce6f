/*
 * Shows the car-model groups passed in through the intent in an expandable list, and loads each
 * group's years from the server only when that group is clicked. All groups share the single
 * mChildDatas list, which is refilled on every successful group fetch. The group click listener
 * and GetDataCallBack coordinate through mCurrentItemPos, mLastItemPos and mIsGroupOpen. A failed
 * fetch rolls those fields back to the previously loaded group. Clicking a year builds a search
 * query, and when the response holds a non-empty "data" array, GoodsListActivity opens with the
 * raw response and the search URL.
 */
package cn.bravovex.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.CarModelListAdapter2;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型选择界面
 */
public class CarModelActivity2 extends BaseActivity {

	private DualModeTitlebar mTitlebar;
	private ExpandableListView mListView;
	private CarModelListAdapter2 mAdapter;
	private List<String> mDatas;// 组
	private List<String> mChildDatas;// 子项数据
	/**
	 * Base query taken from the intent; the group name, and then "&year=" plus the year, are
	 * appended to it as plain text.
	 */
	private String mUrl = "";
	/**
	 * Group that was clicked last or is being fetched; -1 means none yet.
	 */
	private int mCurrentItemPos = -1;
	/**
	 * Group whose years were last loaded into mChildDatas; it only changes on a successful fetch,
	 * so failures can restore it.
	 */
	private int mLastItemPos = -1;
	/**
	 * Expanded state of mCurrentItemPos, used to toggle that group on repeated clicks without
	 * fetching again.
	 */
	private boolean mIsGroupOpen=false;
	private String searchUrl;
	private CustomDialog mLoadingDailog=null;
	private String firstItemName="";
	private String secondItemName="";
	private String selectedItemName="";//选中的车型名称

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_car_model2);
		mHttp=new MyHttpUtils(this);
		mDatas=new ArrayList<String>();
		mChildDatas=new ArrayList<String>();
		mUrl=getIntent().getStringExtra("url");
		// Replaces the empty list made above, and the adapter is built on this list, so group
		// positions index straight into mDatas.
		mDatas=getIntent().getStringArrayListExtra("jsonArray");
		mAdapter=new CarModelListAdapter2(mContext, mDatas,mChildDatas);
		// Concatenating with "" turns a missing extra into the text "null" instead of null.
		firstItemName=""+getIntent().getStringExtra("firstItemName");
		secondItemName=""+getIntent().getStringExtra("secondItemName");
		initView();
	}

	private void initView() {
		mTitlebar=findViewById(R.id.titlebar);
		if(!StringUtils.isEmpty(firstItemName)&&!StringUtils.isEmpty(secondItemName)){
			mTitlebar.setTitle(firstItemName+"-"+secondItemName);
		}else{
			mTitlebar.setTitle("车型");
		}
		mListView=findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A different group starts a fetch, and expansion waits for GetDataCallBack; the
				// position is set first so the callback knows which group to open.
				if(mCurrentItemPos!=groupPosition){
					mCurrentItemPos=groupPosition;
					mIsGroupOpen=true;
					String url=mUrl+mDatas.get(mCurrentItemPos);
					mHttp.doGet(url.replace(" ", "%20"), new GetDataCallBack());
				}else{
					// Same group again: its years are still in mChildDatas, so the group is only
					// toggled locally.
					if(mIsGroupOpen){
						mListView.collapseGroup(mCurrentItemPos);
					}else{
						mListView.expandGroup(mCurrentItemPos);
					}
					mIsGroupOpen=!mIsGroupOpen;
				}
				// Returning true consumes the click, so the list never expands or collapses a
				// group by itself.
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Example: group "A 4" and year "2010" give mUrl + "A 4&year=2010", and then
				// "A%204" after the space replacement.
				String url=mUrl+mDatas.get(groupPosition)+"&year="+mChildDatas.get(childPosition);
				selectedItemName = "";
				selectedItemName = firstItemName + " " + mDatas.get(groupPosition) + " " + mChildDatas.get(childPosition);//选中的车型名称
				searchUrl=url.replace(" ", "%20");
				url=searchUrl.replace("act=getLevelId", "act=search");
				// Logged-out users are sent as user_id=0.
				if(UserInfo.getInstance().isLogin()){
					url+="&user_id="+UserInfo.getInstance().getUserId();
				}else{
					url+="&user_id=0";
				}
				mHttp.doGet(url, new GetChildDataCallBack());
				return true;
			}
		});
	}
	
	class GetChildDataCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			// Each request creates a new dialog into the shared field, which onSuccess and
			// onFailure dismiss.
			mLoadingDailog=CustomDialog.createDialog(CarModelActivity2.this, true,"正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String msgStr) {
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			JSONObject dataObj = JSON.parseObject(msgStr);
			// An empty parse result, a missing or empty "data" string, and an empty array all lead
			// to the same "no result" toast.
			if(StringUtils.isEmpty(dataObj)){
				ToastUtils.shortToast(mContext, "暂无此搜索结果");
			}else{
				String dataStr = dataObj.getString("data");
				if(!StringUtils.isEmpty(dataStr)){
					JSONArray dataArray = dataObj.getJSONArray("data");
					if(!StringUtils.isEmpty(dataArray)){
						Intent intent = new Intent();
						intent.putExtra("fromHomeSearch", true);
						// The whole raw response is forwarded, so the goods list parses the same
						// JSON again.
						intent.putExtra("data", msgStr);
						intent.putExtra("name", "车型搜索");
						intent.putExtra("isFromCarSet", true);
						intent.putExtra("operType", 1);
						if(!StringUtils.isEmpty(selectedItemName)) {
							intent.putExtra("selectedCartSetName", selectedItemName);
						}
						String url = searchUrl.replace("act=getLevelId", "act=search");
						intent.putExtra("searchUrl", url);
						intent.setClass(mContext, GoodsListActivity.class);
						startActivity(intent);
					}else{
						ToastUtils.shortToast(mContext, "暂无此搜索结果");
					}
				}else{
					ToastUtils.shortToast(mContext, "暂无此搜索结果");
				}
			}
		}

		@Override
		public void onFailure(Throwable e) {
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
		}
	}
	
	class GetDataCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			mLoadingDailog=CustomDialog.createDialog(CarModelActivity2.this, true,"正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String resultStr) {
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			JSONObject resultJobj=JSON.parseObject(resultStr);
			boolean done=resultJobj.getBooleanValue("done");
			if(done){
				// Years come from the "year" field of each "retval" entry and replace whatever the
				// previous group had loaded.
				mChildDatas.clear();
				JSONArray jArr=resultJobj.getJSONArray("retval");
				for(int i=0;i<jArr.size();i++){
					JSONObject jobj=jArr.getJSONObject(i);
					mChildDatas.add(jobj.getString("year"));
				}
				mAdapter.notifyDataSetChanged();
				mListView.expandGroup(mCurrentItemPos);
				if(mLastItemPos!=-1){
					mListView.collapseGroup(mLastItemPos);
				}
				mLastItemPos=mCurrentItemPos;
				mListView.setSelectionFromTop(mCurrentItemPos, 0);
			}else{
				// The group that was current before the click stays so.
				mCurrentItemPos=mLastItemPos;
				mIsGroupOpen=mListView.isGroupExpanded(mLastItemPos);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			// On failure the current position and open flag fall back to the last successfully
			// loaded group, so the next click on the failed group fetches again.
			mCurrentItemPos=mLastItemPos;
			mIsGroupOpen=mListView.isGroupExpanded(mLastItemPos);
		}
		
	}
}
