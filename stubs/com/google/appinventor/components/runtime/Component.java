// Stand-in for App Inventor's Component: what every component is; an event finds its screen through it.
package com.google.appinventor.components.runtime;

public interface Component {
    /** The screen that the component was made on, which receives its events. */
    Form $form();
}
