package com.syteza.ngaridoctor.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.MessageExtKey;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.DoctorApplication;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.update.UpdateManager;
import com.syteza.ngaridoctor.xg.NotifyTransferActivity;
import com.tortalix.common.doctor.widget.RecordingView;

import androidx.test.platform.app.InstrumentationRegistry;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.cloudkey.CloudKeyStandIn;
import standin.server.StandinServer;
import standin.video.SignalServer;
import standin.video.VodServer;
import standin.ward.WardServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does for the app under Robolectric: starts the stand-ins of the
 * hospital server, the cloud key, the ward round and video (signalling and VOD), grants the
 * permissions a person would allow, gives the phone a ringtone and two photos in its gallery, finds
 * the route tables (a device's dex scan) for ARouter, starts the launcher activity and keeps the
 * activities it starts as a stack, and lets a person type, click and see the screens (visible
 * texts and a PNG screenshot).
 * The seed's other doctors and patients with a login answer the video calls the app places.
 */
public final class Host {
    private static final String ROUTES = "com/alibaba/android/arouter/routes/";
    /** The cloud key's address for this machine, read by Config. */
    public static final String CLOUD_KEY_PROPERTY = "ngr.cloudkey";
    /** The PIN of the seed doctors' cloud keys. */
    public static final String CLOUD_KEY_PIN = "123456";
    private static CloudKeyStandIn cloudKey;
    private static VodServer vod;

    /** The manifest's application, with the host's part done before it starts. */
    public static class App extends DoctorApplication {
        @Override
        public void onCreate() {
            try {
                StandinServer.start();
                startStandIns();
                // one shared storage, as on a phone: the public folders (DCIM) are under it
                ShadowEnvironment.setExternalStorageDirectory(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                // what a person allows when the app asks
                shadowOf(this).grantPermissions(info.requestedPermissions);
                // the phone's ringtone
                Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringtone);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
                // the phone's gallery, with two photos in it
                PhoneGallery.addPhotos(getContentResolver());
                // ARouter 1.5.2, not debuggable and with the app version unchanged, reads the
                // route tables' names from this cache instead of scanning the dex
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
                // the update check and the agreement after login are done once a process (UpdateManager's
                // static state): a fresh install meets them again
                UpdateManager.canCheckUpdate = true;
                UpdateManager.forceUpdate = false;
                UpdateManager.protocolAccepted = false;
                UpdateManager.latestVersion = null;
                UpdateManager.downloadUrl = null;
                UpdateManager.md5Hash = null;
                UpdateManager.currentActivity = null;
                Field protocolDialog = UpdateManager.class.getDeclaredField("protocolDialog");
                protocolDialog.setAccessible(true);
                protocolDialog.set(null, null);
                // and ARouter starts anew with this application, which a route opened without a
                // context starts its screen from
                Field routerStarted = com.alibaba.android.arouter.launcher.ARouter.class.getDeclaredField("hasInit");
                routerStarted.setAccessible(true);
                routerStarted.set(null, false);
                java.lang.reflect.Method routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
                routes.setAccessible(true);
                routes.invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
            // nor a loading dialog (LoadingDialog's static state): the last test's dialog belongs to
            // its activity and window, whose looper has been reset, and a new process has none; its
            // animation is loaded from this application (after super.onCreate, as the class's own load)
            try {
                for (String name : new String[]{"dialog", "activityRef", "imageView", "textView", "animation"}) {
                    Field field = LoadingDialog.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, name.equals("animation") ? getResources().getDrawable(AppResources.DrawableResources.wave_animlist) : null);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The other servers the app talks to, once a process: the cloud key with an account for each
     * seed doctor, the ward round, the video signalling and the VOD API; each one's address is a
     * system property that the app reads.
     */
    private static synchronized void startStandIns() throws Exception {
        if (cloudKey == null) {
            cloudKey = new CloudKeyStandIn();
            for (JsonElement doctor : StandinServer.data().getAsJsonArray("doctors")) {
                JsonObject d = doctor.getAsJsonObject();
                if (d.has("loginId")) {
                    cloudKey.addAccount(d.get("loginId").getAsString(), d.get("name").getAsString(), CLOUD_KEY_PIN);
                }
            }
            cloudKey.start();
            System.setProperty(CLOUD_KEY_PROPERTY, "http://127.0.0.1:" + cloudKey.getPort());
            WardServer.start();
            SignalServer.launch();
            vod = VodServer.launch();
            System.setProperty("javax.net.ssl.trustStore", vod.trustStore);
            System.setProperty("javax.net.ssl.trustStorePassword", VodServer.PASSWORD);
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

    /** A started activity, with the one that started it for a result and its request code. */
    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Activity starter, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.requestCode = requestCode;
        }
    }

    /** The activities, top first. */
    private final Deque<Started> stack = new ArrayDeque<>();
    /** What the app asked of other apps (camera, gallery ...), newest last, with who asked. */
    private final List<Object[]> outside = new ArrayList<>();
    private Activity current;
    private int shots;
    /** A drawn signature that the drawing page hands over when the app asks for it. */
    private WebView drawnOn;
    /** The app's services that run, by their class. */
    private final Map<Class<?>, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startIds;
    /** The address each web view has loaded last, as its page has seen it. */
    private final Map<WebView, String> pages = new java.util.WeakHashMap<>();
    /** The display's height while the soft keyboard covers part of it, else 0. */
    private int displayHeight;
    /** How long a person waits for a view or a text to show before giving up (a busy machine is slow). */
    private static final long BOUND = 15000;

    /** Starts the launcher activity and follows the app to its first screen. */
    public Activity start() {
        // nobody is in a call with an app that has just started
        for (Other other : OTHERS.values()) {
            other.session = null;
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // on a device the launch comes after what the application posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        open(launch, null, -1);
        settle(3000);
        return current;
    }

    /** The app started and doctor 101 logged in, as the login screen does once its slider check has passed. */
    public static Host loggedIn() {
        Host host = new Host();
        host.start();
        host.until(logIn("13800000001", "doctor101")::get);
        host.settle(2000);
        return host;
    }

    /** Logs the doctor in as the login screen does; true once the login's answer has been handled. */
    public static java.util.concurrent.atomic.AtomicBoolean logIn(String mobile, String password) {
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        LoginManager.getInstance().loginWithPassword(mobile, password, new LoginManager.LoginCallback() {
            @Override
            public void onError(int code, String msg) {
                answered.set(true);
            }

            @Override
            public void onSuccess(com.syteza.ngaridoctor.http.response_legency.UserInfoResponse response) {
                answered.set(true);
            }
        });
        return answered;
    }

    public Activity current() {
        return current;
    }

    /**
     * Starts an activity of the app as the system would: on top of the stack, or, by its launch
     * mode and flags, bringing an earlier one back with the intent. Other apps' screens are kept
     * as asked for, for the steps that answer them.
     */
    private void open(Intent intent, Activity starter, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        intent = parceled(intent);
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName)) {
                component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
        }
        Class<? extends Activity> type;
        try {
            type = component == null ? null : Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            outside.add(new Object[]{intent, starter, requestCode});
            return;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: started as the standard mode
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.peek(), false, false);
            }
        }
        Started earlier = null;
        for (Started s : stack) {
            if (s.controller.get().getClass() == type && !s.controller.get().isFinishing()) {
                earlier = s;
                break;
            }
        }
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean reuse = earlier != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTop && earlier == stack.peek());
        if (reuse) {
            while (stack.peek() != earlier) {
                remove(stack.peek(), false, false);
            }
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && mode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
                remove(earlier, false, false);
            } else {
                earlier.controller.newIntent(intent);
                if (current != earlier.controller.get()) {
                    earlier.controller.restart().resume();
                }
                current = earlier.controller.get();
                return;
            }
        }
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        hideKeyboard();
        Started started = new Started(Robolectric.buildActivity(type, intent), starter, requestCode);
        stack.push(started);
        current = started.controller.get();
        started.controller.setup();
    }

    /** The intent as the system hands it on: a copy made through a parcel, its extras read with the app's class loader. */
    private static Intent parceled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
        return copy;
    }

    /**
     * Takes a finished (or cleared) activity off the stack; its result goes to the activity that
     * started it for one, and the one below it comes back (unless the task is being cleared down
     * to another activity). The keyboard it showed goes with it.
     */
    private void remove(Started started, boolean deliver, boolean comeBack) {
        boolean top = stack.peek() == started;
        stack.remove(started);
        Activity activity = started.controller.get();
        if (!activity.isDestroyed()) {
            if (top && current == activity) {
                started.controller.pause().stop();
            }
            started.controller.destroy();
        }
        if (top) {
            hideKeyboard();
        }
        Started below = comeBack ? stack.peek() : null;
        if (top && below != null) {
            below.controller.restart();
        }
        if (deliver && started.requestCode >= 0 && started.starter != null && !started.starter.isDestroyed()) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(started.starter).callOnActivityResult(started.requestCode, shadow.getResultCode(), parceled(shadow.getResultIntent()));
        }
        if (top && below != null) {
            below.controller.resume();
            current = below.controller.get();
        }
    }

    /**
     * Lets the app run for a while: its main thread, its timers and its answers from the server;
     * the activities it starts go on the stack, and finished ones come off it.
     */
    public void settle(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runMainThread(100);
            // the activities the app started since, in the order it started them
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next = nextStarted(); next != null; next = nextStarted()) {
                shadowOf(app).getNextStartedActivity();
                started.add(0, next);
            }
            if (!started.isEmpty()) {
                Activity starter = current;
                for (ShadowActivity.IntentForResult next : started) {
                    open(next.intent, starter, next.requestCode);
                }
                continue;
            }
            // the app's services run in a process that shows a screen
            Intent service = current == null ? null : shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            for (Started s : new ArrayList<>(stack)) {
                if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
                    remove(s, true, true);
                }
            }
            others();
            answerDrawingPage();
            for (View root : current == null ? new ArrayList<View>() : windows()) {
                loadPages(root);
            }
            keyboard();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs a service of the app that it started, as the system would: an intent service handles
     * the intent and stops; another is created once and gets each start command.
     */
    private void startService(Intent intent) {
        Class<?> type;
        try {
            type = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            return;
        }
        if (android.app.IntentService.class.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), intent).create().handleIntent().destroy();
        } else if (android.app.Service.class.isAssignableFrom(type)) {
            ServiceController<? extends android.app.Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create();
                services.put(type, service);
            }
            service.withIntent(intent).startCommand(0, services.size() + (startIds++));
        }
    }

    /**
     * The main thread's work for a while of the clock, as a device's looper does it: each task when
     * it is due, and no more than a few thousand, so that a view that posts itself again and again
     * (an animation) doesn't keep the clock from going on.
     */
    private static void runMainThread(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (int n = 0; n < 5000 && !main.isIdle(); n++) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next > end) {
                break;
            }
            if (next > SystemClock.uptimeMillis()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
            }
            main.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** The next activity the app started (from any context), with its request code. */
    private static ShadowActivity.IntentForResult nextStarted() {
        try {
            Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
            java.lang.reflect.Method next = instrumentation.getClass().getDeclaredMethod("getNextStartedActivityForResult");
            next.setAccessible(true);
            return (ShadowActivity.IntentForResult) next.invoke(instrumentation);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One step of a person (see the README): "type ID TEXT", "click TEXT-OR-ID", "hold TEXT-OR-ID",
     * "back", "slide", "sms ID", "scan TEXT", "photo TEXT-OR-ID", "pull ID", "enter ID",
     * "im PATIENT TEXT", "push TYPE ID", "say WORDS", "call", "draw" or "wait SECONDS".
     */
    public void step(String step) throws Exception {
        String[] words = step.trim().split(" ", 3);
        String rest = step.trim().substring(words[0].length()).trim();
        switch (words[0]) {
            case "type":
                EditText edit = (EditText) find(words[1]);
                focus(edit);
                edit.setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                click(find(rest), false);
                break;
            case "hold":
                click(find(rest), true);
                break;
            case "slide":
                slide();
                break;
            case "back":
                if (shadowOf(inputMethods()).isSoftInputVisible()) {
                    hideKeyboard();
                } else {
                    // the key itself, as a phone sends it, to the window with the focus: a screen's onKeyDown
                    // sees it before onBackPressed; a window its key-down opens (a prompt) takes the focus,
                    // and the screen's release comes cancelled
                    View window = focusedWindow();
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK),
                            focusedWindow() == window ? 0 : KeyEvent.FLAG_CANCELED));
                }
                break;
            case "sms":
                ((EditText) find(rest)).setText(lastSmsCode());
                break;
            case "scan":
                scan(rest);
                break;
            case "photo":
                click(find(rest), false);
                settle(1000);
                photo();
                break;
            case "pull":
                View frame = find(rest);
                while (!(frame instanceof PtrFrameLayout)) {
                    frame = (View) frame.getParent();
                }
                // the header pulled past its mark and let go: the frame's handler refreshes
                PtrFrameLayout pulled = (PtrFrameLayout) frame;
                Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
                handler.setAccessible(true);
                ((in.srain.cube.views.ptr.PtrHandler) handler.get(pulled)).onRefreshBegin(pulled);
                break;
            case "enter":
                enter((EditText) find(rest));
                break;
            case "im":
                patientMessage(words[1].replace('_', ' '), words.length > 2 ? words[2] : "");
                break;
            case "push":
                push(words[1], words[2]);
                break;
            case "say":
                say(rest);
                break;
            case "call":
                call();
                break;
            case "draw":
                draw();
                break;
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle("wait".equals(words[0]) ? Long.parseLong(words[1]) * 1000 : 2000);
    }

    /**
     * A tap (or a long press) as a person's finger gives it: to the first view from the one shown
     * up that takes it, or, inside a list's row, to the list's item listener for that row. A
     * disabled view takes no tap.
     */
    private void click(View view, boolean hold) {
        while (!(hold ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            return;
        }
        if (!(hold ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (!hold) {
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else if (list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
            }
        } else if (hold) {
            view.performLongClick();
        } else if (view instanceof EditText) {
            tap(view);
            focus((EditText) view);
        } else {
            view.performClick();
        }
    }

    /** A finger's touch on a field: its touch listener sees it first, then the field clicks itself. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * The keyboard's action key in a field, as a keyboard gives it through the field's input
     * connection: the action that the field's editor info names (TextView.onEditorAction: the
     * field's action listener, else the action's default or the Enter key sent to the field), or
     * the Enter key itself where the field asks for none (a field of several lines).
     */
    private void enter(EditText field) {
        focus(field);
        // the keyboard types into the window that has the focus (a phone's top window)
        if (!field.hasWindowFocus() && field.getViewRootImpl() != null) {
            field.getViewRootImpl().windowFocusChanged(true);
            runMainThread(0);
        }
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || action == EditorInfo.IME_ACTION_NONE) {
            long now = SystemClock.uptimeMillis();
            for (int keyAction : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                connection.sendKeyEvent(new KeyEvent(now, now, keyAction, KeyEvent.KEYCODE_ENTER, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            }
        } else {
            connection.performEditorAction(action);
        }
    }

    /**
     * A person holds the record button (the app's RecordingView, which records from a finger's
     * touch-down to its release) and speaks: the phone's speech recogniser hears the words while
     * the finger is down, and the finger lifts.
     */
    private void say(String words) {
        View button = shown("record button", () -> {
            View found = null;
            for (View root : touchable()) {
                found = found != null ? found : shownOf(root, RecordingView.class);
            }
            return found;
        });
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(500);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.Collections.singletonList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        button.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A tapped field takes the focus and the system shows the soft keyboard for it. */
    private void focus(EditText field) {
        if (field.isFocusable() && field.isEnabled()) {
            field.requestFocus();
            inputMethods().showSoftInput(field, 0);
        }
    }

    private static void hideKeyboard() {
        inputMethods().hideSoftInputFromWindow(null, 0);
    }

    private static InputMethodManager inputMethods() {
        return (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The soft keyboard, shown or hidden by the system or the app, covers the lower third of the
     * display: the window's visible frame shrinks and the window is laid out anew.
     */
    private void keyboard() {
        boolean shown = shadowOf(inputMethods()).isSoftInputVisible();
        if (current != null && shown != (displayHeight > 0)) {
            Display display = ShadowDisplay.getDefaultDisplay();
            if (shown) {
                displayHeight = display.getHeight();
                shadowOf(display).setHeight(displayHeight * 2 / 3);
            } else {
                shadowOf(display).setHeight(displayHeight);
                displayHeight = 0;
            }
            current.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        }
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

    /** The code in the SMS that the server sent last (it keeps them by mobile, newest last). */
    private static String lastSmsCode() {
        String code = null;
        JsonObject outbox = StandinServer.data().getAsJsonObject("smsOutbox");
        for (Map.Entry<String, JsonElement> sent : outbox == null ? new HashSet<Map.Entry<String, JsonElement>>() : outbox.entrySet()) {
            code = sent.getValue().getAsString();
        }
        if (code == null) {
            throw new IllegalStateException("no SMS sent");
        }
        return code;
    }

    /** The camera's part: a preview frame (NV21) showing the QR code of the text goes to the scanning screen. */
    private void scan(String text) throws Exception {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        ((Camera.PreviewCallback) current).onPreviewFrame(frame, camera);
        camera.release();
    }

    /**
     * The camera's or the gallery's part: the last picture the app asked another app for is a
     * small photo, written where the camera was told to put it, or handed back as a file.
     */
    private void photo() throws Exception {
        Object[] asked = outside.isEmpty() ? null : outside.remove(outside.size() - 1);
        if (asked == null) {
            throw new IllegalStateException("no photo asked for on " + screen());
        }
        Intent intent = (Intent) asked[0];
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 96, 96);
        g.setColor(new java.awt.Color(0x2E7D32));
        g.fillOval(16, 16, 64, 64);
        g.dispose();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        if (output == null) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo-" + System.currentTimeMillis() + ".jpg");
            output = Uri.fromFile(file);
            result.setData(output);
        }
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
        ImageIO.write(image, "jpg", out);
        out.close();
        Activity starter = (Activity) asked[1];
        if (starter != null && (Integer) asked[2] >= 0) {
            shadowOf(starter).callOnActivityResult((Integer) asked[2], Activity.RESULT_OK, result);
        }
    }

    /**
     * A patient's message in the chat of his consult with the doctor (an inquiry, a revisit or an
     * expert interpretation, by its request mode) or of his net-clinic visit, through the IM server.
     */
    private static void patientMessage(String patient, String text) {
        String doctorId = AppSession.doctorId;
        JsonObject person = StandinServer.find("patients", "patientName", patient);
        String mpiId = person == null ? patient : person.get("mpiId").getAsString();
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        JsonObject consult = null;
        for (JsonElement e : StandinServer.data().getAsJsonArray("consults")) {
            JsonObject c = e.getAsJsonObject();
            if (mpiId.equals(c.get("requestMpi").getAsString()) && doctorId.equals(c.get("exeDoctor").getAsString())) {
                consult = c;
            }
        }
        if (consult != null) {
            message.setFrom(consult.get("sessionID").getAsString());
            int mode = consult.has("requestMode") ? consult.get("requestMode").getAsInt() : 2;
            message.setAttribute("busType", mode == 4 ? MessageExtKey.BUSTYPE_EPRESCRIB
                    : mode == 5 ? MessageExtKey.BUSTYPE_EXPERT : MessageExtKey.BUSTYPE_INQUIRE);
            message.setAttribute("busId", consult.get("consultId").getAsString());
        } else {
            for (JsonElement e : StandinServer.data().getAsJsonArray("netClinics")) {
                JsonObject c = e.getAsJsonObject();
                if (mpiId.equals(c.get("mpiId").getAsString()) && doctorId.equals(c.get("doctorId").getAsString())) {
                    message.setFrom(c.get("sessionId").getAsString());
                    message.setAttribute("busType", MessageExtKey.BUSTYPE_NETCLINIC);
                    message.setAttribute("busId", c.get("clinicId").getAsString());
                }
            }
        }
        if (message.getFrom() == null) {
            throw new IllegalStateException("no chat of " + patient + " with doctor " + doctorId);
        }
        message.addBody(new EMTextMessageBody(text));
        message.setTo("doctor" + doctorId);
        message.setMsgTime(System.currentTimeMillis());
        message.setAttribute("groupName", person == null ? patient : person.get("patientName").getAsString());
        EMClient.getInstance().chatManager().receiveMessages(java.util.Collections.singletonList(message));
    }

    /** A notification of the business (its type as the push names it, e.g. TRANSFER_DETAIL, and its id) tapped. */
    private static void push(String type, String id) {
        JsonObject attr = new JsonObject();
        attr.addProperty("busid", Integer.parseInt(id));
        attr.addProperty("teams", false);
        attr.addProperty("patientRequest", false);
        attr.addProperty("to", "REQUEST");
        JsonObject action = new JsonObject();
        action.addProperty("action_type", 1);
        action.addProperty("activity", type);
        action.addProperty("aty_attr", attr.toString());
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, NotifyTransferActivity.class)
                .setData(Uri.parse("ngari://notify?custom_content=" + Uri.encode(action.toString())))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Doctor 102 (Chen Yu) calls the logged-in doctor through the signalling server. */
    private static void call() {
        others();
        Other chen = OTHERS.get("13800000002");
        if (chen == null) {
            throw new IllegalStateException("doctor 102 is the app's own doctor");
        }
        chen.send("{\"topic\":\"invite\",\"endPoint\":{\"userId\":\"" + AppSession.doctor.loginId + "\"},"
                + "\"payload\":{\"type\":2,\"param2\":{\"outDoc\":{\"doctorName\":\"Chen Yu\",\"userId\":\"13800000002\"}}}}");
    }

    /** The other people's phones on the signalling server, by user id, and the server and app doctor they are for. */
    private static final Map<String, Other> OTHERS = new java.util.concurrent.ConcurrentHashMap<>();
    private static String othersFor;

    /**
     * Once the app's doctor is known, the seed's other doctors and patients with a login have
     * their phones on the signalling server (doctor 102 among them), to call the app and to answer
     * its calls.
     */
    private static synchronized void others() {
        String url = System.getProperty(SignalServer.URL_PROPERTY);
        String me = AppSession.doctor == null ? null : AppSession.doctor.loginId;
        if (url == null || me == null || (url + " " + me).equals(othersFor)) {
            return;
        }
        for (Other other : OTHERS.values()) {
            other.close();
        }
        OTHERS.clear();
        try {
            for (String people : new String[]{"doctors", "patients"}) {
                for (JsonElement person : StandinServer.data().getAsJsonArray(people)) {
                    JsonElement id = person.getAsJsonObject().get("loginId");
                    if (id != null && !id.getAsString().equals(me)) {
                        Other other = new Other(url, id.getAsString());
                        other.connectBlocking();
                        other.registered.await(5, java.util.concurrent.TimeUnit.SECONDS);
                        OTHERS.put(id.getAsString(), other);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        othersFor = url + " " + me;
    }

    /**
     * Another person's phone on the signalling server, registered under its user id: it answers
     * a call that the app places to it by joining the call's session, and leaves the call when
     * the app hangs up (free then to answer the next one).
     */
    private static final class Other extends WebSocketClient {
        private final String userId;
        private final java.util.concurrent.CountDownLatch registered = new java.util.concurrent.CountDownLatch(1);
        /** The session of the call it is in, or null. */
        private volatile String session;

        Other(String url, String userId) throws Exception {
            super(new URI(url));
            this.userId = userId;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            send("{\"topic\":\"REG\",\"endPoint\":{\"userId\":\"" + userId + "\"}}");
        }

        @Override
        public void onMessage(String message) {
            JsonObject command = new com.google.gson.JsonParser().parse(message).getAsJsonObject();
            String topic = command.get("topic").getAsString();
            JsonObject payload = command.has("payload") && command.get("payload").isJsonObject() ? command.getAsJsonObject("payload") : new JsonObject();
            if ("REG_SUCCESS".equals(topic)) {
                registered.countDown();
            } else if ("invite".equals(topic) && session == null) {
                // one in a call lets another ring
                session = payload.get("sessionId").getAsString();
                send("{\"topic\":\"join\",\"payload\":{\"ssid\":\"" + session + "\",\"type\":1}}");
            } else if ("RTC".equals(topic) && payload.has("action") && "peerQuit".equals(payload.get("action").getAsString())) {
                session = null;
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /**
     * A person draws a stroke on the canvas shown: the signature page, which keeps it and hands it
     * to the app's script interface (myJs.getSign) when the app asks for it (javascript:getSign()),
     * or the EMR mark-up's GraffitiView.
     */
    private void draw() {
        View canvas = null;
        for (View root : touchable()) {
            canvas = canvas != null ? canvas : shownOf(root, WebView.class);
            canvas = canvas != null ? canvas : shownOf(root, com.tortalix.business.patientinfo.widget.emr.graffti.GraffitiView.class);
        }
        long time = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int x = 30; x <= 120; x += 10) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, 40 + x / 3f, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 130, MotionEvent.ACTION_UP, 120, 80, 0));
        drawnOn = canvas instanceof WebView ? (WebView) canvas : null;
    }

    private void answerDrawingPage() {
        if (drawnOn != null && "javascript:getSign()".equals(shadowOf(drawnOn).getLastLoadedUrl())) {
            WebView canvas = drawnOn;
            drawnOn = null;
            Bitmap stroke = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(stroke);
            c.drawColor(Color.WHITE);
            android.graphics.Paint pen = new android.graphics.Paint();
            pen.setStrokeWidth(5);
            c.drawLine(20, 40, 120, 80, pen);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            stroke.compress(Bitmap.CompressFormat.PNG, 100, png);
            String data = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
            try {
                Object bridge = shadowOf(canvas).getJavascriptInterface("myJs");
                java.lang.reflect.Method getSign = bridge.getClass().getMethod("getSign", String.class);
                getSign.setAccessible(true);
                getSign.invoke(bridge, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The web pages' part: a page the app loads finishes loading (its clients hear so), and the
     * nursing chart's script, called with loadData, asks the app for the patient's vital signs.
     */
    private void loadPages(View view) {
        if (view instanceof WebView && view.isShown()) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(pages.get(web))) {
                pages.put(web, url);
                if (!url.startsWith("javascript:") && shadowOf(web).getWebViewClient() != null) {
                    shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                    shadowOf(web).getWebViewClient().onPageFinished(web, url);
                } else if (url.startsWith("javascript:loadData(") && shadowOf(web).getJavascriptInterface("App") != null) {
                    try {
                        Object app = shadowOf(web).getJavascriptInterface("App");
                        String patient = (String) app.getClass().getMethod("getData", String.class).invoke(app, "patient");
                        JsonObject args = new JsonObject();
                        args.add("patid", new com.google.gson.JsonParser().parse(patient).getAsJsonObject().get("patid"));
                        app.getClass().getMethod("findData", String.class, String.class, String.class, String.class, String.class)
                                .invoke(app, "cnursing", "body-signs", args.toString(), "1", "showSigns");
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The first view of the type shown under the view (a web page, the record button). */
    private static <T extends View> T shownOf(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shownOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view shown with this text, or with this id, in the windows a finger reaches (see
     * {@link #touchable()}), the top-most first; one on the
     * screen before one scrolled off it (another page of a pager), and the app's own ids before
     * Android's (such as android:id/content). As a person waits for a screen that is still loading,
     * the app runs on until it shows, up to {@link #BOUND} ms. "TEXT-OR-ID#N", where no view shows
     * that whole text, is the N-th view with the text or id (a gallery's second check box).
     */
    public View find(String textOrId) {
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#([1-9][0-9]*)").matcher(textOrId);
        return shown(textOrId, () -> {
            View view = find(textOrId, 1);
            return view != null || !nth.matches() ? view : find(nth.group(1), Integer.parseInt(nth.group(2)));
        });
    }

    /** The n-th view shown with this text or id, in the order of {@link #find(String)}. */
    private View find(String textOrId, int n) {
        List<View> roots = touchable();
        for (int pass = 0; pass < 4; pass++) {
            int[] skip = {n - 1};
            for (int i = 0; i < roots.size(); i++) {
                View view = find(roots.get(i), textOrId, pass % 2 == 1, pass < 2, skip);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The view that the look finds, once it shows: the app runs on until then, up to {@link #BOUND} ms. */
    private View shown(String what, java.util.function.Supplier<View> look) {
        long end = System.currentTimeMillis() + BOUND;
        for (View view = look.get(); ; view = look.get()) {
            if (view != null) {
                return view;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no view \"" + what + "\" on " + screen());
            }
            settle(200);
        }
    }

    /** The screen once it shows the text (a list or page loading), or as it is after {@link #BOUND} ms. */
    public String screenWith(String text) {
        until(() -> current != null && screen().contains(text));
        return screen();
    }

    /** Lets the app run until what it waits for is done (a load, a server's answer), up to {@link #BOUND} ms. */
    public void until(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + BOUND;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(200);
        }
    }

    /**
     * For a test that builds its screens itself, without a host: lets the main thread and the answers from
     * the stand-ins run until what the test waits for is done, up to {@link #BOUND} ms.
     */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + BOUND;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private View find(View view, String textOrId, boolean android, boolean onScreen, int[] skip) {
        if (!view.isShown()) {
            return null;
        }
        if ((!onScreen || view.getGlobalVisibleRect(new android.graphics.Rect()))
                && (view instanceof TextView && textOrId.equals(((TextView) view).getText().toString())
                || view.getId() > 0 && textOrId.equals(idName(view))
                && (android || !"android".equals(view.getResources().getResourcePackageName(view.getId())))
                || view instanceof ImageView && textOrId.equals(iconName((ImageView) view))
                || view instanceof TextView && textOrId.equals(drawableName(((TextView) view).getCompoundDrawables()[0], view))
                || textOrId.equals(drawableName(view.getBackground(), view)))) {
            if (skip[0]-- == 0) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrId, android, onScreen, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The name of the drawable an icon shows (a person tells icons apart by what they show). */
    private static String iconName(ImageView view) {
        String name = drawableName(view.getDrawable(), view);
        return name.isEmpty() && view.getDrawable() != null ? glideResourceName(view) : name;
    }

    /**
     * The resource a picture that Glide loaded came from (Glide keeps its request, with what it loads, on the view),
     * or the name of its file: a photo from the phone's gallery shows as the name it has there (IMG_0001.jpg), without
     * the number (a negative one too) that Robolectric's media store adds to its file's name.
     */
    private static String glideResourceName(ImageView view) {
        try {
            Object request = view.getTag(com.syteza.ngaridoctor.res.R.id.glide_tag);
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            Object loaded = model.get(request);
            if (loaded instanceof String) {
                return new File((String) loaded).getName().replaceFirst("--?[0-9]+(\\.[a-z]+)$", "$1");
            }
            return view.getResources().getResourceEntryName((Integer) loaded);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /** The drawable's resource name (an icon drawn as a view's background shows as well). */
    private static String drawableName(android.graphics.drawable.Drawable drawable, View view) {
        try {
            int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            return id > 0 ? view.getResources().getResourceEntryName(id) : "";
        } catch (RuntimeException e) {
            return "";
        }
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
        } else if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            texts.append("\n  toast: ").append(textsOf(ShadowToast.getLatestToast().getView()).trim());
        }
        return texts.toString();
    }

    /** The words a web page shows (its text without tags and scripts), as fetched once from its address. */
    private static String pageText(String url) {
        return PAGE_TEXTS.computeIfAbsent(url, u -> {
            StringBuilder address = new StringBuilder(); // escaped as a browser sends it: spaces and non-ASCII
            for (byte b : u.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                address.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
            }
            try (InputStream in = new URL(address.toString()).openStream()) {
                String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                        .replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
                return text.isEmpty() ? "" : "\n  " + (text.length() > 500 ? text.substring(0, 500) + "..." : text);
            } catch (Exception e) {
                return "\n  (" + e + ")";
            }
        });
    }

    private static final Map<String, String> PAGE_TEXTS = new java.util.HashMap<>();

    /** The texts in a view that isn't in a window (a toast's own view). */
    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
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
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            String page = shadowOf((WebView) view).getLastLoadedUrl();
            texts.append("\n  page: ").append(page.length() > 300 ? page.substring(0, 300) + "..." : page);
            if (page.startsWith("http")) {
                texts.append(pageText(page));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!covered((ViewGroup) view, i)) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }

    /** Whether a child drawn later, shown with an opaque colour, covers the whole child: a person doesn't see it. */
    private static boolean covered(ViewGroup group, int index) {
        View child = group.getChildAt(index);
        for (int j = index + 1; j < group.getChildCount(); j++) {
            View above = group.getChildAt(j);
            if (above.isShown() && above.getWidth() > 0 && above.getHeight() > 0
                    && above.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) above.getBackground()).getAlpha() == 255
                    && above.getLeft() <= child.getLeft() && above.getTop() <= child.getTop()
                    && above.getRight() >= child.getRight() && above.getBottom() >= child.getBottom()) {
                return true;
            }
        }
        return false;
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

    /**
     * The windows a phone gives a finger's touches to, the top-most first: the top-most shown window
     * that takes every touch (a dialog, a focusable popup, else the screen) and the no-focus popups
     * above it (not focusable or not touch-modal), which let a touch outside them through. A popup
     * lies over the window it is attached to; a toast, or a window that takes no touch, is left out.
     */
    private List<View> touchable() {
        List<View> layered = new ArrayList<>();
        for (View root : windows()) {
            WindowManager.LayoutParams params = params(root);
            int at = layered.size();
            if (isSubWindow(params)) {
                // a sub-window (a popup) goes over its parent and the sub-windows already over it
                for (int i = 0; i < layered.size(); i++) {
                    if (layered.get(i).getWindowToken() == params.token) {
                        at = i + 1;
                        while (at < layered.size() && subWindowOf(layered.get(at), layered.get(i), layered)) {
                            at++;
                        }
                    }
                }
            }
            layered.add(at, root);
        }
        List<View> roots = new ArrayList<>();
        for (int i = layered.size() - 1; i >= 0; i--) {
            View root = layered.get(i);
            WindowManager.LayoutParams params = params(root);
            if (i > 0 && (!root.isShown() || params == null || params.type == WindowManager.LayoutParams.TYPE_TOAST
                    || (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0)) {
                continue;
            }
            roots.add(root);
            if (i == 0 || (params.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                break;
            }
        }
        return roots;
    }

    /** The window's layout parameters, or null for a root that has none of a window's. */
    private static WindowManager.LayoutParams params(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) root.getLayoutParams() : null;
    }

    /** Whether the window is a sub-window (a popup over the window it is attached to). */
    private static boolean isSubWindow(WindowManager.LayoutParams params) {
        return params != null && params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    /** Whether the window is a sub-window of the parent window, or of one of its sub-windows. */
    private static boolean subWindowOf(View window, View parent, List<View> windows) {
        for (View w = window; w != null; ) {
            WindowManager.LayoutParams params = params(w);
            if (!isSubWindow(params)) {
                return false;
            }
            if (params.token == parent.getWindowToken()) {
                return true;
            }
            View next = null;
            for (View root : windows) {
                if (root.getWindowToken() == params.token) {
                    next = root;
                }
            }
            w = next == w ? null : next;
        }
        return false;
    }

    /** The window a phone gives the keys to: the top-most one shown that takes the focus (a dialog over the screen). */
    private View focusedWindow() {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i > 0; i--) {
            if (roots.get(i).isShown() && roots.get(i).getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return roots.get(i);
            }
        }
        return roots.get(0);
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
