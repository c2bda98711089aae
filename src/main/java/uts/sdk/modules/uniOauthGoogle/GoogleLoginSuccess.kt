/*
 * Login result passed to success and complete; openId and idToken must be present, while the
 * profile fields may be null.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GoogleLoginSuccess(
    var headimgurl:String? = null,
    var nickname:String? = null,
    var email:String? = null,
    @JsonNotNull
    var openId:String,
    @JsonNotNull
    var idToken:String
) : UTSObject(){
}
