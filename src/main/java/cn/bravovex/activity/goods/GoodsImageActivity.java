/*
 * Shows a swipeable gallery of the goods images passed in the "imgs" extra, with a current-page
 * and total-page counter. onCreate must call initData before initView. initData builds one
 * zoomable page view per image and starts loading each image without waiting for it. initView then
 * hands that view list to the pager and uses the image count for the total label. The pager
 * listener keeps the current-page label in step as the user swipes.
 */
package cn.bravovex.activity.goods;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.adapter.list.MyPagerAdapter;
import com.evrivel.dualmode.bean.ImageAdsBean;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.TouchImageView2;

import java.util.ArrayList;
import java.util.List;

public class GoodsImageActivity extends BaseActivity{
	private ViewPager mViewPager;
	private List<ImageAdsBean> mImgs;
	private List<View> mViewList;	// 大图视图的集合
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private TextView tv_page;			// 页码
	private TextView tv_total_page;		// 总页码
	private DualModeTitlebar mTitlebar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_imgs);
		
		initData();
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// A missing extras bundle or "imgs" entry ends in a NullPointerException, here or at the
		// size loop below.
		mImgs = (List<ImageAdsBean>) getIntent().getExtras().getSerializable("imgs");
		mInflater = LayoutInflater.from(this);
		mViewList = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
		
		// One page per image in list order, so pager position i shows mImgs.get(i); an empty list
		// gives a pager with no pages.
		for (int i = 0; i < mImgs.size(); i++) {
			View view = mInflater.inflate(R.layout.view_pager_goods_img, null);
			TouchImageView2 image = view.findViewById(R.id.imgview);
			String url = mImgs.get(i).getUrl();
			imageLoader.displayImage(url, image, options);
			// Each page can be zoomed up to four times its fitted size.
			image.setMaxZoom(4f);
			mViewList.add(view);
		}
	}
	
	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("大图预览");
		
		tv_page = findViewById(R.id.tv_page);
		tv_total_page = findViewById(R.id.tv_total_page);
		tv_total_page.setText("" + mImgs.size());
		
		mViewPager = findViewById(R.id.viewpager);
		
		mViewPager.setAdapter(new MyPagerAdapter(mViewList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 切换了页码
				tv_page.setText("" + (position + 1));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
		});
		
	}
}
