/*
 * Robolectric test of publishing a post with images. A ContentProvider registered under the media
 * authority serves JPEG files written into a temporary folder, and the two folders the test makes
 * come out as two buckets. The test goes from the feed's add item to the publish screen, from its
 * add-image button to the bucket grid, and from there to one bucket's image grid, where it taps
 * cells and then presses the complete button. It checks the six-image cap across two picks and the
 * empty-text guard. It also checks that a successful publish finishes both the publish screen and
 * the feed, and stores the post with all six images on the server.
 */
package cn.dallavo.edu.app.ui.feed;

import static cn.dallavo.edu.app.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.dallavo.edu.app.AppTestBase;
import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.publishshare.ImageBucketActivity;
import cn.dallavo.edu.app.ui.publishshare.ImageSelectActivity;
import cn.dallavo.edu.app.ui.publishshare.PublishShareActivity;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's part: a MediaStore that serves the files the test made. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates sees the paths the test added.
         * It survives from one test to the next, which is why the test clears it first.
         */
        static java.util.List<String> paths = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, projection or selection, returns one row per path in
            // insertion order. Each row is typed image/jpeg and has its row index as
            // DATE_MODIFIED, so later files look newer.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
            for (int i = 0; i < paths.size(); i++) {
                cursor.addRow(new Object[]{paths.get(i), "image/jpeg", i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes count blank 40 by 30 JPEGs named 0.jpg, 1.jpg and so on into a new subfolder, and
     * records each path for the provider.
     */
    private void makeImages(String dir, int count) throws Exception {
        File folderFile = folder.newFolder(dir);
        for (int i = 0; i < count; i++) {
            File image = new File(folderFile, i + ".jpg");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);
            Media.paths.add(image.getPath());
        }
    }

    /** The cell's selection flag, as the grid now draws it. */
    private static View flag(GridView grid, int position) {
        // Laying the grid out in a 480 by 4000 box makes room for the cells used here as children,
        // so the position doubles as the child index.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        return grid.getChildAt(position).findViewById(R.id.img_selectFlag);
    }

    private static void tap(GridView grid, int position) {
        // Called only for its layout, so the cell exists before it is clicked. The position is
        // passed as the item id too.
        flag(grid, position);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Opens the folder list from the publish screen, then folder `bucket`, picks `positions`. */
    private ImageSelectActivity pick(PublishShareActivity publish, int bucket, int... positions) throws Exception {
        publish.findViewById(R.id.btn_addImage).performClick();
        ImageBucketActivity buckets = Robolectric.buildActivity(ImageBucketActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get();
        final GridView bucketGrid = (GridView) buckets.findViewById(R.id.gridView);
        // Waits until the adapter exists and lists both folders.
        waitFor(() -> bucketGrid.getAdapter() != null && bucketGrid.getAdapter().getCount() == 2);
        tap(bucketGrid, bucket);
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(buckets).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.gridView);
        for (int position : positions) {
            tap(grid, position);
        }
        return select;
    }

    @Test
    public void picksAtMostSixImagesAndPublishesThemClosingTheFeed() throws Exception {
        // The path list is static and outlives earlier tests, so it starts empty here.
        Media.paths.clear();
        makeImages("Camera", 4);
        makeImages("Screenshots", 5);
        // Registered under the media authority, so the screens' MediaStore queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");

        FeedActivity feed = FeedTest.openFeed("2");
        shadowOf(feed).clickMenuItem(R.id.action_add);
        PublishShareActivity publish = Robolectric.buildActivity(PublishShareActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        LinearLayout thumbs = (LinearLayout) publish.findViewById(R.id.ll_images);

        // Folder 0 (4 images): pick all, drop one, pick it again.
        ImageSelectActivity select = pick(publish, 0, 0, 1, 2, 3, 3);
        // The pick above tapped position 3 twice, which unselected it and left three chosen. The
        // tap below brings the count back to four.
        GridView grid = (GridView) select.findViewById(R.id.gridView);
        assertFalse(flag(grid, 3).isSelected());
        tap(grid, 3);
        assertTrue(flag(grid, 3).isSelected());
        select.findViewById(R.id.btn_complete).performClick();
        assertEquals(4, thumbs.getChildCount());
        assertEquals(4, PublishShareActivity.selectedCount);

        // Folder 1: only two more fit.
        select = pick(publish, 1, 0, 1, 2);
        // Four images are already chosen and the cap is six, so the third tap here is refused with
        // a toast and its cell stays unselected: 4 + 2 = 6.
        assertEquals("最多可选6张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(flag((GridView) select.findViewById(R.id.gridView), 2).isSelected());
        select.findViewById(R.id.btn_complete).performClick();
        assertEquals(6, thumbs.getChildCount());

        // Empty text: a toast and no request.
        shadowOf(publish).clickMenuItem(R.id.action_publish);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) publish.findViewById(R.id.et_text)).setText("现场照片");
        // Finishing the publish screen also finishes the feed it came from. The post becomes the
        // first entry in activity 2's comments.
        shadowOf(publish).clickMenuItem(R.id.action_publish);
        waitFor(publish::isFinishing);
        assertTrue(feed.isFinishing());
        JsonObject post = server.activity("2").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("现场照片", post.get("text").getAsString());
        assertEquals(6, post.getAsJsonArray("images").size());
    }
}
