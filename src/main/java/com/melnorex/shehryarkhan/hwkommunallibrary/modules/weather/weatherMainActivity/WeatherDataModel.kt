/*
 * Gson shapes of the weather answer, nested as items, then hwwetter, then the current weather plus
 * a forecast list. Gson fills the fields by their SerializedName keys. Only AktuellEntity has a
 * temperatur; a forecast day has just tempMin and tempMax, so the screens show tempMax in its
 * place. AktuellEntity and VorhersageEntity are Serializable, so the screens can pass them through
 * intent extras; the three wrapper classes are not. Primitive fields that the JSON leaves out keep
 * their JVM default of 0 or 0.0.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The weather answer: items.hwwetter holds the current weather and the forecast by day. */
class WeatherDataModel(
    @SerializedName("items") @Expose val items: WeatherItemsEntity
)

/**
 * A wrapper level only; its single field maps the JSON key hwwetter.
 */
class WeatherItemsEntity(
    @SerializedName("hwwetter") @Expose val hwwetter: HwWetterEntity
)

/**
 * The forecast list is read from the key vorhersage into vorhersageEntity. The list adapter treats
 * its first entry as today.
 */
class HwWetterEntity(
    @SerializedName("aktuell") @Expose val aktuell: AktuellEntity,
    @SerializedName("vorhersage") @Expose val vorhersageEntity: List<VorhersageEntity>
)

/** Current weather; times are epoch seconds, temperatures °C, wind km/h, rain and snow mm. */
class AktuellEntity(
    @SerializedName("datum") @Expose val datum: Long,
    @SerializedName("temperatur") @Expose val temperatur: Double,
    @SerializedName("tempMin") @Expose val tempMin: Double,
    @SerializedName("tempMax") @Expose val tempMax: Double,
    @SerializedName("icon") @Expose val icon: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("luftfeuchtigkeit") @Expose val luftfeuchtigkeit: Int,
    @SerializedName("luftdruck") @Expose val luftdruck: Int,
    @SerializedName("regen") @Expose val regen: Double,
    @SerializedName("schnee") @Expose val schnee: Double,
    @SerializedName("wind") @Expose val wind: Double,
    @SerializedName("windboeen") @Expose val windboeen: Double,
    @SerializedName("bewoelkung") @Expose val bewoelkung: Int,
    @SerializedName("sonnenaufgang") @Expose val sonnenaufgang: Long,
    @SerializedName("sonnenuntergang") @Expose val sonnenuntergang: Long
) : Serializable

/** One forecast day, from today on. */
class VorhersageEntity(
    @SerializedName("datum") @Expose val datum: Long,
    @SerializedName("tempMin") @Expose val tempMin: Double,
    @SerializedName("tempMax") @Expose val tempMax: Double,
    @SerializedName("icon") @Expose val icon: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("luftfeuchtigkeit") @Expose val luftfeuchtigkeit: Int,
    @SerializedName("luftdruck") @Expose val luftdruck: Int,
    @SerializedName("regen") @Expose val regen: Double,
    @SerializedName("schnee") @Expose val schnee: Double,
    @SerializedName("wind") @Expose val wind: Double,
    @SerializedName("windboeen") @Expose val windboeen: Double,
    @SerializedName("bewoelkung") @Expose val bewoelkung: Int,
    @SerializedName("sonnenaufgang") @Expose val sonnenaufgang: Long,
    @SerializedName("sonnenuntergang") @Expose val sonnenuntergang: Long
) : Serializable
