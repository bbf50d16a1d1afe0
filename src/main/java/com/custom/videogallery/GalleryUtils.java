/*
 * Collects static helpers for the gallery: dp-to-pixel conversion, "mm:ss" duration text,
 * resolving a Uri to a filesystem path through the media "_data" column, a rate prompt driven by
 * counters in the default shared preferences, and adding or removing files in the media store.
 * getFilePath picks a branch by Uri kind and authority and hands the actual lookup to
 * getDataColumn. Nothing in this class assigns screenWidth, mediaIndex or typeface, so they keep
 * 0, 0 and null until other code sets them.
 */
package com.custom.videogallery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;

import dd.any.cropvideo.MyApplication;
import dd.any.cropvideo.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class GalleryUtils
{
  public static int screenWidth = 0;
  public static int mediaIndex = 0;
  public static Typeface typeface;

  /**
   * The cast truncates, so 10 dp at density 2.625 gives 26 px, not 26.25.
   */
  public static int dpToPx(Context context, int dp)
  {
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  @SuppressLint({"NewApi", "DefaultLocale"})
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  public static String formatDuration(long millis)
  {
    // Seconds are the remainder after whole minutes, e.g. 125000 ms gives 2 minutes and 125 - 120
    // = 5 seconds, so "02:05". Minutes are not wrapped into hours, so 3725000 ms gives "62:05".
    return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static String getFilePath(Context context, Uri uri)
  {
    // DocumentsContract only exists from KitKat, so the document branch is taken only on those
    // versions. Older versions always use the scheme checks below.
    boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    Uri contentUri = null;
    // A document Uri whose authority matches none of the three checks falls through and returns
    // null.
    if (isKitKat && DocumentsContract.isDocumentUri(context, uri))
    {
      if (isExternalStorageDocument(uri))
      {
        // A document id such as "primary:Movies/clip.mp4" splits into the volume name and the
        // relative path. That id maps to the external storage directory plus "/Movies/clip.mp4".
        // Any volume other than primary returns null.
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        if ("primary".equalsIgnoreCase(split[0]))
          return Environment.getExternalStorageDirectory() + "/" + split[1];
      }
      else
      {
        // The downloads document id is parsed as a numeric row id. An id that is not numeric,
        // such as "msf:12", returns null.
        if (isDownloadsDocument(uri))
        {
          try
          {
            return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri))), null, null);
          }
          catch (NumberFormatException e)
          {
            return null;
          }
        }
        if (isMediaDocument(uri))
        {
          // A media id such as "video:42" selects the video collection, and "42" becomes the _id
          // selection argument.
          String[] split = DocumentsContract.getDocumentId(uri).split(":");
          String type = split[0];
          if ("image".equals(type))
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          else if ("video".equals(type))
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          else if ("audio".equals(type))
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
        }
      }
    }
    else
    {
      // A content Uri that is not a document is queried directly. A file Uri returns its own path,
      // and any other scheme returns null.
      if ("content".equalsIgnoreCase(uri.getScheme()))
        return getDataColumn(context, uri, null, null);
      if ("file".equalsIgnoreCase(uri.getScheme()))
        return uri.getPath();
    }
    return null;
  }

  /**
   * Queries only the "_data" column and returns the first row's value. It returns null when the
   * query yields no cursor or no rows. getColumnIndexOrThrow throws if the column is absent, and
   * the finally block still closes the cursor.
   */
  public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
  {
    String[] projection = { "_data" };
    Cursor cursor = null;
    try
    {
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
      String result = null;
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          int columnIndex = cursor.getColumnIndexOrThrow("_data");
          result = cursor.getString(columnIndex);
        }
      }
      return result;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  /**
   * The prompt is offered on even counts until neverRate is set. Both paths advance the counter;
   * only the skip path finishes the activity.
   */
  public static void showRateDialogIfNeeded(Activity activity)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor editor = prefs.edit();
    int rateCount = prefs.getInt("rateCount", 0);
    boolean neverRate = prefs.getBoolean("neverRate", false);
    // The counter starts at 0. The first call reads 0, stores 1 and shows the prompt; the second
    // reads 1, stores 2 and finishes the activity; the third shows the prompt again.
    if ((rateCount % 2 == 0) && (!neverRate))
    {
      editor.putInt("rateCount", rateCount + 1);
      // commit writes synchronously, so the new count is stored before the dialog is shown.
      editor.commit();
      // The same editor goes to the dialog, so its rate handlers write neverRate into these
      // preferences.
      showRateDialog(activity, editor);
      return;
    }
    editor.putInt("rateCount", rateCount + 1);
    editor.commit();
    activity.finish();
  }

  /**
   * Builds the prompt from rate_dialog. rlRate and animation_view open the store listing and set
   * neverRate. rlCancel and a cancel by back press or outside touch show an interstitial and leave
   * the activity open. rlExit finishes the activity.
   */
  private static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor)
  {
    final Dialog dialog = new Dialog(activity);
    View view = activity.getLayoutInflater().inflate(R.layout.rate_dialog, null);
    dialog.setContentView(view);
    view.findViewById(R.id.rlRate).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        try
        {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        catch (ActivityNotFoundException e)
        {
          // No store app installed, open the store page in a browser instead
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
        // Once neverRate is true, the check in showRateDialogIfNeeded never shows the prompt
        // again.
        editor.putBoolean("neverRate", true);
        editor.commit();
        dialog.dismiss();
      }
    });
    // Gives the same rate action as rlRate.
    view.findViewById(R.id.animation_view).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        try
        {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        catch (ActivityNotFoundException e)
        {
          // No store app installed, open the store page in a browser instead
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
        editor.putBoolean("neverRate", true);
        editor.commit();
        dialog.dismiss();
      }
    });
    view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        dialog.dismiss();
        MyApplication.getInstance().showInterstitial(activity);
      }
    });
    view.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Exit does not set neverRate, so the prompt returns on the next even count.
        activity.finish();
        dialog.dismiss();
      }
    });
    // Only fires on a cancel. The dismiss() calls in the button handlers do not trigger it, so the
    // interstitial is not shown twice.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialogInterface)
      {
        MyApplication.getInstance().showInterstitial(activity);
      }
    });
    dialog.show();
  }

  public static void scanMediaFile(Context context, File file, String mimeType)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      if (mimeType.equals("video/*"))
      {
        ContentValues videoValues = new ContentValues();
        videoValues.put("_data", file.getAbsolutePath());
        videoValues.put("mime_type", mimeType);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
        return;
      }
      if (!mimeType.equals("image/*"))
        return;
      ContentValues imageValues = new ContentValues();
      imageValues.put("_data", file.getAbsolutePath());
      imageValues.put("mime_type", mimeType);
      context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
      return;
    }
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
    context.sendBroadcast(intent);
  }

  /**
   * From KitKat, deletes rows whose "_data" equals the file's absolute path. Older versions send a
   * media-mounted broadcast for the file Uri instead.
   */
  public static void removeMediaFile(Context context, File file, String mimeType)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      if (mimeType.equals("video/*"))
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[] { file.getAbsolutePath() });
      else
        // Anything that is not a video is removed from the image store
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[] { file.getAbsolutePath() });
      return;
    }
    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file));
    context.sendBroadcast(intent);
  }

  /**
   * The three authority checks decide which branch getFilePath takes for a document Uri.
   */
  public static boolean isDownloadsDocument(Uri uri)
  {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  public static boolean isExternalStorageDocument(Uri uri)
  {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  public static boolean isMediaDocument(Uri uri)
  {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }
}
