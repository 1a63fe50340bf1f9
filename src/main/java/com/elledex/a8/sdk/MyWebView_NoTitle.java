package com.elledex.a8.sdk;

/**
 * MyWebView without a title bar: its theme (the application's) has none.
 */
public class MyWebView_NoTitle extends MyWebView {
}
