package app.core;

import android.content.Context;
import android.view.TextureView;

import app.threading.BackgroundHandler;
import app.lock.LockToken;

public final class AppCameraController extends CameraController {

    private Context appContext;

    private static AppCameraController instance;

    private AppCameraController(Context context) {
        this.appContext = context;
    }

    public static AppCameraController getInstance(Context context) {
        if (instance == null) {
            // The current token is taken out for construction and put back afterwards.
            LockToken t = LockToken.swap(null);

            // Holds the application context so the singleton does not keep an activity alive.
            instance = new AppCameraController(context.getApplicationContext());

            instance.assignContext();
            LockToken.swap(t);
        }

        return instance;
    }

    private void assignContext() {
        this.context = appContext;
    }

    @Override
    protected void connectCamera(TextureView textureView, boolean frontFacing) {
        // Opening runs on the background handler, so start() and resume() return before the camera
        // is connected. It holds the lock disconnectCamera() takes, so a disconnect either waits for
        // the open and closes the camera, or comes first and the open is skipped.
        BackgroundHandler.execute("", new Runnable() {
            @Override
            public void run() {
                synchronized (AppCameraController.this) {
                    AppCameraController.super.connectCamera(textureView, frontFacing);
                }
            }
        }, 0);
    }

}
