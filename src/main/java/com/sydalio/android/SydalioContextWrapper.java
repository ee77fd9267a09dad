/*
 * Wraps a context in ViewPump's wrapper, then logs and initializes the core singleton with the
 * original, unwrapped context.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.ContextWrapper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import localization.AppLog;

public class SydalioContextWrapper extends ContextWrapper {
    public SydalioContextWrapper(Context base) {
        super(ViewPumpContextWrapper.wrap(base));
        AppLog.info("ALContextWrapper wrapped");
        SydalioCore.getInstance().initWithContext(base);
    }
}
