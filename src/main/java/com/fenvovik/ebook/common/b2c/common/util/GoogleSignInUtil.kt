/*
 * Signs a user in with Google and turns the result into a GoogleLoginModel, with birthday and
 * gender read from the People API. A caller starts the Google sign-in screen with
 * getSignInIntent(), then passes the returned Intent to handleSignInResult(). That method pulls
 * the signed-in account out and hands it to getProfileDetails, which calls the People API on the
 * IO dispatcher and reports through the callback. signOut and revokeAccess each build a client
 * from the same signInOptions and report whether the task succeeded.
 */
package com.fenvovik.ebook.common.b2c.common.util

import android.accounts.Account
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.people.v1.PeopleService
import com.fenvovik.ebook.common.b2c.model.GoogleLoginModel
import com.fenvovik.ebook.common.b2c.util.TimeUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog

class GoogleSignInUtil(val context: Context) {

    /**
     * These two scopes appear both in signInOptions and in the OAuth2 credential, so the People
     * API call may return birthdays and genders.
     */
    private val birthdayScope = Scope("https://www.googleapis.com/auth/user.birthday.read")
    private val genderScope = Scope("https://www.googleapis.com/auth/user.gender.read")

    /**
     * Shared by getSignInIntent, signOut and revokeAccess, so every client they build uses the
     * same scopes and requests.
     */
    private val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestScopes(
            birthdayScope,
            genderScope
        )
        .requestEmail()
        .requestProfile()
        .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        .build()

    companion object

    /**
     * Runs on Dispatchers.IO and returns at once, so the callback is called later on a background
     * thread; UI work inside it has to switch to the main thread.
     */
    private fun getProfileDetails(account: GoogleSignInAccount, callback: (Pair<Boolean, GoogleLoginModel?>) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val credential = GoogleAccountCredential.usingOAuth2(
                context,
                listOf("profile", birthdayScope.scopeUri, genderScope.scopeUri)
            )

            val email = account.email
            // The credential is tied to the signed-in email as a "com.google" account type, so the
            // People API request runs as that user.
            credential.setSelectedAccount(Account(email!!, "com.google"))

            val transport = AndroidHttp.newCompatibleTransport()
            val jsonFactory = GsonFactory.getDefaultInstance()

            val service =
                PeopleService.Builder(transport, jsonFactory, credential).setApplicationName("Google Sign In Quickstart").build()

            try {
                // "people/me" names the signed-in user, and setPersonFields limits the reply to
                // names, genders and birthdays.
                val person = service.people().get("people/me").setPersonFields("names,genders,birthdays").execute()

                AppLog.logDebug("kgoogle", "email : ${account.email}")
                // Only whether an ID token exists is logged, never its value.
                AppLog.logDebug("kgoogle", "token : ${if (account.idToken != null) "(hidden)" else "null"}")
                AppLog.logDebug("kgoogle", "photoUrl : ${account.photoUrl}")
                AppLog.logDebug("kgoogle", "name : ${account.displayName}")
                AppLog.logDebug("kgoogle", "birth : ${person.birthdays}")
                AppLog.logDebug("kgoogle", "gender : ${person.genders}")

                // Only the first birthday entry is read. As an example, if padTwoDigits pads to
                // two digits, 1990, month 3, day 7 gives "19900307".
                val googleLoginModel = person.birthdays.get(0).let {
                    val date = it.date
                    // The People API date holds the full year and counts months from 1, so both
                    // are used as they are.
                    val birth =
                        "${date.year}${TimeUtil.padTwoDigits(date.month)}${TimeUtil.padTwoDigits(date.day)}"

                    GoogleLoginModel(
                        account.displayName ?: "",
                        account.email ?: "",
                        account.id ?: "",
                        account.idToken ?: "",
                        account.photoUrl?.toString() ?: "",
                        birth,
                        person.genders.get(0).get("value") as String
                    )
                }

                callback.invoke(true to googleLoginModel)

            } catch (e: Exception) {
                AppLog.errorWithTrace("kgoogle", e)

                // Profile lookup failed: report the account data without birthday and gender
                val googleLoginModel = GoogleLoginModel(
                    account.displayName ?: "",
                    account.email ?: "",
                    account.id ?: "",
                    account.idToken ?: "",
                    account.photoUrl?.toString() ?: "",
                    "",
                    ""
                )

                callback.invoke(true to googleLoginModel)
            }
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and the callback then
     * gets false with a null model. On success the result arrives later from getProfileDetails.
     */
    fun handleSignInResult(data: Intent, callback: (Pair<Boolean, GoogleLoginModel?>) -> Unit) {
        try {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                .getResult(ApiException::class.java)
                .let {
                    getProfileDetails(it, callback)
                }

        } catch (e: Exception) {
            AppLog.errorTagged("kgoogle", e.message)
            callback.invoke(false to null)
        }
    }


    /**
     * The callback runs when the task completes and receives its isSuccessful flag.
     */
    fun signOut(callback: (Boolean) -> Unit) {
        GoogleSignIn.getClient(context, signInOptions)
            .signOut().addOnCompleteListener {
                AppLog.debugTagged("kgoogle", "logout : ${it.isSuccessful}")
                callback.invoke(it.isSuccessful)
            }
    }

    /**
     * Works like signOut, but also withdraws the scopes this app was granted, so the next sign-in
     * asks for consent again.
     */
    fun revokeAccess(callback: (Boolean) -> Unit) {
        GoogleSignIn.getClient(context, signInOptions)
            .revokeAccess().addOnCompleteListener {
                AppLog.debugTagged("kgoogle", "revokeAccess : ${it.isSuccessful}")
                callback.invoke(it.isSuccessful)
            }
    }

    /**
     * The caller must start this Intent for a result and pass the returned data to
     * handleSignInResult.
     */
    fun getSignInIntent(): Intent {
        return GoogleSignIn.getClient(context, signInOptions)
            .signInIntent
    }
}
