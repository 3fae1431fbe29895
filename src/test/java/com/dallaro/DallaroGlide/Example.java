/*
 * Shared helpers for the DallaroGlide tests, plus a runnable demonstration. Screen1 records every
 * event it receives. start applies designer property values, and idleWhile and shown pump the
 * Robolectric main looper, because Glide delivers its results there and a view shows nothing until
 * the looper runs. run takes its settings from system properties, loads one picture through Glide
 * or GlideWithOverride, prints what the view shows, then clears both caches and waits for their
 * two events.
 */
package com.dallaro.DallaroGlide;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The example: does App Inventor's part in starting a screen with an Image and this extension, and
 * prints what happens. It asserts nothing. Run it with `mvn -q test -Dtest=Example -Dpath=<picture>`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The app's screen: its event handler prints each event that it receives, and keeps it. */
    public static class Screen1 extends Form {
        /**
         * Kept in arrival order; the tests compare the whole list.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void dispatchEvent(Component component, String eventName) {
            System.out.println("event " + eventName);
            events.add(eventName);
        }
    }

    /** Makes the extension on the screen and sets its designer properties, as App Inventor does. */
    static DallaroGlide start(Form screen, String placeHolder, String errorImage, String fallback) {
        DallaroGlide glide = new DallaroGlide(screen);
        glide.PlaceHolder(placeHolder);
        glide.ErrorImage(errorImage);
        glide.Fallback(fallback);
        // The tests start from these values and set SkipDiskCache to false wherever they count
        // disk cache files.
        glide.SkipMemoryCache(false);
        glide.SkipDiskCache(true);
        glide.Quality(1);
        return glide;
    }

    /** Runs the main looper while the condition holds, for ten seconds at most. */
    static void idleWhile(BooleanSupplier busy) throws InterruptedException {
        // 1000 rounds of 10 ms give the ten-second cap. When time runs out the loop returns
        // quietly, so a stall surfaces in the caller's assertion. The sleep gives Glide's
        // background threads time to post their results to the looper.
        for (int i = 0; i < 1000 && busy.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What the image shows once Glide's request for it has loaded or failed. */
    static Drawable shown(Image image) throws InterruptedException {
        idleWhile(() -> {
            // The view's tag is read as Glide's Request. With no tag there is nothing to wait for,
            // and waiting also stops once the request completes or fails.
            Request request = (Request) image.getView().getTag();
            return request != null && !request.isComplete() && !request.isFailed();
        });
        return ((ImageView) image.getView()).getDrawable();
    }

    @Test
    public void run() throws InterruptedException {
        // Sends Android log lines, such as the Image tag's load failures, to standard output.
        ShadowLog.stream = System.out;
        Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
        Image image = new Image(screen);
        DallaroGlide glide = start(screen, System.getProperty("placeholder", ""),
                System.getProperty("error", ""), System.getProperty("fallback", ""));
        // With no -Dpath this is null, which the tests show leads to the fallback picture.
        String path = System.getProperty("path");
        int scaling = Integer.getInteger("scaling", 1);
        int priority = Integer.getInteger("priority", 0);
        Integer width = Integer.getInteger("width");
        Integer height = Integer.getInteger("height");
        // GlideWithOverride runs only when both width and height are given; either one alone is
        // ignored.
        if (width != null && height != null) {
            glide.GlideWithOverride(image, path, scaling, width, height, priority);
        } else {
            glide.Glide(image, path, scaling, priority);
        }
        Drawable shown = shown(image);
        System.out.println(shown == null ? "shows nothing" : "shows " + shown.getClass().getSimpleName()
                + " " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());

        glide.ClearMemoryCache();
        glide.ClearDiskCache();
        // Waits for both clears' events, which the tests expect to be ClearedCache when run on the
        // main thread.
        idleWhile(() -> screen.events.size() < 2);
    }
}
