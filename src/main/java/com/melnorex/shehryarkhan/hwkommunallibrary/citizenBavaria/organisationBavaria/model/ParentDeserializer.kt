package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads the "parent" of an organisation unit: an object gives the parent, anything else (the
 * server sends an empty array or nothing for a top unit) gives null.
 */
class ParentDeserializer : JsonDeserializer<ParentBavariaEntity?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): ParentBavariaEntity? {
        if (json == null || !json.isJsonObject) return null
        return context.deserialize(json, ParentBavariaEntity::class.java)
    }
}
