/*
 * Keeps one app-wide loading dialog in static fields: a wave animation loaded once from the app
 * context, the current dialog, its image and text views, and a weak reference to the owning
 * activity. Every show path calls dismiss first, so at most one dialog is tracked at a time. It
 * then creates a new Dialog and lets buildDialogView lay out the animation and label in code and
 * show it. When the dialog is cancelable, a back press dismisses it and posts CancelEvent on the
 * default EventBus so callers can stop their work. dismiss stops the animation and clears every
 * static reference.
 */
package com.android.sys.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 方法：<br/>
 * show(activity);默认信息<br/>
 * showWithMessage(activity, message, cancelable, horizontal); 自定义显示信息<br/>
 */
public class LoadingDialog {

    /**
     * Empty marker posted on the default EventBus when the user backs out of a cancelable dialog.
     */
    public static class CancelEvent {
    }

    /**
     * One AnimationDrawable is shared by every dialog; it is started after each show and stopped
     * in dismiss.
     */
    private static AnimationDrawable animation;
    static {
        animation = (AnimationDrawable) AppBootstrap.getInstance().getAppContext().getResources().getDrawable(AppResources.DrawableResources.wave_animlist);
    }
    private static ImageView imageView;
    private static Dialog dialog;
    /**
     * Weak, so an open dialog does not keep a finished activity reachable from these statics.
     */
    private static WeakReference<Activity> activityRef;

    /**
     * Attached only when the dialog is cancelable. The repeat-count check skips the auto-repeat
     * events of a held key. Returning true consumes the key, so Dialog's own back handling does
     * not also run.
     */
    static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new CancelEvent());
                return true;
            }
            return false;
        }
    };
    private static TextView textView;
    public static void show(Activity activity) {
        showDeprecated(activity, AppResources.StringResources.loading);
    }
    public static void show(Activity activity, int textId) {
        showWithResId(activity, textId, false, false);
    }
    @Deprecated
    public static void showDeprecated(Activity activity, int textId) {
        showWithOptions(activity,false,false);
    }
    /**
     * Shows the default loading label. Does nothing unless the activity is the one
     * ActivityNavigator reports as current, so a screen in the background cannot put a dialog over
     * another one.
     */
    public static void showWithOptions(Activity activity, boolean cancelable, boolean horizontal){
        if(ActivityNavigator.getCurrentActivity()!=activity) return;
        dismiss();
        activityRef = new WeakReference<>(activity);
        try {
            // An exception from the constructor is logged rather than passed to the caller.
            dialog = new Dialog(activityRef.get(), AppResources.StyleResources.loading_dialog);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // A finishing activity gets no dialog view, though the new Dialog stays referenced until
        // the next dismiss.
        if (!activity.isFinishing()) {
            buildDialogView("",cancelable,horizontal);
        }
    }

    public static void showWithResId(Activity activity, int textId, boolean cancelable, boolean horizontal) {
        showWithMessage(activity, activity.getResources().getString(textId), cancelable, horizontal);
    }

    /**
     * Unlike showWithOptions, this does not check the current activity. buildDialogView first sets
     * the default loading text, and then message overwrites it as given, so an empty message
     * leaves an empty label rather than the default.
     */
    public static void showWithMessage(Activity activity, String message, boolean cancelable, boolean horizontal) {
        dismiss();
        activityRef = new WeakReference<>(activity);
        try {
            dialog = new Dialog(activityRef.get(), AppResources.StyleResources.loading_dialog);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        if (!activity.isFinishing()) {
            buildDialogView("",cancelable,horizontal);
            if (textView != null) {
                textView.setText(message);
            }
        }
    }

    /**
     * Builds a centred LinearLayout with the animation image (lp2) followed by the label (lp1).
     * With horizontal the label sits to the right of the image, otherwise below it; margins are
     * raw pixels. The caller must have set dialog and activityRef just before.
     */
    private static void buildDialogView(String message, boolean cancelable, boolean horizontal) {
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout ll = new LinearLayout(activityRef.get());
        ll.setGravity(Gravity.CENTER);
        if (horizontal) {
            ll.setOrientation(LinearLayout.HORIZONTAL);
            lp1.setMargins(10, 0, 35, 0);
            lp2.setMargins(35, 25, 0, 25);
        } else {
            ll.setOrientation(LinearLayout.VERTICAL);
            lp1.setMargins(10, 5, 10, 15);
            lp2.setMargins(35, 25, 35, 0);
        }

        imageView = new ImageView(activityRef.get());
        DrawableUtils.setDrawable(imageView, animation);
        textView = new TextView(activityRef.get());
        textView.setTextColor(Color.WHITE);
        // An empty message falls back to the default loading string resource.
        if (!StringUtils.isEmpty(message)) {
            textView.setText(message);
        } else {
            textView.setText(AppResources.StringResources.loading);
        }
        // setCancelable(false) alone makes the Dialog ignore back; the listener is what turns a
        // back press into a dismiss plus a CancelEvent.
        if (cancelable) {
            dialog.setOnKeyListener(keyListener);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);

        ll.addView(imageView, lp2);
        ll.addView(textView, lp1);
        dialog.setContentView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Exceptions from show, such as an invalid window token, are swallowed so the caller keeps
        // running.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        // Starts the shared animation only after the dialog is on screen.
        if (animation != null) {
            imageView.clearAnimation();
            animation.start();
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            // imageView is still null if no dialog view was ever built, so it is checked before
            // the animation is touched.
            if (animation != null && imageView != null) {
                animation.stop();
                imageView.clearAnimation();
            }
            // The dialog is dismissed while its activity is not yet destroyed; the references are
            // then cleared.
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null && !activity.isDestroyed()) {
                dialog.dismiss();
            }
            // Cleared even when the activity is gone and dialog.dismiss was skipped, so isShowing
            // turns false and the next show starts fresh.
            dialog = null;
            imageView = null;
            textView = null;
            activityRef = null;
        }
    }

    /**
     * True while the current dialog is showing.
     */
    public static boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }
    /**
     * Changes the label of the dialog now built; this does nothing when there is none.
     */
    public static void setMessage(String message){
        if (textView != null) {
            textView.setText(message);
        }
    }
}
