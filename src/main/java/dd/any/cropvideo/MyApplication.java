package dd.any.cropvideo;

import android.app.Activity;
import android.app.Application;

/**
 * The app's Application: gives the running instance to the code that has no Context of its own.
 */
public class MyApplication extends Application
{
  private static MyApplication instance;

  /**
   * Null until Application.onCreate has run.
   */
  public static MyApplication getInstance()
  {
    return instance;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
  }

  /**
   * Stand-in for the ad network's interstitial, which is not part of this project: it shows no ad.
   */
  public void showInterstitial(Activity activity)
  {
  }
}
