/*
 * Serves files bundled in the app's assets to other components through a content URI, read-only:
 * query, getType and insert return null, and delete and update change nothing. openAssetFile maps
 * the URI path onto an asset path, and buildSoundUri builds such a URI for a sound asset name.
 */
package sk.melvadex.wear.feelthewear.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AssetsFilesContentProvider extends ContentProvider {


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
        return 0; //no files delete
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0; //no files update
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        final AssetManager assetManager = getContext().getAssets();

        String assetPath = uri.getPath();

        // A path shorter than two characters, such as "/", names no asset once the leading slash
        // is dropped.
        if(assetPath == null || assetPath.length() < 2) {
            throw new FileNotFoundException();
        }

        try {
            // The leading slash is stripped, so "/sounds/bell.ogg" opens the asset
            // "sounds/bell.ogg"; openFd only works on assets stored uncompressed in the package,
            // and any other asset throws an IOException.
            return assetManager.openFd(assetPath.substring(1));
        } catch (IOException e) {
            e.printStackTrace();
            // An asset that cannot be opened is reported as not found.
            throw new FileNotFoundException(assetPath);
        }
    }

    /**
     * The name is appended unchanged, without encoding, after a fixed authority and the "sounds/"
     * path.
     */
    public static String buildSoundUri(String soundAssetName) {
        return "content://com.example.wear.feelthewear.providers.AssetsFilesProvider/sounds/" + soundAssetName;
    }
}
