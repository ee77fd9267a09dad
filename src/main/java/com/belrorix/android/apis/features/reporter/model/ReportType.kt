/*
 * Lists the four kinds of report the reporter feature distinguishes.
 */
package com.belrorix.android.apis.features.reporter.model

enum class ReportType { LIVESTREAM, REPORT, SELF_DISPATCH, AUTO_DISPATCH }
