// Stand-in for App Inventor's annotation SimpleProperty; only App Inventor's own build reads it.
package com.google.appinventor.components.annotations;

public @interface SimpleProperty {
    String description();

    boolean userVisible() default true;
}
