// Stand-in for App Inventor's Form: a screen, the container of its components and the place where
// the app's blocks receive their events. An app's screen subclasses it to handle events.
package com.google.appinventor.components.runtime;

import android.app.Activity;

public class Form extends Activity implements ComponentContainer {
    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    /** Called for each event that a component on this screen raises; a screen with no handler ignores it. */
    public void dispatchEvent(Component component, String eventName) {
    }
}
