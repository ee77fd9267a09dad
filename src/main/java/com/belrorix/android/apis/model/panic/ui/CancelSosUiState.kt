/*
 * Read-only state for the cancel-SOS screen; only config lacks a default, so other fields start
 * empty, null or false.
 */
package com.belrorix.android.apis.model.panic.ui

data class CancelSosUiState(
    val config: CancelSosConfig,
    val reasons: List<String> = emptyList(),
    val selectedReason: String? = null,
    val password: String = "",
    val isConfirmEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String = "",
    val showErrorDialog: Boolean = false
)
