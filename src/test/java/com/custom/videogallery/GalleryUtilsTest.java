/*
 * Checks GalleryUtils under Robolectric. It covers how getFilePath turns file, content and
 * document Uris into paths, the duration and density helpers, and the MediaStore inserts and
 * deletes made by scanMediaFile and removeMediaFile. DataProvider answers content queries with one
 * row that echoes the queried Uri and first selection argument. So each expected path shows which
 * Uri and argument getFilePath queried.
 */
package com.custom.videogallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryUtilsTest {

    /** Answers every query with one row whose _data names the Uri and the first selection argument. */
    public static class DataProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection text and sort order are ignored; only the Uri and selectionArgs
         * shape the row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
            cursor.addRow(new Object[] { uri + (selectionArgs == null ? "" : "#" + selectionArgs[0]) });
            return cursor;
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
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void filePathFromEachKindOfUri() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers DataProvider under each authority that the expected paths query, so the
        // content resolver reaches it.
        for (String authority : new String[] { "test.files", "media", "downloads" }) {
            Robolectric.setupContentProvider(DataProvider.class, authority);
        }
        String[] documents = { "com.android.externalstorage.documents", "com.android.providers.media.documents",
                "com.android.providers.downloads.documents" };
        // Each document authority becomes a provider that answers
        // DocumentsContract.PROVIDER_INTERFACE, which lets the platform treat Uris with that
        // authority as document Uris.
        for (String authority : documents) {
            ComponentName component = new ComponentName(context.getPackageName(), authority);
            ProviderInfo info = shadowOf(context.getPackageManager()).addProviderIfNotPresent(component);
            info.authority = authority;
            shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
            shadowOf(context.getPackageManager()).addIntentFilterForProvider(component, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }

        // A file Uri gives its path, and an http Uri gives null.
        assertEquals("/sdcard/clip.mp4", GalleryUtils.getFilePath(context, Uri.parse("file:///sdcard/clip.mp4")));
        assertNull(GalleryUtils.getFilePath(context, Uri.parse("http://example.com/clip.mp4")));
        // A plain content Uri is queried as it stands, with no selection argument, since the row
        // holds only the Uri.
        assertEquals("content://test.files/clip", GalleryUtils.getFilePath(context, Uri.parse("content://test.files/clip")));
        // A document on the primary volume maps onto the external storage directory; any other
        // volume prefix gives null.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/clip.mp4",
                GalleryUtils.getFilePath(context, DocumentsContract.buildDocumentUri(documents[0], "primary:DCIM/clip.mp4")));
        assertNull(GalleryUtils.getFilePath(context, DocumentsContract.buildDocumentUri(documents[0], "1A2B-3C4D:DCIM/clip.mp4")));
        // The media document id "video:7" is queried on the video collection with 7 as its
        // selection argument.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "#7",
                GalleryUtils.getFilePath(context, DocumentsContract.buildDocumentUri(documents[1], "video:7")));
        // A numeric downloads id is appended to the public downloads Uri and queried without
        // arguments; an id with a prefix gives null.
        assertEquals("content://downloads/public_downloads/12",
                GalleryUtils.getFilePath(context, DocumentsContract.buildDocumentUri(documents[2], "12")));
        assertNull(GalleryUtils.getFilePath(context, DocumentsContract.buildDocumentUri(documents[2], "msf:12")));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void durationTextAndPixels() {
        // 3725000 ms is 3725 s, that is 62 min 5 s: minutes don't roll over into hours, and
        // seconds take two digits.
        assertEquals("62:05", GalleryUtils.formatDuration(3725000));
        // At 420 dpi the density is 2.625, so 10 dp is 26.25 px, returned as 26.
        assertEquals(26, GalleryUtils.dpToPx(RuntimeEnvironment.getApplication(), 10));
    }

    @Test
    public void mediaStoreAddsAndRemovesByMimeType() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        File video = new File("/sdcard/CropVideo/clip.mp4");
        File image = new File("/sdcard/CropVideo/frame.png");
        GalleryUtils.scanMediaFile(context, video, "video/*");
        GalleryUtils.scanMediaFile(context, image, "image/*");
        // An image file under an audio type inserts nothing, so only two inserts are recorded.
        GalleryUtils.scanMediaFile(context, image, "audio/*");
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(2, inserts.size());
        // Each insert goes to the collection of its type, with the file's absolute path as _data
        // and the type as mime_type.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(video.getAbsolutePath(), inserts.get(0).getContentValues().getAsString("_data"));
        assertEquals("video/*", inserts.get(0).getContentValues().getAsString("mime_type"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());

        GalleryUtils.removeMediaFile(context, video, "video/*");
        GalleryUtils.removeMediaFile(context, image, "image/*");
        List<ShadowContentResolver.DeleteStatement> deletes = resolver.getDeleteStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, deletes.get(0).getUri());
        // A removal deletes by _data from the same collection, with the path as the only argument.
        assertEquals("_data= ?", deletes.get(0).getWhere());
        assertArrayEquals(new String[] { video.getAbsolutePath() }, deletes.get(0).getSelectionArgs());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deletes.get(1).getUri());
    }
}
