package com.dranenia.countrycity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dranenia.countrycity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command of the README (not part of the test run): starts the server stand-in, then
 * the Application and the manifest's launcher activity under Robolectric, as a device starts
 * them, and saves the first screen under target/. The app's data stays in target/appdata from one
 * start to the next; on a first run the welcome dialog is answered with the nickname given as
 * -Dnickname (default "Player").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private static final File APP_DATA = new File("target/appdata");

    @Test
    public void Start() throws Exception {
        TestSupport.UseServer();
        File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        Copy(APP_DATA, dataDir);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog welcome = ShadowDialog.getLatestDialog();
        if (welcome != null && welcome.isShowing()) {
            Screenshot(welcome.getWindow().getDecorView(), "target/start-welcome.png");
            ((EditText) welcome.findViewById(R.id.dialogInput)).setText(System.getProperty("nickname", "Player"));
            welcome.findViewById(R.id.okBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screenshot(activity.getWindow().getDecorView(), "target/start.png");

        ((CountryCityApplication) RuntimeEnvironment.getApplication()).getDaoSession().getDatabase().close();
        Copy(dataDir, APP_DATA);
    }

    private static void Screenshot(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }

    private static void Copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            if (file.isDirectory()) {
                Copy(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
