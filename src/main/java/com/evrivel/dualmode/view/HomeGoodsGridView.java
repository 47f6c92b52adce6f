/*
 * Shows one home-screen section, a title row with an icon and colored name above a grid of goods,
 * and opens the goods detail screen for a tapped item. initView must run once after inflation to
 * bind the views and attach the adapter to mDatas. initData then replaces the list contents and
 * refreshes the grid.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsDetailActivity;

import com.evrivel.dualmode.adapter.grid.HomeGoodsAdapter;
import com.evrivel.dualmode.bean.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 listView 公用布局，使用grid显示item
 */
public class HomeGoodsGridView extends LinearLayout implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<Goods> mDatas;
	private HomeGoodsAdapter mAdapter;
	private ImageView title_icon;
	private TextView title_name;
	private GridView gridview;

	/**
	 * The context is kept for the adapter, the title colors and starting the detail screen.
	 */
	public HomeGoodsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void initView() {
		mDatas = new ArrayList<Goods>() ;
		title_icon = findViewById(R.id.title_icon);
		title_name = findViewById(R.id.title_name);
		gridview = findViewById(R.id.gridview) ;
		mAdapter = new HomeGoodsAdapter(mContext, mDatas);
		gridview.setAdapter(mAdapter) ;
		
		gridview.setOnItemClickListener(this);
	}

	/*
	 * @param title:标题名字，imgId:图标
	 */
	public void initData(String title, int imgId, int cateType, List<? extends Goods> datas) {
		// Clearing first makes each call replace the shown goods rather than append. cateType 1, 2
		// and 3 pick red, green and orange; any other value keeps the title's current color.
		mDatas.clear();
		title_icon.setBackgroundResource(imgId);
		if (cateType == 1) {
			title_name.setTextColor(mContext.getResources().getColor(R.color.red_1));
		} else if (cateType == 2) {
			title_name.setTextColor(mContext.getResources().getColor(R.color.green));
		} else if (cateType == 3) {
			title_name.setTextColor(mContext.getResources().getColor(R.color.orange));
		}
		title_name.setText(title);
		mDatas.addAll(datas);
		mAdapter.notifyDataSetChanged();
	}

	/*
	 * 跳转到商品详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes mDatas directly because the adapter is built over that same list. The
		// context is cast to Activity to start the detail screen with the item's goods_id.
		Goods goods = mDatas.get(pos) ;
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goods.getGoods_id());
		((Activity) mContext).startActivity(intent);
	}

}
