/*
 * Gson fills items from the answer's items array; getItems hands that list back as parsed, or null
 * if the key was absent.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The content tiles answer: {"items": [{"tiles": [...]}]}.
 */
public class DashboardContentModel {

    @SerializedName("items")
    private List<ContentItems> items;

    public List<ContentItems> getItems() {
        return items;
    }
}
