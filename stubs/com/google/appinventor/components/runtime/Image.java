// Stand-in for App Inventor's Image component: an ImageView on its screen, sized to what it shows.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

public class Image {
    private final ImageView view;

    public Image(ComponentContainer container) {
        view = new ImageView(container.$context());
        container.$form().addContentView(view,
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }
}
