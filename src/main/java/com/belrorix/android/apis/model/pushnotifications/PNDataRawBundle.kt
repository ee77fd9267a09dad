/*
 * Carries a push payload as an unparsed Bundle, exposed through bundle.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.os.Bundle

open class PNDataRawBundle(val bundle: Bundle) : PNPayload
