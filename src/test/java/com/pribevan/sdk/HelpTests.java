package com.pribevan.sdk;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.Wait;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import standin.HelpCloud;

/** Starts the help library against the stand-in cloud, as a host app does, for the tests of its screens. */
final class HelpTests {

    private HelpTests() {
    }

    /**
     * Returns only once the sync has stored q-add and both screen images are on disk, so a screen
     * test never opens the help centre or a walkthrough before it has content.
     */
    static PribevanSDK start() throws IOException {
        HostMapping.install();
        // Robolectric decodes no audio: every step's file plays as one second of silence.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Bitmaps decoded on AsyncTask threads while the main thread draws can freeze Robolectric's
        // native graphics, so the preview's image loads run on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final PribevanSDK sdk = PribevanSDK.init(RuntimeEnvironment.getApplication(), HelpCloud.apiKey());
        // HelpCloud serves these three items; a test that needs more of the sync should wait for
        // it itself.
        Wait.until(() -> sdk.getDb().getCache().getQuestion("q-add") != null
                && sdk.getAssetManager().getImagePath("scr-home.png") != null
                && sdk.getAssetManager().getImagePath("scr-editor.png") != null);
        return sdk;
    }
}
