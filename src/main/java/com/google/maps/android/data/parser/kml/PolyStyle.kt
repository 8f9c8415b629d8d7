/*
 * Maps a KML PolyStyle element to an optional color plus fill and outline flags, each read from a
 * child element through a custom serializer.
 */
package com.google.maps.android.data.parser.kml

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * When their elements are missing, fill and outline default to true, but color stays null, so
 * callers can tell an absent color from a given one.
 */
@Serializable
@XmlSerialName("PolyStyle", "http://www.opengis.net/kml/2.2", "")
data class PolyStyle(
    @XmlElement(true)
    @XmlSerialName("color", "http://www.opengis.net/kml/2.2", "")
    @Serializable(with = ColorSerializer::class)
    val color: Int? = null,

    @XmlElement(true)
    @XmlSerialName("fill", "http://www.opengis.net/kml/2.2", "")
    @Serializable(with = BooleanSerializer::class)
    val fill: Boolean = true,

    @XmlElement(true)
    @XmlSerialName("outline", "http://www.opengis.net/kml/2.2", "")
    @Serializable(with = BooleanSerializer::class)
    val outline: Boolean = true,
)
