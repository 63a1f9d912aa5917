/*
 * Gives a content provider that a test subclasses default answers for every call except query,
 * which stays abstract so each subclass must write it. Creation reports success, getType answers
 * null unless overridden, insert returns no row, and delete and update report zero rows.
 */
package sk.melvadex.wear.feelthewear;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A content provider a test plays: it answers queries (and the type, where it says one) and changes nothing. */
public abstract class QueryOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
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
}
