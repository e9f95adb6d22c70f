package com.bririvan.eshop.stub.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import com.bririvan.eshop.stub.server.ShopServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the shop server's replacement on this machine, points the
 * app at it, starts the app on the device stand-in and plays the steps given
 * in the system property "steps", separated by ';', printing the screen after each:
 * tap ID|TEXT, type ID TEXT (sms:PURPOSE:PHONE types the code the server last texted), enter ID (the keyboard's action key), back, link URL, view URI, start CLASS [key=value|key#=int|key?=bool ...],
 * swipe ID (turns the innermost pager of that id to its next page), wait MS, shot NAME. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static ShopServer server;

    /** Before the app starts, so that it reads these settings. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ShopServer(Integer.getInteger("port", 0));
        System.setProperty("eshop.base_url", server.baseUrl());
        System.setProperty("eshop.qiniu_host", "127.0.0.1:" + server.port());
        System.out.println("shop server: " + server.baseUrl());
    }

    @Test
    public void run() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs(); // the device's gallery: three photos for the pickers
        int[] colours = {0xFFE57373, 0xFF64B5F6, 0xFF81C784};
        for (int i = 0; i < colours.length; i++) try (FileOutputStream os = new FileOutputStream(new File(camera, "photo" + (i + 1) + ".png"))) {
            Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Device device = new Device().launch();
        System.out.println("== start\n" + device.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String[] w = step.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "tap": device.tap(arg); break;
                case "type": {
                    String[] t = arg.split("\\s+", 2);
                    String text = t.length > 1 ? t[1] : "";
                    device.type(t[0], text.startsWith("sms:") ? server.code(text.split(":")[1], text.split(":")[2]) : text);
                    break;
                }
                case "enter": device.enter(arg); break;
                case "swipe": device.swipe(arg); break;
                case "back": device.back(); break;
                case "link": device.link(arg); break;
                case "view": device.view(arg); break;
                case "start": {
                    String[] t = arg.split("\\s+");
                    Intent extras = new Intent();
                    for (int i = 1; i < t.length; i++) {
                        String[] kv = t[i].split("=", 2);
                        if (kv[0].endsWith("#")) extras.putExtra(kv[0].substring(0, kv[0].length() - 1), Integer.parseInt(kv[1]));
                        else if (kv[0].endsWith("?")) extras.putExtra(kv[0].substring(0, kv[0].length() - 1), Boolean.parseBoolean(kv[1]));
                        else extras.putExtra(kv[0], kv[1]);
                    }
                    device.start(t[0], extras);
                    break;
                }
                case "wait": device.waitFor(Long.parseLong(arg)); break;
                case "shot": System.out.println("screenshot: " + device.shot(arg).getAbsolutePath()); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("== " + step + "\n" + device.screen());
        }
        server.stop();
    }
}
