/*
 * JS-side logout callbacks that googleLogoutByJs forwards through a GoogleLogoutOptions wrapper.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GoogleLogoutOptionsJSONObject:UTSJSONObject(){
    var success : UTSCallback? = null
    var fail : UTSCallback? = null
    var complete : UTSCallback? = null
}
