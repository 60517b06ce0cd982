package hust.hai.recoder.Entity;

/**
 * One row of the settings grid: icon, title and the current value.
 */
public class HomeItem {
    private int imageResource;
    private String title;
    private String content;

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
