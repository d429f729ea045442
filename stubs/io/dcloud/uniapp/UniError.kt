/*
 * Stand-in for the uni-app x runtime's error types (io.dcloud.uniapp), served by no registry.
 * It holds only the members that the plug-in uses.
 */
package io.dcloud.uniapp

interface IUniError {
    val errSubject: String
    val errCode: Number
    val errMsg: String
}

open class UniError : IUniError {
    override var errSubject: String = ""
    override var errCode: Number = 0
    override var errMsg: String = ""
    var data: Any? = null
}
