// Stand-in for App Inventor's annotation UsesPermissions; only App Inventor's own build reads it.
package com.google.appinventor.components.annotations;

public @interface UsesPermissions {
    String permissionNames();
}
