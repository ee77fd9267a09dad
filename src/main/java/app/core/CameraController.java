/*
 * Drives a legacy android.hardware.Camera preview onto a TextureView. start() clears the stopped
 * flag and connects: it picks the front or back camera, opens it, sets orientation, preview size
 * and focus, starts the preview and rotates the view to match the display. disconnectCamera()
 * stops and releases the camera and marks it stopped. pause() disconnects but keeps the earlier
 * stopped value, and resume() reconnects with the last view and facing that connected
 * successfully. The stopped, paused and connected flags gate connectCamera, which returns at once
 * while any of them is set.
 */
package app.core;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import java.util.List;

import com.pelberen.sdk.common.logging.Logger;

import app.display.RotationHelper;

public class CameraController {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("NativeCameraHelper");

    /**
     * Set only when a camera of the wanted facing is found, so with no match the previous id is
     * used, initially 0.
     */
    private int cameraId;
    private android.hardware.Camera camera;

    private boolean frontFacing;
    private boolean connected;
    private boolean stopped;
    private boolean paused;

    /**
     * Chosen on the first connect and reused for every later one.
     */
    private Camera.Size previewSize;

    private TextureView textureView;

    Context context;

    protected void connectCamera(final TextureView textureView, final boolean frontFacing) {
        if (stopped || paused || connected) {
            return;
        }
        try {
            selectCameraId(frontFacing);
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);

            camera = android.hardware.Camera.open(cameraId);
            // Front cameras get 360 minus the sensor orientation and back cameras get the sensor
            // orientation itself; a front sensor at 270 gives 90.
            camera.setDisplayOrientation(info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation)
                    : info.orientation);

            camera.setPreviewTexture(textureView.getSurfaceTexture());

            applyPreviewSize();
            // The front camera uses fixed focus and the back camera uses continuous video focus.
            setFocusMode(info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);

            // The first preview frame triggers a single fade of the view back to full opacity.
            camera.setOneShotPreviewCallback((data, camera) -> fadeInPreview(textureView, data, camera));
            camera.startPreview();

            // A horizontally scaled view is hidden and reset to scale 1, so the first frame fades
            // it in rather than showing it at once.
            if (textureView.getScaleX() != 1.0f) {
                textureView.setAlpha(0);
                textureView.setScaleX(1.0f);
            }

            int rotation = RotationHelper.toDegrees(textureView.getDisplay().getRotation());
            // Sensors at 90 or 270 give +1 and sensors at 0 or 180 give -1, so a display rotation
            // of 90 rotates the view by 90 or by -90.
            int orientation = info.orientation % 180 != 0 ? 1 : -1;
            textureView.setRotation(rotation * orientation);

            // These fields are set only after every step succeeds, so a failed connect leaves
            // connected false and resume() keeps the last good view.
            connected = true;
            this.frontFacing = frontFacing;
            this.textureView = textureView;
        } catch (Exception e) {
            // Releases a camera left partly open; this also sets stopped, so later connects do
            // nothing until start() is called again.
            disconnectCamera();
            Logger.error(LOG, "connectCamera error: " + e.getMessage());
        }
    }


    public void disconnectCamera() {
        synchronized (this) {
            // Set even when no camera is open, which blocks any connect that runs later.
            stopped = true;
            if (camera != null) {
                try {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    connected = false;
                } catch (Exception e) {
                    Logger.error(LOG, "disconnectCamera error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns 720x480 if it is supported, otherwise the size with the largest area, where a tie
     * keeps the earlier size; for 640x480 and 1280x720 it returns 1280x720. An empty list or any
     * failure gives null.
     */
    private static Camera.Size selectPreviewSize(Camera.Parameters params) {
        try {
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (size.width == 720 && size.height == 480) {
                    return size;
                }
                if (best.width * best.height < size.width * size.height) {
                    best = size;
                }
            }
            return best;
        } catch (Exception e) {
            Logger.error(LOG, "getBestPreviewSize error: " + e.getMessage());
            return null;
        }
    }

    private static void fadeInPreview(TextureView textureView, byte[] data, android.hardware.Camera camera) {
        textureView.animate().alpha(1);
    }

    private void applyPreviewSize() {
        try {
            Camera.Parameters parameters = camera.getParameters();

            if (previewSize == null) {
                previewSize = selectPreviewSize(parameters);
            }
            // A null size leaves the camera's default preview size in place.
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(parameters);
            }

        } catch (Exception e) {
            Logger.error(LOG, "setCameraSize error: " + e.getMessage());
        }
    }

    private void setFocusMode(boolean fixed) {
        Camera.Parameters param = camera.getParameters();
        param.setFocusMode(
                fixed ? android.hardware.Camera.Parameters.FOCUS_MODE_FIXED
                        : android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        );
        boolean isSupportedMode = true;

        try {
            camera.setParameters(param);
        } catch (Exception e) {
            // A mode the camera rejects is only logged and the preview runs on without it.
            isSupportedMode = false;
        }

        if (!isSupportedMode) {
            Logger.error(LOG, "setCameraFocus error");
        }

    }

    private void selectCameraId(boolean frontFacing) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                // The first camera with the wanted facing wins.
                if ((frontFacing && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        || (!frontFacing && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    cameraId = i;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(LOG, "prepareCameraInfo error: " + e.getMessage());
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void start(final TextureView textureView, final boolean front) {
        synchronized (this) {
            stopped = false;
            connectCamera(textureView, front);
        }
    }

    public void pause() {
        paused = true;
        // A pause is not a stop: keeping the earlier stopped value lets resume() reconnect after
        // start().
        boolean wasStopped = stopped;
        disconnectCamera();
        stopped = wasStopped;
    }

    public void resume() {
        paused = false;
        // Null until a connect has fully succeeded, so resume() does nothing before then.
        if (textureView == null) {
            return;
        }
        connectCamera(textureView, frontFacing);
    }
}
