/*
 * Decodes percent-encoded text as UTF-8, turning "+" into a space, so "a%20b+c" becomes "a b c".
 */
package com.syvetor.store.wooplazamode.fragment.BuyBtnDialog

import java.net.URLDecoder

fun decodeUTF8(s: String): String = URLDecoder.decode(s, "UTF-8")
