package com.belrorix.android.apis.model.panic

import com.pelberen.sdk.models.TransmissionType

/**
 * UI related data for PTT buttons when an incoming message is received.
 *
 * @property activeContactDisplayName PTT contact name
 * @property isIncoming true when UI should show incoming message, false otherwise
 * @property transmissionType type of transmission for the PTT button
 * @property shouldDisablePttButton true when PTT button should be disabled
 */
data class IncomingPttUiModel(
	val activeContactDisplayName: String,
	val isIncoming: Boolean,
	val transmissionType: TransmissionType,
	val shouldDisablePttButton: Boolean,
)
