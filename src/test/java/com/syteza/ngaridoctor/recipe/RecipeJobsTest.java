package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.sys.component.request.RequestHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.IsDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.settings.MySignDrawActivity;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

import eh.entity.base.Diseas;
import eh.entity.base.DrugList;
import eh.entity.mpi.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Prescriptions of doctor 101 against the server stand-in: writing one on the add screen, its
 * detail and signature, the history list, the revisit chat and the hand-written seal.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class RecipeJobsTest {

    @Before
    public void setUp() throws Exception {
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        // the app's modules start on the main thread after the bootstrap
        shadowOf(Looper.getMainLooper()).idle();
        String server = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        Config.jsonRequestUrl = server + "*.jsonRequest";
        if (Config.jsonFactory == null) {
            Config.jsonFactory = new ObjectMapper().getFactory();
        }
        AppSession.accessToken = StandinServer.openSession(101);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
        UserInfoResponse login = JsonParse.getInstance().getObjectFromJson("{\"code\":200,\"body\":{\"properties\":{\"doctor\":"
                + "{\"doctorId\":101,\"name\":\"Wang Lin\",\"organ\":1,\"loginId\":\"13800000001\",\"signImage\":\"seal-101\"}}}}", UserInfoResponse.class);
        AppSession.getInstance().saveUserInfo(login);
        AppSession.doctor = login.getBody().getProperties().getDoctor();
        AppSession.doctorId = "101";
    }

    private static void settle(long millis) throws InterruptedException {
        for (long n = 0; n < millis / 20; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The add screen with patient p001, and a diagnosis and amoxicillin given when asked. */
    private Activity writeRecipe(boolean withDiagnosis) {
        Patient patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Zhao Min");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRecipeActivity.class).putExtra("patient", patient);
        Activity activity = Robolectric.buildActivity(AddRecipeActivity.class, intent).setup().get();
        if (withDiagnosis) {
            Diseas diseas = new Diseas();
            diseas.setDiseasName("急性支气管炎");
            diseas.setIcd10("J20");
            EventBus.getDefault().post(diseas);
        }
        DrugList drug = new DrugList();
        drug.setDrugId(101);
        drug.setDrugName("阿莫西林胶囊");
        drug.setDrugSpec("0.25g*24粒");
        drug.setUseDose(0.5);
        drug.setUsingRate("tid");
        drug.setUsePathways("po");
        drug.setUseTotalDose(1);
        drug.setOpeningDays("3");
        EventBus.getDefault().post(drug);
        activity.findViewById(R.id.textview_submit).performClick();
        return activity;
    }

    /** Writes a recipe and returns the detail screen that submitting opens. */
    private Activity openSavedRecipe() throws Exception {
        writeRecipe(true);
        Intent next = null;
        for (int n = 0; n < 150 && next == null; n++) {
            settle(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(RecipeDetailActivity.class, next).setup().get();
        settle(1500);
        return detail;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void writtenRecipeIsSavedAndItsDetailShowsTheDrug() throws Exception {
        Activity detail = openSavedRecipe();
        String screen = texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("阿莫西林胶囊") && screen.contains("签名"));
    }

    @Test
    public void recipeWithoutDiagnosisIsRefused() throws Exception {
        writeRecipe(false);
        settle(500);
        assertEquals("请选择诊断", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signingTheRecipeSendsItToAudit() throws Exception {
        Activity detail = openSavedRecipe();
        detail.findViewById(R.id.btnRight).performClick();
        settle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), "是").performClick();
        settle(1500);
        assertEquals("签名确认成功", ShadowToast.getTextOfLatestToast());
        String screen = texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("待审核"));
    }

    @Test
    public void historyListsTheWrittenRecipe() throws Exception {
        openSavedRecipe();
        Patient patient = new Patient();
        patient.setMpiId("p001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MixHistoryRecipeActivity.class).putExtra("mPatient", patient);
        Activity history = Robolectric.buildActivity(MixHistoryRecipeActivity.class, intent).setup().get();
        settle(1500);
        String screen = texts(history.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Zhao Min"));
    }

    private static Object[] send(BaseRequest request) throws Exception {
        final Object[] result = new Object[2];
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable response) {
                result[0] = response;
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                result[1] = msg;
            }
        });
        for (int n = 0; n < 150 && result[0] == null && result[1] == null; n++) {
            settle(20);
        }
        return result;
    }

    @Test
    public void drawnSignatureIsSavedAsTheDoctorsSeal() throws Exception {
        IsDoctorSignRequest ask = new IsDoctorSignRequest();
        ask.docId = 101;
        assertEquals(false, ((IsDoctorSignResponse) send(ask)[0]).flag);
        Activity draw = Robolectric.buildActivity(MySignDrawActivity.class).setup().get();
        // the drawing page hands its canvas to the app's script interface
        Object page = shadowOf((WebView) draw.findViewById(R.id.wbv_draw)).getJavascriptInterface("myJs");
        Method getSign = page.getClass().getMethod("getSign", String.class);
        getSign.setAccessible(true);
        getSign.invoke(page, "iVBORw0KGgo=");
        settle(1000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(draw.isFinishing());
        assertEquals(true, ((IsDoctorSignResponse) send(ask)[0]).flag);
    }

    @Test
    public void revisitChatOpensForTheConsult() throws Exception {
        ChatActivityForEprescribing.start(Robolectric.buildActivity(Activity.class).setup().get(), "c31", 31);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(ChatActivityForEprescribing.class, intent).setup().get();
        settle(2000);
        String screen = texts(chat.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Zhao Min") && screen.contains("处方"));
    }
}
