// Stand-in for the device's Google sign-in service: a Robolectric shadow of the framework's
// credential manager, which under Robolectric never answers. The account on the device is set by
// whoever plays the device; with none, sign-in answers that there is no credential.
package device

import android.credentials.ClearCredentialStateException
import android.credentials.ClearCredentialStateRequest
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.content.Context
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The framework's manager asks credential providers and may show system UI, whereas this shadow
 * answers at once from the static account and ignores the context and cancellation signal.
 */
@Implements(CredentialManager::class)
class ShadowCredentialManager {

    class Account(val email: String, val name: String?, val picture: String?) {
        val sub: String = UUID.nameUUIDFromBytes(email.toByteArray()).toString()
    }

    companion object {
        @JvmStatic
        var account: Account? = null

        private val signingKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
    }

    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: java.util.concurrent.Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val user = account
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        if (user == null || option == null) {
            executor.execute {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no Google account"))
            }
            return
        }
        val google = GetGoogleIdOption.createFrom(option.credentialRetrievalData)
        val payload = JSONObject()
            .put("sub", user.sub).put("email", user.email).put("name", user.name).put("picture", user.picture)
            .put("aud", google.serverClientId).put("nonce", google.nonce)
        val credential = GoogleIdTokenCredential.Builder().setId(user.email).setIdToken(issueToken(payload)).build()
        executor.execute {
            callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data)))
        }
    }

    @Implementation
    fun clearCredentialState(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: java.util.concurrent.Executor,
        callback: OutcomeReceiver<Void?, ClearCredentialStateException>,
    ) {
        // Clearing always succeeds here and leaves the account set, whereas the framework's call
        // can end in ClearCredentialStateException.
        executor.execute { callback.onResult(null) }
    }

    /** header.payload.signature, each base64url, signed with the device's own HMAC key. */
    private fun issueToken(payload: JSONObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = header + "." + encoder.encodeToString(payload.toString().toByteArray())
        // The token is signed with HMAC over a random per-run key, not by Google with RS256, so it
        // cannot be verified against Google's public keys.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signingKey, "HmacSHA256")) }
        return body + "." + encoder.encodeToString(mac.doFinal(body.toByteArray()))
    }
}
