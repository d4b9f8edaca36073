package com.fenvovik.ebook.common.b2c.common.util

import android.accounts.Account
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.fenvovik.ebook.common.b2c.model.GoogleLoginModel
import com.fenvovik.ebook.common.b2c.util.TimeUtil
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog

/**
 * Wraps Google sign-in, profile lookup, sign-out and access revocation around the same sign-in
 * options and context.
 */
class GoogleSignInUtil(val context: Context) {

    private val birthdayScope = Scope("https://www.googleapis.com/auth/user.birthday.read")
    private val genderScope = Scope("https://www.googleapis.com/auth/user.gender.read")

    /**
     * Shared by getSignInIntent, signOut and revokeAccess. The birthday and gender scopes must
     * stay granted here because the People lookup below asks for the birthdays and genders fields.
     */
    private val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.l)
        .requestScopes(
            birthdayScope,
            genderScope
        )
        .b()
        .e()
        .d("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        .build()

    companion object

    /**
     * Runs on Dispatchers.IO, so the callback is invoked on a background thread, not the main
     * thread. It always reports true, with or without birthday and gender.
     */
    private fun getProfileDetails(account: GoogleSignInAccount, callback: (Pair<Boolean, GoogleLoginModel?>) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val credential = z6.a_2.d(context, Collections.singleton("profile"))

            val email = account.v()
            // The "com.google" account type ties the credential to the signed-in email's Google
            // account.
            credential.b(Account(email, "com.google"))

            val transport = w6.a_2.a()
            val jsonFactory = h7.a_2.j()

            val service =
                l7.a_2.a_3(transport, jsonFactory, credential).i("Google Sign In Quickstart").h()

            try {
                val p = service.l().a("people/me").z("names,genders,birthdays").i()

                AppLog.logDebug("kgoogle", "email : ${account.v()}")
                // Only whether a token exists is logged, so the token value never reaches the log.
                AppLog.logDebug("kgoogle", "token : ${if (account.C() != null) "(hidden)" else "null"}")
                AppLog.logDebug("kgoogle", "photoUrl : ${account.D()}")
                AppLog.logDebug("kgoogle", "name : ${account.u()}")
                AppLog.logDebug("kgoogle", "birth : ${p.l()}")
                AppLog.logDebug("kgoogle", "gender : ${p.m()}")

                // Only the first birthday and gender entries are used. If the lookup or any cast
                // here throws, the catch path still reports the account data.
                val googleLoginModel = p.l().get(0).let {
                    val date = it.get("date") as Date
                    // java.util.Date counts years from 1900 and months from 0. For example, year
                    // 95 and month 2 become 1995 and 3.
                    val birth =
                        "${date.year + 1900}${TimeUtil.padTwoDigits(date.month + 1)}${TimeUtil.padTwoDigits(date.date)}"

                    GoogleLoginModel(
                        account.u() ?: "",
                        account.v() ?: "",
                        account.B() ?: "",
                        account.C() ?: "",
                        account.D()?.toString() ?: "",
                        birth,
                        p.m().get(0).get("value") as String
                    )
                }

                callback.invoke(true to googleLoginModel)

            } catch (e: Exception) {
                AppLog.errorWithTrace("kgoogle", e)

                // Profile lookup failed: report the account data without birthday and gender
                val googleLoginModel = GoogleLoginModel(
                    account.u() ?: "",
                    account.v() ?: "",
                    account.B() ?: "",
                    account.C() ?: "",
                    account.D()?.toString() ?: "",
                    "",
                    ""
                )

                callback.invoke(true to googleLoginModel)
            }
        }
    }

    /**
     * If reading the result throws, the callback gets (false, null) right away. Otherwise the
     * result arrives later from getProfileDetails.
     */
    fun handleSignInResult(data: Intent, callback: (Pair<Boolean, GoogleLoginModel?>) -> Unit) {
        try {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                .n(ApiException::class.java)
                .let {
                    getProfileDetails(it, callback)
                }

        } catch (e: Exception) {
            AppLog.errorTagged("kgoogle", e.message)
            callback.invoke(false to null)
        }
    }


    fun signOut(callback: (Boolean) -> Unit) {
        GoogleSignIn.getClient(context, signInOptions)
            .x().c {
                AppLog.debugTagged("kgoogle", "logout : ${it.q()}")
                callback.invoke(it.q())
            }
    }

    fun revokeAccess(callback: (Boolean) -> Unit) {
        GoogleSignIn.getClient(context, signInOptions)
            .w().c {
                AppLog.debugTagged("kgoogle", "revokeAccess : ${it.q()}")
                callback.invoke(it.q())
            }
    }

    fun getSignInIntent(): Intent {
        return GoogleSignIn.getClient(context, signInOptions)
            .signInIntent
    }
}
