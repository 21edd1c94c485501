/*
 * Holds one folder's grid data: its name, image count and cover image path. Its natural order is
 * ascending image count.
 */
package cn.dallavo.edu.app.ui.publishshare;

/**
 * Description: 与相册页面GridView对应的JavaBean类
 */
public class ImageBucketBean implements Comparable<ImageBucketBean>{

    private String imageBucketName;
    private int imageCount;
    private String topImagePath;

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageNumber) {
        this.imageCount = imageNumber;
    }

    public String getImageBucketName() {
        return imageBucketName;
    }

    public void setImageBucketName(String imageBucketName) {
        this.imageBucketName = imageBucketName;
    }

    /**
     * Example: counts 3 and 10 give -7, so the 3-image folder sorts first; equal counts give 0 and
     * keep their order under the stable Collections.sort.
     */
    @Override
    public int compareTo(ImageBucketBean another) {
        return getImageCount() - another.getImageCount();
    }

}
