// Stand-in for the device's media store under Robolectric, answering as it does an app that
// targets API 28: an image row keeps the file path given as _data (Robolectric's own media
// provider refuses _data), and rows are content://media/external/images/media/<id>.
package feliz.navidad.saludos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LegacyMediaStore extends ContentProvider
{
    private SQLiteDatabase images;

    @Override
    public boolean onCreate()
    {
        images = SQLiteDatabase.create(null);
        images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Ignores the row id in the URI and queries the whole table, unlike the real media store,
        // which narrows a row URI to that row.
        return images.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return ContentUris.withAppendedId(uri, images.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
