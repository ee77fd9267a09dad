/*
 * Authenticates with expired credentials. If the result is successful and carries a non-empty
 * access token, it opens the change-password popup with that token. Otherwise the result goes to
 * handleAuthResult, and its future is waited on with get(), so the caller blocks until it
 * finishes. Any exception is printed. The fragment is built and committed on the main dispatcher.
 */
package com.belrorix.android.apis.ui.screens

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.belrorix.android.apis.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

fun LoginActivity.resetExpiredPasswordRun(
    expiredPassword: LoginActivity.ResetExpiredPassword
) {
    val auth = with(expiredPassword) {
        authentication?.authenticateWithExpiredCredentials(userName, password)
    }
    // Only a successful result yields a token. A failed result, or a null auth when there is no
    // authentication object, leaves the token null.
    val token = auth?.takeIf { it.isSuccess() }?.accessToken
    if (token.isNullOrEmpty()) {
        try {
            handleAuthResult(auth).get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } else {
        lifecycleScope.launch(Dispatchers.Main) {
            ChangePasswordFragment().apply {
                val b = Bundle()
                // The token travels under the PasswordRecoveryToken key, and the
                // PasswordResetExpired flag marks this expired-password case.
                b.putString("PasswordRecoveryToken", token)
                b.putBoolean("PasswordResetExpired", true)
                arguments = b
                // The lifecycle observer is attached before the fragment is added, so it sees the
                // fragment from its first lifecycle event.
                LoginActivity.FragmentLifeCycleObserver(this, openFragments).also {
                    lifecycle.addObserver(it)
                }
                setCustomArgs(
                    ChangePasswordFragment::class.java.simpleName, WeakReference(changePasswordCallback)
                )
            }.also { passwordFragment ->
                supportFragmentManager.beginTransaction().add(
                    R.id.popupFragmentContainer, passwordFragment, passwordFragment.name
                ).commit()
            }
        }
    }
}
