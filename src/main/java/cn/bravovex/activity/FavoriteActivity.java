/*
 * Lists the user's favourite goods and lets them cancel one either by a long press or through the
 * adapter's deleteGoods callback. Both paths store the row index in mCurrentItem and show one
 * shared confirmation dialog, built the first time either path runs. Its confirm handler reads
 * mCurrentItem at click time, keeps that item in mCancelGoods and posts the cancel request.
 * CancelFavoriteCallBack removes mCancelGoods on a "1" status and switches to the empty layout
 * when no favourites remain. A tap opens the goods detail, and the empty-state button broadcasts
 * an intent carrying the home-tab id, then finishes.
 */
package cn.bravovex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsDetailActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.GoodsListAdapter;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 收藏夹
 */
public class FavoriteActivity extends BaseActivity implements GoodsListAdapter.IOnGoodsListAdapterListener {

    private ListView mListView;
    private GoodsListAdapter mAdapter;
    private DualModeTitlebar mTitlebar;
    private CustomDialog mLoadingDailog = null;
    /**
     * Created in initView and shared with the adapter, which reads it in place.
     */
    private List<Goods> mDatas;
    /**
     * A single instance is reused for every cancel request.
     */
    private CancelFavoriteCallBack mCancelFarCallBack;
    /**
     * The index of the row awaiting cancellation. It is set by a long-press or by deleteGoods,
     * and read when the user confirms.
     */
    private int mCurrentItem;
    /**
     * The favourite whose cancellation was confirmed last, removed when the cancel response arrives.
     */
    private Goods mCancelGoods;
    /**
     * Built by whichever of the two paths runs first and reused after that, so its confirm handler
     * comes from that first build; both handlers do the same work.
     */
    private AlertDialog mDeleteDialog;
    private LinearLayout ll_no_collect;
    private Button btn_ganggang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_favorite);

        mHttp = new MyHttpUtils(this);
        mCancelFarCallBack = new CancelFavoriteCallBack();

        initView();

        String userId = UserInfo.getInstance().getUserId();
        // The user id is appended to the URL from getUrl as an "&user_id=" parameter.
        String url = URLConstants.getUrl(URLConstants.APP.FAVORITE, URLConstants.Action.GET_FAVORITE_LIST) + "&user_id=" + userId;
        mHttp.doGet(url, new GetDatasCallback());
    }

    private void initView() {
        // The list and adapter are made here, before the ListView receives the adapter.
        mDatas = new ArrayList<>();
        mAdapter = new GoodsListAdapter(mContext, mDatas);
        mAdapter.setListener(this);
        mAdapter.isDeleteVisiable = true;
        mAdapter.setIsOnePrice(true);

        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.setTitle("收藏夹");

        ll_no_collect = findViewById(R.id.ll_no_collect);
        btn_ganggang = findViewById(R.id.btn_ganggang);

        mListView = findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                // pos indexes mDatas directly; no header rows are added to this ListView.
                intent.putExtra("goods_id", mDatas.get(pos).getGoods_id());
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                // Kept in a field because the dialog's listener is created only once and must read
                // the current row each time it is shown.
                mCurrentItem = pos;
                if (mDeleteDialog == null) {
                    mDeleteDialog = DialogUtils.getDeleteDialog(mContext, "确定取消该商品的收藏?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCancelGoods = mDatas.get(mCurrentItem);
                            String favorites_id = mCancelGoods.getFavorites_id();
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("favorites_id", favorites_id);
                            params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
                            mHttp.doPost(URLConstants.getUrl(URLConstants.APP.FAVORITE, URLConstants.Action.CANCEL), params, mCancelFarCallBack);
                            // The confirmation closes right after posting; the loading dialog from
                            // onStart covers the request.
                            mDeleteDialog.dismiss();
                        }
                    });
                }
                mDeleteDialog.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        btn_ganggang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit broadcast by action string; the extra "vid" carries the home tab id for
                // any receiver registered for that action.
                Intent intent = new Intent("cn.bravovex.activity.MainActivity.action.changeview");
                intent.putExtra("vid", R.id.main_tab_home);
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void deleteGoods(int pos) {
        // Same flow as the long press: record the row, then show the shared confirmation dialog.
        mCurrentItem = pos;
        if (mDeleteDialog == null) {
            mDeleteDialog = DialogUtils.getDeleteDialog(mContext, "确定取消该商品的收藏?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelGoods = mDatas.get(mCurrentItem);
                    String favorites_id = mCancelGoods.getFavorites_id();

                    RequestParams params = new RequestParams();
                    params.addBodyParameter("favorites_id", favorites_id);
                    params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());

                    mHttp.doPost(URLConstants.getUrl(URLConstants.APP.FAVORITE, URLConstants.Action.CANCEL), params,
                            mCancelFarCallBack);

                    mDeleteDialog.dismiss();
                }
            });
        }
        mDeleteDialog.show();
    }

    //删除收藏商品

    class CancelFavoriteCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            // A new dialog is created for each request and replaces the field's reference.
            mLoadingDailog = CustomDialog.createDialog(FavoriteActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }

        @Override
        public void onFailure(Throwable e) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }

        @Override
        public void onSuccess(String result) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }

            JSONObject collect_obj = JSON.parseObject(result);
            String msg_Str = collect_obj.getString("msg");
            String status = collect_obj.getString("status");
            // Putting "1" first means a missing status counts as failure without throwing.
            if ("1".equals(status)) {
                // Removes the favourite whose cancellation was confirmed, whichever row is picked now.
                mDatas.remove(mCancelGoods);
                mAdapter.notifyDataSetChanged();
                // Removing the last favourite swaps the list for the empty-state layout.
                if (mDatas.size() == 0) {
                    ll_no_collect.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
            // The server message is toasted on success and failure alike.
            ToastUtils.shortToast(mContext, msg_Str);
        }

    }

    //请求收藏商品

    class GetDatasCallback extends MyHttpCallback {
        @Override
        public void onStart() {
            // Also overwrites mLoadingDailog, the same field used by the cancel callback.
            mLoadingDailog = CustomDialog.createDialog(FavoriteActivity.this, true, "正在加载...");
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(String result) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }

            JSONObject object = JSON.parseObject(result);

            String status = object.getString("status");
            String objMsg = object.getString("msg");

            if ("1".equals(status)) {
                String data_str = object.getString("data");
                // data is read as a string and then parsed as an array; a missing or empty array
                // shows the empty layout.
                JSONArray jArr = JSON.parseArray(data_str);
                if (!StringUtils.isEmpty(jArr)) {
                    for (int i = 0; i < jArr.size(); i++) {
                        JSONObject jobj = jArr.getJSONObject(i);

                        Goods goods = new Goods();
                        goods.setGoods_id(jobj.getString("goods_id"));
                        goods.setGoods_img(jobj.getString("default_image"));
                        goods.setPrice(jobj.getString("price"));
                        goods.setGoods_name(jobj.getString("goods_name"));
                        goods.setFavorites_id(jobj.getString("favorites_id"));

                        // Appended in server order; this list is requested only once, in onCreate.
                        mDatas.add(goods);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                    ll_no_collect.setVisibility(View.GONE);
                } else {
                    ll_no_collect.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            } else {
                ll_no_collect.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                ToastUtils.shortToast(mContext, objMsg);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Failure only closes the dialog, and the layouts keep their initial visibility.
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }
    }
}
