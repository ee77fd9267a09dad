package jobs

/**
 * Describes the PendingIntent a background job fires: its request code, the tag it carries and
 * the id of the request that scheduled it.
 */
data class JobSpec(val requestCode: Int, val tag: String?, val requestId: Int)
