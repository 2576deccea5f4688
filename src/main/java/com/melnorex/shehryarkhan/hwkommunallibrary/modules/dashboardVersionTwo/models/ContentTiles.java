package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One content tile: its title, its top image url and its links.
 */
public class ContentTiles {

    @SerializedName("bezeichnung")
    private String bezeichnung;
    @SerializedName("image")
    private String image;
    @SerializedName("links")
    private List<ContentLinks> links;

    public String getBezeichnung() {
        return bezeichnung;
    }

    public String getImage() {
        return image;
    }

    public List<ContentLinks> getLinks() {
        return links;
    }
}
