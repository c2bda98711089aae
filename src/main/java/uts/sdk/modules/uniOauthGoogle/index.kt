/*
 * Runs Google sign-in and sign-out through the Android Credential Manager and reports the outcome
 * through uni-style callbacks. googleLogin first checks the activity, then builds a Google ID
 * credential request with a fresh nonce and passes it to NativeCode.requestLogin together with a
 * CallKotlinLoginOptions adapter. googleLogout does the same through requestLogout. The adapters
 * turn null results and credential exceptions into GoogleLoginFailImpl codes, then call success or
 * fail, followed by complete. The JS entry points wrap untyped callback objects into the typed
 * options.
 */
package uts.sdk.modules.uniOauthGoogle

import java.security.SecureRandom

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest

import com.google.android.libraries.identity.googleid.GetGoogleIdOption

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console

val uniErrorSubject = "uni-google-login"
/**
 * Maps each error code to its message; GoogleLoginFailImpl looks up errMsg here by code.
 */
val googleLoginErrors : Map<Number,String> = Map(_uA(
    _uA(9010001, "系统环境错误，请检查application/activity状态"),
    _uA(9010002, "用户参数配置错误，重点检查serverClientId是否正确"),
    _uA(9010003, "暂不支持的登录凭据"),
    _uA(9010004, "无法找到对应的凭据，可能是应用签名/包名不匹配或者与Google连接失败"),
    _uA(9010005, "登录组件缺失，请检查系统是否正确安装GMS"),
    _uA(9010099, "其他未知错误")
))
val googleLogout : (options: GoogleLogoutOptions) -> Unit = fun (options: GoogleLogoutOptions){
    val nativeOptions :CallKotlinLogOutOptions = CallKotlinLogOutOptions(fun (e) {
        console.log("fail", e)
        // A null error means success. success and complete each receive an empty string and are
        // then nulled, so a later call of this callback cannot fire them again.
        if (e == null) {
            options.success?.invoke("")
            options.complete?.invoke("");
            options.success = null;
            options.complete = null;
            return;
        }
        // Every non-null logout error maps to the generic code 9010099.
        val err = GoogleLoginFailImpl(9010099);
        options.fail?.invoke(err);
        options.complete?.invoke(err)
        options.fail = null;
        options.complete = null;
    })
    val manager = CredentialManager.create(UTSAndroid.getUniActivity()!!)

    NativeCode.requestLogout(manager, nativeOptions)
}
private fun createNonce(): String {
    val bytes = ByteArray(32)
    SecureRandom().nextBytes(bytes)
    // Each of the 32 random bytes becomes two lowercase hex digits, which gives a 64-character
    // nonce.
    return bytes.joinToString("") { String.format("%02x", it) }
}
val googleLogin : (options: GoogleLoginOptions) -> Unit = fun (options: GoogleLoginOptions) {
    // Fails early with 9010001 when there is no activity or it is finishing, because the manager
    // below is created from that activity.
    if (UTSAndroid.getUniActivity() == null || UTSAndroid.getUniActivity()!!.isFinishing()) {
        val e = GoogleLoginFailImpl(9010001)
        options.fail?.invoke(e);
        options.complete?.invoke(e)
        options.fail = null;
        options.complete = null;
        return;
    }
    val manager = CredentialManager.create(UTSAndroid.getUniActivity()!!)
    // Offers all Google accounts, not only those already authorized, allows auto-selection, and
    // binds a fresh nonce to each request.
    val googleIdOption = GetGoogleIdOption.Builder().setServerClientId(options.serverClientId)
        .setFilterByAuthorizedAccounts(false).setAutoSelectEnabled(true)
        .setNonce(createNonce()).build()
    val request = GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build()
    val nativeOptions : CallKotlinLoginOptions = CallKotlinLoginOptions(
        fun (user) {
            // A null user is reported as the generic failure 9010099.
            if (user == null ) {
                val e = GoogleLoginFailImpl(9010099)
                options.fail?.invoke(e)
                options.complete?.invoke(e)
                options.fail = null;
                options.complete = null;
                return;

            }
            options.success?.invoke(user);
            options.complete?.invoke(user);
            options.success = null;
            options.complete = null;
        },
        fun (e) {
            // A failure that carries no exception object maps to 9010003.
            if (e == null) {
                val err = GoogleLoginFailImpl(9010003)
                options.fail?.invoke(err);
                options.complete?.invoke(err)
                options.fail = null;
                options.complete = null;
                return;
            }
            // Each when branch assigns err exactly once, so the val needs no initializer.
            val err: GoogleLoginFail;
            // credential exceptions are matched by their class name
            when (e.javaClass.name) {
                "androidx.credentials.exceptions.NoCredentialException" -> {
                    err = GoogleLoginFailImpl(9010004)
                };
                "androidx.credentials.exceptions.GetCredentialProviderConfigurationException" -> {
                    err = GoogleLoginFailImpl(9010005)
                };
                "androidx.credentials.exceptions.GetCredentialCancellationException" -> {
                    console.log(e)
                    err = GoogleLoginFailImpl(9010002)
                };
                else -> {
                    err = GoogleLoginFailImpl(9010099)
                }
            }
            // fail always runs before complete, and both are then nulled so that a later failure
            // call fires neither one.
            options.fail?.invoke(err)
            options.complete?.invoke(err)
            options.fail = null;
            options.complete = null;
        }
    );
    NativeCode.requestLogin(manager,request,nativeOptions)
}
/**
 * Each JS callback is wrapped in a lambda whose safe call skips a callback that was not set.
 */
fun googleLogoutByJs(options:GoogleLogoutOptionsJSONObject) {
    googleLogout(
        GoogleLogoutOptions(
            { options.success?.invoke(it) },
            { options.fail?.invoke(it) },
            { options.complete?.invoke(it) }
        )
    )
}
fun googleLoginByJs(options:GoogleLoginOptionsJSONObject) {
    // Reading serverClientId throws if the JS object never set it, because the property is
    // lateinit.
    googleLogin(
        GoogleLoginOptions(
            options.serverClientId,
            { options.success?.invoke(it) },
            { options.fail?.invoke(it) },
            { options.complete?.invoke(it) }
        )
    )
}
