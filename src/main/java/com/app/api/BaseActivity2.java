package com.app.api;

/**
 * The base of the app's screens: a PermissionActivity, so a screen has the title bar controller,
 * messages, broadcast hooks and permission requests of its bases.
 */
public abstract class BaseActivity2 extends PermissionActivity {
}
