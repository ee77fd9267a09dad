/*
 * Wraps an existing MenuInflater: inflation is delegated to it, and the menu resource ID together
 * with the filled menu is then passed to the core for localization.
 */
package com.sydalio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

/** An activity's MenuInflater whose menus come out with their titles localized. */
public class MenuInflaterWrapper extends MenuInflater {
    private final MenuInflater inflater;

    public MenuInflaterWrapper(Context context, MenuInflater inflater) {
        super(context);
        this.inflater = inflater;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu);
        // Must run after inflate, because the menu items have to exist before their titles can be
        // replaced.
        SydalioCore.getInstance().localizeMenu(menuRes, menu);
    }
}
