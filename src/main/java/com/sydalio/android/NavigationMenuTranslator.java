/*
 * Localizes the menus of NavigationView widgets while layouts are inflated. As an inflation
 * interceptor it first lets the chain build the view. For a NavigationView with attributes, it
 * then reads the resource id of the "menu" attribute and hands that id, with the view's live Menu,
 * to SydalioCore for localization; every other view passes through unchanged.
 */
package com.sydalio.android;

import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import localization.AppLog;
import localization.sydalio.StringBuilders;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

public class NavigationMenuTranslator implements Interceptor {

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        // Inflation runs first so the view and its menu exist before anything is translated.
        InflateResult response = chain.proceed(chain.request());
        int count;

        View view = response.view();
        if (null == view) {
            return response;
        }

        if (view instanceof NavigationView && response.attrs() != null) {
            try {
                count = response.attrs().getAttributeCount();
                for (int i = 0; i < count; ++i) {
                    String attribute = response.attrs().getAttributeName(i);
                    if (attribute.equals("menu")) {
                        int resId = response.attrs().getAttributeResourceValue(i, 0);
                        // A value of 0 is the default passed above, meaning the attribute held no
                        // resource reference.
                        if (resId != 0) {
                            // process menu....
                            Menu menu = ((NavigationView) view).getMenu();
                            SydalioCore.getInstance().localizeMenu(resId, menu);
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure is only logged, and the inflated view is still returned below.
                AppLog.warn(StringBuilders.of("Error automatically translating navigation view menu: ").append(ex.getMessage()).toString());
            }
        }


        return response;
    }
}
