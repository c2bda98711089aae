/*
 * Builds a login error from a code; errMsg is looked up in googleLoginErrors and falls back to
 * empty when the code has no entry.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uniapp.UniError

open class GoogleLoginFailImpl(_errCode: Number) : UniError(), GoogleLoginFail {
    init {
        this.errSubject = uniErrorSubject
        super.errCode = _errCode
        this.errMsg = googleLoginErrors[_errCode] ?: ""
    }
}
