package com.fenvovik.ebook.common.b2c.viewmodel

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.fenvovik.ebook.common.b2c.common.util.GoogleSignInUtil

/**
 * Google sign-in for the store page's googleAccess("login") command: signInRequest hands the screen
 * the sign-in intent with the page's callback name; the result becomes tokenResult: the signed-in
 * account as JSON (GoogleLoginModel), or "" when sign-in failed, with the callback name.
 */
class GoogleAccessViewModel(private val googleSignInUtil: GoogleSignInUtil) : ViewModel() {
    private val signInRequestLiveData = MutableLiveData<Pair<Intent, String>>()
    private val tokenResultLiveData = MutableLiveData<Pair<String, String>>()

    fun signInRequest(): LiveData<Pair<Intent, String>> = signInRequestLiveData

    fun tokenResult(): LiveData<Pair<String, String>> = tokenResultLiveData

    fun signIn(callback: String) {
        signInRequestLiveData.value = googleSignInUtil.getSignInIntent() to callback
    }

    fun handleSignInResult(result: ActivityResult?, callback: String) {
        val data = result?.data
        if (data == null) {
            tokenResultLiveData.value = "" to callback
            return
        }
        // The profile arrives on a background thread (see GoogleSignInUtil), so the value is posted.
        googleSignInUtil.handleSignInResult(data) { (success, model) ->
            tokenResultLiveData.postValue((if (success && model != null) Gson().toJson(model) else "") to callback)
        }
    }
}

class GoogleAccessViewModelFactory(private val googleSignInUtil: GoogleSignInUtil) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = GoogleAccessViewModel(googleSignInUtil) as T
}
