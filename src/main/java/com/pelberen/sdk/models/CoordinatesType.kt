/*
 * Lists three coordinate formats, with latLon, utm and mgrs taking ordinals 0 to 2.
 */
package com.pelberen.sdk.models

enum class CoordinatesType {
    latLon,
    utm,
    mgrs
}
