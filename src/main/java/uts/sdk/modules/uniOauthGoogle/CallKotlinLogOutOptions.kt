/*
 * Carries the logout completion callback; googleLogout treats a null error as success.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uts.UTSObject

open class CallKotlinLogOutOptions(
    var complete : (error:Exception?)->Unit
) : UTSObject() {
}
