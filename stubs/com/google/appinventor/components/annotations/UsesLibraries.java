// Stand-in for App Inventor's annotation UsesLibraries; only App Inventor's own build reads it.
package com.google.appinventor.components.annotations;

public @interface UsesLibraries {
    String libraries();
}
