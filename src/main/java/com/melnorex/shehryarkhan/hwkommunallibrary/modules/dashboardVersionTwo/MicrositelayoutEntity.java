/*
 * Holds one microsite's layout settings as plain mutable fields. These are header texts and
 * colours, navigation flags, background colours, logo and background image names with their
 * placement values, the maengel contact strings, and the privacy and imprint switches. The
 * constructor sets only id and title. Every other field starts as an empty string, zero or a fixed
 * boolean until its setter is called. Colours and image names stay strings here, so any parsing or
 * resource lookup happens in the code that reads them. Being Serializable, an instance can be
 * passed as an Intent or Bundle extra.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo;

import java.io.Serializable;

/**
 * A microsite layout as the screens read it: parseMicrositeJson builds one from each
 * MicrositelayoutPreEntity, with every field filled and the dimension expressions already turned
 * into whole pixels (AppConfig.getScreenDimension). Java with getters and setters, so that the
 * screens read it as properties and through the getters alike.
 */
public class MicrositelayoutEntity implements Serializable {

    /**
     * id and title are the only fields without a default, and a null title given to the
     * constructor stays null. Every other String field starts as an empty string.
     */
    private int id;
    private String title;
    /**
     * An int, unlike the Number padding fields below, so it can only hold a whole value. It is 0
     * until set.
     */
    private int dashboardHeaderViewHeight = 0;
    /**
     * For each text and colour field in this group, an empty string is the unset value. Nothing in
     * this class checks or parses these strings.
     */
    private String dashboardHeaderTitleText = "";
    private String dashboardHeaderSubTitleText = "";
    private String dashboardHeaderTitleTextColor = "";
    private String dashboardHeaderSubTitleTextColor = "";
    /**
     * Declared as Number with an int literal default, so an unset padding holds an Integer 0 while
     * the setter may store a Double or any other subtype. Reading it through intValue() or
     * floatValue() works for every subtype, but a cast to Integer fails once a Double is stored.
     */
    private Number dashboardHeaderTextPaddingTop = 0;
    private Number dashboardHeaderTextPaddingBottom = 0;
    private String categoryLabelTextColor = "";
    /**
     * Both navigation flags start false and change only through their setters.
     */
    private boolean topNavigationTransparent = false;
    private boolean topNavigationStatusBarIconsLight = false;
    /**
     * Both mitarbeiter strings start empty, like the progress bar and list section colours after
     * them.
     */
    private String mitarbeiterSectionIndexColor = "";
    private String mitarbeiterSingleItemBackgroundImageName = "";
    private String progressBarTintColor = "";
    private String listSectionTextColor = "";
    /**
     * The only double field. A radius such as 8.5 keeps its fraction, while the int fields hold
     * whole values only.
     */
    private double dashboardCellCornerRadius = 0.0;
    private boolean curveViewTopFlag = false;
    /**
     * The dashboard, list and detail background colours are stored apart, so each can be set
     * alone. All three start empty.
     */
    private String dashboardViewBackgroundColor = "";
    private String listViewBackgroundColor = "";
    private String detailViewBackgroundColor = "";
    private String cardViewLogoImageName = "";
    /**
     * The four logo constants follow the same Number rule as the padding fields: an Integer 0
     * until set, then any subtype.
     */
    private Number cardViewLogoLeftConstant = 0;
    private Number cardViewLogoRightConstant = 0;
    private Number cardViewLogoTopConstant = 0;
    private Number cardViewLogoBottomConstant = 0;
    private String cardViewBackgroundImageName = "";
    /**
     * A free string with no check against a fixed set of values. It starts empty.
     */
    private String contentModeBackground = "";
    /**
     * Declared in the order left, top, right, bottom, while the logo constants run left, right,
     * top, bottom. Only the names tie a value to a side, so callers must pair them by name.
     */
    private Number cardViewBackgroundLeftConstant = 0;
    private Number cardViewBackgroundTopConstant = 0;
    private Number cardViewBackgroundRightConstant = 0;
    private Number cardViewBackgroundBottomConstant = 0;
    /**
     * Stored apart from cardViewLogoImageName, so the top logo and the card logo can name
     * different images.
     */
    private String logoImageName = "";
    /**
     * The top logo's height, width and top offset are ints, so they hold whole values. Each is 0
     * until set.
     */
    private int dashboardTopLogoHeight = 0;
    private int dashboardTopLogoWidth = 0;
    private int dashboardLogoTopConstraint = 0;
    /**
     * This image name goes with the four dashboardBackgroundImg ints below. They give only top,
     * right, height and width; there is no left or bottom value.
     */
    private String backgroundImageNameOnlyDashboard = "";
    private int dashboardBackgroundImgTopConstraint = 0;
    private int dashboardBackgroundImgRightConstraint = 0;
    private int dashboardBackgroundImgHeightConstraint = 0;
    private int dashboardBackgroundImgWidthConstraint = 0;
    /**
     * The details image name goes with bottom, right, width and height values. Its vertical value
     * is a bottom, where the dashboard image has a top.
     */
    private String backgroundImageNameOnlyDetails = "";
    private int detailsViewBackgroundImageBottomConstraint = 0;
    private int detailsViewBackgroundImageRightConstraint = 0;
    private int detailsViewBackgroundImageWidthConstant = 0;
    private int detailsViewBackgroundImageHeightConstant = 0;
    /**
     * The three maengel strings start empty and are stored without any format check on the email
     * or URL.
     */
    private String maengelCityName = "";
    private String maengelCityEmail = "";
    private String maengelCityUrl = "";
    /**
     * Starts empty. Like the other URL fields, it is kept as a plain string without validation.
     */
    private String accessibilityDeclarationUrl = "";
    /**
     * The only fields whose default is true, so getShowPrivacy and getShowImprint return true
     * until a setter stores false.
     */
    private boolean showPrivacy = true;
    private boolean showImprint = true;

    /**
     * Takes only the two fields that have no default. The object can be read at any point
     * afterwards, with defaults for everything not yet set.
     */
    public MicrositelayoutEntity(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Every accessor reads or writes its field directly, with no validation or conversion. Setters
     * for String and Number fields accept null, which then replaces the non-null default.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getDashboardHeaderViewHeight() { return dashboardHeaderViewHeight; }
    public void setDashboardHeaderViewHeight(int dashboardHeaderViewHeight) { this.dashboardHeaderViewHeight = dashboardHeaderViewHeight; }
    public String getDashboardHeaderTitleText() { return dashboardHeaderTitleText; }
    public void setDashboardHeaderTitleText(String dashboardHeaderTitleText) { this.dashboardHeaderTitleText = dashboardHeaderTitleText; }
    public String getDashboardHeaderSubTitleText() { return dashboardHeaderSubTitleText; }
    public void setDashboardHeaderSubTitleText(String dashboardHeaderSubTitleText) { this.dashboardHeaderSubTitleText = dashboardHeaderSubTitleText; }
    public String getDashboardHeaderTitleTextColor() { return dashboardHeaderTitleTextColor; }
    public void setDashboardHeaderTitleTextColor(String dashboardHeaderTitleTextColor) { this.dashboardHeaderTitleTextColor = dashboardHeaderTitleTextColor; }
    public String getDashboardHeaderSubTitleTextColor() { return dashboardHeaderSubTitleTextColor; }
    public void setDashboardHeaderSubTitleTextColor(String dashboardHeaderSubTitleTextColor) { this.dashboardHeaderSubTitleTextColor = dashboardHeaderSubTitleTextColor; }
    /**
     * Returns the stored Number as it is: an Integer 0 until set, otherwise whatever subtype the
     * setter received.
     */
    public Number getDashboardHeaderTextPaddingTop() { return dashboardHeaderTextPaddingTop; }
    public void setDashboardHeaderTextPaddingTop(Number dashboardHeaderTextPaddingTop) { this.dashboardHeaderTextPaddingTop = dashboardHeaderTextPaddingTop; }
    public Number getDashboardHeaderTextPaddingBottom() { return dashboardHeaderTextPaddingBottom; }
    public void setDashboardHeaderTextPaddingBottom(Number dashboardHeaderTextPaddingBottom) { this.dashboardHeaderTextPaddingBottom = dashboardHeaderTextPaddingBottom; }
    public String getCategoryLabelTextColor() { return categoryLabelTextColor; }
    public void setCategoryLabelTextColor(String categoryLabelTextColor) { this.categoryLabelTextColor = categoryLabelTextColor; }
    /**
     * The boolean getters use a get prefix instead of is, so Kotlin sees them as properties named
     * like the fields, such as topNavigationTransparent.
     */
    public boolean getTopNavigationTransparent() { return topNavigationTransparent; }
    public void setTopNavigationTransparent(boolean topNavigationTransparent) { this.topNavigationTransparent = topNavigationTransparent; }
    public boolean getTopNavigationStatusBarIconsLight() { return topNavigationStatusBarIconsLight; }
    public void setTopNavigationStatusBarIconsLight(boolean topNavigationStatusBarIconsLight) { this.topNavigationStatusBarIconsLight = topNavigationStatusBarIconsLight; }
    public String getMitarbeiterSectionIndexColor() { return mitarbeiterSectionIndexColor; }
    public void setMitarbeiterSectionIndexColor(String mitarbeiterSectionIndexColor) { this.mitarbeiterSectionIndexColor = mitarbeiterSectionIndexColor; }
    public String getMitarbeiterSingleItemBackgroundImageName() { return mitarbeiterSingleItemBackgroundImageName; }
    public void setMitarbeiterSingleItemBackgroundImageName(String mitarbeiterSingleItemBackgroundImageName) { this.mitarbeiterSingleItemBackgroundImageName = mitarbeiterSingleItemBackgroundImageName; }
    public String getProgressBarTintColor() { return progressBarTintColor; }
    public void setProgressBarTintColor(String progressBarTintColor) { this.progressBarTintColor = progressBarTintColor; }
    public String getListSectionTextColor() { return listSectionTextColor; }
    public void setListSectionTextColor(String listSectionTextColor) { this.listSectionTextColor = listSectionTextColor; }
    /**
     * The only accessor pair that uses double. A float or int passed from Java is widened on the
     * way in.
     */
    public double getDashboardCellCornerRadius() { return dashboardCellCornerRadius; }
    public void setDashboardCellCornerRadius(double dashboardCellCornerRadius) { this.dashboardCellCornerRadius = dashboardCellCornerRadius; }
    public boolean getCurveViewTopFlag() { return curveViewTopFlag; }
    public void setCurveViewTopFlag(boolean curveViewTopFlag) { this.curveViewTopFlag = curveViewTopFlag; }
    public String getDashboardViewBackgroundColor() { return dashboardViewBackgroundColor; }
    public void setDashboardViewBackgroundColor(String dashboardViewBackgroundColor) { this.dashboardViewBackgroundColor = dashboardViewBackgroundColor; }
    public String getListViewBackgroundColor() { return listViewBackgroundColor; }
    public void setListViewBackgroundColor(String listViewBackgroundColor) { this.listViewBackgroundColor = listViewBackgroundColor; }
    public String getDetailViewBackgroundColor() { return detailViewBackgroundColor; }
    public void setDetailViewBackgroundColor(String detailViewBackgroundColor) { this.detailViewBackgroundColor = detailViewBackgroundColor; }
    public String getCardViewLogoImageName() { return cardViewLogoImageName; }
    public void setCardViewLogoImageName(String cardViewLogoImageName) { this.cardViewLogoImageName = cardViewLogoImageName; }
    public Number getCardViewLogoLeftConstant() { return cardViewLogoLeftConstant; }
    public void setCardViewLogoLeftConstant(Number cardViewLogoLeftConstant) { this.cardViewLogoLeftConstant = cardViewLogoLeftConstant; }
    public Number getCardViewLogoRightConstant() { return cardViewLogoRightConstant; }
    public void setCardViewLogoRightConstant(Number cardViewLogoRightConstant) { this.cardViewLogoRightConstant = cardViewLogoRightConstant; }
    public Number getCardViewLogoTopConstant() { return cardViewLogoTopConstant; }
    public void setCardViewLogoTopConstant(Number cardViewLogoTopConstant) { this.cardViewLogoTopConstant = cardViewLogoTopConstant; }
    public Number getCardViewLogoBottomConstant() { return cardViewLogoBottomConstant; }
    public void setCardViewLogoBottomConstant(Number cardViewLogoBottomConstant) { this.cardViewLogoBottomConstant = cardViewLogoBottomConstant; }
    public String getCardViewBackgroundImageName() { return cardViewBackgroundImageName; }
    public void setCardViewBackgroundImageName(String cardViewBackgroundImageName) { this.cardViewBackgroundImageName = cardViewBackgroundImageName; }
    public String getContentModeBackground() { return contentModeBackground; }
    public void setContentModeBackground(String contentModeBackground) { this.contentModeBackground = contentModeBackground; }
    public Number getCardViewBackgroundLeftConstant() { return cardViewBackgroundLeftConstant; }
    public void setCardViewBackgroundLeftConstant(Number cardViewBackgroundLeftConstant) { this.cardViewBackgroundLeftConstant = cardViewBackgroundLeftConstant; }
    public Number getCardViewBackgroundTopConstant() { return cardViewBackgroundTopConstant; }
    public void setCardViewBackgroundTopConstant(Number cardViewBackgroundTopConstant) { this.cardViewBackgroundTopConstant = cardViewBackgroundTopConstant; }
    public Number getCardViewBackgroundRightConstant() { return cardViewBackgroundRightConstant; }
    public void setCardViewBackgroundRightConstant(Number cardViewBackgroundRightConstant) { this.cardViewBackgroundRightConstant = cardViewBackgroundRightConstant; }
    public Number getCardViewBackgroundBottomConstant() { return cardViewBackgroundBottomConstant; }
    public void setCardViewBackgroundBottomConstant(Number cardViewBackgroundBottomConstant) { this.cardViewBackgroundBottomConstant = cardViewBackgroundBottomConstant; }
    public String getLogoImageName() { return logoImageName; }
    public void setLogoImageName(String logoImageName) { this.logoImageName = logoImageName; }
    public int getDashboardTopLogoHeight() { return dashboardTopLogoHeight; }
    public void setDashboardTopLogoHeight(int dashboardTopLogoHeight) { this.dashboardTopLogoHeight = dashboardTopLogoHeight; }
    public int getDashboardTopLogoWidth() { return dashboardTopLogoWidth; }
    public void setDashboardTopLogoWidth(int dashboardTopLogoWidth) { this.dashboardTopLogoWidth = dashboardTopLogoWidth; }
    public int getDashboardLogoTopConstraint() { return dashboardLogoTopConstraint; }
    public void setDashboardLogoTopConstraint(int dashboardLogoTopConstraint) { this.dashboardLogoTopConstraint = dashboardLogoTopConstraint; }
    public String getBackgroundImageNameOnlyDashboard() { return backgroundImageNameOnlyDashboard; }
    public void setBackgroundImageNameOnlyDashboard(String backgroundImageNameOnlyDashboard) { this.backgroundImageNameOnlyDashboard = backgroundImageNameOnlyDashboard; }
    public int getDashboardBackgroundImgTopConstraint() { return dashboardBackgroundImgTopConstraint; }
    public void setDashboardBackgroundImgTopConstraint(int dashboardBackgroundImgTopConstraint) { this.dashboardBackgroundImgTopConstraint = dashboardBackgroundImgTopConstraint; }
    public int getDashboardBackgroundImgRightConstraint() { return dashboardBackgroundImgRightConstraint; }
    public void setDashboardBackgroundImgRightConstraint(int dashboardBackgroundImgRightConstraint) { this.dashboardBackgroundImgRightConstraint = dashboardBackgroundImgRightConstraint; }
    public int getDashboardBackgroundImgHeightConstraint() { return dashboardBackgroundImgHeightConstraint; }
    public void setDashboardBackgroundImgHeightConstraint(int dashboardBackgroundImgHeightConstraint) { this.dashboardBackgroundImgHeightConstraint = dashboardBackgroundImgHeightConstraint; }
    public int getDashboardBackgroundImgWidthConstraint() { return dashboardBackgroundImgWidthConstraint; }
    public void setDashboardBackgroundImgWidthConstraint(int dashboardBackgroundImgWidthConstraint) { this.dashboardBackgroundImgWidthConstraint = dashboardBackgroundImgWidthConstraint; }
    public String getBackgroundImageNameOnlyDetails() { return backgroundImageNameOnlyDetails; }
    public void setBackgroundImageNameOnlyDetails(String backgroundImageNameOnlyDetails) { this.backgroundImageNameOnlyDetails = backgroundImageNameOnlyDetails; }
    public int getDetailsViewBackgroundImageBottomConstraint() { return detailsViewBackgroundImageBottomConstraint; }
    public void setDetailsViewBackgroundImageBottomConstraint(int detailsViewBackgroundImageBottomConstraint) { this.detailsViewBackgroundImageBottomConstraint = detailsViewBackgroundImageBottomConstraint; }
    public int getDetailsViewBackgroundImageRightConstraint() { return detailsViewBackgroundImageRightConstraint; }
    public void setDetailsViewBackgroundImageRightConstraint(int detailsViewBackgroundImageRightConstraint) { this.detailsViewBackgroundImageRightConstraint = detailsViewBackgroundImageRightConstraint; }
    public int getDetailsViewBackgroundImageWidthConstant() { return detailsViewBackgroundImageWidthConstant; }
    public void setDetailsViewBackgroundImageWidthConstant(int detailsViewBackgroundImageWidthConstant) { this.detailsViewBackgroundImageWidthConstant = detailsViewBackgroundImageWidthConstant; }
    public int getDetailsViewBackgroundImageHeightConstant() { return detailsViewBackgroundImageHeightConstant; }
    public void setDetailsViewBackgroundImageHeightConstant(int detailsViewBackgroundImageHeightConstant) { this.detailsViewBackgroundImageHeightConstant = detailsViewBackgroundImageHeightConstant; }
    public String getMaengelCityName() { return maengelCityName; }
    public void setMaengelCityName(String maengelCityName) { this.maengelCityName = maengelCityName; }
    public String getMaengelCityEmail() { return maengelCityEmail; }
    public void setMaengelCityEmail(String maengelCityEmail) { this.maengelCityEmail = maengelCityEmail; }
    public String getMaengelCityUrl() { return maengelCityUrl; }
    public void setMaengelCityUrl(String maengelCityUrl) { this.maengelCityUrl = maengelCityUrl; }
    public String getAccessibilityDeclarationUrl() { return accessibilityDeclarationUrl; }
    public void setAccessibilityDeclarationUrl(String accessibilityDeclarationUrl) { this.accessibilityDeclarationUrl = accessibilityDeclarationUrl; }
    public boolean getShowPrivacy() { return showPrivacy; }
    /**
     * Passing true puts the switch back to its default. No other method resets it.
     */
    public void setShowPrivacy(boolean showPrivacy) { this.showPrivacy = showPrivacy; }
    public boolean getShowImprint() { return showImprint; }
    public void setShowImprint(boolean showImprint) { this.showImprint = showImprint; }
}
