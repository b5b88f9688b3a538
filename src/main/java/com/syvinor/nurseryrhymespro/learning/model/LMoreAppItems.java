/*
 * No constructor or setter sets these fields, so they get values only by reflection, as when a
 * json parse maps keys to field names; their snake_case names must match the keys.
 */
package com.syvinor.nurseryrhymespro.learning.model;

/**
 * An app of the server's "more_apps" list.
 */
public class LMoreAppItems {

    private String app_bundle_identifier;
    private String app_name;
    private String app_icon_url;
    private String brand_name;
    private String app_desc;

    public String getApp_bundle_identifier() {
        return app_bundle_identifier;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_icon_url() {
        return app_icon_url;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getApp_desc() {
        return app_desc;
    }
}
