package com.syteza.ngaridoctor.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.DoctorApplication;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import standin.server.StandinServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does for the app under Robolectric: starts the hospital server
 * stand-in, grants the permissions a person would allow, finds the route tables (a device's dex
 * scan) for ARouter, starts the launcher activity and the activities it starts, and lets a person
 * type, click and see the screens (visible texts and a PNG screenshot).
 */
public final class Host {
    private static final String ROUTES = "com/alibaba/android/arouter/routes/";

    /** The manifest's application, with the host's part done before it starts. */
    public static class App extends DoctorApplication {
        @Override
        public void onCreate() {
            try {
                StandinServer.start();
                shadowOf(this).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
                // ARouter 1.5.2, not debuggable and with the app version unchanged, reads the
                // route tables' names from this cache instead of scanning the dex
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                        .putStringSet("ROUTER_MAP", routeClasses())
                        .putString("LAST_VERSION_NAME", info.versionName)
                        .putInt("LAST_VERSION_CODE", info.versionCode)
                        .commit();
                // each run is a fresh install in a new process: Robolectric keeps the app's classes
                // loaded between tests and resets its data, except the login's store at a fixed path
                File[] stored = new File("/data/data/" + getPackageName() + "/persist").listFiles();
                for (File file : stored == null ? new File[0] : stored) {
                    file.delete();
                }
                for (String name : new String[]{"instance", "initialized"}) {
                    Field field = AppBootstrap.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The route table classes that the build compiled (class path directories). */
    static Set<String> routeClasses() throws Exception {
        Set<String> names = new HashSet<>();
        Enumeration<URL> dirs = Host.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            if ("file".equals(url.getProtocol())) {
                for (String file : new File(url.toURI()).list()) {
                    if (file.endsWith(".class")) {
                        names.add((ROUTES + file.substring(0, file.length() - 6)).replace('/', '.'));
                    }
                }
            }
        }
        return names;
    }

    private ActivityController<? extends Activity> controller;
    private Activity current;
    private int shots;

    /** Starts the launcher activity and follows the app to its first screen. */
    public Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // on a device the launch comes after what the application posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        open(launch);
        settle(3000);
        return current;
    }

    /** The app started and doctor 101 logged in, as the login screen does once its slider check has passed. */
    public static Host loggedIn() {
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        host.settle(2000);
        return host;
    }

    public Activity current() {
        return current;
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (controller != null) {
                controller.pause().stop();
                if (current.isFinishing()) {
                    controller.destroy();
                }
            }
            controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for a while: its main thread, its timers and its answers from the server. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** One step of a person: "type ID TEXT", "click TEXT-OR-ID", "slide", "back" or "wait SECONDS". */
    public void step(String step) throws Exception {
        String[] words = step.trim().split(" ", 3);
        if ("type".equals(words[0])) {
            ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
        } else if ("click".equals(words[0])) {
            View view = find(step.trim().substring(6));
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if ("slide".equals(words[0])) {
            slide();
        } else if ("back".equals(words[0])) {
            current.onBackPressed();
        } else if (!"wait".equals(words[0])) {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(words.length > 1 && "wait".equals(words[0]) ? Long.parseLong(words[1]) * 1000 : 2000);
    }

    /**
     * The slider page's part: a person drags the slider in the login page's WebView and the page
     * hands its result to the app's script interface. Here the host loads that page from the
     * server and hands over its answer.
     */
    private void slide() throws Exception {
        WebView webView = (WebView) find("webView");
        Object bridge = shadowOf(webView).getJavascriptInterface("testInterface");
        InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream();
        String result = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        bridge.getClass().getMethod("getSlideData", String.class).invoke(bridge, result);
    }

    /** The view shown with this text, or with this id, in the top-most window first. */
    public View find(String textOrId) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), textOrId);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("no view \"" + textOrId + "\" on " + screen());
    }

    private View find(View view, String textOrId) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && textOrId.equals(((TextView) view).getText().toString())
                || view.getId() > 0 && textOrId.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The screen as a person sees it: the activity, its dialogs and the last toast. */
    public String screen() {
        StringBuilder texts = new StringBuilder("[" + current.getClass().getSimpleName() + "]");
        for (View root : windows()) {
            collect(root, texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return texts.toString();
    }

    private void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.toString().replaceAll(".", "*");
            }
            if (text.length() > 0) {
                texts.append("\n  ").append(text);
            } else if (hint != null) {
                texts.append("\n  (").append(hint).append(")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the windows, the activity's and its dialogs', into target/start/NN-name.png. */
    public File screenshot(String name) throws Exception {
        View decor = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            if (root.isShown()) {
                canvas.save();
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (bitmap.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File("target/start", String.format("%02d-%s.png", ++shots, name.replaceAll("[^A-Za-z0-9]+", "_")));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The root views of the windows shown, bottom first. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>();
            roots.add(current.getWindow().getDecorView());
            for (View root : (List<View>) views.get(instance)) {
                Context context = root.getContext();
                while (context instanceof ContextWrapper && context != current) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context == current && !roots.contains(root)) {
                    roots.add(root);
                }
            }
            return roots;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The items of every list under the view, in the order the lists are laid out. */
    public static List<Object> rows(View view) {
        List<Object> rows = new ArrayList<>();
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                rows.add(adapter.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }
}
