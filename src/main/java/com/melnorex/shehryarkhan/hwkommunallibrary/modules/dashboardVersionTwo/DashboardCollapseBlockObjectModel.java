package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the dashboard grid, index-aligned with the module (or submodule) it shows. A content
 * block carries the links of its tile (ContentLinks) as childItems and opens or closes them through
 * expanded. Java with getters and setters, so that callers use the field, the property and the
 * setters alike.
 */
public class DashboardCollapseBlockObjectModel {

    private String titleText;
    private String block;
    private int uniqueIDFetch;
    private String dashboardImageName = "";
    private String tintColorContent = "";
    private String descriptionHtml = "";
    private boolean dividerLine = true;
    private List<?> childItems = new ArrayList<>();
    public boolean expanded = false;
    private String topImageUrl = "";

    public DashboardCollapseBlockObjectModel(String titleText, String block, int uniqueIDFetch) {
        this.titleText = titleText;
        this.block = block;
        this.uniqueIDFetch = uniqueIDFetch;
    }

    public String getTitleText() { return titleText; }
    public void setTitleText(String titleText) { this.titleText = titleText; }
    public String getBlock() { return block; }
    public void setBlock(String block) { this.block = block; }
    public int getUniqueIDFetch() { return uniqueIDFetch; }
    public void setUniqueIDFetch(int uniqueIDFetch) { this.uniqueIDFetch = uniqueIDFetch; }
    public String getDashboardImageName() { return dashboardImageName; }
    public void setDashboardImageName(String dashboardImageName) { this.dashboardImageName = dashboardImageName; }
    public String getTintColorContent() { return tintColorContent; }
    public void setTintColorContent(String tintColorContent) { this.tintColorContent = tintColorContent; }
    public String getDescriptionHtml() { return descriptionHtml; }
    public void setDescriptionHtml(String descriptionHtml) { this.descriptionHtml = descriptionHtml; }
    public boolean getDividerLine() { return dividerLine; }
    public void setDividerLine(boolean dividerLine) { this.dividerLine = dividerLine; }
    public List<?> getChildItems() { return childItems; }
    public void setChildItems(List<?> childItems) { this.childItems = childItems; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public String getTopImageUrl() { return topImageUrl; }
    public void setTopImageUrl(String topImageUrl) { this.topImageUrl = topImageUrl; }
}
