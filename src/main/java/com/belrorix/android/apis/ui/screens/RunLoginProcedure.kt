/*
 * Starts the login flow by delegating to the activity's performLogin.
 */
package com.belrorix.android.apis.ui.screens

fun LoginActivity.runLoginProcedure() {
    performLogin()
}
