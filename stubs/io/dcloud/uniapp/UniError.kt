// Stand-in for the app runtime's error types (io.dcloud.uniapp), which its maker does not serve:
// only the members that the plug-in's files call.
package io.dcloud.uniapp

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError : IUniError {
    override var errSubject: String = ""
    override var errCode: Number = 0
    override var errMsg: String = ""
}
