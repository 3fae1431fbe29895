// Stand-in for App Inventor's annotation SimpleFunction; only App Inventor's own build reads it.
package com.google.appinventor.components.annotations;

public @interface SimpleFunction {
    String description();
}
