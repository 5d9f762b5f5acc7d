/*
 * Read-only job record. Every text field starts as the empty string, so a field that is absent
 * when the object is filled reads as "" rather than null; id defaults to 0 and publicated to
 * false. Only file has a setter.
 */
package br.com.teldevio.activity.classes;

import android.graphics.Bitmap;

public class JobClass {

    private long id;
    private String registration = "";
    private String position = "";
    private String description = "";
    private String hiring = "";
    private String model = "";
    private String name = "";
    private String neighborhood = "";
    private String email = "";
    private String phone = "";
    private String website = "";
    private String attend = "";
    private String image = "";
    private String pagename = "";
    private String jobsearch = "";
    private boolean publicated;
    /**
     * Being transient, the bitmap is skipped by Java serialization and by Gson's default rules. It
     * is set at run time through setFile and starts as null.
     */
    private transient Bitmap file;

    public JobClass() {}

    public long getId() {
        return id;
    }

    public String getRegistration() {
        return registration;
    }

    public String getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public String getHiring() {
        return hiring;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getAttend() {
        return attend;
    }

    public String getImage() {
        return image;
    }

    public String getPagename() {
        return pagename;
    }

    public String getJobsearch() {
        return jobsearch;
    }

    public boolean getPublicated() {
        return publicated;
    }

    public Bitmap getFile() {
        return file;
    }

    public void setFile(Bitmap file) {
        this.file = file;
    }
}
