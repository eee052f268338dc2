package com.nordedex.cloud.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import nordedex.cloud.tv.R;

/**
 * The README's start command, not a test (mvn -B test -Dtest=StartApp): launches the app as the
 * phone would, its Application class and the launcher activity the manifest names, with the
 * YouTube stand-in serving stubs/youtubestub/youtube-data.json and the info stand-in serving
 * stubs/infostub/info.json, the root_url and info_url settings pointing at them; waits for the
 * start-up fetches, prints the texts the first screen shows and saves the screen as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = AppTestSupport.startServer(AppTestSupport.DATA_FILE);
        HttpServer infoServer = AppTestSupport.startInfoServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        AppTestSupport.waitUntil(() -> {
            RecyclerView live = activity.findViewById(R.id.live_recycler_view);
            return live != null && live.getChildCount() > 0;
        });

        View screen = activity.getWindow().getDecorView();
        System.out.println("First screen of " + app.getClass().getSimpleName() + " / " + launcherClass.getSimpleName() + ":");
        for (String text : AppTestSupport.texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Saved target/start-screen.png");
        server.stop(0);
        infoServer.stop(0);
    }
}
