/*
 * Robolectric tests that drive DallaroGlide's blocks on a Form activity built fresh for each test,
 * using Images as targets. They check what each ImageView ends up showing, which priorities reach
 * the RequestOptions, what lands in Glide's disk cache folder and which events the screen
 * receives. setUp builds the screen and applies the designer properties through Example.start, so
 * every test begins with memory caching on and SkipDiskCache true. Pictures are black PNGs written
 * to a temporary folder. tearDown resets Glide so the next test's app gets its own Glide and disk
 * cache.
 */
package com.dallaro.DallaroGlide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.request.RequestOptions;
import com.google.appinventor.components.runtime.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Robolectric's runner supplies the Android classes, main looper and log shadows that the tests
 * and Example's helpers depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class DallaroGlideTest {
    /**
     * Gives each test its own folder for the PNGs and the missing path; the folder is deleted
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Example.Screen1 screen;
    private DallaroGlide glide;
    /**
     * Path of a file in the temporary folder that no test creates, so loading it always fails.
     */
    private String missing;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so Images can add their
        // views to it.
        screen = Robolectric.buildActivity(Example.Screen1.class).setup().get();
        glide = Example.start(screen, "", "", "");
        missing = new File(folder.getRoot(), "missing.png").getPath();
    }

    /** Glide 4.3.1 keeps one disk cache for the JVM; each test's app gets a new one. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        // Glide.tearDown alone leaves DiskLruCacheWrapper's static wrapper set. Clearing it
        // through reflection lets the next test's Glide build a cache in that test's cache folder,
        // which is the folder diskCacheEntries counts.
        Glide.tearDown();
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
    }

    /** Writes a black PNG of that size and returns its path. */
    private String png(int width, int height) throws IOException {
        File file = folder.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /**
     * Casting null gives null, so a view that shows nothing makes getBitmap throw
     * NullPointerException. Another drawable type throws ClassCastException.
     */
    private static Bitmap bitmap(Image image) throws InterruptedException {
        return ((BitmapDrawable) Example.shown(image)).getBitmap();
    }

    /**
     * Glide's disk cache stores each entry's value in a file named after its key with the suffix
     * .0, so this counts entries and skips the journal. listFiles returns null before the folder
     * exists, which counts as zero.
     */
    private int diskCacheEntries() {
        File[] entries = new File(screen.getCacheDir(), "image_manager_disk_cache")
                .listFiles((dir, name) -> name.endsWith(".0"));
        return entries == null ? 0 : entries.length;
    }

    @Test
    public void glideLoadsPictureWithScalingOption() throws Exception {
        String path = png(40, 20);
        Image fitted = new Image(screen);
        Image circled = new Image(screen);
        // Both loads use one 40x20 file. The test expects scaling 1 to keep width at twice the
        // height, and scaling 3 to give equal width and height.
        glide.Glide(fitted, path, 1, 0);
        glide.Glide(circled, path, 3, 0);
        Drawable fit = Example.shown(fitted);
        Drawable circle = Example.shown(circled);
        assertEquals(fit.getIntrinsicWidth(), 2 * fit.getIntrinsicHeight());
        assertEquals(circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
    }

    @Test
    public void glideWithOverrideLoadsGivenSize() throws Exception {
        Image image = new Image(screen);
        // The file is 40x20 but the override asks for 12x8, and the shown drawable is expected at
        // exactly 12x8, so the override size decides the result.
        glide.GlideWithOverride(image, png(40, 20), 2, 12, 8, 0);
        Drawable drawable = Example.shown(image);
        assertEquals(12, drawable.getIntrinsicWidth());
        assertEquals(8, drawable.getIntrinsicHeight());
    }

    @Test
    public void priorityNumbersGiveDescribedPriorities() {
        List<Priority> asked = new ArrayList<>();
        // The subclass replaces SetGlide, recording the priority in the options it is handed and
        // loading nothing. This shows that both Glide and GlideWithOverride build their
        // RequestOptions and pass them to SetGlide.
        DallaroGlide recording = new DallaroGlide(screen) {
            @Override
            public void SetGlide(String path, RequestOptions options, ImageView view) {
                asked.add(options.getPriority());
            }
        };
        Image image = new Image(screen);
        // Each number goes through both blocks, so each priority appears twice in a row: 0 gives
        // NORMAL, 1 LOW, 2 IMMEDIATE and 3 HIGH. A null path and a 1x1 size are enough because
        // nothing loads.
        for (int priority = 0; priority < 4; priority++) {
            recording.Glide(image, null, 1, priority);
            recording.GlideWithOverride(image, null, 1, 1, 1, priority);
        }
        assertEquals(Arrays.asList(Priority.NORMAL, Priority.NORMAL, Priority.LOW, Priority.LOW,
                Priority.IMMEDIATE, Priority.IMMEDIATE, Priority.HIGH, Priority.HIGH), asked);
        // Priority 4 is expected to throw ArrayIndexOutOfBoundsException, so the number indexes a
        // four-entry array directly.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> recording.Glide(image, null, 1, 4));
    }

    @Test
    public void placeHolderErrorImageAndFallbackShowWhereLoadsFail() throws Exception {
        glide.PlaceHolder(png(20, 20));
        Image placeHeld = new Image(screen);
        // This load starts before ErrorImage and Fallback are set, and it is expected to end on
        // the 20-wide placeholder. Properties set after a request is built therefore do not reach
        // that request.
        glide.Glide(placeHeld, missing, 1, 0);
        glide.ErrorImage(png(30, 10));
        glide.Fallback(png(10, 30));
        Image errored = new Image(screen);
        Image fellBack = new Image(screen);
        // The missing file fails and the 30x10 error picture shows. The null path shows the 10x30
        // fallback, which the check of height 30 tells apart from the error picture.
        glide.Glide(errored, missing, 1, 0);
        glide.Glide(fellBack, null, 1, 0);
        assertEquals(20, Example.shown(placeHeld).getIntrinsicWidth());
        assertEquals(30, Example.shown(errored).getIntrinsicWidth());
        assertEquals(30, Example.shown(fellBack).getIntrinsicHeight());
    }

    @Test
    public void propertyGivenNoPictureLogsAndLeavesItUnset() throws Exception {
        // An empty file, which MediaUtil rejects as not a picture.
        String notPicture = folder.newFile().getPath();
        glide.ErrorImage(png(30, 10));
        // The test expects the rejected value to leave no error picture at all, rather than
        // keeping the earlier 30x10 one, so the failed load shows nothing.
        glide.ErrorImage(notPicture);
        Image image = new Image(screen);
        glide.Glide(image, missing, 1, 0);
        assertNull(Example.shown(image));
        assertTrue(ShadowLog.getLogsForTag("Image").stream()
                .anyMatch(log -> log.msg.equals("Unable to load " + notPicture)));
    }

    @Test
    public void skipDiskCacheAndSkipMemoryCacheDecideWhatGlideKeeps() throws Exception {
        Image unkept = new Image(screen);
        // This load runs while the disk cache is still skipped and is awaited before the count.
        // Its file also differs from path, so it adds no .0 file.
        glide.Glide(unkept, png(40, 20), 1, 0);
        Example.shown(unkept);
        glide.SkipDiskCache(false);
        String path = png(40, 20);
        Image kept = new Image(screen);
        glide.Glide(kept, path, 1, 0);
        Bitmap loaded = bitmap(kept);
        // Disk writes can finish after the picture shows, so the looper runs until a file appears.
        // Exactly one is expected: the kept load's.
        Example.idleWhile(() -> diskCacheEntries() == 0);
        assertEquals(1, diskCacheEntries());

        Image fromMemory = new Image(screen);
        glide.Glide(fromMemory, path, 1, 0);
        // A second load of the same path, with the memory cache on, is expected to return the very
        // same Bitmap object.
        assertSame(loaded, bitmap(fromMemory));
        glide.SkipMemoryCache(true);
        Image notFromMemory = new Image(screen);
        glide.Glide(notFromMemory, path, 1, 0);
        // With SkipMemoryCache true, the same path is expected to give a different Bitmap object.
        assertNotSame(loaded, bitmap(notFromMemory));
    }

    @Test
    public void clearMemoryCacheRaisesClearedCacheOnMainThreadAndErrorOccurredOffIt() throws Exception {
        // The first call runs on the test's main thread and the second on a new thread. join makes
        // the second call's event land before the check, and the events are expected in the order
        // ClearedCache, then ErrorOccurred.
        glide.ClearMemoryCache();
        Thread offMain = new Thread(glide::ClearMemoryCache);
        offMain.start();
        offMain.join();
        assertEquals(Arrays.asList("ClearedCache", "ErrorOccurred"), screen.events);
    }

    @Test
    public void clearDiskCacheEmptiesGlideDiskCacheThenRaisesClearedCache() throws Exception {
        glide.SkipDiskCache(false);
        glide.Glide(new Image(screen), png(40, 20), 1, 0);
        Example.idleWhile(() -> diskCacheEntries() == 0);
        assertEquals(1, diskCacheEntries());
        // ClearDiskCache completes later, so the looper runs until its event arrives. After that,
        // no .0 files are expected to remain.
        glide.ClearDiskCache();
        Example.idleWhile(screen.events::isEmpty);
        assertEquals(Arrays.asList("ClearedCache"), screen.events);
        assertEquals(0, diskCacheEntries());
    }
}
