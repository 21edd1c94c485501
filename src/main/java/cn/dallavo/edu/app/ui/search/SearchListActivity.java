/*
 * Shows a paged, filterable list of search results that it fetches from a server, with four filter
 * buttons, a search box and pull-to-refresh. The launching Intent supplies the filter tree, a
 * preselected level-1 index and an optional starting query. Each filter button opens a bottom
 * popup with a wheel, and confirming a choice updates the filter ids and reloads from page one. A
 * submitted query is also stored as a row in a local SQLite table. Results are merged into one
 * list shared with the adapter, after dropping any item whose aid is already shown. onCreate must
 * run init, initData and initView before initCtrl, initPopupWindow and setListener, because
 * setListener uses the adapter, the popup's views and the wheel that those steps create.
 */
package cn.dallavo.edu.app.ui.search;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.ActivityData;
import cn.dallavo.edu.app.data.model.CategoryFilterData;
import cn.dallavo.edu.app.spinnerwheel.AbstractWheel;
import cn.dallavo.edu.app.spinnerwheel.OnWheelScrollListener;
import cn.dallavo.edu.app.spinnerwheel.WheelVerticalView;
import cn.dallavo.edu.app.ui.activitylist.ActivityDataAdapter;
import cn.dallavo.edu.app.ui.detail.DetailActivity;
import cn.dallavo.edu.app.ui.main.BaseActivity;
import cn.dallavo.edu.app.ui.widget.DividerItemDecoration;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.SQLiteUtils;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener  {

    private static final String TAG = "SearchListActivity";

    /**
     * Filter tree read from the Intent; when it is null the screen shows only the load-error view
     * and sends no request.
     */
    private CategoryFilterData.DataEntity dataEntity;
    /**
     * Index into list1 chosen by the caller, or -1 when the Intent has no "position" extra.
     */
    private int position;
    /**
     * The four filter ids below are sent as URL parameters and stay "0" until a filter is chosen;
     * a preselected position sets only typeLevel1Id.
     */
    private String typeLevel1Id = "0";
    private String typeLevel2Id = "0";
    private String progress = "0";
    private String score = "0";
    /**
     * Never null after init(), so URL encoding always gets a string.
     */
    private String query = "";

    private SearchView searchView;

    /**
     * list1 holds the level-1 types; list2 is a private copy of the level-2 types under the
     * current level-1 and is refilled in place; list3 holds score options and list4 progress
     * options.
     */
    private List<CategoryFilterData.DataEntity.TypeEntity> list1;
    private List<CategoryFilterData.DataEntity.TypeEntity.Typelevel2Entity> list2;
    private List<CategoryFilterData.DataEntity.ScoreEntity> list3;
    private List<CategoryFilterData.DataEntity.ProgressEntity> list4;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;

    /**
     * Id of the button that opened the popup; it decides which list the wheel's index refers to.
     */
    private int filterBtnId;
    /**
     * Wheel index applied last, read by the confirm handler to relabel the button.
     */
    private int filterPosition;

    private TextView tv_cancel;
    private TextView tv_sure;

    private PopupWindow popupWindow;
    private WheelVerticalView wheelView;

    private SearchRecordOpenHelper openHelper;
    private SQLiteDatabase database;

    /**
     * 1-based page that getUrl() requests; it goes up before a load-more and back to FIRST_PAGE on
     * any reload.
     */
    private int pageNum = 1;
    /**
     * Total result count reported by the server, used to work out how many pages exist.
     */
    private int dataCount;
    private static int PER_PAGE_COUNT = 10;
    private static int FIRST_PAGE = 1;

    private List<ActivityData.DataEntity.Entity> list;
    private ActivityDataAdapter dataAdapter;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * PULL_DOWN_REFRESH puts new results at the front of the list, and PULL_UP_REFRESH puts them
     * at the end.
     */
    private static final int PULL_DOWN_REFRESH = 0;
    private static final int PULL_UP_REFRESH = 1;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    private LinearLayout ll_loadError;
    private ProgressBar progressBar;
    private LinearLayout ll_content;
    private LinearLayout ll_no_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "----onCreate()");

        setContentView(R.layout.activity_search_list);

        // init() must run before the null check below, because it is what reads dataEntity from
        // the Intent.
        setToolBar();
        init();
        // Without filter data there is nothing to fill in: only the load-error view is shown.
        if (dataEntity != null) {
            initData();
            initView();
        } else {
            // Only the two layouts that judgeFilterDataIsNull() toggles are looked up here, so
            // that call works without filter data.
            ll_content = (LinearLayout) findViewById(R.id.ll_content);
            ll_loadError = (LinearLayout) findViewById(R.id.ll_loadError);
        }

        boolean isFilterDataNull = judgeFilterDataIsNull();

        if (isFilterDataNull){
            Log.i(TAG, "----judgeFilterDataIsNull()返回值为true");
        }else {
            initCtrl();
            initPopupWindow();
            setListener();
            setRecyclerView(recyclerView);
            recyclerView.setAdapter(dataAdapter);

            // First load uses page 1 with the initial query and the filter ids from initData().
            sendSearchListRequest(PULL_DOWN_REFRESH);
        }
    }

    private void setToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.search_view);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
    }

    private void init(){
        openHelper = new SearchRecordOpenHelper(this);
        // This handle is used to record submitted queries and is closed in onDestroy().
        database = openHelper.getReadableDatabase();

        Intent intent = getIntent();
        dataEntity = (CategoryFilterData.DataEntity) intent.getSerializableExtra("dataEntity");
        position = intent.getIntExtra("position", -1);

        // A missing "query" extra becomes an empty string, so the first request searches with no
        // text.
        if (intent.getStringExtra("query") == null){
            query = "";
        }else {
            query = intent.getStringExtra("query");
        }
    }

    private void initData(){
        // This list instance is handed to the adapter in initCtrl(), so later changes to it show
        // up after notifyDataSetChanged().
        list = new ArrayList<>();

        list1 = dataEntity.getType();

        // Copying into a new list means that clearing list2 later leaves the level-2 lists inside
        // dataEntity untouched.
        list2 = new ArrayList<>();
        // Example: position 2 sets typeLevel1Id to list1[2]'s tid and fills list2 from its
        // children; with -1, typeLevel1Id stays "0" while list2 shows list1[0]'s children.
        if (position != -1){
            typeLevel1Id = list1.get(position).getTid();
            list2.addAll(dataEntity.getType().get(position).getTypelevel2());
        }else {
            list2.addAll(dataEntity.getType().get(0).getTypelevel2());
        }

        list3 = dataEntity.getScore();
        list4 = dataEntity.getProgress();
    }

    private void initView(){
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setQuery(query, false);
        button1 = (Button) findViewById(R.id.btn_filter1);
        button2 = (Button) findViewById(R.id.btn_filter2);
        button3 = (Button) findViewById(R.id.btn_filter3);
        button4 = (Button) findViewById(R.id.btn_filter4);

        // The first button's label must match the preselected level-1 entry, because onClick()
        // finds the wheel's start position by comparing labels.
        if (position == -1){
            button1.setText(list1.get(0).getTypename());
        }else {
            button1.setText(list1.get(position).getTypename());
        }

        // Each of list2, list3 and list4 must have at least one entry, or get(0) throws here.
        button2.setText(list2.get(0).getTypename());
        button3.setText(list3.get(0).getName());
        button4.setText(list4.get(0).getName());

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.color_scheme_red,
                R.color.color_scheme_green,
                R.color.color_scheme_blue,
                R.color.color_scheme_yellow);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // The content stays hidden and the progress bar shows until the first response or error
        // arrives.
        ll_content.setVisibility(View.INVISIBLE);

        ll_no_activity = (LinearLayout) findViewById(R.id.ll_no_activity);

        ll_loadError = (LinearLayout) findViewById(R.id.ll_loadError);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches in onCreate() set ll_loadError and ll_content before this call, which needs
     * them in either case.
     */
    private boolean judgeFilterDataIsNull(){

        if (dataEntity == null) {
            Log.i(TAG, "---->dataEntity为null");
            ll_loadError.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            return true;
        } else {
            ll_content.setVisibility(View.VISIBLE);
            ll_loadError.setVisibility(View.GONE);
            return false;
        }
    }

    private void initCtrl(){
        dataAdapter = new ActivityDataAdapter(this, list);
    }

    private void setListener(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The submitted text goes into the SearchRecord table as a row with a search_text
                // value.
                Map<String, String> map = new HashMap<>();
                map.put("search_text", query);
                SQLiteUtils.insertData(database, "SearchRecord", map, "_id");

                searchView.clearFocus();
                // The parameter shadows the field, so the field is named explicitly.
                SearchListActivity.this.query = query;

                // The list is cleared before the request, so the pull-down merge fills an empty
                // list and deduplication keeps nothing from the old search.
                list.clear();
                pageNum = FIRST_PAGE;
                sendSearchListRequest(PULL_DOWN_REFRESH);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling; typing
                // alone sends no request.
                return false;
            }
        });

        dataAdapter.setOnItemClickListener(new ActivityDataAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                Intent i = new Intent(SearchListActivity.this, DetailActivity.class);
                // The string the adapter passes for the tapped row is forwarded under EXTRA_ID.
                i.putExtra("EXTRA_ID", data);
                startActivity(i);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "---->onRefresh");
                swipeRefresh.setRefreshing(true);
                // The list is not cleared, so new items whose aid is not already shown are put in
                // front of the existing rows.
                pageNum = FIRST_PAGE;
                sendSearchListRequest(PULL_DOWN_REFRESH);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A load is considered only after scrolling stops with the adapter's last position
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == dataAdapter.getItemCount()) {
                    int pageCount = 0;
                    // Page count is the ceiling of dataCount / PER_PAGE_COUNT. With 25 items, 25 %
                    // 10 = 5 gives 2 + 1 = 3 pages; with 20 it gives 2; with 0 it gives 0, so the
                    // footer shows loaded-all.
                    if (dataCount % PER_PAGE_COUNT == 0) {
                        pageCount = dataCount / PER_PAGE_COUNT;
                    } else {
                        pageCount = dataCount / PER_PAGE_COUNT + 1;
                    }
                    if (pageNum < pageCount) {
                        // pageNum goes up before the request because getUrl() reads it; a failed
                        // request lowers it again.
                        pageNum++;
                        dataAdapter.changeLoadStatus(ActivityDataAdapter.PULL_UP_LOADING_MORE);
                        sendSearchListRequest(PULL_UP_REFRESH);
                    } else {
                        dataAdapter.changeLoadStatus(ActivityDataAdapter.PULL_UP_LOADED_ALL);
                    }
                }
            }
        });

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                setWindowAlpha(1.0f);
                // The wheel may not have moved: apply the entry it shows.
                applyWheelItem(wheelView.getCurrentItem());

                switch (filterBtnId){
                    case R.id.btn_filter1:
                        // A level-1 change resets the other three buttons to their first entries.
                        // This matches the resets of typeLevel2Id, score and progress in
                        // applyWheelItem().
                        button1.setText(list1.get(filterPosition).getTypename());
                        button2.setText(list2.get(0).getTypename());
                        button3.setText(list3.get(0).getName());
                        button4.setText(list4.get(0).getName());
                        break;
                    case R.id.btn_filter2:
                        button2.setText(list2.get(filterPosition).getTypename());
                        break;
                    case R.id.btn_filter3:
                        button3.setText(list3.get(filterPosition).getName());
                        break;
                    case R.id.btn_filter4:
                        button4.setText(list4.get(filterPosition).getName());
                        break;
                    default:
                        break;
                }

                // A filter change restarts from page one with an empty list and the current search
                // box text.
                pageNum = FIRST_PAGE;
                list.clear();

                // Text typed but not submitted is also used, trimmed, and it is not recorded in
                // the database.
                query = searchView.getQuery().toString().trim();
                progressBar.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.INVISIBLE);
                sendSearchListRequest(PULL_DOWN_REFRESH);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup and restores brightness; ids already set by a
                // finished wheel scroll are kept, and no request is sent.
                popupWindow.dismiss();
                setWindowAlpha(1.0f);
            }
        });

        // The selected index and the filter ids change when the wheel stops, and again from the
        // entry the wheel shows when confirm is pressed.
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                Log.i(TAG, "---->onScrollingFinished()");
                applyWheelItem(wheel.getCurrentItem());
            }
        });
    }

    /**
     * Sets the open filter's id from the wheel's entry at position; a level-1 entry also resets
     * the other three.
     */
    private void applyWheelItem(int position) {
        filterPosition = position;

        switch (filterBtnId){
            case R.id.btn_filter1:
                // Example: picking list1[1] sets typeLevel1Id to its tid, refills list2 with its
                // children and sets typeLevel2Id, score and progress to the first entries' ids; an
                // empty child list makes list2.get(0) throw.
                typeLevel1Id = list1.get(filterPosition).getTid();
                list2.clear();
                list2.addAll(list1.get(filterPosition).getTypelevel2());
                typeLevel2Id = list2.get(0).getTid();
                score = list3.get(0).getKey();
                progress = list4.get(0).getKey();
                break;
            case R.id.btn_filter2:
                typeLevel2Id = list2.get(filterPosition).getTid();
                break;
            case R.id.btn_filter3:
                score =  list3.get(filterPosition).getKey();
                break;
            case R.id.btn_filter4:
                progress = list4.get(filterPosition).getKey();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both selection callbacks only take focus away from the search field.
        searchView.clearFocus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        searchView.clearFocus();
    }

    private void setRecyclerView(RecyclerView recyclerView){
        // The fixed-size hint lets RecyclerView skip re-measuring itself when the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.text_grey)));
    }

    /**
     * The URL is built from the fields as they are at the moment of the call, and the GET request
     * is queued on the shared Volley queue, which calls back on the main thread.
     */
    private void sendSearchListRequest(final int type){
        // Hidden before each request and shown again only if the list is still empty afterwards.
        ll_no_activity.setVisibility(View.GONE);
        String url = getUrl();
        Log.i(TAG, "---->url: " + url);

        AuthedStringRequest stringRequest = new AuthedStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressBar.setVisibility(View.INVISIBLE);
                ll_content.setVisibility(View.VISIBLE);

                Log.i(TAG, "---->活动列表请求响应");
                Log.i(TAG, "---->response: " + response);

                ActivityData activityData = null;
                List<ActivityData.DataEntity.Entity> data = null;

                Gson gson = new Gson();
                activityData = gson.fromJson(response, ActivityData.class);

                if (activityData != null && activityData.getData() != null){
                    // parseInt throws if the server's count is not a plain integer.
                    dataCount = Integer.parseInt(activityData.getData().getCount());
                    data = activityData.getData().getData();
                }

                if (data != null){
                    // removeDuplication() removes already-shown aids from the response list itself
                    // and returns that same list.
                    List<ActivityData.DataEntity.Entity> validData = removeDuplication(list, data);

                    switch (type){
                        case PULL_DOWN_REFRESH:
                            // Example: with rows [c, d] and new items [a, b], a pull-down gives
                            // [a, b, c, d] and a load-more gives [c, d, a, b].
                            list.addAll(0, validData);
                            break;
                        case PULL_UP_REFRESH:
                            list.addAll(validData);
                            break;
                        default:
                            break;
                    }
                    Log.i(TAG, "---->list.size(): " + list.size());
                    dataAdapter.notifyDataSetChanged();

                    swipeRefresh.setRefreshing(false);
                }else {
                    dataAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                }

                // The empty view depends on the whole list, not on this page, so a load-more that
                // adds nothing keeps the earlier rows visible.
                if (list.size() == 0){
                    ll_no_activity.setVisibility(View.VISIBLE);
                }else {
                    ll_no_activity.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, the spinner and refresh indicator are cleared and the content stays
                // visible. The list is left unchanged, and a failed load-more gives its page back.
                if (type == PULL_UP_REFRESH) {
                    pageNum--;
                }
                progressBar.setVisibility(View.INVISIBLE);
                ll_content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                Log.i(TAG, "---->errorMessage: " + error.getMessage());
                if (error.networkResponse != null) {
                    byte[] errorBytes = error.networkResponse.data;
                    // Bytes are decoded with the platform default charset, only for logging.
                    String errorInfo = new String(errorBytes);
                    Log.i(TAG, "---->errorInfo: " + errorInfo);
                }
            }
        });
        VolleyHelper.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns desList after dropping every entry whose aid also occurs in resList. Example:
     * resList aids {a, b} and desList aids [b, c, b] mark indices 0 and 2, and removeAll leaves
     * [c]. Repeats within desList whose aid is not in resList stay.
     */
    private List<ActivityData.DataEntity.Entity> removeDuplication(List<ActivityData.DataEntity.Entity> resList,
                            List<ActivityData.DataEntity.Entity> desList){
        List<String> resListAIDs = new ArrayList<>();
        List<String> desListAIDs = new ArrayList<>();

        for (int i = 0; i < resList.size(); i++){
            String aid = resList.get(i).getAid();
            resListAIDs.add(aid);
        }

        for (int i = 0; i < desList.size(); i++){
            String aid = desList.get(i).getAid();
            desListAIDs.add(aid);
        }

        List<Integer> integers = new ArrayList<>();

        for (int i = 0; i < desListAIDs.size(); i++){
            if (resListAIDs.contains(desListAIDs.get(i))){
                integers.add(i);
            }
        }

        List<ActivityData.DataEntity.Entity> duplication = new ArrayList<>();

        for (int i = 0; i < integers.size(); i++){
            duplication.add(desList.get(integers.get(i)));
        }

        desList.removeAll(duplication);

        return desList;
    }

    private void initPopupWindow(){
        popupWindow = new PopupWindow();
        // The null root means the popup layout's own root parameters are not applied; the popup's
        // size is set below instead.
        View view = LayoutInflater.from(this).inflate(R.layout.item_filter_popup, null);

        // 找到需要的控件
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        wheelView = (WheelVerticalView) view.findViewById(R.id.wheelView);
        // The wheel shows three entries at a time, with the selected one centred.
        wheelView.setVisibleItems(3);

        // 将view加载popupWindow。设置宽，高，动画
        popupWindow.setContentView(view);
        // The popup spans the full screen width and is as tall as its content.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.publishActivityPopupWindowAnim);
    }

    @Override
    public void onClick(View v) {
        // For each button the wheel gets that list's labels, and it starts on the entry whose
        // label matches the button's text: index 0 if none matches, or the last match if labels
        // repeat.
        switch (v.getId()){
            case R.id.btn_filter1:
                filterBtnId = R.id.btn_filter1;

                int position1 = 0;
                String[] strings1 = new String[list1.size()];
                for (int i = 0; i < strings1.length; i++){
                    strings1[i] = list1.get(i).getTypename();
                    if (button1.getText().toString().equals(strings1[i])){
                        position1 = i;
                    }
                }

                CategoryAdapter wheelAdapter1 = new CategoryAdapter(this, strings1);
                wheelView.setViewAdapter(wheelAdapter1);
                wheelView.setCurrentItem(position1);
                break;
            case R.id.btn_filter2:
                filterBtnId = R.id.btn_filter2;

                // The level-1 index is found again from button1's label and list2 is refilled from
                // it, so the wheel's labels and list2 share the same indices when confirm reads
                // list2.get(filterPosition).
                int level1Position = 0;
                for (int i = 0; i < list1.size(); i++){
                    String s = list1.get(i).getTypename();
                    if (button1.getText().toString().equals(s)){
                        level1Position = i;
                    }
                }

                list2.clear();
                list2.addAll(list1.get(level1Position).getTypelevel2());

                int position2 = 0;
                String[] strings2 = new String[list2.size()];
                for (int i = 0; i < strings2.length; i++){
                    strings2[i] = list1.get(level1Position).getTypelevel2().get(i).getTypename();
                    if (button2.getText().toString().equals(strings2[i])){
                        position2 = i;
                    }
                }

                CategoryAdapter wheelAdapter2 = new CategoryAdapter(this, strings2);
                wheelView.setViewAdapter(wheelAdapter2);
                wheelView.setCurrentItem(position2);
                break;
            case R.id.btn_filter3:
                filterBtnId = R.id.btn_filter3;

                int position3 = 0;
                String[] strings3 = new String[list3.size()];
                for (int i = 0; i < strings3.length; i++){
                    strings3[i] = list3.get(i).getName();
                    if (button3.getText().toString().equals(strings3[i])){
                        position3 = i;
                    }
                }

                CategoryAdapter wheelAdapter3 = new CategoryAdapter(this, strings3);
                wheelView.setViewAdapter(wheelAdapter3);
                wheelView.setCurrentItem(position3);
                break;
            case R.id.btn_filter4:
                filterBtnId = R.id.btn_filter4;

                int position4 = 0;
                String[] strings4 = new String[list4.size()];
                for (int i = 0; i < strings4.length; i++){
                    strings4[i] = list4.get(i).getName();
                    if (button4.getText().toString().equals(strings4[i])){
                        position4 = i;
                    }
                }

                CategoryAdapter wheelAdapter4 = new CategoryAdapter(this, strings4);
                wheelView.setViewAdapter(wheelAdapter4);
                wheelView.setCurrentItem(position4);
                break;
            default:
                break;
        }

        // The popup opens at the bottom of the window that holds the tapped button.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // 显示PopupWindow时，背景变暗
        setWindowAlpha(0.7f); // 70% alpha
    }

    /**
     * Changing the window's alpha fades the whole activity behind the popup, and confirm or cancel
     * set it back to 1.0.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private String getUrl(){
        // Config builds the host and the final URL, and no path segments are passed.
        String urlPath = Config.getApiHost() + "/mobile/v1/campus/search";
        String segments = null;
        String[] params = new String[7];

        // The seven key=value pairs are always sent, including the "0" defaults and an empty
        // query.
        params[0] = "typelevel1=" + typeLevel1Id;
        params[1] = "typelevel2=" + typeLevel2Id;
        params[2] = "score=" + score;
        params[3] = "progress=" + progress;

        String encodeQuery = "";
        try {
            // Example: "a b" encodes to "a+b". Every Java platform must support UTF-8, so the
            // catch is not reached in practice.
            encodeQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params[4] = "query=" + encodeQuery;
        params[5] = "curpage=" + pageNum;
        params[6] = "perpage=" + PER_PAGE_COUNT;

        String url = Config.getUrl(urlPath, segments, params);

        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in init(); the isOpen() check avoids closing it twice.
        if (database.isOpen()){
            database.close();
        }
    }
}
