/*
 * Enumerates the two assignee roles; name() yields the lowercase spelling.
 */
package com.pelberen.sdk.models.entities

enum class AssigneeRole {
    dispatcher, mobile_unit
}
