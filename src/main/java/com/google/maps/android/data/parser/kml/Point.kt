/*
 * Maps a KML Point element to a data class, reading its coordinates child through a custom
 * serializer and an optional altitude mode.
 */
package com.google.maps.android.data.parser.kml

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * altitudeMode is read from the gx extension namespace, not the core KML one, and stays null when
 * that element is absent.
 */
@Serializable
@XmlSerialName("Point", "http://www.opengis.net/kml/2.2", "")
data class Point(
    @XmlElement(true)
    @XmlSerialName("coordinates", "http://www.opengis.net/kml/2.2", "")
    @Serializable(with = LatLngAltSerializer::class)
    val coordinates: LatLngAlt,

    @XmlElement(true)
    @XmlSerialName("altitudeMode", "http://www.google.com/kml/ext/2.2", "gx")
    val altitudeMode: AltitudeMode? = null
)
