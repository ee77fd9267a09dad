package com.belrorix.android.apis.controllers.videocontroller

/**
 * The camera the publisher uses. The publisher numbers its cameras 0 (rear) and 1 (front).
 */
enum class CameraId(val index: Int) {
    REAR(0),
    FRONT(1),
    OTHER(2);

    companion object {
        fun facingIndex(cameraId: CameraId): Int = cameraId.index

        /**
         * Front and rear swap; from any other camera the rear one is next.
         */
        fun opposite(cameraId: CameraId): CameraId = if (cameraId == REAR) FRONT else REAR
    }
}
