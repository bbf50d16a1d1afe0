package dd.any.cropvideo;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lorletec.TrickyViewPager;
import com.mivora.CropPagerAdapter;
import com.mivora.CropVideoFragment;
import com.mivora.VideoCropFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The crop screen: the "Crop" and "Trim & Crop" pages in a locked pager, switched by action-bar
 * tabs, and the action-bar item that crops the shown page's video. The fragments reach it through
 * the static instance.
 */
public class VideoCropActivity extends FragmentActivity implements ActionBar.TabListener
{
  /**
   * Matches the first time=HH:MM:SS in the line. Fractions after the seconds are ignored, so
   * time=00:01:05.40 gives 65.
   */
  private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");

  public static VideoCropActivity instance;
  /**
   * This must be shown before ffmpeg's log is passed to parseProgress.
   */
  public static ProgressDialog progressDialog;
  /** The whole video's length in seconds, set before each crop. */
  public static int totalDuration;

  public String videoPath;
  public boolean isStarted = false;
  TrickyViewPager pager;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The fragments read instance and videoPath when they are constructed, which the
    // FragmentManager may do inside super.onCreate.
    instance = this;
    videoPath = getIntent().getStringExtra("videoPath");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_crop);
    CharSequence[] titles = { "Crop", "Trim & Crop" };
    pager = (TrickyViewPager) findViewById(R.id.pager);
    pager.setAdapter(new CropPagerAdapter(getSupportFragmentManager(), titles, 2));
    // Drags stay with the crop window and the slice bar; the tabs switch the page.
    pager.setLocked(true);
    ActionBar actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    for (CharSequence title : titles)
      actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // True only between onStart and onStop.
    isStarted = true;
  }

  @Override
  protected void onStop()
  {
    isStarted = false;
    super.onStop();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    menu.add("Crop").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Page 0 is "Crop" and page 1 is "Trim & Crop", in the order of titles.
    if (pager.getCurrentItem() == 0)
      CropVideoFragment.instance.cropVideo();
    else
      VideoCropFragment.instance.cropVideo();
    return true;
  }

  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
  {
    // Tabs are added in titles order, so a tab's position is its page index.
    pager.setCurrentItem(tab.getPosition());
  }

  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
  {
  }

  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
  {
  }

  /**
   * Takes one line of ffmpeg's log. A line with "time=HH:MM:SS" shows the share of totalDuration
   * done in the progress dialog; other lines, and a video shorter than a second, change nothing.
   */
  public static void parseProgress(String line)
  {
    Matcher matcher = TIME.matcher(line);
    if (!matcher.find() || totalDuration == 0)
      return;
    // 00:01:05 gives 65 seconds. With totalDuration 130 that is 50%, and the integer division
    // rounds down.
    int seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60 + Integer.parseInt(matcher.group(3));
    final String message = "Cropping Video... " + seconds * 100 / totalDuration + "%";
    // Views may only be changed on the UI thread, and this can be called from any thread.
    instance.runOnUiThread(new Runnable()
    {
      public void run()
      {
        progressDialog.setMessage(message);
      }
    });
  }
}
