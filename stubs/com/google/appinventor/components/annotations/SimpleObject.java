// Stand-in for App Inventor's annotation SimpleObject; only App Inventor's own build reads it.
package com.google.appinventor.components.annotations;

public @interface SimpleObject {
    boolean external();
}
