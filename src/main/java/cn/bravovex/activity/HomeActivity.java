/*
 * Builds the shop home screen from one home request: a banner carousel, category and brand grids,
 * four ad blocks, a guess-you-like strip, a notice ticker and three goods sections. onCreate
 * prepares the lists and adapters, binds the views, then calls loadData. When the device is
 * online, loadData asks the server through getInfoFromNet; when offline, it falls back to the
 * local database through getDataFromDB. On success GetInfoCallBack hands the JSON to
 * parseHomeDatas, whose display methods refill the shared lists, replace each section's cached
 * table and show or hide the section. Ad taps end in onAdsTypeItemClick, onAdsClick or
 * loadGoodsList, which map an ads type code or an id to a target screen.
 */
package cn.bravovex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bravovex.App;
import cn.bravovex.R;
import cn.bravovex.activity.creditshop.CreditsShopListActivity;
import cn.bravovex.activity.goods.GoodsDetailActivity;
import cn.bravovex.activity.goods.GoodsListActivity;
import cn.bravovex.activity.login.LoginActivity;
import cn.bravovex.htmt5.HomeAdsH5Activity;
import cn.bravovex.htmt5.MessageDetailH5Activity;
import cn.bravovex.interfaces.OnRecyclerViewScrollListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.adapter.grid.HomeAds2Adapter;
import com.evrivel.dualmode.adapter.grid.HomeAds3Adapter;
import com.evrivel.dualmode.adapter.grid.HomeAds4Adapter;
import com.evrivel.dualmode.adapter.grid.HomeCategoryAdapter;
import com.evrivel.dualmode.adapter.grid.HomeHotBrandAdapter;
import com.evrivel.dualmode.adapter.recycleview.HomeLikeAdapter;
import com.evrivel.dualmode.bean.AdsCommonBean;
import com.evrivel.dualmode.bean.AdsCommonBean1;
import com.evrivel.dualmode.bean.AdsCommonBean2;
import com.evrivel.dualmode.bean.AdsCommonBean3;
import com.evrivel.dualmode.bean.AdsCommonBean4;
import com.evrivel.dualmode.bean.HomeBrandItem;
import com.evrivel.dualmode.bean.HomeCategoryItem;
import com.evrivel.dualmode.bean.HomeHotItemGoods;
import com.evrivel.dualmode.bean.HomeLikeBean;
import com.evrivel.dualmode.bean.HomeNewItemGoods;
import com.evrivel.dualmode.bean.HomeRecommedItemGoods;
import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.bean.notice.NoticeBean;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.IntentUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.NetUtil;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.HomeGoodsGridView;
import com.evrivel.dualmode.view.MyAdGallery;
import com.evrivel.dualmode.view.MyAds3Gallery;
import com.evrivel.dualmode.view.MyAds4Gallery;
import com.evrivel.dualmode.view.NoScrollGridView;
import com.evrivel.dualmode.view.NonScrollListView;
import com.evrivel.dualmode.view.dialog.CustomDialog;
import com.evrivel.dualmode.view.imageview.DoubleSizeImageView1_1;
import com.evrivel.dualmode.view.imageview.DoubleSizeImageView2_3;
import com.evrivel.dualmode.view.notice.UpView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * The activity listens to the three carousels and to clicks on the search box, the five ads 1
 * slots, the like-more views, the message entry and the more-brand link. The banner, ads 3 and ads
 * 4 carousels report the tapped index back through onAdItemClick, onAds3ItemClick and
 * onAds4ItemClick.
 */
public class HomeActivity extends BaseActivity implements MyAdGallery.MyOnItemClickListener, MyAds3Gallery.MyOnAds3ItemClickListener, MyAds4Gallery.MyOnAds4ItemClickListener, View.OnClickListener {

    private List<NoticeBean> mNoticeList;
    /**
     * Request code for the login screen opened from the message entry. onActivityResult matches it
     * and opens the message list once login returns RESULT_OK.
     */
    private final int REQUEST_MESSAGE_LOGIN = 2;
    private MyAdGallery mGallery;
    private LinearLayout mPointLL;
    private List<AdsCommonBean> mAdsDatas;
    /**
     * Window width from BaseUtils, read once in onCreate. Every carousel URL is formatted to this
     * width and to half of it as height, so a width of 1080 asks for 1080 by 540 images.
     */
    private int IMAGE_WIDTH;

    private NoScrollGridView mCategoryView;
    private List<HomeCategoryItem> mCateDatas;
    private HomeCategoryAdapter mCateAdpter;

    private NoScrollGridView mBrandGridView;
    private List<HomeBrandItem> mBrandDatas;
    private HomeHotBrandAdapter mHotBrandAdpter;

    private TextView tv_more_brand;
    private LinearLayout ll_msg_layout;

    private EditText et_search;

    private DbManager mDb;

    private HomeGoodsGridView home_new_view;
    private List<HomeNewItemGoods> mNewList;

    private HomeGoodsGridView home_hot_view;
    private List<HomeHotItemGoods> mHotList;

    private HomeGoodsGridView home_recommed_view;
    private List<HomeRecommedItemGoods> mRecommedList;

    private DoubleSizeImageView2_3 iv_cate_1_4_1;
    private DoubleSizeImageView1_1 iv_cate_1_4_2, iv_cate_1_4_3, iv_cate_1_4_4, iv_cate_1_4_5;
    /**
     * Items of the ads 1 block. Index j feeds slot iv_cate_1_4_(j+1), so only the first five items
     * have a slot and can be tapped.
     */
    private List<AdsCommonBean1> mAdsList1;
    /**
     * These two fields are set in displayAds1List(JSONArray) or in getDataFromDB before any ads 1
     * image is drawn. The List overload of displayAds1List uses them without setting them.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private RelativeLayout home_ads;
    private View home_hot_brand;
    private View home_ads_1_4;
    private View home_ads_2;
    private View home_ads_3;
    private View home_ads_4;

    private NoScrollGridView ads2GridView;
    private HomeAds2Adapter mAds2Adpter;
    private List<AdsCommonBean2> mAds2List;

    private List<AdsCommonBean3> mAds3List;
    private RelativeLayout adsHorizontalRl3;
    private NonScrollListView adsVerticalListView3;
    private MyAds3Gallery adsHorizontalLv3;
    private LinearLayout adspointLL3;

    private List<AdsCommonBean4> mAds4List;
    private HomeAds4Adapter mAds4Adpter;
    private LinearLayout adspointLL4;
    private MyAds4Gallery adsHorizontalLv4;
    private RelativeLayout adsHorizontalRl;
    private NonScrollListView adsVerticalListView4;
    private PullToRefreshScrollView mRefreshView;
    /**
     * Footer under the goods sections. It is shown after every parsed response and, on the cache
     * path, only when at least one goods section has data.
     */
    private View view_load_finish;

    /**
     * Layout flags copied from the is_on object of the response, where 1 selects the carousel and
     * anything else selects the vertical list. Both start at 0, so until a response sets them the
     * ads 3 and 4 blocks use the list layout.
     */
    private int ads3Vertical = 0;
    private int ads4Vertical = 0;

    /**
     * Shared by the cache path and GetInfoCallBack. It is created lazily on first use and reused
     * afterwards, so at most one loading dialog exists per activity.
     */
    private CustomDialog mLoadingDailog = null;
    /**
     * Stays true until the first successful network response. While it is true, an offline or
     * failed load reads the database cache; after that, such loads only end the pull-to-refresh.
     */
    private boolean isFirstLoad = true;
    private ImageView iv_scan;
    private LinearLayout mLlNotice;
    private LinearLayout mLlGuestLike;
    private TextView mTvLikeMore;

    /**
     * Ticker that pages the notice rows built by setNoticeView; it receives a fresh list of views
     * on each refresh.
     */
    private UpView mUvNotice;

    /**
     * Backing list of the horizontal guess-you-like RecyclerView; the scroll listener's 10-item
     * threshold is measured on the adapter built over it.
     */
    private List<HomeLikeBean> mLikeDatas;
    private RecyclerView mRcvLike;
    private HomeLikeAdapter mLikeAdapter;
    private LinearLayout mLlLikeMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mHttp = new MyHttpUtils(this);
        mDb = App.getInstance().getDbManager();
        IMAGE_WIDTH = BaseUtils.getWindowWidth(this);
        // Order matters here. initData builds the adapters that initView attaches to the grids and
        // the RecyclerView. loadData needs the views, the database handle and IMAGE_WIDTH to be
        // set already.
        initData();
        initView();
        loadData();
    }

    /**
     * Creates every list once. The display methods later clear and refill these same objects
     * instead of replacing them, then call notifyDataSetChanged, so the adapters built here go on
     * showing current content.
     */
    private void initData() {
        mAdsDatas = new ArrayList<>();
        mCateDatas = new ArrayList<>();
        mBrandDatas = new ArrayList<>();

        mAdsList1 = new ArrayList<>();
        mAds2List = new ArrayList<>();
        mAds3List = new ArrayList<>();
        mAds4List = new ArrayList<>();

        mNewList = new ArrayList<>();
        mHotList = new ArrayList<>();
        mRecommedList = new ArrayList<>();
        mLikeDatas = new ArrayList<>();

        mCateAdpter = new HomeCategoryAdapter(this, mCateDatas);
        mHotBrandAdpter = new HomeHotBrandAdapter(this, mBrandDatas);

        mAds2Adpter = new HomeAds2Adapter(mContext, mAds2List);
        mAds4Adpter = new HomeAds4Adapter(this, mAds4List);

        mLikeAdapter = new HomeLikeAdapter(this, mLikeDatas);
    }

    /**
     * Looks up all views and wires the listeners. Grid and list taps are routed by position into
     * the matching data list, so each list has to stay in the order its adapter shows.
     */
    private void initView() {
        iv_scan = findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.showScanActivity(HomeActivity.this);
            }
        });
        ll_msg_layout = findViewById(R.id.ll_msg_layout);
        et_search = findViewById(R.id.home_search);
        et_search.setOnClickListener(this);
        mRefreshView = findViewById(R.id.refresh_scrollview);
        tv_more_brand = findViewById(R.id.tv_more_brand);
        tv_more_brand.setOnClickListener(this);

        //广告布局
        home_ads = findViewById(R.id.home_ads);
        mGallery = findViewById(R.id.adgallery);
        mPointLL = findViewById(R.id.pointLL);

        home_hot_brand = findViewById(R.id.home_hot_brand);
        //        中部分类
        mCategoryView = findViewById(R.id.category_view);
        mCategoryView.setAdapter(mCateAdpter);
//        热门品牌
        mBrandGridView = findViewById(R.id.home_hot_brand_view);
        mBrandGridView.setAdapter(mHotBrandAdpter);

//        新品推荐
        home_new_view = findViewById(R.id.home_new_view);
        home_new_view.initView();
//        热品
        home_hot_view = findViewById(R.id.home_hot_view);
        home_hot_view.initView();

//        促销
        home_recommed_view = findViewById(R.id.home_recommed_view);
        home_recommed_view.initView();

        //ads1
        home_ads_1_4 = findViewById(R.id.home_ads_1_4);

        iv_cate_1_4_1 = findViewById(R.id.iv_cate_1_4_1);
        iv_cate_1_4_2 = findViewById(R.id.iv_cate_1_4_2);
        iv_cate_1_4_3 = findViewById(R.id.iv_cate_1_4_3);
        iv_cate_1_4_4 = findViewById(R.id.iv_cate_1_4_4);
        iv_cate_1_4_5 = findViewById(R.id.iv_cate_1_4_5);

        iv_cate_1_4_1.setOnClickListener(this);
        iv_cate_1_4_2.setOnClickListener(this);
        iv_cate_1_4_3.setOnClickListener(this);
        iv_cate_1_4_4.setOnClickListener(this);
        iv_cate_1_4_5.setOnClickListener(this);

        //ads2
        home_ads_2 = findViewById(R.id.home_ads_2);
        ads2GridView = findViewById(R.id.ads2GridView);
        ads2GridView.setAdapter(mAds2Adpter);

        //ads3
        home_ads_3 = findViewById(R.id.home_ads_3);
        adsHorizontalRl3 = findViewById(R.id.adsHorizontalRl3);
        adsVerticalListView3 = findViewById(R.id.adsVerticalListView3);
        adsHorizontalLv3 = findViewById(R.id.adsHorizontalLv3);
        adspointLL3 = findViewById(R.id.adspointLL3);

        //ads4
        home_ads_4 = findViewById(R.id.home_ads_4);
        adsHorizontalRl = findViewById(R.id.adsHorizontalRl);
        adsVerticalListView4 = findViewById(R.id.adsVerticalListView4);
        adsHorizontalLv4 = findViewById(R.id.adsHorizontalLv4);
        adspointLL4 = findViewById(R.id.adspointLL4);

        //最底部的加载完成：
        view_load_finish = findViewById(R.id.view_load_finish);

        // Pulling the scroll view runs the same loadData path as the first load. Every branch of
        // that path ends the refresh with onRefreshComplete, either directly or in
        // GetInfoCallBack.
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });
        // The three carousels call back into this activity with the index of the tapped image.
        // That index refers to the list whose URLs were passed to start.
        mGallery.setListener(this);
        adsHorizontalLv3.setListener(this);
        adsHorizontalLv4.setListener(this);
        ll_msg_layout.setOnClickListener(this);

        // Taps in the ads 2, 3 and 4 lists pass the raw adapter position to the child click
        // helpers, which use it to index mAds2List, mAds3List and mAds4List.
        ads2GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAds2ChildClick(position);
            }
        });

        adsVerticalListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAds3ChildClick(position);
            }
        });

        adsVerticalListView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAds4ChildClick(position);
            }
        });

//      分类
        mCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Prefixing with an empty string turns a null id or name into the text null rather
                // than a null reference. loadGoodsList then opens the category screen for id 0, or
                // a goods list marked as coming from a category.
                HomeCategoryItem item = mCateDatas.get(position);
                String cateId = "" + item.getCate_id();
                String cateName = "" + item.getCate_name();
                loadGoodsList(cateId, cateName, true);
            }
        });

//      品牌
        mBrandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same conversion as the category grid, but fromCategory is false, so
                // loadGoodsList builds a brand goods list from the same cate_id extra.
                HomeBrandItem item = mBrandDatas.get(position);
                String brandId = "" + item.getBrand_id();
                String brandName = "" + item.getBrand_name();
                loadGoodsList(brandId, brandName, false);
            }
        });
//        公告
        mLlNotice = findViewById(R.id.ll_home_notice);
        mUvNotice = findViewById(R.id.uv_notice);
        //        猜你喜欢：
        mLlLikeMore = findViewById(R.id.ll_like_more);
        mTvLikeMore = findViewById(R.id.tv_like_more);
        mLlGuestLike = findViewById(R.id.ll_guest_like);
        mRcvLike = findViewById(R.id.rcv_like);
        // The like strip scrolls sideways inside the vertical scroll view, so its manager is set
        // to horizontal before the adapter is attached.
        LinearLayoutManager llmLike = new LinearLayoutManager(this);
        llmLike.setOrientation(LinearLayoutManager.HORIZONTAL);// 设置 recyclerview 布局方式为横向布局
        mRcvLike.setLayoutManager(llmLike);
        mRcvLike.setAdapter(mLikeAdapter);
        mLlLikeMore.setOnClickListener(this);
        mTvLikeMore.setOnClickListener(this);

        mLikeAdapter.setOnClickListener(new HomeLikeAdapter.LikeItemClickListener() {
            @Override
            public void onItemClick(HomeLikeBean homeLikeBean) {
                showGoodsDetail(homeLikeBean.getGoods_id());
            }
        });
        // Ten items is the threshold for the more link. With 10 or more items, reaching the end
        // shows tv_like_more and immediately opens the full guess-you-like list. When the listener
        // reports an item visible again, the text is hidden. With 9 items neither callback changes
        // anything.
        mRcvLike.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (mLikeAdapter != null && mLikeAdapter.getItemCount() >= 10) {
                    mTvLikeMore.setVisibility(View.VISIBLE);
                    showLikeMore();
                }
            }

            @Override
            public void onItemVisible() {
                super.onItemVisible();
                if (mLikeAdapter != null && mLikeAdapter.getItemCount() >= 10) {
                    mTvLikeMore.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Chooses the data source. When online, the request always goes to the server. When offline,
     * the cache is read only while isFirstLoad is true, because that flag turns false only after a
     * successful response has filled the screen; otherwise just the refresh spinner is stopped.
     */
    private void loadData() {
        if (NetUtil.isNetworkConnected(this)) {
            //网络数据
            getInfoFromNet();
        } else {
            //数据库数据，仅首次加载时读取
            if (isFirstLoad) getDataFromDB();
            else mRefreshView.onRefreshComplete();
        }
    }

    /**
     * Rebuilds the screen from the tables the display methods last wrote. A section is shown only
     * when its table read returned a non-empty list, and it is hidden otherwise. The notice ticker
     * is not touched here. Ads 3 and 4 always use the carousel layout on this path, whatever
     * ads3Vertical and ads4Vertical hold.
     */
    private void getDataFromDB() {
        boolean isShowLoadMore = false; //默认设为加载完成为隐藏
        List<AdsCommonBean> adsList = null;
        List<HomeCategoryItem> cateList = null;
        List<HomeBrandItem> brandList = null;
        List<AdsCommonBean1> ads1List = null;
        List<AdsCommonBean2> ads2List = null;
        List<AdsCommonBean3> ads3List = null;
        List<AdsCommonBean4> ads4List = null;
        List<HomeNewItemGoods> newList = null;
        List<HomeHotItemGoods> hotList = null;
        List<HomeRecommedItemGoods> recomendList = null;
        List<HomeLikeBean> homeLikeBeans = null;

        if (mLoadingDailog == null) {
            mLoadingDailog = CustomDialog.createDialog(this, true, "正在加载...");
        }
        // The dialog is shown before the synchronous database reads and dismissed at the end of
        // this method, so it covers only the cache work.
        mLoadingDailog.show();

        try {
            if (mDb != null) {
                adsList = mDb.findAll(AdsCommonBean.class);
                cateList = mDb.findAll(HomeCategoryItem.class);
                brandList = mDb.findAll(HomeBrandItem.class);
                ads1List = mDb.findAll(AdsCommonBean1.class);
                ads2List = mDb.findAll(AdsCommonBean2.class);
                ads3List = mDb.findAll(AdsCommonBean3.class);
                ads4List = mDb.findAll(AdsCommonBean4.class);

                newList = mDb.findAll(HomeNewItemGoods.class);
                hotList = mDb.findAll(HomeHotItemGoods.class);
                recomendList = mDb.findAll(HomeRecommedItemGoods.class);
                homeLikeBeans = mDb.findAll(HomeLikeBean.class);
            }
        } catch (DbException e) {
            // After a database error the lists not yet read stay null, so their sections below are
            // hidden. The dialog is dismissed again at the end, which does no harm.
            if (mLoadingDailog != null) mLoadingDailog.dismiss();
            mRefreshView.onRefreshComplete();
            e.printStackTrace();
        }

        // Banner URLs are sized to the screen; IMAGE_WIDTH 720 gives 720 by 360. The empty-string
        // prefix turns a null source URL into text before it is formatted.
        if (!StringUtils.isEmpty(adsList)) {
            mAdsDatas.clear();
            mAdsDatas.addAll(adsList);
            String[] resource = new String[mAdsDatas.size()];
            for (int i = 0; i < mAdsDatas.size(); i++) {
                int width = IMAGE_WIDTH;
                int height = width / 2;
                String url = "" + mAdsDatas.get(i).getSource_url();
                url = ImageLoaderUtils.formatImageUrl(url, width, height);
                resource[i] = url;
            }
            mGallery.start(this, resource, 4000, mPointLL, R.drawable.point_blue, R.drawable.point_white);
            home_ads.setVisibility(View.VISIBLE);
        } else {
            home_ads.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(homeLikeBeans)) {
            mLikeDatas.clear();
            mLikeDatas.addAll(homeLikeBeans);
            mLlGuestLike.setVisibility(View.VISIBLE);
            mLikeAdapter.notifyDataSetChanged();
        } else {
            mLlGuestLike.setVisibility(View.GONE);
        }

//        分类
        if (!StringUtils.isEmpty(cateList)) {
            mCateDatas.clear();
            mCateDatas.addAll(cateList);
            mCategoryView.setVisibility(View.VISIBLE);
            mCateAdpter.notifyDataSetChanged();
        } else {
            mCategoryView.setVisibility(View.GONE);
        }

        // The loader and its options are set before displayAds1List(mAdsList1) because that
        // overload draws with these fields without setting them.
        if (!StringUtils.isEmpty(ads1List)) {
            mAdsList1.clear();
            mAdsList1.addAll(ads1List);
            imageLoader = ImageLoader.getInstance();
            options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
            home_ads_1_4.setVisibility(View.VISIBLE);
            displayAds1List(mAdsList1);
        } else {
            home_ads_1_4.setVisibility(View.GONE);
        }

        // Cached ads 3 always start the carousel and hide the vertical list. displayAds3List, by
        // contrast, decides from ads3Vertical.
        if (!StringUtils.isEmpty(ads3List)) {
            mAds3List.clear();
            mAds3List.addAll(ads3List);
            String[] resource = new String[mAds3List.size()];
            for (int i = 0; i < mAds3List.size(); i++) {
                int width = IMAGE_WIDTH;
                int height = width / 2;
                String url = "" + mAds3List.get(i).getSource_url();
                url = ImageLoaderUtils.formatImageUrl(url, width, height);
                resource[i] = url;
            }
            adsHorizontalRl3.setVisibility(View.VISIBLE);
            adsVerticalListView3.setVisibility(View.GONE);

            //设置图片轮播
            adsHorizontalLv3.start(this, resource, 4000, adspointLL3, R.drawable.point_blue, R.drawable.point_white);

            home_ads_3.setVisibility(View.VISIBLE);
        } else {
            home_ads_3.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(ads2List)) {
            mAds2List.clear();
            mAds2List.addAll(ads2List);

            home_ads_2.setVisibility(View.VISIBLE);
            mAds2Adpter.notifyDataSetChanged();
        } else {
            home_ads_2.setVisibility(View.GONE);
        }

        // Same carousel setup as ads 3, but with the fourth block's own container, list and dot
        // row.
        if (!StringUtils.isEmpty(ads4List)) {
            mAds4List.clear();
            mAds4List.addAll(ads4List);
            String[] resource = new String[mAds4List.size()];
            for (int i = 0; i < mAds4List.size(); i++) {
                int width = IMAGE_WIDTH;
                int height = width / 2;
                String url = "" + mAds4List.get(i).getSource_url();
                url = ImageLoaderUtils.formatImageUrl(url, width, height);
                resource[i] = url;
            }
            adsHorizontalRl.setVisibility(View.VISIBLE);
            adsVerticalListView4.setVisibility(View.GONE);

            //设置图片轮播
            adsHorizontalLv4.start(this, resource, 4000, adspointLL4, R.drawable.point_blue, R.drawable.point_white);
            home_ads_4.setVisibility(View.VISIBLE);
        } else {
            home_ads_4.setVisibility(View.GONE);
        }

        //热门品牌
        if (!StringUtils.isEmpty(brandList)) {
            mBrandDatas.clear();
            mBrandDatas.addAll(brandList);
            home_hot_brand.setVisibility(View.VISIBLE);
            mHotBrandAdpter.notifyDataSetChanged();
        } else {
            home_hot_brand.setVisibility(View.GONE);
        }

        //新品推荐 data
        if (!StringUtils.isEmpty(newList)) {
            mNewList.clear();
            mNewList.addAll(newList);

            // The cached goods lists are handed to the same HomeGoodsGridView.initData as the
            // network path, with the section title, an icon and the section value 1, 2 or 3.
            home_new_view.initData(getString(R.string.home_new_title), R.drawable.ic_hot_icon, 1, mNewList);
            home_new_view.setVisibility(View.VISIBLE);
            isShowLoadMore = true;
        } else {
            home_new_view.setVisibility(View.GONE);
        }
        //精品推荐 data
        if (!StringUtils.isEmpty(recomendList)) {
            mRecommedList.clear();
            mRecommedList.addAll(recomendList);
            home_recommed_view.initData(getString(R.string.home_rmd_title), R.drawable.ic_hot_icon, 2, mRecommedList);
            home_recommed_view.setVisibility(View.VISIBLE);
            isShowLoadMore = true;
        } else {
            home_recommed_view.setVisibility(View.GONE);
        }
        //热销商品 data
        if (!StringUtils.isEmpty(hotList)) {
            mHotList.clear();
            mHotList.addAll(hotList);
            home_hot_view.initData(getString(R.string.home_hot_title), R.drawable.ic_hot_icon, 3, mHotList);
            home_hot_view.setVisibility(View.VISIBLE);
            isShowLoadMore = true;
        } else {
            home_hot_view.setVisibility(View.GONE);
        }

        // Any one of the three goods sections holding data is enough to show the footer. If all
        // three are empty it stays hidden.
        if (isShowLoadMore) view_load_finish.setVisibility(View.VISIBLE);
        else view_load_finish.setVisibility(View.GONE);

        if (mLoadingDailog != null) mLoadingDailog.dismiss();
        // Ending the refresh here covers both the offline first load and the fallback from
        // onFailure.
        mRefreshView.onRefreshComplete();
    }

    /**
     * Callback for the home request. onStart shows the shared loading dialog. onSuccess marks the
     * first load done before parsing, and onFailure falls back to the cache only while isFirstLoad
     * is still true. Both outcomes dismiss the dialog and end the pull-to-refresh.
     */
    class GetInfoCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(HomeActivity.this, true, "正在加载...");
            }
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(String result) {
            // The flag is cleared before parsing. A response that throws while being parsed
            // therefore still counts as the first load, and later failures no longer read the
            // cache.
            isFirstLoad = false;
            if (mLoadingDailog != null) mLoadingDailog.dismiss();
            mRefreshView.onRefreshComplete();
            parseHomeDatas(result);
        }

        @Override
        public void onFailure(Throwable e) {
            // On the first load the cache is read before the dismiss below. getDataFromDB shows
            // and dismisses the same dialog itself, so the call here closes it a second time.
            if (isFirstLoad) getDataFromDB(); //加载失败，从数据库读取数据
            if (mLoadingDailog != null) mLoadingDailog.dismiss();
            mRefreshView.onRefreshComplete();
        }
    }

    /**
     * Builds the GET URL for the home endpoint and appends user_id: the logged-in user's id, or 0
     * for a guest. A guest request therefore ends in &user_id=0.
     */
    private void getInfoFromNet() {
        String url = URLConstants.getUrl(URLConstants.APP.HOME, "get_index");
        if (UserInfo.getInstance().isLogin()) url = url + "&user_id=" + UserInfo.getInstance().getUserId();
        else url = url + "&user_id=0";
        mHttp.doGet(url, new GetInfoCallBack());
    }

    /**
     * Walks the response keys in a fixed order and shows or hides each section by whether its
     * value is empty. Each display method also rewrites its section's cache table. A section
     * missing from the response is hidden on screen but keeps its older cache rows. The footer is
     * always shown at the end.
     */
    private void parseHomeDatas(String datas) {
        JSONObject dataObject = JSON.parseObject(datas);
//        广告图片
        JSONArray adsArray = dataObject.getJSONArray("ads_on");
        if (!StringUtils.isEmpty(adsArray)) {
            displayAds(adsArray);
            home_ads.setVisibility(View.VISIBLE);
        } else {
            home_ads.setVisibility(View.GONE);
        }
//        分类
        JSONArray cateListArray = dataObject.getJSONArray("cate_list");
        if (!StringUtils.isEmpty(cateListArray)) {
            displayCateList(cateListArray);
            mCategoryView.setVisibility(View.VISIBLE);
        } else {
            mCategoryView.setVisibility(View.GONE);
        }

        // 猜你喜欢：
        JSONArray likeListArray = dataObject.getJSONArray("is_sales");
        if (!StringUtils.isEmpty(likeListArray)) {
            displayLikeList(likeListArray);
            mLlGuestLike.setVisibility(View.VISIBLE);
        } else {
            mLlGuestLike.setVisibility(View.GONE);
        }

        //        消息通知
        JSONArray noticListArray = dataObject.getJSONArray("message_data");
        if (!StringUtils.isEmpty(noticListArray)) {
            displayNoticeList(noticListArray);
            mLlNotice.setVisibility(View.VISIBLE);
        } else {
            mLlNotice.setVisibility(View.GONE);
        }

//		热门品牌
        JSONArray hotBrandArray = dataObject.getJSONArray("show_brand");
        // Visibility is set before the brand grid is filled. Either order works, because
        // displayHotBrandList only touches the list and adapter.
        if (!StringUtils.isEmpty(hotBrandArray)) {
            home_hot_brand.setVisibility(View.VISIBLE);
            displayHotBrandList(hotBrandArray);
        } else {
            home_hot_brand.setVisibility(View.GONE);
        }
//		新品推荐商品
        String newListStr = dataObject.getString("new_list");
        if (!StringUtils.isEmpty(newListStr)) {
            JSONArray newListArray = dataObject.getJSONArray("new_list");
            displayNewList(newListArray);
        } else {
            home_new_view.setVisibility(View.GONE);
        }
//		热门商品
        String hotListStr = dataObject.getString("hot_list");
        if (!StringUtils.isEmpty(hotListStr)) {
            JSONArray hotListArray = dataObject.getJSONArray("hot_list");
            displayHotList(hotListArray);
        } else {
            home_hot_view.setVisibility(View.GONE);
        }

//		精品推荐
        String recommendListStr = dataObject.getString("recommend_list");
        if (!StringUtils.isEmpty(recommendListStr)) {
            JSONArray recommendListArray = dataObject.getJSONArray("recommend_list");
            displayRecommendList(recommendListArray);
        } else {
            home_recommed_view.setVisibility(View.GONE);
        }

        // is_on has to be read before ads_3 and ads_4 are displayed, because displayAds3List and
        // displayAds4List choose their layout from the two flags. A missing key inside is_on
        // yields 0 from getIntValue, which selects the vertical list. A missing is_on object
        // leaves the previous flags in force.
        JSONObject adsOnObj = dataObject.getJSONObject("is_on");
        if (!StringUtils.isEmpty(adsOnObj)) {
            ads3Vertical = adsOnObj.getIntValue("ads_3"); //取 0，1
            ads4Vertical = adsOnObj.getIntValue("ads_4");
        }

        //ads_1
        JSONArray ads1ListArray = dataObject.getJSONArray("ads_1");
        if (!StringUtils.isEmpty(ads1ListArray)) {
            home_ads_1_4.setVisibility(View.VISIBLE);
            displayAds1List(ads1ListArray);
        } else {
            home_ads_1_4.setVisibility(View.GONE);
        }
        //ads_2
        JSONArray ads2ListArray = dataObject.getJSONArray("ads_2");
        if (!StringUtils.isEmpty(ads2ListArray)) {
            home_ads_2.setVisibility(View.VISIBLE);
            displayAds2List(ads2ListArray);
        } else {
            home_ads_2.setVisibility(View.GONE);
        }
        //ads_3
        JSONArray ads3ListArray = dataObject.getJSONArray("ads_3");
        if (!StringUtils.isEmpty(ads3ListArray)) {
            home_ads_3.setVisibility(View.VISIBLE);
            displayAds3List(ads3ListArray);
        } else {
            home_ads_3.setVisibility(View.GONE);
        }
        //ads_4
        JSONArray ads4ListArray = dataObject.getJSONArray("ads_4");
        if (!StringUtils.isEmpty(ads4ListArray)) {
            home_ads_4.setVisibility(View.VISIBLE);
            displayAds4List(ads4ListArray);
        } else {
            home_ads_4.setVisibility(View.GONE);
        }
        view_load_finish.setVisibility(View.VISIBLE);
    }

    /**
     * Copies goods_id, goods_name and default_image from each element into a new HomeLikeBean. An
     * item without a goods_id is still listed, but tapping it does nothing, because
     * showGoodsDetail checks for an empty id.
     */
    private void displayLikeList(JSONArray likeArray) {
        mLikeDatas.clear();
        try {
            // Every display method of a cached section first clears its table and then saves each
            // item. The cache therefore holds only the latest response for each section. A failed
            // delete or save is only logged, and the items are still shown.
            if (mDb != null) mDb.delete(HomeLikeBean.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < likeArray.size(); i++) {
            HomeLikeBean item = new HomeLikeBean();
            JSONObject likeItem = likeArray.getJSONObject(i);
            item.setGoods_id(likeItem.getString("goods_id"));
            item.setGoods_name(likeItem.getString("goods_name"));
            item.setDefault_image(likeItem.getString("default_image"));
            mLikeDatas.add(item);
            try {
                if (mDb != null) mDb.save(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        mLikeAdapter.notifyDataSetChanged();
    }

    /**
     * The notice list is created on first use and cleared on later refreshes before setNoticeView
     * pages it. Titles, send time, cover and content are kept for the detail screen.
     */
    private void displayNoticeList(JSONArray noticeArray) {
        if (mNoticeList == null) mNoticeList = new ArrayList<>();
        else mNoticeList.clear();
        for (int i = 0; i < noticeArray.size(); i++) {
            NoticeBean item = new NoticeBean();
            JSONObject noticeItem = noticeArray.getJSONObject(i);
            item.setMessage_id(noticeItem.getString("message_id"));
            item.setTitle(noticeItem.getString("title"));
            item.setSend_time(noticeItem.getString("send_time"));
            item.setCover(noticeItem.getString("cover"));
            item.setContent(noticeItem.getString("content"));
            mNoticeList.add(item);
        }
        setNoticeView();
    }

    /**
     * Packs the notices two per inflated row for the UpView ticker. For 5 notices, i takes 0, 2
     * and 4, giving three rows. The third row shows only tv_notice_1, because index 5 does not
     * exist and tv_notice_2 is hidden. Each row's listeners capture i, so the first line opens
     * notice i and the second opens notice i + 1.
     */
    private void setNoticeView() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < mNoticeList.size(); i += 2) {
            // A final copy is needed because the anonymous listeners can only capture effectively
            // final locals, and i changes on each pass.
            final int position = i;
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_notice_view, null);
            TextView tv1 = moreView.findViewById(R.id.tv_notice_1);
            TextView tv2 = moreView.findViewById(R.id.tv_notice_2);
            moreView.findViewById(R.id.tv_notice_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNoticeDetail(position);
                }
            });
            moreView.findViewById(R.id.tv_notice_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNoticeDetail(position + 1);
                }
            });
            tv1.setText(StringUtils.isEmptyInit(mNoticeList.get(i).getTitle()));
            // StringUtils.isEmptyInit is applied to each title before it is set, the same wrapper
            // used for ad titles passed to GoodsListActivity.
            if (mNoticeList.size() > i + 1) tv2.setText(StringUtils.isEmptyInit(mNoticeList.get(i + 1).getTitle()));
            else moreView.findViewById(R.id.tv_notice_2).setVisibility(View.GONE);
            views.add(moreView);
        }
        mUvNotice.setViews(views);
    }

    /**
     * Saves every element to mAdsList1 and the cache, but only indexes 0 to 4 have an image slot.
     * A sixth item is stored yet never drawn or reachable by a tap. Slots with no matching item
     * are left as they were.
     */
    private void displayAds1List(JSONArray ads1ListArray) {
        mAdsList1.clear();
        try {
            if (mDb != null) mDb.delete(AdsCommonBean1.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        // The loader and its options are stored in fields so the cached overload of
        // displayAds1List can reuse them on the database path.
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
        for (int j = 0; j < ads1ListArray.size(); j++) {
            JSONObject adsObj = ads1ListArray.getJSONObject(j);
            String id = adsObj.getString("id");
            String title = adsObj.getString("title");
            String sourceUrl = adsObj.getString("source_url");
            String adsType = adsObj.getString("ads_type");
            String targetUrl = adsObj.getString("target_url");
            AdsCommonBean1 bean = new AdsCommonBean1();
            bean.setId(id);
            bean.setTitle(title);
            bean.setSource_url(sourceUrl);
            bean.setAds_type(adsType);
            bean.setTarget_url(targetUrl);
            mAdsList1.add(bean);
            try {
                if (mDb != null) mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (j == 0) {
                imageLoader.displayImage(sourceUrl, iv_cate_1_4_1, options);
            } else if (j == 1) {
                imageLoader.displayImage(sourceUrl, iv_cate_1_4_2, options);
            } else if (j == 2) {
                imageLoader.displayImage(sourceUrl, iv_cate_1_4_3, options);
            } else if (j == 3) {
                imageLoader.displayImage(sourceUrl, iv_cate_1_4_4, options);
            } else if (j == 4) {
                imageLoader.displayImage(sourceUrl, iv_cate_1_4_5, options);
            }
        }
    }

    private void displayAds2List(JSONArray ads2ListArray) {
        mAds2List.clear();
        try {
            if (mDb != null) mDb.delete(AdsCommonBean2.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        for (int i = 0; i < ads2ListArray.size(); i++) {
            JSONObject adsObj = ads2ListArray.getJSONObject(i);
            String id = adsObj.getString("id");
            String title = adsObj.getString("title");
            String sourceUrl = adsObj.getString("source_url");
            String adsType = adsObj.getString("ads_type");
            String targetUrl = adsObj.getString("target_url");
            AdsCommonBean2 bean = new AdsCommonBean2();
            bean.setId(id);
            bean.setTitle(title);
            bean.setSource_url(sourceUrl);
            bean.setAds_type(adsType);
            bean.setTarget_url(targetUrl);
            mAds2List.add(bean);
            try {
                if (mDb != null) mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        mAds2Adpter.notifyDataSetChanged();
    }

    /**
     * Refills mAds3List and its cache table, then applies the layout chosen by ads3Vertical. The
     * list branch builds a new HomeAds3Adapter over mAds3List on every call.
     */
    private void displayAds3List(JSONArray ads3ListArray) {
        mAds3List.clear();
        try {
            if (mDb != null) mDb.delete(AdsCommonBean3.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < ads3ListArray.size(); i++) {
            JSONObject adsObj = ads3ListArray.getJSONObject(i);
            String id = adsObj.getString("id");
            String title = adsObj.getString("title");
            String sourceUrl = adsObj.getString("source_url");
            String adsType = adsObj.getString("ads_type");
            String targetUrl = adsObj.getString("target_url");
            AdsCommonBean3 bean = new AdsCommonBean3();
            bean.setId(id);
            bean.setTitle(title);
            bean.setSource_url(sourceUrl);
            bean.setAds_type(adsType);
            bean.setTarget_url(targetUrl);
            mAds3List.add(bean);
            try {
                if (mDb != null) mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        //is_on 中取值为1就横向轮播，否则纵向列表
        if (ads3Vertical == 1) {
            adsHorizontalRl3.setVisibility(View.VISIBLE);
            adsVerticalListView3.setVisibility(View.GONE);
            // The size check keeps the carousel from being started with no images, even though
            // parseHomeDatas only calls this method for a non-empty array.
            if (mAds3List.size() > 0) {
                int width = IMAGE_WIDTH;
                int height = width / 2;
                String[] resource = new String[mAds3List.size()];
                for (int i = 0; i < mAds3List.size(); i++) {
                    String url = mAds3List.get(i).getSource_url();
                    url = ImageLoaderUtils.formatImageUrl(url, width, height);
                    resource[i] = url;
                }
                //设置图片轮播
                adsHorizontalLv3.start(this, resource, 4000, adspointLL3, R.drawable.point_blue, R.drawable.point_white);
            }
        } else {
            adsHorizontalRl3.setVisibility(View.GONE);
            adsVerticalListView3.setVisibility(View.VISIBLE);
            HomeAds3Adapter ads3Adpter = new HomeAds3Adapter(mContext, mAds3List);
            adsVerticalListView3.setAdapter(ads3Adpter);
        }
    }

    /**
     * Same steps as displayAds3List for the fourth block. ads4Vertical equal to 1 starts
     * adsHorizontalLv4; any other value shows the list with a new HomeAds4Adapter.
     */
    private void displayAds4List(JSONArray ads4ListArray) {
        mAds4List.clear();
        try {
            if (mDb != null) mDb.delete(AdsCommonBean4.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < ads4ListArray.size(); i++) {
            JSONObject adsObj = ads4ListArray.getJSONObject(i);
            String id = adsObj.getString("id");
            String title = adsObj.getString("title");
            String sourceUrl = adsObj.getString("source_url");
            String adsType = adsObj.getString("ads_type");
            String targetUrl = adsObj.getString("target_url");
            AdsCommonBean4 bean = new AdsCommonBean4();
            bean.setId(id);
            bean.setTitle(title);
            bean.setSource_url(sourceUrl);
            bean.setAds_type(adsType);
            bean.setTarget_url(targetUrl);
            mAds4List.add(bean);
            try {
                if (mDb != null) mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (ads4Vertical == 1) {
            adsHorizontalRl.setVisibility(View.VISIBLE);
            adsVerticalListView4.setVisibility(View.GONE);
            if (mAds4List.size() > 0) {
                int width = IMAGE_WIDTH;
                int height = width / 2;
                String[] resource = new String[mAds4List.size()];
                for (int i = 0; i < mAds4List.size(); i++) {
                    String url = mAds4List.get(i).getSource_url();
                    url = ImageLoaderUtils.formatImageUrl(url, width, height);
                    resource[i] = url;
                }
                //设置图片轮播
                adsHorizontalLv4.start(this, resource, 4000, adspointLL4, R.drawable.point_blue, R.drawable.point_white);
            }
        } else {
            adsHorizontalRl.setVisibility(View.GONE);
            adsVerticalListView4.setVisibility(View.VISIBLE);
            HomeAds4Adapter ads4Adpter = new HomeAds4Adapter(mContext, mAds4List);
            adsVerticalListView4.setAdapter(ads4Adpter);
        }
    }

    // 显示数据库中缓存的 ads1 图片
    private void displayAds1List(List<AdsCommonBean1> adsCommonBean1) {
        for (int j = 0; j < adsCommonBean1.size(); j++) {
            if (j == 0) {
                imageLoader.displayImage(adsCommonBean1.get(j).getSource_url(), iv_cate_1_4_1, options);
            } else if (j == 1) {
                imageLoader.displayImage(adsCommonBean1.get(j).getSource_url(), iv_cate_1_4_2, options);
            } else if (j == 2) {
                imageLoader.displayImage(adsCommonBean1.get(j).getSource_url(), iv_cate_1_4_3, options);
            } else if (j == 3) {
                imageLoader.displayImage(adsCommonBean1.get(j).getSource_url(), iv_cate_1_4_4, options);
            } else if (j == 4) {
                imageLoader.displayImage(adsCommonBean1.get(j).getSource_url(), iv_cate_1_4_5, options);
            }
        }
    }

    /**
     * Top banner: rebuilds mAdsDatas and its cache table, then starts mGallery with URLs at full
     * width and half height. The gallery later reports taps by index into mAdsDatas, so the URL
     * array and the list share one order.
     */
    private void displayAds(JSONArray adsArray) {
        mAdsDatas.clear();
        try {
            if (mDb != null) mDb.delete(AdsCommonBean.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < adsArray.size(); i++) {
            JSONObject adsObj = adsArray.getJSONObject(i);
            String id = adsObj.getString("id");
            String title = adsObj.getString("title");
            String sourceUrl = adsObj.getString("source_url");
            String adsType = adsObj.getString("ads_type");
            String targetUrl = adsObj.getString("target_url");
            AdsCommonBean bean = new AdsCommonBean();
            bean.setId(id);
            bean.setTitle(title);
            bean.setSource_url(sourceUrl);
            bean.setAds_type(adsType);
            bean.setTarget_url(targetUrl);
            mAdsDatas.add(bean);
            try {
                if (mDb != null) mDb.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (mAdsDatas.size() > 0) {
            int width = IMAGE_WIDTH;
            int height = width / 2;
            String[] resource = new String[mAdsDatas.size()];
            for (int i = 0; i < mAdsDatas.size(); i++) {
                String url = mAdsDatas.get(i).getSource_url();
                url = ImageLoaderUtils.formatImageUrl(url, width, height);
                resource[i] = url;
            }
            mGallery.start(this, resource, 4000, mPointLL, R.drawable.point_blue, R.drawable.point_white);
        }
    }

    /**
     * Category items keep cate_id, cate_name and img_url. The grid's click handler reads
     * mCateDatas by the same position the adapter shows.
     */
    private void displayCateList(JSONArray cateArray) {
        mCateDatas.clear();
        try {
            if (mDb != null) mDb.delete(HomeCategoryItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < cateArray.size(); i++) {
            HomeCategoryItem item = new HomeCategoryItem();
            JSONObject cateItem = cateArray.getJSONObject(i);
            item.setCate_id(cateItem.getString("cate_id"));
            item.setCate_name(cateItem.getString("cate_name"));
            item.setImg_url(cateItem.getString("img_url"));
            mCateDatas.add(item);
            try {
                if (mDb != null) mDb.save(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        mCateAdpter.notifyDataSetChanged();
    }

    private void displayHotBrandList(JSONArray brandArray) {
        mBrandDatas.clear();
        try {
            if (mDb != null) mDb.delete(HomeBrandItem.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // At most 12 brands are kept. With 20 in the response, indexes 0 to 11 are shown and
        // saved, and the rest are dropped both on screen and in the cache.
        for (int i = 0; i < 12 && i < brandArray.size(); i++) {
            HomeBrandItem item = new HomeBrandItem();
            JSONObject brandItem = brandArray.getJSONObject(i);
            item.setBrand_id(brandItem.getString("brand_id"));
            item.setBrand_name(brandItem.getString("brand_name"));
            item.setBrand_logo(brandItem.getString("brand_logo"));
            mBrandDatas.add(item);
            try {
                if (mDb != null) mDb.save(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        mHotBrandAdpter.notifyDataSetChanged();
    }

    /**
     * Maps default_image onto goods_img for each entry and passes the list to
     * HomeGoodsGridView.initData with the title, an icon and the value 1. The section is made
     * visible here rather than in parseHomeDatas.
     */
    private void displayNewList(JSONArray newListArray) {
        mNewList.clear();
        try {
            if (mDb != null) mDb.delete(HomeNewItemGoods.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < newListArray.size(); i++) {
            JSONObject jobj = newListArray.getJSONObject(i);
            HomeNewItemGoods goods = new HomeNewItemGoods();
            goods.setGoods_id(jobj.getString("goods_id"));
            goods.setGoods_name(jobj.getString("goods_name"));
            goods.setBuy_price(jobj.getString("buy_price"));
            goods.setPrice(jobj.getString("price"));
            goods.setGoods_img(jobj.getString("default_image"));
            mNewList.add(goods);
            try {
                if (mDb != null) mDb.save(goods);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        home_new_view.initData(getString(R.string.home_new_title), R.drawable.ic_hot_icon, 1, mNewList);
        home_new_view.setVisibility(View.VISIBLE);
    }

    /**
     * Same mapping as displayNewList, writing the recommended-goods table and passing the value 2
     * to initData.
     */
    private void displayRecommendList(JSONArray recommendListArray) {
        // 精品推荐
        mRecommedList.clear();
        try {
            if (mDb != null) mDb.delete(HomeRecommedItemGoods.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < recommendListArray.size(); i++) {
            JSONObject jobj = recommendListArray.getJSONObject(i);
            HomeRecommedItemGoods goods = new HomeRecommedItemGoods();
            goods.setGoods_id(jobj.getString("goods_id"));
            goods.setGoods_name(jobj.getString("goods_name"));
            goods.setBuy_price(jobj.getString("buy_price"));
            goods.setPrice(jobj.getString("price"));
            goods.setGoods_img(jobj.getString("default_image"));
            mRecommedList.add(goods);
            try {
                if (mDb != null) mDb.save(goods);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        home_recommed_view.initData(getString(R.string.home_rmd_title), R.drawable.ic_quxiao_icon, 2, mRecommedList);
        home_recommed_view.setVisibility(View.VISIBLE);
    }

    /**
     * Same mapping as displayNewList, writing the hot-goods table and passing the value 3 to
     * initData.
     */
    private void displayHotList(JSONArray hotListArray) {
        //热门商品 data
        mHotList.clear();
        try {
            if (mDb != null) mDb.delete(HomeHotItemGoods.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < hotListArray.size(); i++) {
            JSONObject jobj = hotListArray.getJSONObject(i);
            HomeHotItemGoods goods = new HomeHotItemGoods();
            goods.setGoods_id(jobj.getString("goods_id"));
            goods.setGoods_name(jobj.getString("goods_name"));
            goods.setBuy_price(jobj.getString("buy_price"));
            goods.setPrice(jobj.getString("price"));
            goods.setGoods_img(jobj.getString("default_image"));
            mHotList.add(goods);
            try {
                if (mDb != null) mDb.save(goods);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        home_hot_view.initData(getString(R.string.home_hot_title), R.drawable.ic_common_icon, 3, mHotList);
        home_hot_view.setVisibility(View.VISIBLE);
    }

    /**
     * Banner taps go to onAdsTypeItemClick, which reads the AdsCommonBean directly. The other ad
     * blocks go through the child click helpers and onAdsClick.
     */
    @Override
    public void onAdItemClick(int curIndex) {
        onAdsTypeItemClick(mAdsDatas, curIndex);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view registered with this activity. The five ads 1 slots map to
        // the fixed indexes 0 to 4 in mAdsList1.
        switch (v.getId()) {
            case R.id.home_search:
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_cate_1_4_1:
                onAds1ChildClick(0);
                break;
            case R.id.iv_cate_1_4_2:
                onAds1ChildClick(1);
                break;
            case R.id.iv_cate_1_4_3:
                onAds1ChildClick(2);
                break;
            case R.id.iv_cate_1_4_4:
                onAds1ChildClick(3);
                break;
            case R.id.iv_cate_1_4_5:
                onAds1ChildClick(4);
                break;

            case R.id.ll_like_more:
            case R.id.tv_like_more:
                showLikeMore();
                break;
            case R.id.ll_msg_layout:
                //判断是否登录
                if (UserInfo.getInstance().isLogin()) {
                    Intent intent1 = new Intent(mContext, MessageActivity.class);
                    mContext.startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(mContext, LoginActivity.class);
                    intent2.putExtra("isFromDetail", true);
                    startActivityForResult(intent2, REQUEST_MESSAGE_LOGIN);
                }
                break;

            case R.id.tv_more_brand:
                Intent intent4 = new Intent(mContext, BrandActivity.class);
                startActivity(intent4);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the goods list filtered by intro_type is_sales with the fromAds flag set, the same
     * extras a type 6 ad sends.
     */
    private void showLikeMore() {
        Intent intent = new Intent(mContext, GoodsListActivity.class);
        intent.putExtra("intro_type", "is_sales");
        intent.putExtra("name", "猜你喜欢");
        intent.putExtra("fromAds", true);
        startActivity(intent);
    }

    /**
     * Maps a banner's ads_type code to a destination. Code 1 opens target_url in the web page
     * screen. Codes 2 and 4 open a category or brand goods list, or the overview screen when
     * target_url is empty. Code 3 opens goods detail. Code 5 opens the credits shop. Code 6 opens
     * a goods list keyed by intro_type. Any other code, including a null type, does nothing.
     */
    private void onAdsTypeItemClick(List<AdsCommonBean> datas, int curIndex) {
        String adsType = datas.get(curIndex).getAds_type();
        if ("1".equals(adsType)) {
            String url = datas.get(curIndex).getTarget_url();
            // Only a target beginning with http is opened, which covers both http and https. Any
            // other target is ignored without feedback.
            if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
                Intent intent = new Intent(mContext, HomeAdsH5Activity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } else if ("2".equals(adsType)) {
//			跳转到分类
            String adsValue = datas.get(curIndex).getTarget_url();
            if (StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(mContext, CategoryActivity.class);
                startActivity(intent);
            } else {
                // The empty-string prefix keeps a null title from reaching the intent as null; it
                // arrives as the text null instead.
                String name = "" + datas.get(curIndex).getTitle();
                loadGoodsList(adsValue, name, true);
            }
        } else if ("3".equals(adsType)) {
//          跳转到商品详情
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            String goodsId = datas.get(curIndex).getTarget_url();
            if (!StringUtils.isEmpty(goodsId)) {
                intent.putExtra("goods_id", goodsId);
                startActivity(intent);
            }
        } else if ("4".equals(adsType)) {
//			跳转到品牌
            String adsValue = datas.get(curIndex).getTarget_url();
            if (StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(mContext, BrandActivity.class);
                startActivity(intent);
            } else {
                String name = "" + datas.get(curIndex).getTitle();
                loadGoodsList(adsValue, name, false);
            }
        } else if ("5".equals(adsType)) {
//			跳转到积分商城
            Intent intent = new Intent(mContext, CreditsShopListActivity.class);
            startActivity(intent);
        } else if ("6".equals(adsType)) { // 跳转到有优惠专区的商品列表
            String adsValue = datas.get(curIndex).getTarget_url();
            // isEmptyInit is applied to the title before it goes into the name extra; an empty
            // target_url means nothing is opened for type 6.
            String adsTitle = StringUtils.isEmptyInit(datas.get(curIndex).getTitle());
            if (!StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(mContext, GoodsListActivity.class);
                intent.putExtra("intro_type", adsValue);
                intent.putExtra("name", adsTitle);
                intent.putExtra("fromAds", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Same dispatch as onAdsTypeItemClick, but from strings already taken out of the bean. This
     * lets it serve ads 1 to 4, whose beans are different classes. The title falls back to an
     * empty string for types 2 and 4.
     */
    private void onAdsClick(String adsType, String adsValue, String adsTitle) {
        if ("1".equals(adsType)) {
            if (!StringUtils.isEmpty(adsValue) && adsValue.startsWith("http")) {
                Intent intent = new Intent(mContext, HomeAdsH5Activity.class);
                intent.putExtra("url", adsValue);
                startActivity(intent);
            }
        } else if ("2".equals(adsType)) {
//			跳转到分类
            if (StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(mContext, CategoryActivity.class);
                startActivity(intent);
            } else {
                loadGoodsList(adsValue, StringUtils.isEmpty(adsTitle) ? "" : adsTitle, true);
            }
        } else if ("3".equals(adsType)) {
//          跳转到商品详情
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            if (!StringUtils.isEmpty(adsValue)) {
                intent.putExtra("goods_id", adsValue);
                startActivity(intent);
            }
        } else if ("4".equals(adsType)) {
//			跳转到品牌
            if (StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(mContext, BrandActivity.class);
                startActivity(intent);
            } else {
                loadGoodsList(adsValue, StringUtils.isEmpty(adsTitle) ? "" : adsTitle, false);
            }
        } else if ("5".equals(adsType)) {
//			跳转到积分商城
            Intent intent = new Intent(mContext, CreditsShopListActivity.class);
            startActivity(intent);
        } else if ("6".equals(adsType)) { // 跳转到有优惠专区的商品列表
            if (!StringUtils.isEmpty(adsValue)) {
                Intent intent = new Intent(mContext, GoodsListActivity.class);
                intent.putExtra("intro_type", adsValue);
                intent.putExtra("name", StringUtils.isEmptyInit(adsTitle));
                intent.putExtra("fromAds", true);
                startActivity(intent);
            }
        }
    }

    /**
     * The value 0 opens CategoryActivity, even when the call comes from a brand. Otherwise the id
     * goes in cate_id for both categories and brands, and only the fromCategory extra differs
     * between the two.
     */
    private void loadGoodsList(String adsValue, String name, boolean fromCategory) {
        if ("0".equals(adsValue)) {
            Intent intent = new Intent(mContext, CategoryActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, GoodsListActivity.class);
            intent.putExtra("cate_id", adsValue);
            intent.putExtra("name", name);
            intent.putExtra("fromHomeSearch", false);
            intent.putExtra("fromCategory", fromCategory);
            startActivity(intent);
        }
    }

    /**
     * Carousel taps share onAds3ChildClick with the vertical list; both index mAds3List, whose
     * order matches the URL array passed to start.
     */
    @Override
    public void onAds3ItemClick(int curIndex) {
        onAds3ChildClick(curIndex);
    }

    @Override
    public void onAds4ItemClick(int curIndex) {
        onAds4ChildClick(curIndex);
    }

    /**
     * The position is the slot index 0 to 4 passed in by onClick, and it indexes mAdsList1
     * directly. A slot past the items sent has no ad, so its tap does nothing.
     */
    private void onAds1ChildClick(int position) {
        if (position >= mAdsList1.size()) return;
        String adsType = mAdsList1.get(position).getAds_type();
        String adsValue = mAdsList1.get(position).getTarget_url();
        String adsTitle = mAdsList1.get(position).getTitle();
        if (StringUtils.isEmpty(adsType)) adsType = "";
        if (StringUtils.isEmpty(adsValue)) adsValue = "";
        if (StringUtils.isEmpty(adsTitle)) adsTitle = "";
        onAdsClick(adsType, adsValue, adsTitle);
    }

    /**
     * Uses the grid position directly as the index into mAds2List, so the adapter has to show the
     * list in its own order. Each field is replaced with an empty string when StringUtils.isEmpty
     * flags it, before onAdsClick dispatches on it.
     */
    private void onAds2ChildClick(int position) {
        String adsType = mAds2List.get(position).getAds_type();
        String adsValue = mAds2List.get(position).getTarget_url();
        String adsTitle = mAds2List.get(position).getTitle();
        if (StringUtils.isEmpty(adsType)) adsType = "";
        if (StringUtils.isEmpty(adsValue)) adsValue = "";
        if (StringUtils.isEmpty(adsTitle)) adsTitle = "";
        onAdsClick(adsType, adsValue, adsTitle);
    }

    /**
     * Reached from both the vertical list and the carousel; in either layout the position indexes
     * mAds3List.
     */
    private void onAds3ChildClick(int position) {
        String adsType = mAds3List.get(position).getAds_type();
        String adsValue = mAds3List.get(position).getTarget_url();
        String adsTitle = mAds3List.get(position).getTitle();
        if (StringUtils.isEmpty(adsType)) adsType = "";
        if (StringUtils.isEmpty(adsValue)) adsValue = "";
        if (StringUtils.isEmpty(adsTitle)) adsTitle = "";
        onAdsClick(adsType, adsValue, adsTitle);
    }

    /**
     * Reached from both the vertical list and the carousel of the fourth block; in either layout
     * the position indexes mAds4List.
     */
    private void onAds4ChildClick(int position) {
        String adsType = mAds4List.get(position).getAds_type();
        String adsValue = mAds4List.get(position).getTarget_url();
        String adsTitle = mAds4List.get(position).getTitle();
        if (StringUtils.isEmpty(adsType)) adsType = "";
        if (StringUtils.isEmpty(adsValue)) adsValue = "";
        if (StringUtils.isEmpty(adsTitle)) adsTitle = "";
        onAdsClick(adsType, adsValue, adsTitle);
    }

    /**
     * An empty goods id opens nothing; otherwise the id goes to GoodsDetailActivity as goods_id.
     */
    private void showGoodsDetail(String goodsId) {
        if (!StringUtils.isEmpty(goodsId)) {
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            intent.putExtra("goods_id", goodsId);
            startActivity(intent);
        }
    }

    /**
     * Converts the notice at the given position with BaseUtils.convertToMessageBean and opens the
     * detail page only when that returns a bean. The position comes from the row listeners built
     * in setNoticeView.
     */
    private void showNoticeDetail(int position) {
        if (!StringUtils.isEmpty(mNoticeList)) {
            MessageBean bean = BaseUtils.convertToMessageBean(mNoticeList.get(position));
            if (bean != null) {
                Intent intent = new Intent(mContext, MessageDetailH5Activity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and the request code must match, so a login cancelled with the back
        // key leaves the home screen as it was.
        if (resultCode == RESULT_OK && requestCode == REQUEST_MESSAGE_LOGIN) {
            Intent intent = new Intent(mContext, MessageActivity.class);
            mContext.startActivity(intent);
        }
    }
}
