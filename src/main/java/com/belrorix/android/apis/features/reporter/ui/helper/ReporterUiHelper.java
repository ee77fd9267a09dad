/*
 * An empty final class that declares no members and holds no state.
 */
package com.belrorix.android.apis.features.reporter.ui.helper;

public final class ReporterUiHelper {
}
