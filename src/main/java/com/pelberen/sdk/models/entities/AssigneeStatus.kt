/*
 * Enumerates four assignee statuses; name() yields the lowercase spelling shown.
 */
package com.pelberen.sdk.models.entities

enum class AssigneeStatus {
    assigned, accepted, rejected, watcher
}
