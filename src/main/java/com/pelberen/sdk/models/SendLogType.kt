/*
 * Module-internal list of three log-sending kinds: Manual, Auto and Fetch.
 */
package com.pelberen.sdk.models

internal enum class SendLogType {
    Manual,
    Auto,
    Fetch
}
