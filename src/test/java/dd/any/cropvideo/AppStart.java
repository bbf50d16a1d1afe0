package dd.any.cropvideo;

import android.app.ActionBar;
import android.widget.TextView;

import com.mivora.CropVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start on this machine, where Robolectric is its host: launches MainActivity, answers
 * the system picker with the video named by -Dvideo, and leaves the crop screen started.
 * Not part of the test run: mvn test -Dtest=AppStart -Dvideo=/path/clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Without -Dvideo the property is null, and new File(null) throws NullPointerException
        // before the app starts.
        VideoCropActivity activity = CropTestSupport.openCropScreen(new File(System.getProperty("video"))).get();
        ActionBar actionBar = activity.getActionBar();
        // Both tabs exist only after the crop screen has been set up.
        System.out.println("Crop screen started, tabs: " + actionBar.getTabAt(0).getText() + " | " + actionBar.getTabAt(1).getText());
        TextView name = (TextView) CropVideoFragment.instance.getView().findViewById(R.id.tvVideoNAme);
        System.out.println("Video: " + name.getText());
    }
}
