package com.ffmpeg.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ffmpeg executable that the crops run: the app's asset "ffmpeg", copied to the app's files
 * folder the first time and marked executable.
 */
public class FfmpegFiles
{
  public static String getFfmpegPath(Context context)
  {
    File ffmpeg = new File(context.getFilesDir(), "ffmpeg");
    // Copied only when the file is missing. A file already there is used as it stands.
    if (!ffmpeg.exists())
    {
      try
      {
        InputStream in = context.getAssets().open("ffmpeg");
        OutputStream out = new FileOutputStream(ffmpeg);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0)
          out.write(buffer, 0, count);
        out.close();
        in.close();
        // The copy must be marked executable before it can be run as a process.
        ffmpeg.setExecutable(true);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return ffmpeg.getAbsolutePath();
  }
}
