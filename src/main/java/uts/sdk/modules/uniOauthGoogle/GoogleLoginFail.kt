/*
 * Google login error type that requires a numeric errCode from IUniError.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uniapp.IUniError

interface GoogleLoginFail : IUniError{
    override var errCode: Number;
}
