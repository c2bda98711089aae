/*
 * Tests the plug-in's Google sign-in and sign-out under Robolectric, with the framework's
 * credential manager shadowed. Before every test, device() hands UTSAndroid a resumed activity and
 * puts a known account on the device. Tests then take one piece away (the activity, the account or
 * the credential service) and check the error code and its message from googleLoginErrors. login()
 * and logout() block on a latch that only the complete callback releases, so the asynchronous
 * result is read after it arrives. idTokenRules calls NativeCode's parsing directly, with no
 * device involved.
 */
package uts.sdk.modules.uniOauthGoogle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import device.ShadowCredentialManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowServiceManager
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {

    /**
     * JUnit runs this before every test, so a test that clears the activity or account does not
     * leak that into the next one.
     */
    @Before
    fun device() {
        // setup() takes the activity through create, start and resume, so the plug-in gets an
        // activity that is showing.
        UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The shadow derives the token's sub from this email, so openId can be predicted from it.
        ShadowCredentialManager.account =
            ShadowCredentialManager.Account("ada@example.com", "Ada", "https://example.com/ada.png")
    }

    private fun removeCredentialService() {
        // device() runs again after the service is switched off, so the activity handed to
        // UTSAndroid is one built while the service is unavailable.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        device()
    }

    /** Signs in through googleLogin; returns what success got (null if none) and what complete got. */
    private fun login(): Pair<GoogleLoginSuccess?, Any?> {
        // user stays null unless success fires, which lets failure tests assert that no user was
        // given.
        var user: GoogleLoginSuccess? = null
        var completed: Any? = null
        val done = CountDownLatch(1)
        googleLogin(GoogleLoginOptions("client-1.apps.googleusercontent.com", { user = it }, null,
            { completed = it; done.countDown() }))
        // await returns false after 20 seconds, so a complete that never comes fails here with a
        // message instead of hanging the run.
        assertTrue("complete was not called", done.await(20, TimeUnit.SECONDS))
        return user to completed
    }

    /**
     * The cast throws if complete got a success object, so a sign-in that should fail but succeeds
     * also fails the test.
     */
    private fun assertFails(code: Int) {
        val (user, completed) = login()
        assertNull(user)
        val fail = completed as GoogleLoginFail
        assertEquals(code, fail.errCode)
        assertEquals(googleLoginErrors[code], fail.errMsg)
    }

    @Test
    fun signInGivesTheDeviceAccount() {
        val (user, completed) = login()
        assertEquals(listOf("ada@example.com", "Ada", "https://example.com/ada.png"),
            listOf(user!!.email, user.nickname, user.headimgurl))
        // sub is a name-based UUID of the email, so the same account always maps to the same
        // openId.
        assertEquals(ShadowCredentialManager.account!!.sub, user.openId)
        // The token is header.payload.signature; the middle part is base64url JSON, and the shadow
        // writes it without padding, which Java's decoder accepts.
        val payload = JSONObject(String(Base64.getUrlDecoder().decode(user.idToken.split(".")[1])))
        assertEquals("client-1.apps.googleusercontent.com", payload.getString("aud"))
        // The nonce must be 64 lowercase hex characters; the shadow copies it unchanged from the
        // option the plug-in sent.
        assertTrue(payload.getString("nonce").matches(Regex("[0-9a-f]{64}")))
        // complete must receive the same value that success got, not a separate result.
        assertEquals(user, completed)
    }

    @Test
    fun signInErrorsCarryTheirCode() {
        // With no activity the call must fail with 9010001.
        UTSAndroid.uniActivity = null
        assertFails(9010001)
        // The activity is restored first, so that only the missing account causes 9010004.
        device()
        ShadowCredentialManager.account = null
        assertFails(9010004)
    }

    @Test
    fun signInWithoutCredentialServiceIsMissingComponent() {
        removeCredentialService()
        assertFails(9010005)
    }

    @Test
    fun idTokenRules() {
        // A token without a third part is rejected with null.
        assertNull(NativeCode.getUserFromToken("header.payload"))
        val payload = Base64.getUrlEncoder().encodeToString("""{"sub":"42"}""".toByteArray())
        val user = NativeCode.getUserFromToken("h.$payload.s")!!
        // sub becomes openId, and claims that are absent come back as empty strings rather than
        // null.
        assertEquals(listOf("42", "", "", ""), listOf(user.openId, user.nickname, user.email, user.headimgurl))
        // Neither a custom credential of another type nor a password credential is turned into a
        // user.
        assertNull(NativeCode.handleSignIn(GetCredentialResponse(CustomCredential("other", Bundle()))))
        assertNull(NativeCode.handleSignIn(GetCredentialResponse(PasswordCredential("ada", "secret"))))
    }

    /** Signs out through googleLogoutByJs; returns what each callback got, by name. */
    private fun logout(): kotlin.collections.Map<String, Any?> {
        val got = mutableMapOf<String, Any?>()
        val done = CountDownLatch(1)
        googleLogoutByJs(GoogleLogoutOptionsJSONObject().apply {
            success = UTSCallback { got["success"] = it }
            fail = UTSCallback { got["fail"] = it }
            complete = UTSCallback { got["complete"] = it; done.countDown() }
        })
        assertTrue("complete was not called", done.await(20, TimeUnit.SECONDS))
        return got
    }

    @Test
    fun signOutSucceeds() {
        // On a working device only success and complete fire; fail must not appear among the keys.
        assertEquals(setOf("success", "complete"), logout().keys)
    }

    @Test
    fun signOutWithoutCredentialServiceFails() {
        removeCredentialService()
        // Without the service, sign-out reports 9010099 through fail.
        val fail = logout()["fail"] as GoogleLoginFail
        assertEquals(9010099, fail.errCode)
        assertEquals(googleLoginErrors[9010099], fail.errMsg)
    }
}
