/*
 * Optional logout callbacks; googleLogout calls success or fail, then complete, and nulls each one
 * after use.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uts.UTSObject

open class GoogleLogoutOptions(
    var success : ((result:Any?)->Unit)? = null,
    var fail : ((fail: GoogleLoginFail?)->Unit)? = null,
    var complete : ((complete:Any?)->Unit)? = null,
    ) : UTSObject(){
}
