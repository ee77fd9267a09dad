/*
 * Pairs a UI state with a domain state as one value.
 */
package com.belrorix.android.apis.ui.compose.base

data class ViewModelState<UiState, DomainState>(
    val uiState: UiState,
    val domainState: DomainState,
)
