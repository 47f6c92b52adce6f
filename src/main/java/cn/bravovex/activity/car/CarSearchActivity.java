/*
 * Searches goods by a 17-character frame number (VIN), either typed by the user or picked from a
 * saved history. Each search is recorded first: the history lives in SharedPreferences as one
 * comma-joined string, newest first and kept to about ten entries. historyList mirrors that string
 * for the adapter. After recording, a GET is sent to URL plus the keyword. SearchCallBack builds a
 * display name from the response's "info" object and opens GoodsListActivity when the "list" array
 * is non-empty. flushHistorySearch must run once before any search, because it assigns mSp, which
 * setHistoryList reads.
 */
package cn.bravovex.activity.car;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.SearchHistoryListAdapter;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车架号搜索
 *
 */
public class CarSearchActivity extends BaseActivity implements View.OnClickListener{

	private FrameLayout titlebar_fl_back;
	private EditText et_search;
	private Button btn_search;
	private RelativeLayout rl_hot_search;
	private LinearLayout ll_show_his_list;
	private Button btn_clear_history;
	private ListView lv_history_search;
	private TextView tv_search_history_null;
	private List<String> historyList;
	private SearchHistoryListAdapter historyAdapter;
	/**
	 * Built once when the activity is created, so the user id is the one current at that moment;
	 * the VIN is appended to this string at search time.
	 */
	private String URL = URLConstants.HTTP_DOMAIN + "/index.php?app=brand&act=search&user_id="+UserInfo.getInstance().getUserId()+"&vin=";
	private String mKeyword;
	private SharedPreferences mSp;
	private String searchUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		
		initData();
		initView();
		// Runs after initView and initData because it fills historyList and changes the visibility
		// of views found in initView.
		flushHistorySearch();
	}

	private void initData() {
		mHttp = new MyHttpUtils(this);
		historyList = new ArrayList<String>();
		historyAdapter = new SearchHistoryListAdapter(this, historyList);
	}

	private void initView() {
		titlebar_fl_back = findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		
		et_search = findViewById(R.id.et_search);
		et_search.setHint("请输入17位车架号");
		
		btn_search = findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		rl_hot_search = findViewById(R.id.rl_hot_search);
		rl_hot_search.setVisibility(View.GONE);
		
		btn_clear_history = findViewById(R.id.btn_clear_history);
		btn_clear_history.setOnClickListener(this);
		
		ll_show_his_list = findViewById(R.id.ll_show_history_list);
		tv_search_history_null = findViewById(R.id.tv_search_history_null);
		lv_history_search = findViewById(R.id.lv_history_search);
		lv_history_search.setDivider(null);
		lv_history_search.setAdapter(historyAdapter);
		
		lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping an entry records it again, which moves it to the front, and then repeats
				// the search.
				mKeyword = historyList.get(position);
				
				//设置历史搜索记录
				setHistoryList(mKeyword);
				
				searchUrl=URL+mKeyword.replace(" ", "%20");
				mHttp.doGet(searchUrl, new SearchCallBack());
			}
		});
	}
	
	/**
	 * 刷新已经存入sharedpreferences里面的历史搜索记录
	 */
	private void flushHistorySearch() {
		mSp = getSharedPreferences("search_carnum_history_config", MODE_PRIVATE);
		String history_str = mSp.getString("search_history", "");
		// historyList is still empty here, so this simply loads the stored entries in their saved
		// order.
		historyList.addAll(getListFromHistoryStr(history_str));
		
		if(BaseUtils.isEmpty(historyList)){
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		}else{
			ll_show_his_list.setVisibility(View.VISIBLE);
			tv_search_history_null.setVisibility(View.GONE);
			
			historyAdapter.notifyDataSetChanged();
			setListViewHeight(lv_history_search);
		}
	}
	
	/**
	 * 设置历史数据
	 * @param search_key
	 */
	private void setHistoryList(String search_key){
		//代表输入的字符串不是第一次出现
		String his_str = mSp.getString("search_history", "");
		// A stored string of length 0 or 1 is treated as having no history and is overwritten by
		// the key alone in the else branch.
		if(his_str.length() > 1){
			String[] strs = his_str.split(",");
			
			// With 1 to 9 entries there is still room, so nothing is trimmed; the 10-or-more case
			// is handled in the else branch below.
			if(strs.length >= 1 && strs.length <= 9){
				//记录相同关键字的个数
				int commonCount = 0;
				//相同关键字的位置
				int commonPosition = -1;
				String newHistoryStr = "";
				// commonPosition ends at the last match, so only that one occurrence is removed
				// later.
				for(int j = 0 ; j < strs.length ; j++){
					String firstStr = strs[j];
					if(firstStr.equals(search_key)){
						commonCount++;
						commonPosition = j;
					}
				}
				//代表没有相同关键字,直接添加在历史数据的第一个位置
				if(commonCount == 0){
					// Example: stored "B,C" with key "A" becomes "A,B,C"; the in-memory list just
					// gets "A" inserted at index 0.
					newHistoryStr = search_key + "," + his_str;
					SharedPreferences.Editor edit = mSp.edit();
					edit.putString("search_history", newHistoryStr);
					edit.commit();
					
					historyList.add(0,search_key);
					historyAdapter.notifyDataSetChanged();
				}else{
					//代表有相同关键字,删除数组中相同关键字赋值给一个新的字符串, 在添加到历史数据的第一个位置
					for(int k = 0 ; k < strs.length ; k++){
						// Example: "B,A,C" with key "A" builds ",B,C" here, which the line below
						// prefixes into "A,B,C".
						if(k != commonPosition){
							newHistoryStr = newHistoryStr+","+strs[k];
						}
					}
					//替换早sharedPreferences中的数据
					newHistoryStr = search_key + newHistoryStr;
					SharedPreferences.Editor edit = mSp.edit();
					edit.putString("search_history", newHistoryStr);
					edit.commit();
					
					historyList.clear();
					historyList.addAll(getListFromHistoryStr(newHistoryStr));
					historyAdapter.notifyDataSetChanged();
				}
			}else{
				//记录相同关键字的个数
				int commonCount = 0;
				//相同关键字的位置
				int commonPosition = -1;
				String newHistoryStr = "";
				for(int j = 0 ; j < strs.length ; j++){
					String firstStr = strs[j];
					if(firstStr.equals(search_key)){
						commonCount++;
						commonPosition = j;
					}
				}
				//代表没有相同关键字,直接添加在历史数据的第一个位置, 并且移除历史数据中的最后一个,使总数为10条
				if(commonCount == 0){
					// No match: only the first 9 old entries are kept, so together with the new
					// key there are 10; for example, K0..K9 plus X gives X,K0..K8.
					for(int k = 0 ; k < strs.length ; k++){
						if(k < 9){
							newHistoryStr = newHistoryStr+","+strs[k];
						}
					}
				}else{
					//代表有相同关键字,删除数组中相同关键字赋值给一个新的字符串, 在添加到历史数据的第一个位置
					for(int l = 0 ; l < strs.length ; l++){
						// Match: that entry is dropped and the rest are kept, so the count stays
						// the same after the key is moved to the front.
						if(l != commonPosition){
							newHistoryStr = newHistoryStr+","+strs[l];
						}
					}
				}
				//替换早sharedPreferences中的数据
				newHistoryStr = search_key + newHistoryStr;
				SharedPreferences.Editor edit = mSp.edit();
				edit.putString("search_history", newHistoryStr);
				edit.commit();
				
				historyList.clear();
				historyList.addAll(getListFromHistoryStr(newHistoryStr));
				historyAdapter.notifyDataSetChanged();
			}
		}else{
			//代表输入的字符串是第一次出现
			SharedPreferences.Editor edit = mSp.edit();
			edit.putString("search_history", search_key);
			edit.commit();
			
			historyList.add(0,search_key);
			historyAdapter.notifyDataSetChanged();
		}
		//设置显示历史记录lv显示
		if(!ll_show_his_list.isShown()){
			ll_show_his_list.setVisibility(View.VISIBLE);
		}
		//设置显示历史记录为空的文字提示不显示
		if(tv_search_history_null.isShown()){
			tv_search_history_null.setVisibility(View.GONE);
		}
		
		//设置listView的高度
		setListViewHeight(lv_history_search);
	}

	/**
	 * 当listView的item数量大于10个时, 需将listview显示高度设置为高度为10个item的高度
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		// Height is the sum of the measured heights of up to the first 10 rows; each row is
		// inflated through the adapter and measured unconstrained with measure(0, 0).
		int totalHeight = 0;
		int listCount = 0;
		if(historyAdapter.getCount() >= 10){
			listCount = 10;
		}else{
			listCount = historyAdapter.getCount();
		}
		for (int i = 0; i < listCount; i++) {
			View listItem = historyAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (historyAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}

	/**
	 * 将字符串转化为List
	 * @return
	 */
	private List<String> getListFromHistoryStr(String history_str){
		List<String> dataList = new ArrayList<String>();
		// Without this check, "".split(",") would return one empty element, and the list would
		// show a blank row.
		if(!"".equals(history_str)){
			String history[] = history_str.split(",");
			for (int i = 0; i < history.length; i++) {
				dataList.add(history[i]);
			}
			return dataList;
		}else{
			return dataList;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.titlebar_fl_back){
			((Activity) mContext).finish();
		}else if(v.getId() == R.id.btn_search){
			mKeyword = et_search.getText().toString();
			// Trimming happens before the length check, so surrounding spaces don't count toward
			// the 17 characters.
			mKeyword = mKeyword.trim();
			if(StringUtils.isEmpty(mKeyword)){
				ToastUtils.shortToast(this, "请输入17位车型号");
			}else{
				// Only an exact length of 17 is searched or saved to the history.
				if(mKeyword.length()==17){
					//设置历史搜索记录
					setHistoryList(mKeyword);
					
					searchUrl=URL+mKeyword.replace(" ", "%20");
					mHttp.doGet(searchUrl, new SearchCallBack());
				}else{
					ToastUtils.shortToast(mContext, "车型号格式有误");
				}
			}
		}else if(v.getId() == R.id.btn_clear_history){
			// Clearing writes an empty string, which flushHistorySearch and setHistoryList both
			// treat as no history.
			mSp = getSharedPreferences("search_carnum_history_config", MODE_PRIVATE);
			SharedPreferences.Editor edit = mSp.edit();
			edit.putString("search_history", "");
			edit.commit();
			
			historyList.clear();
			
			historyAdapter.notifyDataSetChanged();
			// Recomputed with zero rows so the list collapses before it is hidden.
			setListViewHeight(lv_history_search);
			
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		}
	}
	
	
	class SearchCallBack extends MyHttpCallback{
		@Override
		public void onSuccess(String result) {
			// This callback has no onStart or onFailure, so VIN searches show no loading dialog
			// and fail silently.
			JSONObject resultObj=JSON.parseObject(result);
			 if(!StringUtils.isEmpty(resultObj)){
				 String dataStr = resultObj.getString("data");
				 if(!StringUtils.isEmpty(dataStr)){
					 JSONObject dataObj = resultObj.getJSONObject("data");
					 String infoStr = dataObj.getString("info");
					 String name = "";
					 String factoryName = "";
					 // Name example: factory "F", displacementModel "D" and year "Y" give "F D Y";
					 // without a factory, "D Y"; with only the year, " Y".
					 if(!StringUtils.isEmpty(infoStr)){
						 JSONObject infoObj = dataObj.getJSONObject("info");
						 if(infoObj.containsKey("factory")){
							 factoryName = infoObj.getString("factory");
							 if(!StringUtils.isEmpty(factoryName)){
								 name = factoryName;
							 }
						 }
						 
						 if(infoObj.containsKey("displacementModel")){
							 String displacementModelName = infoObj.getString("displacementModel");
							 if (!StringUtils.isEmpty(displacementModelName)) {
								 if ( !StringUtils.isEmpty(name)) {
									 name = factoryName + " " + displacementModelName;
								 }else{
									 name = displacementModelName;
								 }
							 }
						 }
						 
						 if(infoObj.containsKey("year")){
							 String yearName = infoObj.getString("year");
							 if (!StringUtils.isEmpty(yearName) ) {
								 if ( !StringUtils.isEmpty(yearName)) {
									 name = name  + " " + yearName;
									}
							}
						 }
					 }
					 JSONArray dataArray = dataObj.getJSONArray("list");
					 // If "list" is empty, nothing happens at all: there is no toast and no
					 // navigation.
					 if(!StringUtils.isEmpty(dataArray)){
						 Intent intent = new Intent();
						 intent.putExtra("fromHomeSearch", true);
						 intent.putExtra("isFromVin", true);
						 intent.putExtra("data", result);
						 intent.putExtra("name", "VIN码搜索");
						 intent.putExtra("isFromCarSet", true);
						 // The "" prefix keeps the extra as a String even when no info fields were
						 // found.
						 intent.putExtra("selectedCartSetName", "" + name);
						 intent.putExtra("searchUrl", searchUrl);
						 intent.setClass(mContext, GoodsListActivity.class);
						 startActivity(intent);
					 }
				 }else{
					 ToastUtils.shortToast(mContext, "暂无此搜索结果");
				 }
				 
			 }else{
				 ToastUtils.shortToast(mContext, "暂无此搜索结果");
			 }
		}
	}
}
