/*
 * Tests that the two sound content providers serve only their own folders. The user-sound provider
 * is registered under its authority, then asked through the content resolver to open and to delete
 * a name that points at a file beside its folder. The assets provider is built directly and asked
 * for a missing sound and for its bare root.
 */
package sk.melvadex.wear.feelthewear.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** The sound providers serve only their own folders. */
@RunWith(RobolectricTestRunner.class)
public class SoundFilesProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNameThatLeavesTheSoundsFolderIsRefused() throws Exception {
        Robolectric.setupContentProvider(UploadFilesContentProvider.class, "com.example.wear.feelthewear.providers.UploadFilesProvider");
        // The file is placed in the parent of the user_sounds directory, so it exists and could be
        // reached if the name were followed.
        File outside = new File(app.getDir("user_sounds", Context.MODE_PRIVATE).getParentFile(), "secret.ogg");
        new FileOutputStream(outside).close();
        // "%2F" is an encoded slash, so once decoded the name climbs one level out of the sounds
        // folder.
        Uri escaping = Uri.parse(UploadFilesContentProvider.buildUserSoundUri("..%2Fsecret.ogg"));

        try {
            app.getContentResolver().openInputStream(escaping);
            fail();
        } catch (FileNotFoundException expected) {
        }
        // delete reports zero rows and the outside file still exists afterwards.
        assertEquals(0, app.getContentResolver().delete(escaping, null, null));
        assertTrue(outside.exists());
    }

    @Test
    public void assetsAreServedFromTheirPathOnly() throws Exception {
        AssetsFilesContentProvider assets = Robolectric.buildContentProvider(AssetsFilesContentProvider.class)
                .create("com.example.wear.feelthewear.providers.AssetsFilesProvider").get();

        // Both a missing asset and a URI with no path must throw FileNotFoundException.
        for (String uri : new String[] {AssetsFilesContentProvider.buildSoundUri("none.ogg"),
                "content://com.example.wear.feelthewear.providers.AssetsFilesProvider/"}) {
            try {
                assets.openAssetFile(Uri.parse(uri), "r");
                fail();
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
