// Stand-in for App Inventor's EventDispatcher: hands a component's event to its screen's handlers.
package com.google.appinventor.components.runtime;

public final class EventDispatcher {
    private EventDispatcher() {
    }

    /** Delivers the event to the component's screen on the calling thread. */
    public static void dispatchEvent(Component component, String eventName) {
        // Unlike App Inventor's, takes no event arguments.
        component.$form().dispatchEvent(component, eventName);
    }
}
