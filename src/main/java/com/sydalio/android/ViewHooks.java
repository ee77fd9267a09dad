/*
 * Static hooks that forward view, menu and dialog text operations to the core singleton, fetching
 * the singleton again on each call. Views and builders typed as Object are passed straight to the
 * core. The exceptions are setHint and setText, which check for View and TextView and only log an
 * error when the check fails. The dialog methods return whatever builder the core returns, so
 * callers can keep chaining. wrapContext builds a wrapper whose construction also initializes the
 * core.
 */
package com.sydalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import localization.sydalio.AndroidSdkVersionSource;
import localization.sydalio.SdkVersionSource;
import localization.AppLog;

/**
 * Static entry points that route view, menu and dialog texts through the localization core.
 */
public final class ViewHooks {
    public static SdkVersionSource factory = new AndroidSdkVersionSource();

    public static void applyTag(Object view, Object menuItem) {
        SydalioCore.getInstance().setActionBarFor(view, menuItem);
    }

    public static String getText(Object resources, int id) {
        // The string is resolved by the core's string resolver from the resources object and the
        // id.
        return SydalioCore.getInstance().stringResolver.getStringForId(resources, id);
    }

    public static String getFormattedText(Object resources, int resourceId, Object... formatArgs) {
        // null is passed as the resolver's third argument, and formatArgs are forwarded unchanged.
        return SydalioCore.getInstance().stringResolver.getStringById(resources, resourceId, null, formatArgs);
    }

    public static void setTitleKey(Object alertDialogBuilder, int resid) {
        // Passes the dialog builder and the string resource id to the core's toolbar-title setter.
        SydalioCore.getInstance().setToolbarTitle(alertDialogBuilder, resid);
    }

    public static void setSubtitleKey(Object alertDialogBuilder, int resid) {
        SydalioCore.getInstance().setToolbarTitle(alertDialogBuilder, resid);
    }

    public static void setHint(Object view, int resid) {
        // Anything that is not a View is left unlocalized, and only an error is logged.
        if (view instanceof View) {
            SydalioCore.getInstance().localizeViewHint((View) view, resid);
        } else {
            AppLog.error("Sydalio: SetHint error (2). Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void setText(Object view, int res) {
        // Anything that is not a TextView is left unlocalized, and only an error is logged.
        if (view instanceof TextView) {
            SydalioCore.getInstance().localizeTextView((TextView) view, res);
        } else {
            AppLog.error("Sydalio: SetText error (1). Contact support and/or use @NoSydalio for your class");
        }
    }

    // alert dialog

    public static AlertDialog.Builder setMessage(AlertDialog.Builder view, int code) {
        // Returns the builder from the core, so the caller's chained builder calls continue on it.
        return SydalioCore.getInstance().applyDialogMessage(view, code);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setMessageDialog(androidx.appcompat.app.AlertDialog.Builder view, final int code) {
        return SydalioCore.getInstance().applyAppCompatMessage(view, code);
    }

    ///builders

    public static AlertDialog.Builder setNegativeButton(AlertDialog.Builder view, final int code, final DialogInterface.OnClickListener onClickListener) {
        return SydalioCore.getInstance().applyDialogNegativeButton(view, code, onClickListener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setNegativeButtonDialog(androidx.appcompat.app.AlertDialog.Builder view, final int code, final DialogInterface.OnClickListener onClickListener) {
        return SydalioCore.getInstance().applyAppCompatNegativeButton(view, code, onClickListener);
    }

    public static AlertDialog.Builder setPositiveButton(AlertDialog.Builder view, final int code, final DialogInterface.OnClickListener onClickListener) {
        return SydalioCore.getInstance().applyDialogPositiveButton(view, code, onClickListener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setPositiveButtonDialog(androidx.appcompat.app.AlertDialog.Builder view, final int code, final DialogInterface.OnClickListener onClickListener) {
        return SydalioCore.getInstance().applyAppCompatPositiveButton(view, code, onClickListener);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setNeutralButtonDialog(androidx.appcompat.app.AlertDialog.Builder view, final int code, final DialogInterface.OnClickListener onClickListener) {
        return SydalioCore.getInstance().applyAppCompatNeutralButton(view, code, onClickListener);
    }

    public static AlertDialog.Builder setTitleOnBuilder(AlertDialog.Builder view, int code) {
        return SydalioCore.getInstance().applyDialogTitle(view, code);
    }

    public static androidx.appcompat.app.AlertDialog.Builder setTitleOnDialog(androidx.appcompat.app.AlertDialog.Builder view, final int code) {
        return SydalioCore.getInstance().applyAppCompatTitle(view, code);
    }

    public static void inflateMenu(final int menuResId, Menu menu) {
        // Hands the menu resource id and the target menu to the core together.
        SydalioCore.getInstance().localizeBottomNavigationMenu(menuResId, menu);
    }

    public static void onCreateView(String name, Context context, AttributeSet attrs) {
        // Only the context is used: name and attrs are ignored, and no view is created here.
        SydalioCore.getInstance().updateResourcesIfChanged(context);
    }

    public static MenuInflater getMenuInflater(Activity activity) {
        // Callers get whatever inflater the core returns for this activity.
        return SydalioCore.getInstance().getMenuInflater(activity);
    }

    public static SydalioContextWrapper wrapContext(Context base) {
        // Each call creates a new wrapper, and its constructor also initializes the core with
        // base.
        return new SydalioContextWrapper(base);
    }
}
