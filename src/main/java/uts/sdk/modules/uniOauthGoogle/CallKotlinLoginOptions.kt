/*
 * Carries the success and failure callbacks that googleLogin hands to the native login request.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uts.UTSObject

open class CallKotlinLoginOptions(
    var success : (user:GoogleLoginSuccess?)->Unit,
    var fail : (e:Exception?)->Unit,
) : UTSObject(){
}
