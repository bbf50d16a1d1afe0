package com.ffmpeg.util;

/**
 * Helpers for the ffmpeg process that a crop runs.
 */
public class ProcessUtils
{
  public static boolean isProcessCompleted(Process process)
  {
    try
    {
      // exitValue throws IllegalThreadStateException while the process is still running.
      process.exitValue();
      return true;
    }
    catch (IllegalThreadStateException e)
    {
      return false;
    }
  }

  /** The process is null when exec failed. */
  public static void destroyProcess(Process process)
  {
    if (process != null)
      process.destroy();
  }
}
