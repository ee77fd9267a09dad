/*
 * An empty final class with no members and no state.
 */
package com.belrorix.android.apis.features.reporter.presentation;

public final class ReporterPresentationHelper {
}
