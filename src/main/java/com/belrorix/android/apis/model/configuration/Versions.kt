/*
 * Lists API levels, each carrying a four-part version number in v.
 */
package com.belrorix.android.apis.model.configuration

enum class Versions(vararg val v: Int) {
    ANY_VERSION(0, 0, 0, 0),
    API5_5(1, 0, 0, 0),
    API5_6(1, 1, 0, 0),
}
