/*
 * Runs the search screen: it loads the hot words into a flow of tags, shows up to ten recent
 * keywords kept in SharedPreferences, and starts a search when a tag, a history row or the button
 * is used. Every search path first records the keyword through setHistoryList and then calls
 * search(), which sends a 17-character letter-and-digit keyword to a VIN lookup and any other
 * keyword to SearchResultActivity. Pull-to-refresh only refetches the hot words. mKeyword, mSp and
 * the history list are shared between these handlers, and onCreate must load the history, which
 * also sets mSp, before any search can record a keyword.
 */
package cn.bravovex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evrivel.dualmode.adapter.list.SearchHistoryListAdapter;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout titlebar_fl_back;
	
	/**
	 * Holds the names from the last non-empty hot-word response, in server order, and backs the
	 * tags in fl_hot_search.
	 */
	private List<String> hotList;
	/**
	 * Built once when the activity is created, so it carries the user id from that moment;
	 * search() appends the VIN to the trailing "vin=".
	 */
	private String URL = URLConstants.HTTP_DOMAIN+"/index.php?app=brand&act=search&user_id="+UserInfo.getInstance().getUserId()+"&vin=";
	private LayoutInflater mInflater;
	private GetHotSearchCallBack mGetHotCallBack;
	private SearchHistoryListAdapter historyAdapter;
	/**
	 * In-memory mirror of the stored comma-joined history, newest first, shared with
	 * historyAdapter; each change to the stored string is followed by an update here and a
	 * notifyDataSetChanged.
	 */
	private List<String> historyList;
	private PullToRefreshScrollView mRefreshView;
	
	/** 输入搜索关键字 */
	private EditText et_search;
	/** 点击搜索按钮 */
	private Button btn_search;
	private Button btn_clear_history;
	/** 热门搜索 */
	private FlowLayout fl_hot_search;
	private ListView lv_history_search;
	/** 历史搜索记录 */
	private LinearLayout ll_show_his_list;
	/** 没有搜索记录 */
	private TextView tv_search_history_null;
	/**
	 * Kept in a field so SearchCallBack can pass the same URL to GoodsListActivity as "searchUrl".
	 */
	private String searchVinUrl;
	/**
	 * Written by every search trigger just before setHistoryList and search(), which both read it.
	 */
	private String mKeyword;
	/** Android持久化存储的相关属性 */
	private SharedPreferences mSp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		// initData runs first because initView attaches historyAdapter and the hot-word request
		// below needs mHttp and mGetHotCallBack.
		initData();
		initView();
		mHttp.doGet(URLConstants.SEARCH_HOT_URL, mGetHotCallBack);
		flushHistorySearch();
	}
	
	private void initData() {
		mHttp = new MyHttpUtils(this);
		hotList=new ArrayList<String>();
		mGetHotCallBack=new GetHotSearchCallBack();
		
		mInflater = LayoutInflater.from(this);
		historyList = new ArrayList<String>();
		historyAdapter = new SearchHistoryListAdapter(SearchActivity.this, historyList);
	}
	
	private void initView() {
		titlebar_fl_back=findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		mRefreshView=findViewById(R.id.pull_to_refresh);
		/** 搜索关键字 */
		et_search = findViewById(R.id.et_search);
		/** 点击搜索 */
		btn_search = findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		btn_clear_history = findViewById(R.id.btn_clear_history);
		btn_clear_history.setOnClickListener(this);
		fl_hot_search = findViewById(R.id.fl_hot_search);
		ll_show_his_list = findViewById(R.id.ll_show_history_list);
		tv_search_history_null = findViewById(R.id.tv_search_history_null);
		lv_history_search = findViewById(R.id.lv_history_search);
		lv_history_search.setDivider(null);
		lv_history_search.setAdapter(historyAdapter);
		lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mKeyword = historyList.get(pos);
				setHistoryList(mKeyword);
				search();
			}
		});
		
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mHttp.doGet(URLConstants.SEARCH_HOT_URL, mGetHotCallBack);
			}
		});
	}
	
	private void flushHistorySearch() {
		// History is one comma-joined string under "search_history", newest first. A keyword that
		// contains a comma is reloaded as several entries.
		mSp = getSharedPreferences("search_history_config", MODE_PRIVATE);
		String history_str = mSp.getString("search_history", "");
		historyList.addAll(getListFromHistoryStr(history_str));
		if (BaseUtils.isEmpty(historyList)) {
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		} else {
			ll_show_his_list.setVisibility(View.VISIBLE);
			tv_search_history_null.setVisibility(View.GONE);
			historyAdapter.notifyDataSetChanged();
			setListViewHeight(lv_history_search);
		}
	}
	
	/**
	 * Moves search_key to the front of the stored history and trims the history to ten entries,
	 * then rewrites both the preference and historyList. With 1 to 9 stored entries a new key is
	 * prepended, so the list grows by one. With 10 or more, a new key keeps only the first 9 old
	 * entries: "a,...,j" plus "k" becomes "k,a,...,i". A key already present is taken out of its
	 * old place and put first, so the count stays the same. Only the last matching position is
	 * dropped when the key appears more than once.
	 */
	private void setHistoryList(String search_key) {
		SharedPreferences.Editor edit;
		// 读取
		String his_str = mSp.getString("search_history", "");
		// An empty stored string is treated as no history and replaced by search_key alone.
		if (his_str.length() > 0) {
			String[] strs = his_str.split(",");
			// This branch covers 1 to 9 entries, where adding one more still fits the limit of
			// ten.
			if (strs.length >= 1 && strs.length <= 9) {
				int commonCount = 0;
				int commonPosition = -1;
				for (int i = 0; i < strs.length; i++) {
					String firstStr = strs[i];
					if (firstStr.equals(search_key)) {
						commonCount++;
						commonPosition = i;
					}
				}
				// 在数组中不存在此元素
				if (commonCount == 0) {
					his_str = search_key + "," + his_str;
					edit = mSp.edit();
					edit.putString("search_history", his_str);
					edit.commit();
					// Here historyList is updated in place instead of being reloaded, because the
					// new key only goes in front of the existing entries.
					historyList.add(0, search_key);
					historyAdapter.notifyDataSetChanged();
					// 已存在此元素,将该元素添加到首位
				} else {
					String newHistoryStr = "";
					for (int j = 0; j < strs.length; j++) {
						if (j != commonPosition) {
							newHistoryStr = newHistoryStr + "," + strs[j];
						}
					}
					newHistoryStr = search_key + newHistoryStr;
					edit = mSp.edit();
					edit.putString("search_history", newHistoryStr);
					edit.commit();
					historyList.clear();
					historyList.addAll(getListFromHistoryStr(newHistoryStr));
					historyAdapter.notifyDataSetChanged();
				}
			} else {
				// 判断此时的是否已经存在
				int commonCount = 0;
				int commonPosition = -1;
				String newHistoryStr = "";
				for (int i = 0; i < strs.length; i++) {
					String firstStr = strs[i];
					if (firstStr.equals(search_key)) {
						commonCount++;
						commonPosition = i;
					}
				}
				// 不存在相同的
				if (commonCount == 0) {
					for (int j = 0; j < strs.length; j++) {
						// j < 9 keeps the nine newest old entries, so after search_key is
						// prepended the history holds exactly ten.
						if (j < 9) {
							newHistoryStr = newHistoryStr + "," + strs[j];
						}
					}
					// 存在相同的
				} else {
					for (int j = 0; j < strs.length; j++) {
						if (j != commonPosition) {
							newHistoryStr = newHistoryStr + "," + strs[j];
						}
					}
				}
				newHistoryStr = search_key + newHistoryStr;
				edit = mSp.edit();
				edit.putString("search_history", newHistoryStr);
				edit.commit();
				historyList.clear();
				historyList.addAll(getListFromHistoryStr(newHistoryStr));
				historyAdapter.notifyDataSetChanged();
			}
		} else {
			edit = mSp.edit();
			edit.putString("search_history", search_key);
			edit.commit();
			historyList.add(0, search_key);
			historyAdapter.notifyDataSetChanged();
		}

		// The first search after an empty history must switch the screen from the "no history"
		// text to the list.
		if (!ll_show_his_list.isShown())
			ll_show_his_list.setVisibility(View.VISIBLE);
		if (tv_search_history_null.isShown())
			tv_search_history_null.setVisibility(View.GONE);
		
		setListViewHeight(lv_history_search);
	}
	
	/**
	 * Fixes the list's height to the summed measured heights of at most its first 10 rows, each
	 * built fresh through the adapter and measured with unspecified size. Because initView sets a
	 * null divider, the divider term adds 0. An empty adapter therefore gives a height of 0.
	 */
	private void setListViewHeight(ListView listView) {
		int listCount;
		int totalHeight = 0;
		if (historyAdapter.getCount() >= 10) {
			listCount = 10;
		} else {
			listCount = historyAdapter.getCount();
		}
		for (int i = 0; i < listCount; i++) {
			View listItem = historyAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (historyAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * The empty check is needed because "".split(",") returns one blank element, which would show
	 * as an empty history row. For example, "k,a" gives [k, a].
	 */
	private List<String> getListFromHistoryStr(String history_str) {
		List<String> dataList = new ArrayList<String>();
		if (!"".equals(history_str)) {
			String[] history = history_str.split(",");
			for (int i = 0; i < history.length; i++) {
				dataList.add(history[i]);
			}
		}
		return dataList;
	}
	
	/**
	 * Appends one tag per word, each with 12dp left and bottom margins. Tapping a tag searches its
	 * text like the search button does. The caller must clear fl_hot_search first or the tags
	 * accumulate.
	 */
	private void setHotWordContent(List<String> list) {
		int margin = BaseUtils.dp2px(mContext, 12);
		for (int i = 0; i < list.size(); i++) {
			TextView tv = (TextView) mInflater
					.inflate(R.layout.item_hot_tag, null);
			tv.setText(list.get(i));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.bottomMargin = margin;
			tv.setLayoutParams(lp);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mKeyword = ((TextView) v).getText().toString();
					setHistoryList(mKeyword);
					search();
				}
			});
			fl_hot_search.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId()==R.id.titlebar_fl_back) {
			((Activity) mContext).finish();
		} 
		// 搜索 
		else if (v.getId() == R.id.btn_search) {
			mKeyword = et_search.getText().toString();
			// The keyword is trimmed before the empty check, so input made only of spaces shows
			// the toast and is never stored.
			mKeyword = mKeyword.trim();
			// 为空提示
			if (StringUtils.isEmpty(mKeyword)) {
				ToastUtils.shortToast(mContext, R.string.search_keyword_not_null);
			} else {
				setHistoryList(mKeyword);
				search();
			}
		} 
		// 清空历史记录
		else if (v.getId() == R.id.btn_clear_history) {
			// The preference is reopened and overwritten with "", which getListFromHistoryStr
			// reads as no history. The height is recomputed to 0 before the list is hidden.
			mSp = getSharedPreferences("search_history_config", MODE_PRIVATE);
			SharedPreferences.Editor edit = mSp.edit();
			edit.putString("search_history", "");
			edit.commit();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			setListViewHeight(lv_history_search);
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		}
	}
	
	private void search() {
		// 判断搜索字符串是否为VIN码,
		if (mKeyword.length() == 17 && BaseUtils.isLetterDigit(mKeyword)) {
			searchVinUrl = URL + mKeyword.replace(" ", "%20");
			mHttp.doGet(searchVinUrl, new SearchCallBack());
		} else {
			Intent intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra("keyword", mKeyword);
			startActivity(intent);
		}
	}
	
	/**
	 * Handles the VIN lookup reply. It builds a vehicle label from data.info and opens
	 * GoodsListActivity with the raw reply only when data.list is not empty. An empty list shows
	 * nothing; a missing reply or missing data shows the no-result toast.
	 */
	class SearchCallBack extends MyHttpCallback{

		@Override
		public void onSuccess(String result) {
			JSONObject resultObj=JSON.parseObject(result);
			if (!StringUtils.isEmpty(resultObj)) {
				String dataStr=resultObj.getString("data");
				if (!StringUtils.isEmpty(dataStr)) {
					JSONObject dataObj=resultObj.getJSONObject("data");
					// The label joins factory, displacementModel and year with single spaces. For
					// example, "F", "1.6L" and "2015" give "F 1.6L 2015". With no info object,
					// name stays "".
					String name = "";
					String infoStr=dataObj.getString("info");
					if(!StringUtils.isEmpty(infoStr)){
						JSONObject infoObj=dataObj.getJSONObject("info");
						String factoryName = "";
						if(infoObj.containsKey("factory")){
							factoryName = infoObj.getString("factory");
							if(!StringUtils.isEmpty(factoryName)){
								name = factoryName;
							}
						}
						if(infoObj.containsKey("displacementModel")){
							String displacementModelName = infoObj.getString("displacementModel");
							if(!StringUtils.isEmpty(displacementModelName)){
								if(!StringUtils.isEmpty(name)){
									name = factoryName + " " +displacementModelName;
								}else{
									name = displacementModelName;
								}
							}
						}
						if(infoObj.containsKey("year")){
							String yearName = infoObj.getString("year");
							if(!StringUtils.isEmpty(yearName)){
								if(!StringUtils.isEmpty(yearName)){
									name = name +" "+ yearName;
								}
							}
						}
					}
					JSONArray dataArray=dataObj.getJSONArray("list");
					if(!StringUtils.isEmpty(dataArray)){
						Intent intent = new Intent();
						intent.putExtra("fromHomeSearch", true);
						intent.putExtra("isFromVin", true);
						intent.putExtra("data", result);
						intent.putExtra("name", "VIN码搜索");
						intent.putExtra("isFromCarSet", true);
						intent.putExtra("selectedCartSetName", name + "");
						intent.putExtra("searchUrl", searchVinUrl);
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
	
	/**
	 * Refills the hot-word tags from the reply's "data" array of objects with "search_name". The
	 * old words and tags are cleared only when a non-empty array arrives, so an empty or failed
	 * refresh keeps the previous tags.
	 */
	class GetHotSearchCallBack extends MyHttpCallback{

		@Override
		public void onSuccess(String result) {
			// The refresh spinner is stopped in both onSuccess and onFailure, because the same
			// callback serves the initial load and each pull-to-refresh.
			mRefreshView.onRefreshComplete();
			JSONObject search_obj = JSON.parseObject(result);
			String hot_data=search_obj.getString("data");
			if(!StringUtils.isEmpty(hot_data)){
				JSONArray hotArray=JSON.parseArray(hot_data);
				if(!StringUtils.isEmpty(hotArray)){
					hotList.clear();
					fl_hot_search.removeAllViews();
					for (int i = 0; i < hotArray.size(); i++) {
						JSONObject hot_obj=hotArray.getJSONObject(i);
						hotList.add(hot_obj.getString("search_name"));
					}
					setHotWordContent(hotList);
				}
			}
		}

		@Override
		public void onFailure(Throwable e) {
			mRefreshView.onRefreshComplete();
		}
	}
}
