/*
 * Typed options for googleLogin: serverClientId is required and is passed to GetGoogleIdOption.
 * Each callback is optional and is nulled after it is invoked.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GoogleLoginOptions(
    @JsonNotNull
    var serverClientId:String,
    var success : ((GoogleLoginSuccess?)->Unit)? = null,
    var fail : ((GoogleLoginFail?)->Unit)? = null,
    var complete : ((any:Any?)->Unit)? = null
) : UTSObject(){
}
