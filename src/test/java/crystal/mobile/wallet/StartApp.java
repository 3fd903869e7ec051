/*
 * Drives the app by hand under Robolectric rather than asserting anything. It starts the app
 * through AppTestSupport, dumps and saves the server-address screen, types the support server's
 * URL, waits for the login screen, dumps that too, and prints the seeded people rows as login
 * hints. The helper show builds the printed text with collect and draws the same window into a
 * PNG.
 */
package crystal.mobile.wallet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import crystal.mobile.wallet.ui.activities.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a look: the HR server replacement on 127.0.0.1, then the app from its
 * launcher under Robolectric. Prints each screen's text and saves it as target/screens/*.png.
 * Run: mvn -B -o -q test -Dtest=StartApp (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport app = new AppTestSupport();
        try {
            // The returned LoginActivity is reused for every later step, so both screens are read
            // from one activity instance.
            LoginActivity activity = app.start();
            show(activity, "server-address");
            System.out.println("Typing the server address " + app.url());
            app.connect(activity, app.url());
            // The login button exists only once the server address has been accepted, so its
            // presence marks the switch to the login screen.
            AppTestSupport.await(() -> activity.findViewById(R.id.btn_login) != null);
            show(activity, "login");
            System.out.println("Seeded users (user / password):");
            // Each seeded person is printed with user name, password and associate name, read from
            // the server's people table.
            for (JsonObject p : app.server.table("people"))
                System.out.println("  " + p.get("UserName").getAsString() + " / " + p.get("Password").getAsString()
                        + "  " + p.get("AssociateName").getAsString());
        } finally {
            // Runs in finally so the support object is stopped even when a step above throws.
            app.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // The decor view is the top of the window, so dialogs' parents and the action bar are
        // included as well as the content layout.
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("--- screen " + name + " ---" + text);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out root still gets a 1
        // by 1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name + ".png").getAbsolutePath());
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field falls back to its hint; EditText values are wrapped in brackets so
            // typed or hinted input stands out from labels.
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0)
                text.append("\n").append(view instanceof EditText ? "[" + shown + "]" : shown);
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            text.append("\n<").append(((Spinner) view).getSelectedItem()).append(">");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
