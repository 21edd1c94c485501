/*
 * Loads up to 50 posts for one activity in a single GET when the view is created and shows them in
 * a RecyclerView, with an empty label when none come back. The activity id comes from the
 * EXTRA_OID argument. The answer is parsed with Gson into ServerResponse<BroadcastList>, and its
 * list replaces mBroadcasts before the adapter is refreshed. Each row shows the author, the text,
 * the formatted time and a strip of square network images loaded through one ImageLoader shared by
 * all rows.
 */
package cn.dallavo.edu.app.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.config.Config;
import cn.dallavo.edu.app.data.model.ServerResponse;
import cn.dallavo.edu.app.util.AuthedStringRequest;
import cn.dallavo.edu.app.util.MyImageCache;
import cn.dallavo.edu.app.util.TimeUtils;
import cn.dallavo.edu.app.util.ViewUtils;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvirel.android.open.feed.api.model.Broadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity's posts (the comments call), newest first as the server sends them.
 */
public class FeedFragment extends Fragment {
    public static final String EXTRA_OUID = "extra_ouid";
    public static final String EXTRA_OID = "extra_oid";

    /** The data of a comments answer. */
    static class BroadcastList {
        String count;
        List<Broadcast> list;
    }

    /**
     * Backs the adapter; load replaces its contents as a whole rather than appending.
     */
    private final List<Broadcast> mBroadcasts = new ArrayList<>();
    private RecyclerView.Adapter<BroadcastHolder> mAdapter;
    private TextView mEmpty;
    private ImageLoader mImageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        mEmpty = (TextView) view.findViewById(R.id.empty);
        // One ImageLoader for the fragment's view, on the shared request queue, so every row goes
        // through the same loader and cache.
        mImageLoader = new ImageLoader(VolleyHelper.getInstance(getActivity()).getRequestQueue(), new MyImageCache());
        RecyclerView list = (RecyclerView) view.findViewById(R.id.feed_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RecyclerView.Adapter<BroadcastHolder>() {
            @Override
            public BroadcastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BroadcastHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false));
            }

            @Override
            public void onBindViewHolder(BroadcastHolder holder, int position) {
                holder.bind(mBroadcasts.get(position));
            }

            @Override
            public int getItemCount() {
                return mBroadcasts.size();
            }
        };
        list.setAdapter(mAdapter);
        // Called after mAdapter and mEmpty exist, since the response handler uses both; the
        // fragment must have arguments set.
        load(getArguments().getString(EXTRA_OID));
        return view;
    }

    private void load(String oid) {
        // Always page 1 with 50 per page, so posts beyond the first 50 are not fetched.
        String url = Config.getApiHost() + "/mobile/v1/campus/comments?aid=" + oid + "&curpage=1&perpage=50";
        VolleyHelper.getInstance(getActivity()).addToRequestQueue(new AuthedStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The TypeToken keeps the generic type, so Gson builds a BroadcastList
                        // inside the envelope; each level is then checked before use.
                        ServerResponse<BroadcastList> answer = new Gson().fromJson(response,
                                new TypeToken<ServerResponse<BroadcastList>>() {}.getType());
                        // Cleared before the checks, so an answer without a list empties the
                        // screen and shows the empty label.
                        mBroadcasts.clear();
                        if (answer != null && answer.getData() != null && answer.getData().list != null) {
                            mBroadcasts.addAll(answer.getData().list);
                        }
                        mAdapter.notifyDataSetChanged();
                        mEmpty.setVisibility(mBroadcasts.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getActivity() returns null once the fragment is detached, so the toast
                        // is skipped then.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    class BroadcastHolder extends RecyclerView.ViewHolder {
        private final TextView author, text, time;
        private final LinearLayout images;

        BroadcastHolder(View view) {
            super(view);
            author = (TextView) view.findViewById(R.id.author);
            text = (TextView) view.findViewById(R.id.text);
            time = (TextView) view.findViewById(R.id.time);
            images = (LinearLayout) view.findViewById(R.id.images);
        }

        void bind(Broadcast broadcast) {
            // A post without a user shows an empty author instead of failing.
            author.setText(broadcast.user == null ? "" : broadcast.user.name);
            text.setText(broadcast.text);
            time.setText(TimeUtils.format(broadcast.time, false, null));
            // Rows are recycled, so the previous post's images are removed before this post's are
            // added.
            images.removeAllViews();
            if (broadcast.images != null) {
                // 72 dp converted to pixels for this screen, used as both width and height of each
                // thumbnail.
                int size = ViewUtils.dpToPx(72, itemView.getContext());
                for (String url : broadcast.images) {
                    NetworkImageView image = new NetworkImageView(itemView.getContext());
                    image.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
                    // Setting the URL starts the load through the shared ImageLoader; CENTER_CROP
                    // fills the square without distortion.
                    image.setImageUrl(url, mImageLoader);
                    images.addView(image, new LinearLayout.LayoutParams(size, size));
                }
            }
        }
    }
}
