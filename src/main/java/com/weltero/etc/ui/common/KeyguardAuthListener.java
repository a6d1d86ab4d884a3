/*
 * Reports whether a keyguard authentication attempt completed or failed.
 */
package com.weltero.etc.ui.common;

public interface KeyguardAuthListener {

    void onAuthCompleted();

    void onAuthFailed();
}
