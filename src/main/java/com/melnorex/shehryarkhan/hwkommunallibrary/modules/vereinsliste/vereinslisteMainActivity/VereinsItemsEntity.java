package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One club, as the list, the marker details and the details screen get it. lat and lng are
 * numeric strings; an empty lat means the club has no place on the map. anrede, vorname and
 * nachname name its board member; bild is its one image, empty when it has none. Java, so that
 * the screens may read bild as a nullable or a non-null String.
 */
public class VereinsItemsEntity implements Serializable {

    @SerializedName("bezeichnung") @Expose private String bezeichnung;
    @SerializedName("strasse") @Expose private String strasse;
    @SerializedName("plz") @Expose private String plz;
    @SerializedName("ort") @Expose private String ort;
    @SerializedName("lat") @Expose private String lat;
    @SerializedName("lng") @Expose private String lng;
    @SerializedName("telefon") @Expose private String telefon;
    @SerializedName("fax") @Expose private String fax;
    @SerializedName("email") @Expose private String email;
    @SerializedName("homepage") @Expose private String homepage;
    @SerializedName("anrede") @Expose private String anrede;
    @SerializedName("vorname") @Expose private String vorname;
    @SerializedName("nachname") @Expose private String nachname;
    @SerializedName("bild") @Expose private String bild;
    @SerializedName("beschreibung") @Expose private String beschreibung;
    @SerializedName("kategorien") @Expose private List<String> kategorienEntity;

    public String getBezeichnung() { return bezeichnung; }
    public String getStrasse() { return strasse; }
    public String getPlz() { return plz; }
    public String getOrt() { return ort; }
    public String getLat() { return lat; }
    public String getLng() { return lng; }
    public String getTelefon() { return telefon; }
    public String getFax() { return fax; }
    public String getEmail() { return email; }
    public String getHomepage() { return homepage; }
    public String getAnrede() { return anrede; }
    public String getVorname() { return vorname; }
    public String getNachname() { return nachname; }
    public String getBild() { return bild; }
    public String getBeschreibung() { return beschreibung; }
    public List<String> getKategorienEntity() { return kategorienEntity; }
}
