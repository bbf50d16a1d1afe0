/*
 * Builds a VideoView with playback controls in code, without a layout, and starts the file at the
 * "videoPath" extra as soon as the screen is created.
 */
package dd.any.cropvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file named by the "videoPath" extra, the crop's result.
 */
public class ViewVideoActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    VideoView videoView = new VideoView(this);
    setContentView(videoView);
    videoView.setMediaController(new MediaController(this));
    videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
    videoView.start();
  }
}
