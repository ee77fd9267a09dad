/*
 * Payload-free event that TimeFrameAlarmReceiver posts on the GENERAL bus.
 */
package com.pelberen.sdk.services.timeFrameService

class TimeFrameMarker
