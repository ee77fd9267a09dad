/*
 * Declares a plain enum of three list modes with no data attached.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types;

public enum MessagesListMode {
    NONE,
    INBOX,
    OUTBOX
}
