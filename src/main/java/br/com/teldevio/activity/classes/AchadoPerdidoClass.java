/*
 * Plain data holder for an item with a title, registration, logo and page names, a thumbnail name
 * and an in-memory Bitmap, exposed through getters and setters.
 */
package br.com.teldevio.activity.classes;

import android.graphics.Bitmap;

public class AchadoPerdidoClass {

    /**
     * The id starts at 0 until setId runs. The string fields and the bitmap start as null.
     */
    private long id = 0;
    private String title;
    private String registration;
    private String logoname;
    private String thumbnail;
    private String pagename;
    private Bitmap bitmap;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public String getLogoname() {
        return logoname;
    }

    public void setLogoname(String logoname) {
        this.logoname = logoname;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
