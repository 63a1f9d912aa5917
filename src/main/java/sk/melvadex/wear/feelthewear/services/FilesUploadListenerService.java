/*
 * Receives sound files sent over a Wearable channel and stores them in the private "user_sounds"
 * directory that UploadFilesContentProvider serves. onCreate builds and connects the
 * GoogleApiClient that onChannelOpened uses to read the channel, and onDestroy disconnects it. A
 * channel whose path starts with "/sound" is copied to a file named after the path's last segment,
 * overwriting any earlier file of that name. A partial wake lock keeps the CPU running until the
 * copy ends.
 */
package sk.melvadex.wear.feelthewear.services;

import android.content.Context;
import android.os.PowerManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesUploadListenerService extends WearableListenerService {

    private GoogleApiClient apiClient;

    @Override
    public void onCreate() {
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        apiClient.connect();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }

    }

    @Override
    public void onChannelOpened(Channel channel) {
        if(channel.getPath().startsWith("/sound")) {
            //get file name
            String[] chunks = channel.getPath().split("/");

            // The last segment is the file name, so "/sound/chime.mp3" is stored as "chime.mp3".
            String soundFileName = chunks[chunks.length - 1];


            File soundsDir = getDir("user_sounds", Context.MODE_PRIVATE);

            final File soundFile = new File(soundsDir, soundFileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;
            // The same 1 MiB buffer is reused for every read.
            byte[] data = new byte[1024 * 1024];

            PowerManager.WakeLock wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.example.wear.feelthewear");


            wakeLock.acquire();
            try {
                // await blocks this callback until the channel's input stream is available.
                inputStream = channel.getInputStream(apiClient).await().getInputStream();
                // Opening with append set to false truncates any existing file of that name.
                outputStream = new BufferedOutputStream(new FileOutputStream(soundFile,false));

                int numberOfBytesRead;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((numberOfBytesRead = inputStream.read(data)) > 0) {
                    outputStream.write(data, 0, numberOfBytesRead);
                }

            } catch (Throwable e) {
                e.printStackTrace();
                // A transfer cut short after the file was opened leaves no partial sound behind.
                if (outputStream != null) {
                    // outputStream is non-null only once the file has been opened, so a failure
                    // before that point leaves an existing file of that name untouched.
                    soundFile.delete();
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Released in finally, so the lock is dropped on success and on failure alike.
                wakeLock.release();
            }

        }

    }

    @Override
    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        // These close callbacks only defer to the base class.
        super.onChannelClosed(channel, closeReason, appSpecificErrorCode);
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        super.onInputClosed(channel, closeReason, appSpecificErrorCode);
    }

    @Override
    public void onOutputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        super.onOutputClosed(channel, closeReason, appSpecificErrorCode);
    }
}
