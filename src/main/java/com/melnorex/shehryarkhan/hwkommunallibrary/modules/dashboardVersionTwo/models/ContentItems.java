package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One item of the content tiles answer: its tiles.
 */
public class ContentItems {

    @SerializedName("tiles")
    private List<ContentTiles> tiles;

    public List<ContentTiles> getTiles() {
        return tiles;
    }
}
