package com.solvidor.webrtc;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGLContext;

/** Factory methods for EglBase instances. */
public final class EglBases {
  static {
    // Force EglBase to be loaded and initialized.
    Object ensureClassIsLoadedAndInitialized = EglBase.lock;
  }

  /**
   * Creates a new EglBase instance without a shared context, using the plain config.
   */
  public static EglBase create() {
    return create(null /* sharedContext */, EglBase.CONFIG_PLAIN);
  }

  /**
   * Creates an EglBase instance using the provided sharedContext. If sharedContext is null, then a
   * new EglBase instance is created.  If sharedContext is not null, then a new EglBase instance is
   * created using the provided sharedContext.
   */
  public static EglBase create(EglBase.Context sharedContext) {
    return create(sharedContext, EglBase.CONFIG_PLAIN);
  }

  /**
   * Creates an EglBase instance using the provided sharedContext. If sharedContext is null, then a
   * new EglBase instance is created.  If sharedContext is not null, then a new EglBase instance is
   * created using the provided sharedContext.
   */
  public static EglBase create(EglBase.Context sharedContext, int[] configAttributes) {
    // With no shared context, EGL 1.4 is used when supported and EGL 1.0 otherwise.
    if (sharedContext == null) {
      return EglBase14Impl.isEGL14Supported()
              ? createEglBase14(configAttributes)
              : createEglBase10(configAttributes);
    } else if (sharedContext instanceof EglBase14.Context) {
      return createEglBase14FromContext(
              (EglBase14.Context) sharedContext,
              configAttributes);
    } else if (sharedContext instanceof EglBase10.Context) {
      return createEglBase10FromContext((EglBase10.Context) sharedContext, configAttributes);
    }
    // Any other Context subclass is rejected.
    throw new IllegalArgumentException("Unrecognized Context");
  }

  public static EglBase.ConfigBuilder configBuilder() {
    return new EglBase.ConfigBuilder();
  }

  public static EglBase10 createEglBase10FromContext(
          EglBase10.Context sharedContext,
          int[] configAttributes) {
    // A null wrapper becomes a null raw context, the same as createEglBase10 with no shared
    // context.
    return new EglBase10Impl(
            sharedContext == null ? null : sharedContext.getRawContext(),
            configAttributes);
  }

  public static EglBase10 createEglBase10FromRawContext(
          EGLContext sharedContext,
          int[] configAttributes) {
    return new EglBase10Impl(
            sharedContext,
            configAttributes);
  }

  public static EglBase10 createEglBase10(int[] configAttributes) {
    return new EglBase10Impl(null, configAttributes);
  }

  public static EglBase14 createEglBase14FromRawContext(
          android.opengl.EGLContext sharedContext,
          int[] configAttributes) {
    return new EglBase14Impl(sharedContext, configAttributes);
  }

  public static EglBase14 createEglBase14FromContext(
          EglBase14.Context sharedContext,
          int[] configAttributes) {
    // A null wrapper becomes a null raw context, the same as createEglBase14 with no shared
    // context.
    return new EglBase14Impl(
            sharedContext == null ? null : sharedContext.getRawContext(),
            configAttributes);
  }

  public static EglBase14 createEglBase14(int[] configAttributes) {
    return new EglBase14Impl(null, configAttributes);
  }

  /**
   * Scans for EGL_RENDERABLE_TYPE and reads the following entry. The loop stops one short of the
   * end so i + 1 stays in bounds. Only the first match counts. A missing key, an unknown value, or
   * a combined mask such as 68 (4 | 64) gives 1, because only exact values match. Example:
   * {EGL_RENDERABLE_TYPE, 64} gives 3.
   */
  public static int getOpenGlesVersion(int[] configAttributes) {
    for (int i = 0; i < configAttributes.length - 1; i++) {
      if (configAttributes[i] == EGL14.EGL_RENDERABLE_TYPE) {
        switch (configAttributes[i + 1]) {
          case 4: // EGL_OPENGL_ES2_BIT
            return 2;
          case 64: // EGL_OPENGL_ES3_BIT
            return 3;
          default:
              return 1;
        }
      }
    }
    return 1;
  }
}
