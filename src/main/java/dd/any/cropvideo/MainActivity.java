/*
 * Shows one button that asks another app for a video, turns the returned Uri into a file path and
 * opens VideoCropActivity with it.
 */
package dd.any.cropvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.custom.videogallery.GalleryUtils;

/**
 * The launcher: asks the system for a video and opens the crop screen with its path.
 */
public class MainActivity extends Activity
{
  static final int REQUEST_VIDEO = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Button selectButton = new Button(this);
    selectButton.setText("Select Video");
    selectButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO);
      }
    });
    setContentView(selectButton);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes, a cancelled pick and a missing Intent end here.
    if (requestCode != REQUEST_VIDEO || resultCode != RESULT_OK || data == null)
      return;
    String path = GalleryUtils.getFilePath(this, data.getData());
    // A Uri that getFilePath can't turn into a path ends with a toast.
    if (path == null)
    {
      Toast.makeText(this, "This video can't be opened", Toast.LENGTH_SHORT).show();
      return;
    }
    // VideoCropActivity reads the path from the "videoPath" extra.
    startActivity(new Intent(this, VideoCropActivity.class).putExtra("videoPath", path));
  }

  @Override
  public void onBackPressed()
  {
    // super isn't called, so back doesn't finish this screen here; what follows is up to
    // showRateDialogIfNeeded.
    GalleryUtils.showRateDialogIfNeeded(this);
  }
}
