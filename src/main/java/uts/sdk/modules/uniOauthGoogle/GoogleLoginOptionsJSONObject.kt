/*
 * Untyped JS-side login options that googleLoginByJs wraps into GoogleLoginOptions; serverClientId
 * is lateinit, so it must be set first.
 */
package uts.sdk.modules.uniOauthGoogle

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GoogleLoginOptionsJSONObject: UTSJSONObject() {
	lateinit var serverClientId : String
	var success : UTSCallback? = null
	var fail : UTSCallback? = null
	var complete : UTSCallback? = null
}
