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
 * "Test"); run it with: mvn test -Dtest=Start [-Dstart.activity=CLASS] [-Dstart.url=URL] [-Dstart.query=TEXT] [-Dstart.tap=A,#id,…]
 * start.tap taps, one after the other, the view showing text A (or the view with id name #id, as printed in
 * brackets for clickable views without text), topmost window first, letting the program settle after each;
 * ~A long-presses it, and A=text types the text into the field A (its text, hint or #id);
 * start.grant=P,… grants the permissions android.permission.P, as a user who allows them when asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        installProviders();
        bindServices();
        for (String p : System.getProperty("start.grant", "").split(",")) // permissions the user allows when asked
            if (!p.isEmpty()) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + p);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String activity = System.getProperty("start.activity", "cn.wellalix.activity.BrowserActivity");
        intent.setClassName(RuntimeEnvironment.getApplication(), activity);
        String url = System.getProperty("start.url", "");
        String query = System.getProperty("start.query", "");
        if (!url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        if (!query.isEmpty()) intent.putExtra("query", query);
        Class<? extends Activity> type = Class.forName(activity).asSubclass(Activity.class);
        activities.add(new Object[]{Robolectric.buildActivity(type, intent).setup(), null});
        settle();
        startActivities();
        for (String target : System.getProperty("start.tap", "").split(",")) {
            if (target.isEmpty()) continue;
            boolean longPress = target.startsWith("~");
            String typed = target.contains("=") ? target.substring(target.indexOf('=') + 1) : null;
            String name = target.substring(longPress ? 1 : 0, typed == null ? target.length() : target.indexOf('='));
            View hit = findShown(name);
            List<View> stack = sortedRoots();
            for (int i = stack.size() - 1; i >= 0 && typed != null && !(hit instanceof EditText); i--)
                if (field(stack.get(i), name) != null) hit = field(stack.get(i), name); // a field whose hint is also a title
            System.out.println("tap " + target + (hit == null ? ": not found" : ""));
            if (hit instanceof EditText && typed != null) ((EditText) hit).setText(typed);
            if (hit != null && typed == null) press(hit, longPress);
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

    /** Asserts that the view is shown and wholly inside the 640 px high screen. */
    public static void assertOnScreen(String what, View v) {
        int[] at = new int[2];
        if (v != null) v.getLocationOnScreen(at);
        org.junit.Assert.assertTrue(what, v != null && v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= 640);
    }

    /** Lets the main looper and the program's worker threads (which run in real time) settle. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The activities on screen, the launcher first, each with the one that asked for its result (or null). */
    private static final List<Object[]> activities = new ArrayList<>();

    private static org.robolectric.android.controller.ActivityController<?> controller(Object[] on) {
        return (org.robolectric.android.controller.ActivityController<?>) on[0];
    }

    /**
     * Starts the program's activities that were asked for, as the platform does, each over the last one (which
     * pauses); one that finishes hands its result to the activity that asked for it, the one below resumes.
     */
    private static void startActivities() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Object[] on : new ArrayList<>(activities)) {
            if (!controller(on).get().isFinishing()) continue;
            System.out.println("finish " + controller(on).get().getClass().getName());
            activities.remove(on);
            controller(on).pause();
            if (on[1] != null) org.robolectric.Shadows.shadowOf((Activity) on[1]).receiveResult(controller(on).getIntent(),
                    org.robolectric.Shadows.shadowOf(controller(on).get()).getResultCode(),
                    org.robolectric.Shadows.shadowOf(controller(on).get()).getResultIntent());
            if (!activities.isEmpty()) controller(activities.get(activities.size() - 1)).resume();
            controller(on).stop().destroy();
            settle();
        }
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;
            System.out.println("start " + next.getComponent().getClassName());
            Activity caller = null;
            for (Object[] on : activities) {
                org.robolectric.shadows.ShadowActivity a = org.robolectric.Shadows.shadowOf((Activity) controller(on).get());
                if (a.peekNextStartedActivityForResult() != null && a.peekNextStartedActivityForResult().intent.filterEquals(next)) {
                    a.getNextStartedActivityForResult();
                    caller = (Activity) controller(on).get();
                }
            }
            controller(activities.get(activities.size() - 1)).pause();
            activities.add(new Object[]{Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup(), caller});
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

    private static View field(View v, String hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = field(((ViewGroup) v).getChildAt(i), hint);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The shown view with this text or "#id", topmost window first. */
    public static View findShown(String target) throws Exception {
        List<View> roots = sortedRoots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View hit = find(roots.get(i), target);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Taps the shown view with this text or "#id" (its clickable parent for a row's text) and settles. */
    public static void tapShown(String target) throws Exception {
        View v = findShown(target);
        org.junit.Assert.assertTrue(target + " in " + texts(), v != null);
        press(v, false);
        settle();
    }

    /** Clicks (or long-presses) v or its clickable parent; a list's row is chosen as its item. */
    private static void press(View hit, boolean longPress) {
        while (!(hit.getParent() instanceof android.widget.AdapterView)
                && !(longPress ? hit.isLongClickable() : hit.isClickable()) && hit.getParent() instanceof View) hit = (View) hit.getParent();
        if (hit.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) hit.getParent();
            int at = list.getPositionForView(hit);
            if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, hit, at, list.getItemIdAtPosition(at));
            else list.performItemClick(hit, at, list.getItemIdAtPosition(at));
        } else if (longPress) hit.performLongClick(); else hit.performClick();
    }

    /** Creates the providers, launches the browser with this intent and lets it settle, as the start command does. */
    public static cn.wellalix.activity.BrowserActivity launch(Intent intent) throws Exception {
        installProviders();
        cn.wellalix.activity.BrowserActivity a = Robolectric.buildActivity(cn.wellalix.activity.BrowserActivity.class, intent).setup().get();
        settle();
        return a;
    }

    /** Creates the providers and services, starts this main window (an older version's too) on the URL, or on its home
     *  page when null, lets it settle and accepts the privacy notice where one shows. */
    public static Activity launch(Class<? extends Activity> type, String url) throws Exception {
        installProviders();
        bindServices();
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        if (findShown("同意") != null) tapShown("同意");
        return a;
    }

    /** Starts a server on a free loopback port; its answer to each GET is page(its address ending in "/", the path); like a
     *  plain static server, it answers other methods 501. */
    public static com.sun.net.httpserver.HttpServer serve(java.util.function.BiFunction<String, String, String> page) throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String home = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", x -> {
            byte[] b = page.apply(home, x.getRequestURI().getPath()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            x.sendResponseHeaders(x.getRequestMethod().equals("GET") ? 200 : 501, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        return server;
    }

    /** The first view of this type in v's tree. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hit = find(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The texts of every shown text view, in every window. */
    public static List<String> texts() throws Exception {
        List<String> out = new ArrayList<>();
        for (View r : windowRoots()) collect(r, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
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
