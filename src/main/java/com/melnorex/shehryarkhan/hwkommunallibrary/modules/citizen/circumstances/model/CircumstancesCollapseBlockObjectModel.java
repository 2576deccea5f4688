package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model;

/**
 * One row of the circumstance details list. viewType picks the row layout; for link rows
 * descriptionHtml holds the URL. Java with getters and setters, so that callers read it as
 * properties (titleText) and through the getters (getDescriptionHtml()) alike.
 */
public class CircumstancesCollapseBlockObjectModel {

    private String titleText;
    private String descriptionHtml;
    private int viewType;
    private boolean expanded = false;
    private boolean servicesOnlineProcess = false;

    public CircumstancesCollapseBlockObjectModel(String titleText, String descriptionHtml, int viewType) {
        this.titleText = titleText;
        this.descriptionHtml = descriptionHtml;
        this.viewType = viewType;
    }

    public String getTitleText() { return titleText; }
    public void setTitleText(String titleText) { this.titleText = titleText; }

    public String getDescriptionHtml() { return descriptionHtml; }
    public void setDescriptionHtml(String descriptionHtml) { this.descriptionHtml = descriptionHtml; }

    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }

    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    public boolean getServicesOnlineProcess() { return servicesOnlineProcess; }
    public void setServicesOnlineProcess(boolean servicesOnlineProcess) { this.servicesOnlineProcess = servicesOnlineProcess; }
}
