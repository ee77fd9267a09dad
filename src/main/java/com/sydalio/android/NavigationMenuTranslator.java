package com.sydalio.android;

import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import localization.AppLog;
import localization.sydalio.StringBuilders;

import ul.c_2;
import ul.d_2;

public class NavigationMenuTranslator implements d_2 {

    @Override
    public c_2 a(d_2.a_2 chain) {
        c_2 response = chain.a(chain.g());
        int count;

        View view = response.c();
        if (null == view) {
            return response;
        }

        if (view instanceof NavigationView && response.a() != null) {
            try {
                count = response.a().getAttributeCount();
                for (int i = 0; i < count; ++i) {
                    String attribute = response.a().getAttributeName(i);
                    if (attribute.equals("menu")) {
                        int resId = response.a().getAttributeResourceValue(i, 0);
                        if (resId != 0) {
                            // process menu....
                            Menu menu = ((NavigationView) view).getMenu();
                            SydalioCore.getInstance().localizeMenu(resId, menu);
                        }
                    }
                }
            } catch (Exception ex) {
                AppLog.warn(StringBuilders.of("Error automatically translating navigation view menu: ").append(ex.getMessage()).toString());
            }
        }


        return response;
    }
}
