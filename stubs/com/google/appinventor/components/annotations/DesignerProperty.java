// Stand-in for App Inventor's annotation DesignerProperty; only App Inventor's own build reads it.
package com.google.appinventor.components.annotations;

public @interface DesignerProperty {
    String editorType();

    String defaultValue();
}
