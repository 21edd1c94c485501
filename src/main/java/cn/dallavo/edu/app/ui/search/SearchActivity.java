/*
 * Search landing screen with two grids. One shows category names loaded from the campus config
 * endpoint; the other shows past queries read from a local SQLite table, newest first. Submitting
 * a query records it and opens SearchListActivity. Tapping a category passes its position, and
 * tapping a history item passes its text. Every route to the list screen also passes the server's
 * config entity, then closes this screen.
 */
package cn.dallavo.edu.app.ui.search;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.CategoryFilterData;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.SQLiteUtils;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";
    private GridView gridView;
    private GridView gridView2;
    private List<String> list;
    private List<String> list2;
    private TextView tv_clearRecord;
    private SearchView searchView;
    private SearchRecordOpenHelper openHelper;
    private SQLiteDatabase database;
    private CategoryFilterGridAdapter gridAdapter;
    private SearchRecordGridAdapter gridAdapter2;
    private LinearLayout ll_content;
    private LinearLayout ll_progress;
    /**
     * Stays null until the config request succeeds, so a tap made before then puts a null
     * "dataEntity" into the bundle.
     */
    private CategoryFilterData.DataEntity dataEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // The order matters. The database and lists must exist before the adapters wrap them, and
        // the adapters must be set before loadSQLiteData and the network callback call
        // notifyDataSetChanged.
        setToolBar();
        init();
        initData();
        initView();
        initCtrl();
        setListener();
        gridView.setAdapter(gridAdapter);
        gridView2.setAdapter(gridAdapter2);
        loadSQLiteData();
        sendCategoryStateRequest();
    }

    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);
    }

    private void init() {
        // 初始化数据库
        openHelper = new SearchRecordOpenHelper(this);
        // This one handle serves both reads and the delete and insert calls below. It is closed in
        // onDestroy.
        database = openHelper.getReadableDatabase();
    }

    private void initData() {
        list = new ArrayList<>();
        list2 = new ArrayList<>();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView);
        gridView2 = (GridView) findViewById(R.id.gridView2);
        tv_clearRecord = (TextView) findViewById(R.id.tv_clearRecord);
        searchView = (SearchView) findViewById(R.id.search_view);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // The content stays hidden behind the progress view until the config request finishes,
        // whether it succeeds or fails.
        ll_content.setVisibility(View.INVISIBLE);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
    }

    private void initCtrl() {
        // The adapters hold the same list instances that are filled later, so adding to list or
        // list2 and calling notifyDataSetChanged updates the grids.
        gridAdapter = new CategoryFilterGridAdapter(this, list);
        gridAdapter2 = new SearchRecordGridAdapter(this, list2);
    }

    private void setListener() {
        // 设置GridView的项目点击事件, 进入到搜索列表页
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dataEntity", dataEntity);
                intent.putExtras(bundle);
                // The position equals the index in the server's type list, because list is filled
                // from that list in order.
                intent.putExtra("position", position);
                startActivity(intent);
                finish();
            }
        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dataEntity", dataEntity);
                intent.putExtras(bundle);
                // list2 follows the cursor's "_id desc" order, so position 0 is the most recent
                // query.
                intent.putExtra("query", list2.get(position));
                startActivity(intent);
                finish();
            }
        });
        tv_clearRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空搜索记录文本
                // 1. 清空数据库
                // 2. 更新UI
                database.delete(SearchRecordOpenHelper.TABLE_NAME, null, null);
                // Clearing in place keeps the adapter's reference to list2 valid, whereas
                // reassigning the field would leave the grid showing stale items.
                list2.clear();
                gridAdapter2.notifyDataSetChanged();
            }
        });
        // 搜索按钮点击事件
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Map<String, String> fields = new HashMap<>();
                fields.put(SearchRecordOpenHelper.SEARCH_TEXT_KEY, query);
                // The query is written before leaving, so loadSQLiteData can list it the next time
                // this screen is created.
                SQLiteUtils.insertData(database, SearchRecordOpenHelper.TABLE_NAME, fields, SearchRecordOpenHelper.PRIMARY_KEY);
                // 搜索后, 将返回内容显示到搜索列表页中
                Intent intent = new Intent(SearchActivity.this, SearchListActivity.class);
                intent.putExtra("query", query);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dataEntity", dataEntity);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                // Returning true marks the submit as handled, so SearchView performs no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void loadSQLiteData() {
        // "_id desc" returns the highest rowids first, which are the most recently inserted
        // records.
        Cursor cursor = database.query(SearchRecordOpenHelper.TABLE_NAME, null, null, null, null, null, "_id desc");
        while (cursor.moveToNext()) {
            String search_text = cursor.getString(cursor.getColumnIndex(SearchRecordOpenHelper.SEARCH_TEXT_KEY));
            list2.add(search_text);
        }
        cursor.close();
        gridAdapter2.notifyDataSetChanged();
    }

    private void sendCategoryStateRequest() {
        String url = Config.getApiHost() + "/mobile/v1/campus/config";
        Log.i(TAG, "---->url: " + url);
        AuthedStringRequest stringRequest = new AuthedStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "---->分类状态请求响应成功");
                        Log.i(TAG, "---->response: " + response);
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, and that case skips filling the
                        // grid but still reveals the content below.
                        CategoryFilterData categoryFilterData = gson.fromJson(response, CategoryFilterData.class);
                        if (categoryFilterData != null){
                            // 处理数据
                            dataEntity = categoryFilterData.getData();
                            // Each type's name is added in server order, keeping the grid position
                            // aligned with dataEntity's type list.
                            int size = categoryFilterData.getData().getType().size();
                            for (int i = 0; i < size; i++){
                                list.add(categoryFilterData.getData().getType().get(i).getTypename());
                            }
                            gridAdapter.notifyDataSetChanged();
                        }
                        // Both the success and error paths swap the progress view for the content,
                        // so the screen never stays stuck on loading.
                        ll_progress.setVisibility(View.INVISIBLE);
                        ll_content.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ll_progress.setVisibility(View.INVISIBLE);
                ll_content.setVisibility(View.VISIBLE);
            }
        });
        VolleyHelper.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The open check avoids closing a database that is already closed.
        if (database.isOpen()){
            database.close();
        }
    }
}
