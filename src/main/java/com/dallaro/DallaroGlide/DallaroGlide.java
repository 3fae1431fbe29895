/*
 * Wraps the Glide image-loading library as a non-visible App Inventor extension that loads an
 * image or GIF from a path or URL into an Image component's ImageView. Designer properties store
 * the placeholder, error and fallback drawables, cache flags and thumbnail quality in fields.
 * Glide and GlideWithOverride read those fields into a RequestOptions object at call time and hand
 * it to SetGlide. Setting a property therefore affects only later loads. Cache clearing reports
 * its outcome through the ClearedCache and ErrorOccurred events, with the disk variant running on
 * an AsyncTask.
 */
package com.dallaro.DallaroGlide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.Image;
import com.google.appinventor.components.runtime.util.MediaUtil;

import java.io.IOException;

@DesignerComponent(version = DallaroGlide.VERSION,
        description = "Tool developed by Alex Sample to use Glide Library.",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://icons.example/glide-icon.png")
@SimpleObject(external = true)
@UsesLibraries(libraries = "glide.jar")
@UsesPermissions(permissionNames = "android.permission.INTERNET")
public class DallaroGlide extends AndroidNonvisibleComponent implements Component {

    /**
     * Kept so the property setters can reach the form through container.$form() when resolving
     * asset paths.
     */
    private ComponentContainer container;
    private Context context;
    /**
     * Filled from the same $context() call as context, typed as Activity so Glide.with ties each
     * load to the activity's lifecycle.
     */
    private Activity activity;
    /**
     * The field is not read anywhere in the shown methods.
     */
    private Image input;
    /**
     * Overwritten by every load call, so it always holds the view from the most recent request.
     */
    private ImageView view;
    /**
     * Each stays null until its setter succeeds, and goes back to null if loading the asset fails,
     * so Glide shows nothing for that state.
     */
    private Drawable placeHolder, errorImage, fallBack;
    private boolean skipMemory, skipDisk;
    private float quality;


    private static final String LOG_TAG = "DallaroGlide Extension";
    public static final int VERSION = 1;

    public DallaroGlide(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        this.activity = container.$context();

        Log.d(LOG_TAG, "DallaroGlide created");
    }

    @DesignerProperty(
            editorType = "asset",
            defaultValue = ""
    )
    @SimpleProperty(
            description = "Specifies the path to the image that will be used as a placeholder, when the image is loading."
    )
    public void PlaceHolder(String path) {
        // Turns a null path into an empty string so MediaUtil receives a string rather than null.
        String picturePath = path == null ? "" : path;
        try {
            placeHolder = MediaUtil.getBitmapDrawable(container.$form(), picturePath);
        } catch (IOException ioe) {
            Log.e("Image", "Unable to load " + picturePath);
            placeHolder = null;
        }
    }

    @DesignerProperty(
            editorType = "asset",
            defaultValue = ""
    )
    @SimpleProperty(
            description = "Specifies the path to the image that will be displayed when an error occurs."
    )
    public void ErrorImage(String path) {
        // Follows the same null-to-empty and reset-on-failure pattern as PlaceHolder.
        String picturePath = path == null ? "" : path;
        try {
            errorImage = MediaUtil.getBitmapDrawable(container.$form(), picturePath);
        } catch (IOException ioe) {
            Log.e("Image", "Unable to load " + picturePath);
            errorImage = null;
        }
    }

    @DesignerProperty(
            editorType = "asset",
            defaultValue = ""
    )
    @SimpleProperty(
            description = "Specifies the path to the image that will be displayed when a fallback occurs."
    )
    public void Fallback(String path) {
        // Follows the same null-to-empty and reset-on-failure pattern as PlaceHolder.
        String picturePath = path == null ? "" : path;
        try {
            fallBack = MediaUtil.getBitmapDrawable(container.$form(), picturePath);
        } catch (IOException ioe) {
            Log.e("Image", "Unable to load " + picturePath);
            fallBack = null;
        }
    }

    @DesignerProperty(
            editorType = "boolean",
            defaultValue = "false"
    )
    @SimpleProperty(
            userVisible = false,
            description = ""
    )
    public void SkipMemoryCache(boolean value) {
        // When true, later loads bypass Glide's in-memory cache, both reading and writing.
        this.skipMemory = value;
    }

    @DesignerProperty(
            editorType = "boolean",
            defaultValue = "true"
    )
    @SimpleProperty(
            userVisible = false,
            description = ""
    )
    public void SkipDiskCache(boolean value) {
        // Stored as a flag, then turned into DiskCacheStrategy.NONE when true or ALL when false at
        // request time; the designer default of true means no disk caching.
        this.skipDisk = value;
    }

    @DesignerProperty(
            editorType = "float",
            defaultValue = "1"
    )
    @SimpleProperty(
            description = "Specifies the quality of the image to be loaded. " +
                    "It is a float number between 0 and 1. Default: 1."
    )
    public void Quality(float quality) {
        // Passed unchanged to Glide's thumbnail(float); 0.5, for example, first shows a half-size
        // copy until the full image arrives. Until this setter runs, the Java field holds 0.
        this.quality = quality;
    }


    @SimpleFunction(
            description = "Method for loading an image or gif using the Glide library." +
                    " Parameters: Image input: The image component where the image or gif will be displayed." +
                    " String path: The path or the URL to the image to be loaded. " +
                    "Number scalingOptions: Number to specify which scaling option is going to be used." +
                    " One (1) for fitCenter, two (2) for centerCrop and three (3) for circleCrop. " +
                    "Number priority: Number to set the priority of the image. " +
                    "Zero (0) for NORMAL, one (1) for LOW, two (2) for IMMEDIATE and three (3) for HIGH"
    )
    public void Glide(Image input, String path, int scalingOptions, int priority) {

        // The whole call does nothing below API level 14, with no event or error.
        if (IsUseful()) {

            // The priority argument indexes this array, so each number maps to the Glide Priority in
            // the order the description gives, and a value outside 0 to length minus 1 throws
            // ArrayIndexOutOfBoundsException.
            Priority[] priorities = {Priority.NORMAL, Priority.LOW, Priority.IMMEDIATE, Priority.HIGH};

            // Throws ClassCastException if the Image component's view is not an ImageView.
            view = (ImageView) input.getView();

            RequestOptions options = new RequestOptions();

            // Any number other than 1, 2 or 3 falls through without a transformation, so no
            // explicit scaling is added to options. The return values are discarded, so the choice
            // takes effect only by changing the same options object.
            switch (scalingOptions) {

                case 1:
                    // Scale to fit inside the view
                    options.fitCenter();
                    break;
                case 2:
                    // Cut and scale
                    options.centerCrop();
                    break;
                case 3:
                    // Cut to circle and scale
                    options.circleCrop();
                    break;
            }

            // Reads the current field values at call time, so properties changed after this call
            // affect only later loads.
            options
                    .placeholder(placeHolder)
                    .priority(priorities[priority])
                    .error(errorImage)
                    .fallback(fallBack)
                    .skipMemoryCache(skipMemory)
                    .diskCacheStrategy(skipDisk ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL);

            SetGlide(path, options, view);
        }
    }

    @SimpleFunction(
            description = "Method for loading an image or gif using the Glide library with override options." +
                    " Parameters: Image input: The image component where the image or gif will be displayed." +
                    " String path: The path or the URL to the image to be loaded." +
                    " Number scalingOptions: Number to specify which scaling option is going to be used." +
                    " One (1) for fitCenter, two (2) for centerCrop and three (3) for circleCrop." +
                    " Number width: Number with the width of the image to be loaded." +
                    " Number height: Number with the height of the image to be loaded." +
                    " Number priority: Number to set the priority of the image." +
                    " Zero (0) for NORMAL, one (1) for LOW, two (2) for IMMEDIATE and three (3) for HIGH"
    )
    public void GlideWithOverride(Image input, String path, int scalingOptions, int width, int height, int priority) {

        if (IsUseful()) {

            // Indexed by priority exactly as in Glide, so a value such as 4 or -1 throws
            // ArrayIndexOutOfBoundsException.
            Priority[] priorities = {Priority.NORMAL, Priority.LOW, Priority.IMMEDIATE, Priority.HIGH};

            view = (ImageView) input.getView();

            RequestOptions options = new RequestOptions();

            switch (scalingOptions) {

                case 1:
                    // Scale to fit inside the view
                    options.fitCenter();
                    break;
                case 2:
                    // Cut and scale
                    options.centerCrop();
                    break;
                case 3:
                    // Cut to circle and scale
                    options.circleCrop();
                    break;
            }

            // Unlike Glide, this adds override, so the image is decoded at width by height pixels
            // instead of the view's measured size.
            options
                    .override(width, height)
                    .priority(priorities[priority])
                    .placeholder(placeHolder)
                    .error(errorImage)
                    .fallback(fallBack)
                    .skipMemoryCache(skipMemory)
                    .diskCacheStrategy(skipDisk ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL);

            SetGlide(path, options, view);
        }
    }


    /**
     * Public but has no SimpleFunction annotation, so it is not offered as a block; both load
     * functions end here. It checks IsUseful again, so direct callers get the same API-level
     * guard.
     */
    public void SetGlide(String path, RequestOptions options, ImageView view) {
        if (IsUseful()) {
            Glide
                    .with(activity)
                    .load(path)
                    .apply(options)
                    .thumbnail(quality)
                    .into(view);
        }
    }

    /**
     * Returns true only on Android 4.0 (API 14) or newer, the gate for every Glide call in the
     * class.
     */
    private boolean IsUseful() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else {
            return false;
        }
    }


    @SimpleFunction(
            description = "Method for clearing the Memory Cache"
    )
    public void ClearMemoryCache() {
        if (IsUseful()) {

            try {

                // Runs on the caller's thread, which for a block call is the UI thread that
                // Glide's memory clear expects.
                Glide.get(context).clearMemory();
                // Fires only when clearMemory returns normally; any exception is swallowed and
                // reported as ErrorOccurred instead.
                ClearedCache();

            } catch (Exception e) {
                ErrorOccurred();
            }
        }
    }

    @SimpleFunction(
            description = "Method for clearing the Disk Cache"
    )
    public void ClearDiskCache() {

        if (IsUseful()) {
            // The disk cache is cleared on a background thread.
            new ClearDisk().execute();
        }
    }

    // Clears the Glide disk cache in the background
    private class ClearDisk extends AsyncTask<Void, Void, Void> {

        /**
         * Set before the background work ends and read in onPostExecute, which runs after it. A
         * fresh task is created for each ClearDiskCache call, so results never mix between calls.
         */
        boolean successful = true;

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Glide requires clearDiskCache to run off the main thread, which is why it lives
                // in doInBackground.
                Glide.get(context).clearDiskCache();

                successful = true;
            } catch (Exception e) {
                successful = false;
            }
            return null;
        }

        /**
         * Runs on the UI thread, so both events reach the blocks from the thread that handles
         * them.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Notifies the blocks whether the cache has been cleared

            if (successful) {
                ClearedCache();
            } else {
                ErrorOccurred();
            }
        }
    }


    @SimpleEvent
    public void ErrorOccurred() {
        // The event name string must match the method name for the blocks to receive it.
        EventDispatcher.dispatchEvent(this, "ErrorOccurred");
    }

    @SimpleEvent
    public void ClearedCache() {
        EventDispatcher.dispatchEvent(this, "ClearedCache");
    }
}
