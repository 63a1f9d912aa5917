/*
 * Exposes sound files kept in the app's private "user_sounds" directory by content URI, where the
 * URI's last path segment is the file name. openFile opens such a file read-only and delete
 * removes it, while query, getType, insert and update do nothing. FilesUploadListenerService
 * writes into the same directory, so the files it stores can be reached here under the URIs that
 * buildUserSoundUri builds.
 */
package sk.melvadex.wear.feelthewear.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadFilesContentProvider extends ContentProvider {


    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // getDir creates the directory if it does not exist yet.
        File soundsDir = getContext().getDir("user_sounds", Context.MODE_PRIVATE);

        String soundUploadedName = uri.getLastPathSegment();

        boolean deleted = false;

        //the decoded segment must not leave the sounds directory
        if(soundUploadedName != null && soundUploadedName.length() >= 2 && !soundUploadedName.contains("/")) {

            File soundFile = new File(soundsDir, soundUploadedName);

            if(soundFile.exists()) {
                deleted = soundFile.delete();
            }
        }
        // Returns the count of removed files: 1 only when the file existed and File.delete
        // succeeded, while a one-character name like "a" or a missing file yields 0.
        return deleted ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File soundsDir = getContext().getDir("user_sounds", Context.MODE_PRIVATE);

        String soundUploadedName = uri.getLastPathSegment();

        ParcelFileDescriptor parcelFileDescriptor = null;

        //the decoded segment must not leave the sounds directory
        if(soundUploadedName == null || soundUploadedName.length() < 2 || soundUploadedName.contains("/")) {
            throw new FileNotFoundException();
        }

        try {
            File soundFile = new File(soundsDir, soundUploadedName);
             // The requested mode is ignored; the file is always opened read-only.
             parcelFileDescriptor = ParcelFileDescriptor.open(soundFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // When opening fails, the trace is printed and null is returned.
            e.printStackTrace();
        }

        return parcelFileDescriptor;

    }

    /**
     * Builds the URI whose last segment delete and openFile read back as the file name; fileName
     * is appended without encoding.
     */
    public static String buildUserSoundUri(String fileName) {
        return "content://com.example.wear.feelthewear.providers.UploadFilesProvider/user_sounds/" + fileName;
    }
}
