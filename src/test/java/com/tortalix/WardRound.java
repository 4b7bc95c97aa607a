package com.tortalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.ngaridoctor.host.Host;
import com.tortalix.business.support.deptspatient.init.EnvironmentHelper;
import com.tortalix.business.support.deptspatient.init.InitListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ward.WardServer;


/** Test side of the ward round: points the app at the ward stand-in, signs in, opens and reads screens. */
public final class WardRound {

    /** Points the app at the ward server stand-in and signs the doctor in as the home screen does (MainFragment.initMobileRound). */
    public static String signIn(String jobNumber) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final String[] result = new String[1];
        EnvironmentHelper helper = new EnvironmentHelper(context, new InitListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure(String message) {
                result[0] = message;
            }

            @Override
            public void onFinish() {
            }
        });
        helper.setHost(context, WardServer.HOST, String.valueOf(WardServer.start()));
        helper.doInit(jobNumber);
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> result[0] != null);
        helper.onDestroy();
        return result[0];
    }

    /** Opens the screen on a phone-sized display (the default one shows a single list row). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().setTheme(com.tortalix.business.patientinfo.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    /** Lets the screen load from the server until it shows this text (at most 15 s); returns the screen's texts. */
    public static String waitFor(final Activity activity, final String text) throws InterruptedException {
        Host.idleUntil(() -> texts(activity.getWindow().getDecorView(), new StringBuilder()).toString().contains(text));
        return texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** Clicks the shown text as a person does: on the clickable view that holds it. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the view with this id in the list row that shows the text: the row meant, wherever the list puts it. */
    public static void clickIn(Activity activity, String text, int id) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    private WardRound() {
    }
}
