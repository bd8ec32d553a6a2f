/*
 * Order matters here: the server, the mounted storage and the inline executor must all be in place
 * before setup() creates the activity, because its first run starts during creation. The final
 * idle() then delivers the results the tasks posted to the main thread.
 */
package com.fenrilio.shafajooarticle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

/** The host's part in the tests: the stand-in server up, a device with storage, AsyncTasks run in turn. */
public final class FirstStart {

    /** Launches MainActivity on an empty database and lets its first run finish. */
    public static MainActivity launch() throws IOException {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runnable::run makes each AsyncTask's background work run at once on the calling thread,
        // so the first run's import and downloads finish inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
