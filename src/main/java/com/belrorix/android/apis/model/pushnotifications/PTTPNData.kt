/*
 * Holds a push-to-talk payload read from a string map under the keys pushSupport selects, with
 * each field defaulting to an empty string when absent. toBundle writes every field back with
 * putString, and the secondary constructor turns a Bundle into the same map, so a bundle made by
 * toBundle can be read back. isValid accepts only an operation id that parses to 150.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.os.Bundle

/**
 * Payload for push notification of ptt
 */
class PTTPNData(
  map: Map<String, String>,
  private val pushSupport: PushSupport
) : PushNotificationConst(), PNPayload {
  /**
   * Private, so this value leaves the object only through toBundle.
   */
  private val pttInviteCreationTime =
    map[PTT_INVITE_CREATION_TIME.get(pushSupport)] ?: ""

  private val pttGroupId =
    map[PTT_GROUP_ID.get(pushSupport)] ?: ""

  val display =
    map[PTT_DISPLAY.get(pushSupport)] ?: ""
  val pttGroupName =
    map[PTT_GROUP_NAME.get(pushSupport)] ?: ""
  private val pttActionType =
    map[PTT_ACTION_TYPE_NAME.get(pushSupport)] ?: ""

  val operationId =
    map[OPERATION_ID.get(pushSupport)] ?: ""

  val id: String =
    map[ID.get(pushSupport)] ?: ""

  val organizationId =
    map[ORGANIZATION_ID.get(pushSupport)] ?: ""

  val pttChannelId =
    map[PTT_CHANNEL_ID.get(pushSupport)] ?: ""

  /**
   * toIntOrNull gives null for "" and a number other than 150 for "-1", so both the primary
   * default and the Bundle default fail, while "150" passes.
   */
  fun isValid() = operationId.toIntOrNull() == 150

  /**
   * Strings go in for every key, including the operation and organization ids, so the secondary
   * constructor's first getString read finds them.
   */
  fun toBundle() = Bundle().apply {
    putString(
      PTT_INVITE_CREATION_TIME.get(pushSupport),
      pttInviteCreationTime
    )
    putString(
      PTT_GROUP_ID.get(pushSupport),
      pttGroupId
    )
    putString(
      PTT_DISPLAY.get(pushSupport), display
    )
    putString(
      PTT_GROUP_NAME.get(pushSupport),
      pttGroupName
    )
    putString(
      PTT_ACTION_TYPE_NAME.get(pushSupport),
      pttActionType
    )
    putString(
      OPERATION_ID.get(pushSupport),
      operationId
    )
    putString(
      ID.get(pushSupport), id
    )
    putString(
      ORGANIZATION_ID.get(pushSupport),
      organizationId
    )
    putString(
      PTT_CHANNEL_ID.get(pushSupport),
      pttChannelId
    )
    // Called after the puts, so any key that addBundle writes and that matches one above replaces
    // that value.
    pushSupport.addBundle(this)
  }

  /**
   * Keys other than the two ids default to "" when missing from the bundle, and the last map entry
   * comes from pushSupport.pair.
   */
  constructor(bundle: Bundle, pushSupport: PushSupport) : this(
    mapOf(
      PTT_INVITE_CREATION_TIME.get(pushSupport) to
        (
          bundle.getString(
            PTT_INVITE_CREATION_TIME.get(pushSupport),
            ""
          )
          ),
      PTT_GROUP_ID.get(pushSupport) to (
        bundle.getString(
          PTT_GROUP_ID.get(pushSupport),
          ""
        )
        ),
      PTT_DISPLAY.get(pushSupport) to bundle.getString(
        PTT_DISPLAY.get(pushSupport), ""
      ),
      PTT_GROUP_NAME.get(pushSupport) to (
        bundle.getString(
          PTT_GROUP_NAME.get(pushSupport),
          ""
        )
        ),
      PTT_ACTION_TYPE_NAME.get(pushSupport) to (
        bundle.getString(
          PTT_ACTION_TYPE_NAME.get(pushSupport),
          ""
        )
        ),
      OPERATION_ID.get(pushSupport) to
        (
          try {
            // Read as a String first, falling back to an Int read. A
            // missing key yields "-1" rather than "", so isValid() is false.
            bundle.getString(OPERATION_ID.get(pushSupport))
              ?: bundle.getInt(OPERATION_ID.get(pushSupport), -1).toString()
          } catch (e: ClassCastException) {
            // Reached only if a read above throws ClassCastException; the key is then read as a
            // String again with "-1" as its default.
            bundle.getString(
              OPERATION_ID.get(pushSupport),
              "-1"
            )
          }
          ),
      ORGANIZATION_ID.get(pushSupport) to (
        try {
          // Read as a String first, then as a Long, like the operation id; a missing key yields "-1" where the
          // primary constructor would give "".
          bundle.getString(ORGANIZATION_ID.get(pushSupport))
            ?: bundle.getLong(ORGANIZATION_ID.get(pushSupport), -1L).toString()
        } catch (e: ClassCastException) {
          bundle.getString(
            ORGANIZATION_ID.get(pushSupport),
            "-1"
          )
        }
        ),
      ID.get(pushSupport) to bundle.getString(
        ID.get(pushSupport),
        ""
      ),
      PTT_CHANNEL_ID.get(pushSupport) to (
        bundle.getString(
          PTT_CHANNEL_ID.get(pushSupport),
          ""
        )
        ),
      pushSupport.pair
    ),
    pushSupport
  )
}
