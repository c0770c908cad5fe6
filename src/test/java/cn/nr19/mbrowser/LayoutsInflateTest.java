package cn.nr19.mbrowser;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout of the app (src/main/res/layout) inflates in the app's theme: each view class that a layout names
 * exists and fits what its own code looks up. Layouts of views still kept out of the build are passed over, and so
 * are the older versions' main screens (main, main_index, main_search), whose views read their host activity from
 * that version's App.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.theme_day);
        LayoutInflater inflater = LayoutInflater.from(activity);
        String excluded = new String(Files.readAllBytes(Paths.get("build/excluded-sources.txt")));
        List<String> failed = new ArrayList<>();
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            if (name.equals("main") || name.equals("main_index") || name.equals("main_search")) continue;
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (Throwable e) {
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                boolean outOfBuild = c instanceof ClassNotFoundException
                        && excluded.contains(c.getMessage().replace('.', '/') + ".");
                if (!outOfBuild) failed.add(name + ": " + c);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
