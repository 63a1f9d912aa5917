/*
 * One test plays the watch side of an upload. It hands FilesUploadListenerService a channel whose
 * path is /sound/ plus a file name and checks that the bytes land as that file in the private
 * user_sounds directory. It then reads the file back through the URI UploadFilesContentProvider
 * builds and compares it byte for byte. The provider is set up only after the write, so the read
 * goes through a fresh provider over the stored file.
 */
package sk.melvadex.wear.feelthewear.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.wearable.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import sk.melvadex.wear.feelthewear.providers.UploadFilesContentProvider;

/** A sound uploaded over a channel, stored under user_sounds and served back by the provider. */
@RunWith(RobolectricTestRunner.class)
public class FilesUploadListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSoundChannelIsStoredAndServedBack() throws Exception {
        byte[] bytes = "OggS sound".getBytes(StandardCharsets.UTF_8);
        // The /sound/ prefix is dropped and the rest, bell.ogg, becomes the stored file name, as
        // the length check below shows.
        Robolectric.buildService(FilesUploadListenerService.class).create().get()
                .onChannelOpened(new Channel("phone", "/sound/bell.ogg", bytes));

        assertEquals(bytes.length, new File(app.getDir("user_sounds", Context.MODE_PRIVATE), "bell.ogg").length());
        Robolectric.setupContentProvider(UploadFilesContentProvider.class, "com.example.wear.feelthewear.providers.UploadFilesProvider");
        InputStream in = app.getContentResolver().openInputStream(Uri.parse(UploadFilesContentProvider.buildUserSoundUri("bell.ogg")));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Reading single bytes until -1 copies the whole stream, however it is buffered.
        for (int b; (b = in.read()) != -1; ) {
            served.write(b);
        }
        // Not closed: closing a ParcelFileDescriptor here needs java.io opened to Robolectric (--add-opens).
        assertArrayEquals(bytes, served.toByteArray());
    }
}
