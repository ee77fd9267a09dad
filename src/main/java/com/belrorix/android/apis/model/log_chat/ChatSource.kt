/*
 * Maps numeric ids to chat sources, where one entry may own several ids; lookups by text or number
 * fall back to SYSTEM when no id matches.
 */
package com.belrorix.android.apis.model.log_chat

import app.http.headers.Strings

enum class ChatSource(private vararg val indices: Int) {
    NONE(Int.MIN_VALUE),
    SYSTEM_EVENTS(0),
    RESPONDER(1),
    DISPATCHER(2),
    DISPATCHER_FLASH(4),
    REPORTER(8, 16),
    SYSTEM(32, -1),
    CHECKLIST(64);

    companion object {
        fun fromString(arg: String): ChatSource {
            // Unparsable text becomes -1, an id that SYSTEM lists.
            val sourceId = Strings.parseIntOrDefault(arg, -1)
            return valueOf(sourceId)
        }

        /**
         * For example, 16 gives REPORTER and 3 gives SYSTEM.
         */
        fun valueOf(value: Int): ChatSource {
            for (source in entries) {
                if (source.indices.filter { it == value }.isNotEmpty()) {
                    return source
                }
            }
            return SYSTEM
        }
    }
}
