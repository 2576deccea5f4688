package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface

/**
 * Lets a details list adapter report a tap on one of its buttons to its screen: title names the
 * action (e.g. "EMPLOYEE_PHONE"), details carries its value (the number, the address ...).
 */
interface IClickItemListen {
    fun onItemClickDash(position: Int, title: String, details: String)
}
