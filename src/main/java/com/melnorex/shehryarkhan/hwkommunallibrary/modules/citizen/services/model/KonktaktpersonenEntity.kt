package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.KontaktpersonenEntity

/** A contact person of a service or an organisation: the organisation module's entity under the name the screens use. */
typealias KonktaktpersonenEntity = KontaktpersonenEntity
