package com.example.object;

/**
 * One app of a stored list, filled by Gson from the keys "appname", "image" and "packagename".
 */
public class AppData {

    /**
     * The field names must match the JSON keys, since Gson maps them by name.
     */
    private String appname;
    private String image;
    private String packagename;

    public String getAppname() {
        return appname;
    }

    public String getImage() {
        return image;
    }

    public String getPackagename() {
        return packagename;
    }
}
