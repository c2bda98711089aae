/*
 * Signs a user in and out through the Android Credential Manager, and turns a Google ID token into
 * a GoogleLoginSuccess. requestLogin fetches a credential on a shared IO coroutine scope and
 * passes it to handleSignIn. handleSignIn accepts only the Google ID token credential type and
 * hands the token to getUserFromToken, which reads the user fields from the token's payload.
 * Results go to the options callbacks and are not returned. requestLogout clears the stored
 * credential state and reports through complete.
 */
package uts.sdk.modules.uniOauthGoogle

import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object NativeCode {

  /**
   * Both request methods invoke their callbacks from this scope's IO threads, not from the
   * caller's thread.
   */
  private val coroutineScope = CoroutineScope(Dispatchers.IO)

  fun requestLogin(
     credentialManager: CredentialManager,
     request: GetCredentialRequest,
    options: CallKotlinLoginOptions
  ) {
    coroutineScope.launch {
      // If getCredential fails, or the forced non-null activity is null, fail is called and the
      // coroutine ends before any parsing.
      val result = try {
        credentialManager.getCredential(
          context = UTSAndroid.uniActivity!!,
          request = request,
        )
      } catch (e: Exception) {
        options.fail(e)
        return@launch
      }
      try {
        val user = handleSignIn(result)
        // Null means the credential was not a Google ID token or its payload could not be read, so
        // fail receives null and no exception.
        if(user == null) {
          options.fail(null)
        }else {
          options.success(user)
        }
      } catch (e: Exception) {
        options.fail(e)
      }
    }
  }

  fun requestLogout(
    credentialManager: CredentialManager,
    options: CallKotlinLogOutOptions
  ) {
    val clearRequest = ClearCredentialStateRequest()
    coroutineScope.launch {
      try {
        credentialManager.clearCredentialState(
          request = clearRequest
        )
        // Null signals success here, while the catch passes the exception to the same callback.
        options.complete(null)
      } catch (e: Exception) {
        options.complete(e)
      }
    }
  }

  fun handleFailure(e: Exception) {
    console.log(e)
  }

  @Throws(GoogleIdTokenParsingException::class)
  fun handleSignIn(result: GetCredentialResponse): GoogleLoginSuccess? {
    return when (val credential = result.credential) {
      // GoogleIdToken credential
      is CustomCredential -> {
        if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
          // Extract the ID token and read the user info from its payload
          val idToken = GoogleIdTokenCredential
            .createFrom(credential.data).idToken
          getUserFromToken(idToken)
        } else {
          // Unrecognized custom credential type
          null
        }
      }

      else -> {
        null
      }
    }
  }

  fun getUserFromToken(idToken: String): GoogleLoginSuccess?{
    // A JWT has the form header.payload.signature, so any other part count is rejected; for
    // "a.b.c", parts[1] is "b".
    val parts = idToken.split(".")

    if (parts.size != 3) return null // 错误用户数据

    try {
      // 解析 JWT 的 payload 部分
      val payload = parts[1]
      val decodedPayload =
        String(Base64.decode(payload, Base64.URL_SAFE), Charsets.UTF_8)

      // 将解码后的 payload 转换为 JSON 对象
      val json = JSONObject(decodedPayload)

      // 提取用户信息
      val userId = json.optString("sub")
      val userName = json.optString("name")
      val userEmail = json.optString("email")
      val userPicture = json.optString("picture")

      return GoogleLoginSuccess(userPicture, userName, userEmail, userId, idToken)
    } catch (error: Exception) {
      // Malformed base64 or JSON gives null instead of propagating the exception.
      return null
    }
  }


}
