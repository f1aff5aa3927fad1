package fi.fenvivio.rabbitry.ImagePicker;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * The photo screens' picker launchers name this activity, but nothing calls them: the screens take
 * photos with the system camera or gallery, upload them and then call clearCache.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Deletes the temporary images left in the app's cache folder once a photo has been uploaded.
     */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".jpg"))
                file.delete();
        }
    }
}
