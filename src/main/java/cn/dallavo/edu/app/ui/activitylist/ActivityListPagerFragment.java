/*
 * Shows a paged, pull-to-refresh list of activities for one progress value, fetched with Volley
 * and parsed with Gson. onCreateView reads path and activityProgress from the arguments, builds
 * the adapter over the shared list, wires the listeners and requests page 1. A swipe refresh
 * requests page 1 again and inserts new entries at the top. Stopping the scroll on the last row
 * requests the next page and appends it, while pageNum is below the page count derived from
 * dataCount. Both paths go through sendActivityListRequest, which drops entries whose aid is
 * already listed before merging.
 */
package cn.dallavo.edu.app.ui.activitylist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.ActivityData;
import cn.dallavo.edu.app.ui.detail.DetailActivity;
import cn.dallavo.edu.app.ui.widget.DividerItemDecoration;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivityListPagerFragment extends Fragment{

    /**
     * Sent as the "progress" query parameter on every request; set from the fragment arguments in
     * init.
     */
    private int activityProgress;

    /**
     * Passed to Config.getUrl as the endpoint path for every list request.
     */
    private String path;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to dataAdapter in initCtrl; only the response handler adds to it, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<ActivityData.DataEntity.Entity> list;
    private ActivityDataAdapter dataAdapter;
    /**
     * Last page requested by load-more. It is raised before the request, lowered again by the
     * error listener and reset to firstPage in onResume.
     */
    private int pageNum = 1;
    private int firstPage = 1;
    /**
     * Page size sent as "perpage" and used as the divisor when computing the last page number.
     */
    public static int PER_PAGE_COUNT = 10;
    private LinearLayout ll_no_activity;

    /**
     * Refreshed on every scroll event so that onScrollStateChanged can test whether the last
     * adapter position is on screen.
     */
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Parsed from the response's count string. Until the first successful response it stays 0, so
     * maxPage is 0 and load-more only reports that everything is loaded.
     */
    private int dataCount;//服务器返回的总数据的个数(用来计算业务上的页数)

    //标记下拉刷新和上拉加载时间
    private static final int PULL_DOWN_REFRESH = 0;
    private static final int PULL_UP_REFRESH = 1;

    private static final String TAG = "ActivityList";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_activity_list_pager, container, false);

        // The order matters: init must set path before any request, and initData creates the list
        // before initCtrl hands it to the adapter. initView and initCtrl must run before
        // setListener, which attaches listeners to swipeRefresh, recyclerView and dataAdapter.
        init();
        initData();
        initView(view);
        initCtrl();
        setListener();

        // This also creates linearLayoutManager, which the scroll listener reads in onScrolled.
        setRecyclerView(recyclerView);
        recyclerView.setAdapter(dataAdapter);

        // The first load uses the pull-down type, so the page is inserted at index 0 of the still
        // empty list.
        sendActivityListRequest(activityProgress, firstPage, PULL_DOWN_REFRESH);

        return view;
    }

    private void init() {
        // The fragment must be created with arguments holding "path" and "activityProgress"; a
        // missing int reads as 0.
        Bundle bundle = getArguments();
        path = bundle.getString("path");
        activityProgress = bundle.getInt("activityProgress");
    }

    private void initData() {
        list = new ArrayList<>();
    }

    private void initView(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(
                R.color.color_scheme_red,
                R.color.color_scheme_green,
                R.color.color_scheme_blue,
                R.color.color_scheme_yellow);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        ll_no_activity = (LinearLayout) view.findViewById(R.id.ll_no_activity);
    }

    private void initCtrl() {
        dataAdapter = new ActivityDataAdapter(getActivity(), list);
    }

    private void setListener() {

        // The adapter passes the clicked item's data string, which is forwarded to DetailActivity
        // as EXTRA_ID.
        dataAdapter.setOnItemClickListener(new ActivityDataAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, String data) {

                //传递参数 然后少年你准备好跳转
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("EXTRA_ID", data);

                //跳转到详情页
                startActivity(intent);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "---->onRefresh");

                swipeRefresh.setRefreshing(true);

                // A refresh always asks for page 1 and keeps the current entries; only entries
                // with an aid not already present are added at the top.
                sendActivityListRequest(activityProgress, firstPage, PULL_DOWN_REFRESH);

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //更新最后一个可以的项目的位置(position)
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load-more fires only once scrolling has stopped with the last adapter position
                // visible; the position is 0-based, hence the +1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == dataAdapter.getItemCount()) {

                    // Ceiling division: dataCount 25 with 10 per page gives 25/10 = 2 with
                    // remainder 5, so maxPage is 3, while dataCount 20 gives exactly 2.
                    int maxPage = 0;
                    if (dataCount % PER_PAGE_COUNT == 0) {
                        maxPage = dataCount / PER_PAGE_COUNT;
                    } else {
                        maxPage = dataCount / PER_PAGE_COUNT + 1;
                    }

                    if (pageNum < maxPage) {
                        //加载更多数据
                        pageNum++;
                        // The adapter is switched to its loading-more state before the request for
                        // the next page is sent.
                        dataAdapter.changeLoadStatus(ActivityDataAdapter.PULL_UP_LOADING_MORE);
                        sendActivityListRequest(activityProgress, pageNum, PULL_UP_REFRESH);
                    } else {
                        // Once pageNum has reached maxPage no request is sent and the adapter is
                        // told everything is loaded.
                        dataAdapter.changeLoadStatus(ActivityDataAdapter.PULL_UP_LOADED_ALL);
                    }
                }
            }
        });
    }

    private void sendActivityListRequest(int activityProgress, int pageNum, final int loadType) {

        // For the second page of progress 1 the query carries progress=1, perpage=10 and
        // curpage=2.
        String url = Config.getUrl(path, null, new String[]{
                "progress=" + activityProgress,
                "perpage=" + PER_PAGE_COUNT,
                "curpage=" + pageNum});

        Log.i(TAG, "---->url: " + url);

        AuthedStringRequest stringRequest = new AuthedStringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "---->response: " + response);

                        List<ActivityData.DataEntity.Entity> data = null;

                        Gson gson = new Gson();
                        ActivityData activityData = gson.fromJson(response, ActivityData.class);

                        // A null top-level object or a null data section leaves data null, so the
                        // list stays unchanged and only the spinner stops.
                        if (activityData != null && activityData.getData() != null) {
                            //得到服务器返回的json数据的总个数
                            dataCount = Integer.parseInt(activityData.getData().getCount());

                            //得到当前页的数据
                            data = activityData.getData().getData();

                        }

                        if (data != null) {

                            // Entries whose aid is already in list are removed, so repeated
                            // refreshes or overlapping pages do not show the same activity twice.
                            List<ActivityData.DataEntity.Entity> validData = removeDuplication(list, data);

                            // Pull-down inserts the new entries at index 0 in server order;
                            // pull-up appends them after the existing ones.
                            switch (loadType) {
                                case PULL_DOWN_REFRESH:
                                    list.addAll(0, validData);
                                    break;
                                case PULL_UP_REFRESH:
                                    list.addAll(validData);
                                    break;
                            }

                            Log.i(TAG, "---->list.size(): " + list.size());

                            // A full notify is used because the inserts may land at the top or at
                            // the bottom.
                            dataAdapter.notifyDataSetChanged();
                            swipeRefresh.setRefreshing(false);
                        } else {
                            swipeRefresh.setRefreshing(false);
                        }
                        //判断当前要去加载数据还是数据为空
                        if (list.size() == 0) {
                            // The empty-state layout follows the list size after every successful
                            // response, including one that carried no data.
                            ll_no_activity.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_activity.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stops, and a failed load-more gives its page back. The
                // list and dataCount keep their values.
                if (loadType == PULL_UP_REFRESH) {
                    // The class name qualifies this because the method parameter pageNum hides the
                    // field.
                    ActivityListPagerFragment.this.pageNum--;
                }
                swipeRefresh.setRefreshing(false);

                Log.i(TAG, "---->errorMessage: " + error.getMessage());
                if (error.networkResponse != null) {
                    // The error body is decoded with the platform default charset only for
                    // logging.
                    byte[] errorBytes = error.networkResponse.data;
                    String errorInfo = new String(errorBytes);
                    Log.i(TAG, "---->errorInfo: " + errorInfo);
                }

            }
        }
        );

        // The request goes onto the shared queue from VolleyHelper; Volley delivers both listeners
        // on the main thread, so they may touch views directly.
        VolleyHelper.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Returns desList itself after removing every entry whose aid also occurs in resList, so the
     * argument is changed in place. For example, with list aids [a, b] and a page with aids [b,
     * c], it returns [c]. Repeated aids within desList are not checked against each other.
     */
    private List<ActivityData.DataEntity.Entity> removeDuplication(List<ActivityData.DataEntity.Entity> resList,
                                                                   List<ActivityData.DataEntity.Entity> desList) {

        List<String> resListAIDs = new ArrayList<>();
        List<String> desListAIDs = new ArrayList<>();

        for (int i = 0; i < resList.size(); i++) {
            String aid = resList.get(i).getAid();
            resListAIDs.add(aid);
        }

        for (int i = 0; i < desList.size(); i++) {
            String aid = desList.get(i).getAid();
            desListAIDs.add(aid);
        }

        // Indices in desList of the entries whose aid is already present in resList.
        List<Integer> integers = new ArrayList<>();
        for (int i = 0; i < desListAIDs.size(); i++) {
            if (resListAIDs.contains(desListAIDs.get(i))) {
                integers.add(i);
            }
        }

        List<ActivityData.DataEntity.Entity> duplication = new ArrayList<>();
        for (int i = 0; i < integers.size(); i++) {
            duplication.add(desList.get(integers.get(i)));
        }

        // duplication holds the very instances taken from desList, so removeAll finds them there.
        desList.removeAll(duplication);

        return desList;
    }

    private void setRecyclerView(RecyclerView recyclerView) {

        //使用这个Item View的长度和布局大小是一致的，所以这个方法能够使RecyclerView有优化
        recyclerView.setHasFixedSize(true);

        //指定布局管理器，管理RecyclerView的显示
        //RecyclerView主要就靠这个布局管理器进行高度的定制
        //功能多样，所以让用户自定义
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Vertical, non-reversed layout; the scroll listener relies on this manager for
        // findLastVisibleItemPosition.
        recyclerView.setLayoutManager(linearLayoutManager);

        //设置分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL,
                getResources().getColor(R.color.text_grey)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "---->onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each resume load-more restarts counting from page 1, while list keeps the entries it
        // already has.
        pageNum = firstPage;
    }
}
