package cn.wellalix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches the launcher activity under Robolectric, lets it settle, prints the
 * visible screen's texts and writes a screenshot to target/start.png. Not one of the tests (its name has no
 * "Test"); run it with: mvn test -Dtest=Start [-Dstart.url=URL] [-Dstart.query=TEXT] [-Dstart.tap=A,#id,…]
 * start.tap taps, one after the other, the view showing text A (or the view with id name #id, as printed in
 * brackets for clickable views without text), topmost window first, letting the program settle after each;
 * ~A long-presses it, and A=text types the text into the field A (its text, hint or #id).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        installProviders();
        bindServices();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(), "cn.wellalix.activity.BrowserActivity");
        String url = System.getProperty("start.url", "");
        String query = System.getProperty("start.query", "");
        if (!url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        if (!query.isEmpty()) intent.putExtra("query", query);
        Class<? extends Activity> type = Class.forName("cn.wellalix.activity.BrowserActivity").asSubclass(Activity.class);
        Robolectric.buildActivity(type, intent).setup();
        settle();
        startActivities();
        for (String target : System.getProperty("start.tap", "").split(",")) {
            if (target.isEmpty()) continue;
            boolean longPress = target.startsWith("~");
            String typed = target.contains("=") ? target.substring(target.indexOf('=') + 1) : null;
            String name = target.substring(longPress ? 1 : 0, typed == null ? target.length() : target.indexOf('='));
            View hit = null;
            List<View> stack = sortedRoots();
            for (int i = stack.size() - 1; i >= 0 && hit == null; i--) hit = find(stack.get(i), name);
            System.out.println("tap " + target + (hit == null ? ": not found" : ""));
            if (hit instanceof EditText && typed != null) ((EditText) hit).setText(typed);
            while (hit != null && typed == null && !(hit.getParent() instanceof android.widget.AdapterView)
                    && !(longPress ? hit.isLongClickable() : hit.isClickable()) && hit.getParent() instanceof View) hit = (View) hit.getParent();
            if (hit != null && typed == null && hit.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) hit.getParent();
                int at = list.getPositionForView(hit);
                if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, hit, at, list.getItemIdAtPosition(at));
                else list.performItemClick(hit, at, list.getItemIdAtPosition(at));
            } else if (hit != null && typed == null) {
                if (longPress) hit.performLongClick(); else hit.performClick();
            }
            settle();
            startActivities();
        }

        List<View> roots = sortedRoots();
        int w = 360, h = 640;
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (View root : roots) {
            System.out.println("== window " + root.getClass().getSimpleName());
            printTexts(root, "");
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/start.png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /** Lets the main looper and the program's worker threads (which run in real time) settle. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Starts the program's activities that were asked for, as the platform does, each over the last one. */
    private static void startActivities() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;
            System.out.println("start " + next.getComponent().getClassName());
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            settle();
        }
    }

    /** The window roots of the activities not finished, the activities' windows first and the dialogs above them. */
    public static List<View> sortedRoots() throws Exception {
        List<View> roots = windowRoots();
        roots.removeIf(v -> v.getContext() instanceof android.content.ContextWrapper && owner(v.getContext()) != null
                && owner(v.getContext()).isFinishing());
        roots.sort(java.util.Comparator.comparingInt(v -> v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                ? ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type : 0));
        return roots;
    }

    private static Activity owner(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static View find(View v, String target) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (target.startsWith("#") ? target.substring(1).equals(idName(v))
                : v instanceof TextView && (target.equals(((TextView) v).getText().toString())
                || v instanceof EditText && target.equals(String.valueOf(((EditText) v).getHint())))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), target);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Creates the manifest's content providers, as the platform does when the process starts. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        if (info.providers == null) return;
        for (android.content.pm.ProviderInfo p : info.providers) {
            Class<? extends android.content.ContentProvider> type =
                    (Class<? extends android.content.ContentProvider>) Class.forName(p.name);
            Robolectric.buildContentProvider(type).create(p);
        }
    }

    /** Hands each bound service of the manifest its binder, as the platform does (Robolectric's binds get none). */
    public static void bindServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ServiceInfo s : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, s.name);
            Class<? extends android.app.Service> type = Class.forName(s.name).asSubclass(android.app.Service.class);
            android.os.IBinder binder;
            try {
                binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
            } catch (UnsupportedOperationException e) {
                continue; // a service that can't be bound
            }
            org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<View> windowRoots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s.length() == 0 && t instanceof EditText && t.getHint() != null) s = "[" + t.getHint() + "]";
            if (s.length() > 0) System.out.println(indent + s);
        } else if (v.isClickable() && idName(v) != null) {
            System.out.println(indent + "[#" + idName(v) + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}
