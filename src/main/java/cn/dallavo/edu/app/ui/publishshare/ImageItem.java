package cn.dallavo.edu.app.ui.publishshare;

/**
 * One image of a folder in the picker, and whether it is picked.
 */
public class ImageItem {
    private String imagePath;
    private boolean isSelected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
