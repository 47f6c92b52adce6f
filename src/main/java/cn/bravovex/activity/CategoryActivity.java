/*
 * Shows a collapsible category tree, filled from locally stored category rows when any exist and
 * otherwise fetched from the server. onCreate must create the HTTP helper, the list and the DB
 * handle before getDataFromDb runs, because the load path reads all three. A successful response
 * clears the stored rows, flattens the nested JSON depth-first into mDatas while saving each row,
 * then hands the list to the tree adapter. Row taps pass their position to the adapter's
 * expandOrCollapse, and the adapter, built with this activity as its listener, calls onLeafClick
 * to open the goods list for a category.
 */
package cn.bravovex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.bravovex.App;
import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsListActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.CategoryBean;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.NetUtil;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;
import com.evrivel.dualmode.view.tree.Node;
import com.evrivel.dualmode.view.tree.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 分类
 */
public class CategoryActivity extends BaseActivity implements TreeListViewAdapter.OnTreeListListener,
        AdapterView.OnItemClickListener {
    private ListView mListView;
    private DualModeTitlebar mTitlebar;
    private TreeListViewAdapter mAdapter;
    /**
     * Flat list of every category in depth-first order, each row carrying its tree level; the DB
     * load and the network parse both fill it before it is handed to the adapter.
     */
    private List<CategoryBean> mDatas;
    private EditText et_search;
    /**
     * Created on the first onStart and reused for later requests.
     */
    private CustomDialog mLoadingDailog = null;
    /**
     * Can be null; every DB call below checks it first, and a null handle means the network is
     * always used and nothing is stored.
     */
    private DbManager mDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_category);
        mHttp = new MyHttpUtils(this);
        mDatas = new ArrayList<>();
        // Fetched before getDataFromDb, which reads it straight away.
        mDb = App.getInstance().getDbManager();
        initView();
        getDataFromDb();
    }

    private void initView() {
        mTitlebar = findViewById(R.id.titlebar);
        mTitlebar.setTitle("分类");
        et_search = findViewById(R.id.et_search);
        // A tap on the search field opens SearchActivity.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });
        mListView = findViewById(R.id.listview);
        mAdapter = new TreeListViewAdapter(mContext, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    // [[[[[[[[[[[[[[[[[[[[[[[[请求数据

    private void getDataFromDb() {
        // Stays null when there is no DB handle or the query throws, and both cases fall through
        // to the network request.
        List<CategoryBean> cateDatas = null;
        try {
            if (mDb != null) {
                cateDatas = mDb.findAll(CategoryBean.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Any stored row skips the network entirely, so the tree shows the last successful
        // download until those rows are deleted.
        if (cateDatas != null && cateDatas.size() > 0) {
            mDatas.addAll(cateDatas);
            mAdapter.updateDatas(mDatas, 0);
            mAdapter.notifyDataSetChanged();
        } else {
            // Without connectivity no request is made; only a toast is shown and the tree stays
            // empty.
            if (NetUtil.isNetworkConnected(this)) {
                mHttp.doGet(URLConstants.getUrl(URLConstants.APP.GOODS, URLConstants.Action.GET_CATEGORY_LIST),
                        new GetCategoryListCallBack());
            }
            else {
                ToastUtils.shortToast(mContext, R.string.toast_request_error);
            }
        }
    }

    /**
     * 获取并解析分类列表
     */
    class GetCategoryListCallBack extends MyHttpCallback {
        @Override
        public void onStart() {
            if (mLoadingDailog == null) {
                mLoadingDailog = CustomDialog.createDialog(CategoryActivity.this, true, "正在加载...");
            }
            mLoadingDailog.show();
        }

        @Override
        public void onSuccess(String resultStr) {
            JSONObject resultJobj = JSON.parseObject(resultStr);
            // getIntValue gives 0 for a missing status, so such a response goes to the failure
            // branch and toasts msg.
            int status = resultJobj.getIntValue("status");
            String msg = resultJobj.getString("msg");

            if (status == 1) { // 成功
                JSONArray dataArray = resultJobj.getJSONArray("data");
                // An empty or missing data array leaves both the list and the stored rows as they
                // were.
                if (!StringUtils.isEmpty(dataArray)) {
                    // 分类总数据
                    mDatas.clear();
                    // Old rows are removed from memory and the DB before parsing, because
                    // parseDatas appends to both and would otherwise duplicate them.
                    try {
                        if (mDb != null) {
                            mDb.delete(CategoryBean.class);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Top-level categories start at level 1; each nested sub_cate_list adds one.
                    parseDatas(dataArray, 1);
                    // 初始化数据
                    mAdapter.updateDatas(mDatas, 0);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.shortToast(mContext, msg);
            }

            // Closed on both status branches, after the tree has been updated.
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        }
    }

    /**
     * 解析数据
     *
     * @param dataArray 解析数据
     * @param level     parent:1, children:2, children's children:3, ...
     */
    private void parseDatas(JSONArray dataArray, int level) {
        // Pre-order walk: A with children A1 and A2, followed by B, yields mDatas as A(1), A1(2),
        // A2(2), B(1).
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject jobj = dataArray.getJSONObject(i);

            CategoryBean bean = new CategoryBean();
            bean.setCate_id(jobj.getString("cate_id"));
            bean.setCate_name(jobj.getString("cate_name"));
            bean.setParent_id(jobj.getString("parent_id"));
            bean.setPicture(jobj.getString("picture"));
            bean.setLevel(level);

            mDatas.add(bean);

            try {
                if (mDb != null) {
                    // Each row is saved as soon as it is parsed; a DbException is only printed,
                    // and the row stays in the in-memory list.
                    mDb.save(bean);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            // sub category
            JSONArray jarr = jobj.getJSONArray("sub_cate_list");
            // Recurses one level deeper; an item with no sub_cate_list ends that branch.
            if (!StringUtils.isEmpty(jarr)) {
                parseDatas(jarr, level + 1);
            }
        }
    }
    // ]]]]]]]]]]]]]]]]]]]]]]]请求数据

    // [[[[[[[[[[[[[[[[[[[[[[[回调
    @Override
    public void onLeafClick(Node node) {
        // Opens the goods list for the tapped leaf by its name and id, with flags marking the
        // category page as the origin.
        Intent intent = new Intent(mContext, GoodsListActivity.class);
        intent.putExtra("name", node.getName());
        intent.putExtra("cate_id", node.get_id());
        intent.putExtra("fromCategory", true);
        intent.putExtra("fromHomeSearch", false);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the ListView row index, handed to the adapter to toggle that node.
        mAdapter.expandOrCollapse(position);
    }

    // ]]]]]]]]]]]]]]]]]]]]]]]回调
}
