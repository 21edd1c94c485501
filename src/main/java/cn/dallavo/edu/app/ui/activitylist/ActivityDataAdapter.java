/*
 * Binds a list of activity entries to RecyclerView rows and, once the list reaches a full page,
 * adds one footer row that shows the paging state. getItemCount and getItemViewType together
 * decide whether the last position is the footer. onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it from the entry at that position. The adapter itself is the click
 * listener of every item row: binding stores the entry's aid in the row's tag and onClick passes
 * it on to the registered listener. Cover images load through Volley, and the footer text follows
 * the status set by changeLoadStatus.
 */
package cn.dallavo.edu.app.ui.activitylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.data.model.ActivityData;
import cn.dallavo.edu.app.util.MyImageCache;
import cn.dallavo.edu.app.util.TimeUtils;
import cn.dallavo.edu.app.util.VolleyHelper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class ActivityDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "ActivityDataAdapter";
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Values accepted by changeLoadStatus: the first makes the footer show a loading text with a
     * spinner, the second a finished text without one.
     */
    public final static int PULL_UP_LOADING_MORE = 0;
    public final static int PULL_UP_LOADED_ALL = 1;
    /**
     * Starts as loading and is read only when a footer row binds.
     */
    private int load_more_status = PULL_UP_LOADING_MORE;

    /**
     * The adapter keeps the caller's list object rather than a copy, so entries added to it show
     * after a notify call. Positions index straight into it.
     */
    private List<ActivityData.DataEntity.Entity> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    // Listener object for click event
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private RequestQueue requestQueue;
    private MyImageCache imageCache;

    public ActivityDataAdapter(Context context, List<ActivityData.DataEntity.Entity> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);

        // The request queue comes from the VolleyHelper instance, while a new MyImageCache is made
        // for each adapter.
        requestQueue = VolleyHelper.getInstance(mContext).getRequestQueue();
        imageCache = new MyImageCache();
    }

    /**
     * an interface for click event
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * aid is the value that onBindViewHolder stored in the clicked row's tag.
         */
        void onItemClick(View view, String aid);
    }

    /**
     * 自定义点击事件的监听器
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped. Only item rows register this
        // listener, so the tag read here is the aid String set during binding.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (String) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View itemView = mInflater.inflate(R.layout.activity_list_item, parent, false);
            holder = new ItemViewHolder(itemView);

            // 因为这是最初的时候进行绑定的, 数据有变化的时候不需要进行重新绑定,只需要改变其Tag
            itemView.setOnClickListener(ActivityDataAdapter.this);

        } else if (viewType == TYPE_FOOTER) {
            View footerView = mInflater.inflate(R.layout.activity_list_footer, parent, false);
            holder = new FootViewHolder(footerView);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ActivityData.DataEntity.Entity entity = mList.get(position);

            // verifystatus must be numeric text, or Integer.parseInt throws NumberFormatException
            // and the bind fails. 5 shows the grey integration icon and 6 the red one. Any other
            // value hides the icon with INVISIBLE, which keeps its layout space.
            switch (Integer.parseInt(entity.getVerifystatus())) {
                case 5:
                    itemViewHolder.img_integrationFlag.setVisibility(View.VISIBLE);
                    itemViewHolder.img_integrationFlag.setImageResource(R.drawable.icon_integration_grey);
                    break;
                case 6:
                    itemViewHolder.img_integrationFlag.setVisibility(View.VISIBLE);
                    itemViewHolder.img_integrationFlag.setImageResource(R.drawable.icon_integration_red);
                    break;
                default:
                    itemViewHolder.img_integrationFlag.setVisibility(View.INVISIBLE);
            }
            itemViewHolder.tv_title.setText(entity.getAname());
            String dateSection = TimeUtils.getDateSection(entity.getBegintime(), entity.getEndtime());
            itemViewHolder.tv_activityTime.setText(dateSection);
            itemViewHolder.tv_activityCategory.setText(entity.getTypelevel1name());
            itemViewHolder.tv_stateDescription.setText(entity.getProgressname());

            // progress picks the state colour and the three-part count text. 1-3 count days to the
            // begin time in blue, 4 counts days to the end time in green, and 5-6 turn grey and
            // show the earned score.
            int progress = Integer.parseInt(entity.getProgress());

            if (progress > 0 && progress < 4) {         //报名中
                itemViewHolder.tv_stateDescription.setBackgroundColor(mContext.getResources().getColor(R.color.color_scheme_blue));

                itemViewHolder.tv_beforeRedWord.setText("距离活动开始还有");
                itemViewHolder.tv_redWord.setText(TimeUtils.getDateCount(entity.getBegintime()) + "");
                itemViewHolder.tv_afterRedWord.setText("天");

            } else if (progress == 4) {                 // 进行中
                itemViewHolder.tv_stateDescription.setBackgroundColor(mContext.getResources().getColor(R.color.color_scheme_green));

                itemViewHolder.tv_beforeRedWord.setText("距离活动结束还有");
                itemViewHolder.tv_redWord.setText(TimeUtils.getDateCount(entity.getEndtime()) + "");
                itemViewHolder.tv_afterRedWord.setText("天");
            } else if (progress > 4 && progress < 7) {            //结束,如果得分则显示得分
                itemViewHolder.tv_stateDescription.setBackgroundColor(mContext.getResources().getColor(R.color.text_grey));

                // A score of 0 blanks all three texts, so a recycled row does not keep a countdown
                // from another entry. Any other score is shown after its label with no unit.
                if (entity.getUserscore() == 0) {
                    itemViewHolder.tv_beforeRedWord.setText("");
                    itemViewHolder.tv_redWord.setText("");
                    itemViewHolder.tv_afterRedWord.setText("");
                } else {
                    itemViewHolder.tv_beforeRedWord.setText("已获积分");
                    itemViewHolder.tv_redWord.setText(entity.getUserscore() + "");
                    itemViewHolder.tv_afterRedWord.setText("");
                }

            }

            loadImageData(itemViewHolder.img_cover, entity.getPoster());

            // 设置数据到view上
            itemViewHolder.itemView.setTag(entity.getAid());

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // The spinner is made visible first because a recycled footer may last have been bound
            // in the loaded-all state, which set it to GONE.
            footViewHolder.progressBar.setVisibility(View.VISIBLE);
            switch (load_more_status) {
                case PULL_UP_LOADING_MORE:
                    footViewHolder.tv_pullUpTip.setText("正在加载更多数据...");
                    break;
                case PULL_UP_LOADED_ALL:
                    footViewHolder.tv_pullUpTip.setText("已全部加载");
                    // 隐藏progressBar
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    break;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount: the count exceeds PER_PAGE_COUNT only when the footer was added.
        // If PER_PAGE_COUNT were 10, a list of 10 gives a count of 11 and position 10 is the
        // footer, while a list of 9 gives nine item rows.
        if (getItemCount() > ActivityListPagerFragment.PER_PAGE_COUNT) {
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // 当前个数 >= 每页的个数 才显示底部加载项
        if (mList.size() >= ActivityListPagerFragment.PER_PAGE_COUNT) {
            // The extra last position is the footer and never maps to an entry in mList.
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    public void changeLoadStatus(int status) {
        this.load_more_status = status;
        // This rebinds every row, not only the footer, so the new footer text shows at once.
        notifyDataSetChanged();
    }

    private void loadImageData(ImageView imageView, String url) {
        // Each call creates a new ImageLoader, but all of them share the adapter's request queue
        // and cache. The same placeholder shows while loading and on error. A reused row cancels
        // the request of the entry it showed before.
        if (imageView.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
        }
        ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                R.drawable.photo_holder_72dp,
                R.drawable.photo_holder_72dp);
        // The container returned by get is kept in the ImageView's own tag so the next bind can
        // cancel it. The row view's tag, which holds the aid, is a different view's tag and is not
        // touched here.
        imageView.setTag(imageLoader.get(url, listener));
    }

    /**
     * Finds the row's views once when the holder is created, so each bind avoids new lookups. The
     * fields are private, but the enclosing adapter reads them directly.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_cover;

        private ImageView img_integrationFlag;

        private TextView tv_title;
        private TextView tv_activityTime;
        private TextView tv_activityCategory;

        private TextView tv_stateDescription; // 状态描述, 如 报名中

        /**
         * tv_redWord holds the number (days left or score), and the before and after views hold
         * the labels around it.
         */
        private TextView tv_redWord;
        private TextView tv_beforeRedWord;
        private TextView tv_afterRedWord;

        public ItemViewHolder(View itemView) {
            super(itemView);

            img_cover = (ImageView) itemView.findViewById(R.id.img_cover);
            img_integrationFlag = (ImageView) itemView.findViewById(R.id.img_integrationFlag);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_activityTime = (TextView) itemView.findViewById(R.id.tv_activityTime);
            tv_activityCategory = (TextView) itemView.findViewById(R.id.tv_activityCategory);
            tv_stateDescription = (TextView) itemView.findViewById(R.id.tv_stateDescription);
            tv_redWord = (TextView) itemView.findViewById(R.id.tv_redWord);
            tv_beforeRedWord = (TextView) itemView.findViewById(R.id.tv_beforeRedWord);
            tv_afterRedWord = (TextView) itemView.findViewById(R.id.tv_afterRedWord);
        }

    }

    /**
     * Holds the footer's tip text and spinner, both set from load_more_status when the footer
     * binds.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pullUpTip;
        private ProgressBar progressBar;

        public FootViewHolder(View view) {
            super(view);
            tv_pullUpTip = (TextView) view.findViewById(R.id.tv_pullUpTip);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

}
