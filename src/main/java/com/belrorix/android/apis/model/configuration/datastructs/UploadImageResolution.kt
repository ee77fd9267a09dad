/*
 * Pairs each resolution code with a maximum size; fromCode returns MEDIUM_RES for a null or
 * unknown code.
 */
package com.belrorix.android.apis.model.configuration.datastructs

enum class UploadImageResolution(val code: Int, val maxSize: Int) {
    HIGH_RES(1, 1024_000),
    MEDIUM_RES(2, 300 * 1024),
    LOW_RES(3, 100 * 1024);

    companion object {
        fun fromCode(code: Int?) = values().find { it.code == code } ?: MEDIUM_RES
    }
}
