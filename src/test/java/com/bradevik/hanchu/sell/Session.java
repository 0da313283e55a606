package com.bradevik.hanchu.sell;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sell and library tests' user, and the host's camera, dialogs and lists as those tests see them. */
final class Session {

    /** The test's user, signed in as the login screen does it. */
    static TestUser user;

    private Session() {
    }

    static void signIn() throws IOException {
        user = TestUser.create().signIn();
    }

    /** The files the media scanner stand-in has given content links for. */
    static final Map<Uri, String> SCANNED = new HashMap<>();

    /**
     * The host's part of a device with a camera: the feature, the permissions granted, and the media
     * scanner that the framework asks for a content link to the camera's output file.
     */
    static void cameraAvailable() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ContentProvider scanner = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Uri media = Uri.parse("content://media/external/images/media/" + (SCANNED.size() + 1));
                SCANNED.put(media, arg);
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, media);
                return out;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }

    /**
     * The host's part of a photo: the camera app the screen asked for writes a picture of one colour
     * to the file named in the request and returns RESULT_OK.
     */
    static void takePhoto(Activity activity, int color) throws IOException {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = "file".equals(out.getScheme()) ? out.getPath() : SCANNED.get(out);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream file = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The shown row of a list whose gameTitle reads the given title, or null. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.gameTitle);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The row of the given title once it shows with its picture. */
    static View shown(final RecyclerView list, final String title) {
        Wait.until(() -> row(list, title) != null
                && ((ImageView) row(list, title).findViewById(R.id.gameImage)).getDrawable() != null);
        return row(list, title);
    }

    /** The list of the tab that the given fragment shows. */
    static RecyclerView tab(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user's own listing of the given name, read back from the server. */
    static GameDetailModel listed(String name) {
        for (GameModel game : JsonParser.parseGame(user.send("GET", "item/owner/" + user.id))) {
            if (game.getName().equals(name)) {
                return JsonParser.parseGameDetails(user.send("GET", "item/" + game.get_id())).get(0);
            }
        }
        return null;
    }
}
