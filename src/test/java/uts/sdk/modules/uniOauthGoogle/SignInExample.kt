/*
 * Drives one sign-in and then one sign-out through the JS-facing entry points and prints what each
 * callback receives. The account comes from system properties; without -Demail it is null and
 * sign-in reports a failure. Each step waits on its own latch, which complete releases.
 */
package uts.sdk.modules.uniOauthGoogle

import android.app.Activity
import device.ShadowCredentialManager
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The start: plays the app runtime (an activity, a page's callbacks) and the device's account.
 * mvn -q test -Dtest=SignInExample -DserverClientId=ID -Demail=MAIL -Dname=NAME -Dpicture=URL
 */
@RunWith(RobolectricTestRunner::class)
class SignInExample {

    /**
     * Success values print every user field and the raw token, runtime errors print their code and
     * message, and anything else prints through toString.
     */
    private fun print(label: String, value: Any?) = when (value) {
        is GoogleLoginSuccess -> println("$label: openId=${value.openId} email=${value.email} " +
            "nickname=${value.nickname} headimgurl=${value.headimgurl}\n  idToken=${value.idToken}")
        is IUniError -> println("$label: errCode=${value.errCode} errMsg=${value.errMsg}")
        else -> println("$label: $value")
    }

    @Test
    fun run() {
        UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // name and picture are optional and may be null in the account.
        ShadowCredentialManager.account = System.getProperty("email")?.let {
            ShadowCredentialManager.Account(it, System.getProperty("name"), System.getProperty("picture"))
        }
        val signedIn = CountDownLatch(1)
        googleLoginByJs(GoogleLoginOptionsJSONObject().apply {
            serverClientId = System.getProperty("serverClientId", "")
            success = UTSCallback { print("sign-in success", it) }
            fail = UTSCallback { print("sign-in fail", it) }
            complete = UTSCallback { signedIn.countDown() }
        })
        // The result of await is ignored: a timeout is not reported, and sign-out then starts
        // after 30 seconds.
        signedIn.await(30, TimeUnit.SECONDS)
        val signedOut = CountDownLatch(1)
        googleLogoutByJs(GoogleLogoutOptionsJSONObject().apply {
            success = UTSCallback { print("sign-out success", it) }
            fail = UTSCallback { print("sign-out fail", it) }
            complete = UTSCallback { signedOut.countDown() }
        })
        signedOut.await(30, TimeUnit.SECONDS)
    }
}
