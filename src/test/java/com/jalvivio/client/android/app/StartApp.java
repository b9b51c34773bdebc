package com.jalvivio.client.android.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The start (not a test: its name does not end in Test, so test runs skip it). Starts the stub servers, launches the
 * app's launcher as Android would, prints the texts the screen shows and saves it as target/start-&lt;config&gt;.png.
 * -Dstart.signedIn=true starts signed in as the seed's loyalty account. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = HomeTestSupport.startServer();
        if (Boolean.getBoolean("start.signedIn")) {
            HomeTestSupport.signIn(server);
        }
        Activity activity = HomeTestSupport.launch();
        android.content.Context context = RuntimeEnvironment.getApplication();
        System.out.println("Started " + activity.getClass().getName() + ", the screen shows:");
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        HomeTestSupport.collectTexts(screen, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String configuration = context.getResources().getBoolean(
                com.jalvivio.client.android.app.orderahead.R.bool.is_open_dining_enabled) ? "opendining" : "olo";
        File png = new File("target/start-" + configuration + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        server.stop();
    }
}
