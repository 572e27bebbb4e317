/*
 * An immutable pair of a thumbnail URL and a package name, both set once in the constructor with
 * no setters; getTitle and getAppPackage return the same string.
 */
package download.stuta.model;

/**
 * One promoted app from the catalog: its thumbnail URL and its package name. The catalog gives no
 * title, so the package name stands for it.
 */
public class AppPromo {

    private String thumbnail;
    private String appPackage;

    public AppPromo(String thumbnail, String appPackage) {
        this.thumbnail = thumbnail;
        this.appPackage = appPackage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getTitle() {
        return appPackage;
    }
}
