/*
 * A content-type function that returns null for any item it gets.
 */
package com.ixvaza.app.ui.screens

private val adminSmartAnswersNoContentType: (Any?) -> Any? = { null }
