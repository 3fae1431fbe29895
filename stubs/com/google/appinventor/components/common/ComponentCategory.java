// Stand-in for App Inventor's ComponentCategory, with the one category this extension names.
package com.google.appinventor.components.common;

public enum ComponentCategory {
    EXTENSION
}
