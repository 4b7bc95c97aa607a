/*
 * Drives the article screens as doctor 101 against StandinServer. setUp starts the server, points
 * HttpClient and Config at it, and fills AppSession with the doctor read from the server's data.
 * Each test builds activities with Robolectric and polls with idle until the expected rows, texts,
 * toasts or events appear, then asserts. waitForRows and waitForText look the view up again after
 * every idle pass, because views and adapters appear only once answers arrive. itemView builds a
 * row through the adapter itself. pickAnArticleForTheChat subscribes a Chat object on the default
 * EventBus to catch the picked article.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Articles of doctor 101 against the server stand-in: browsing the education centre and opening
 * an article, collecting it, liking it (its count shows each time it opens), picking one for a chat,
 * and an article that no longer exists.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ArticleJobsTest {

    /**
     * Runs before each test, so every test starts with the server, the HTTP client and a session
     * for doctor 101.
     */
    @Before
    public void setUp() throws Exception {
        // Bootstraps the app against the Robolectric application before any client or session call
        // below.
        AppBootstrap.init2(org.robolectric.RuntimeEnvironment.getApplication());
        String server = StandinServer.start();
        // The client reads answers with the app's own JsonParse mapper, so the test screens get
        // objects in the same form the app would.
        HttpClient.init(HttpClient.newBuilder().baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create()).build());
        // Both JSON requests and website pages now go to the same server address that start
        // returned.
        Config.jsonRequestUrl = server + "*.jsonRequest";
        Config.websiteUrl = server;
        AppSession.accessToken = StandinServer.openSession(101);
        AppSession.doctorId = "101";
        // The doctor is taken from the server's doctors data by doctorId 101 and read with the
        // app's mapper, so the session and the server agree on who is logged in.
        Doctor doctor = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("doctors", "doctorId", 101).toString(), Doctor.class);
        // Nests the doctor as body, then properties, then doctor in a UserInfoResponse, the shape
        // saveUserInfo takes, so screens that read the saved user info find doctor 101.
        UserInfoResponse.Properties properties = new UserInfoResponse.Properties();
        properties.setDoctor(doctor);
        UserInfoResponse.Body body = new UserInfoResponse.Body();
        body.setProperties(properties);
        UserInfoResponse info = new UserInfoResponse();
        info.setBody(body);
        AppSession.doctor = doctor;
        AppSession.getInstance().saveUserInfo(info);
    }

    @Test
    public void browseArticlesAndOpenOne() throws Exception {
        SelectArticleActivity centre = Robolectric.buildActivity(SelectArticleActivity.class).setup().get();
        // Waits until the list holds exactly four rows. itemView(list, 2) then clicks the third
        // one.
        RecyclerView list = waitForRows(centre, 4);
        itemView(list, 2).performClick();

        // Robolectric records the started intent instead of launching it. The detail activity is
        // built from that intent, so it gets the same extras the click set.
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(ArticleDetailWebViewActivity.class.getName(), opened.getComponent().getClassName());
        ArticleDetailWebViewActivity detail = Robolectric.buildActivity(ArticleDetailWebViewActivity.class, opened).setup().get();
        // the page comes with the article's answer
        android.webkit.WebView page = null;
        // Up to 150 passes of 20 ms. The WebView is searched again on each pass because it may not
        // exist yet. The loop stops once HTML has been loaded with loadDataWithBaseURL.
        for (int n = 0; n < 150 && (page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null); n++) {
            idle(20);
            page = find(detail.getWindow().getDecorView(), android.webkit.WebView.class);
        }
        assertEquals("高血压患者的日常饮食", ((TextView) detail.findViewById(R.id.lbltitel)).getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("每日食盐"));
    }

    @Test
    public void collectAnArticle() throws Exception {
        // Opens the detail directly with an articleId extra of 702, without going through the
        // list.
        ArticleDetailWebViewActivity detail = Robolectric.buildActivity(ArticleDetailWebViewActivity.class,
                new Intent().putExtra("articleId", 702)).setup().get();
        waitForText(detail, R.id.lbltitel, "冠心病的运动康复");
        // Waits for the collect text before clicking, so the article has loaded before the click.
        TextView collect = waitForText(detail, R.id.tv_collect, "收藏文章");
        collect.performClick();
        // The text changes once the collect request has been answered. Waiting for it here makes
        // sure the server holds the collection before the collection screen asks for it.
        waitForText(detail, R.id.tv_collect, "取消收藏");

        // A fresh collection screen loads from the server, where article 702 should now be its
        // only row.
        CollectionArticleActivity collection = Robolectric.buildActivity(CollectionArticleActivity.class).setup().get();
        RecyclerView list = waitForRows(collection, 1);
        assertEquals("冠心病的运动康复", ((TextView) itemView(list, 0).findViewById(R.id.lbltitlenopic)).getText().toString());
    }

    @Test
    public void likeAnArticleAndUndoIt() throws Exception {
        ArticleDetailWebViewActivity detail = Robolectric.buildActivity(ArticleDetailWebViewActivity.class,
                new Intent().putExtra("articleId", 703)).setup().get();
        // Article 703 starts with a like count of 1 in the server data.
        TextView like = waitForText(detail, R.id.bt_dianzan, "1");
        like.performClick();
        waitForText(detail, R.id.bt_dianzan, "2");
        // The icon is identified by the resource id its drawable was created from. Index 0 of the
        // relative compound drawables is the start drawable.
        assertEquals(R.drawable.ngr_article_ic_dianzan_yes, shadowOf(like.getCompoundDrawablesRelative()[0]).getCreatedFromResId());

        // opened again, the article is liked with the count kept; a second tap undoes both
        ArticleDetailWebViewActivity again = Robolectric.buildActivity(ArticleDetailWebViewActivity.class,
                new Intent().putExtra("articleId", 703)).setup().get();
        like = waitForText(again, R.id.bt_dianzan, "2");
        assertEquals(R.drawable.ngr_article_ic_dianzan_yes, shadowOf(like.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        // The second tap on the reopened, already liked article must take the count from 2 back to
        // 1.
        like.performClick();
        waitForText(again, R.id.bt_dianzan, "1");
        assertEquals(R.drawable.ngr_article_ic_dianzan_no, shadowOf(like.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
    }

    @Test
    public void anArticleShowsItsLikesEachTimeItOpens() throws Exception {
        // whichever of the article and its collection check answers first
        for (int opening = 0; opening < 10; opening++) {
            // Each pass builds a new activity. Ten openings give the two answers several chances
            // to arrive in either order, and every opening must show a count of 1 with the unliked
            // icon.
            ArticleDetailWebViewActivity detail = Robolectric.buildActivity(ArticleDetailWebViewActivity.class,
                    new Intent().putExtra("articleId", 703)).setup().get();
            TextView like = waitForText(detail, R.id.bt_dianzan, "1");
            assertEquals(R.drawable.ngr_article_ic_dianzan_no, shadowOf(like.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        }
    }

    @Test
    public void pickAnArticleForTheChat() throws Exception {
        Chat chat = new Chat();
        // Chat is registered on the default EventBus so it receives the ArticleEntry the screen
        // posts. It is unregistered before the asserts so it does not stay subscribed into later
        // tests.
        EventBus.getDefault().register(chat);
        // With the boolean extra need set, a row click brings up a CustomDialog, and the test
        // presses its positive button.
        SelectArticleActivity centre = Robolectric.buildActivity(SelectArticleActivity.class, new Intent().putExtra("need", true)).setup().get();
        // The fourth row is the entry whose id is checked as 702 below.
        itemView(waitForRows(centre, 4), 3).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the event has arrived and the screen is finishing. Both must happen within
        // 150 passes.
        for (int n = 0; n < 150 && (chat.picked.isEmpty() || !centre.isFinishing()); n++) {
            idle(20);
        }
        EventBus.getDefault().unregister(chat);
        assertEquals(702, chat.picked.get(0).id);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void missingArticleShowsTheEmptyView() throws Exception {
        // There is no article 999 in the server data, so the detail gets no article.
        ArticleDetailWebViewActivity detail = Robolectric.buildActivity(ArticleDetailWebViewActivity.class,
                new Intent().putExtra("articleId", 999)).setup().get();
        // Waits up to 100 passes for any toast to appear, then compares its text.
        for (int n = 0; n < 100 && ShadowToast.getTextOfLatestToast() == null; n++) {
            idle(20);
        }
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_emptyview).getVisibility());
    }

    /** The chat screen's side: it receives the picked article. */
    public static class Chat {
        /**
         * Each event adds one entry. The test reads only the first one.
         */
        final List<ArticleEntry> picked = new ArrayList<>();

        /**
         * EventBus calls onEventMainThread on the main thread. Here the main thread's queue runs
         * during idle passes, so delivery happens in the test's polling loop.
         */
        public void onEventMainThread(ArticleEntry entry) {
            picked.add(entry);
        }
    }

    /**
     * Polls up to 150 times at 20 ms. On each pass it finds the first RecyclerView in the window
     * again and stops once the adapter has at least the requested number of rows. The assertion
     * then requires exactly that count, so a list with extra rows also fails.
     */
    private static RecyclerView waitForRows(Activity activity, int rows) throws InterruptedException {
        RecyclerView list = null;
        for (int n = 0; n < 150 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() < rows); n++) {
            idle(20);
            list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** The row as the list's adapter makes and binds it (with its click listeners). */
    @SuppressWarnings("unchecked")
    private static View itemView(RecyclerView list, int position) {
        // Makes and binds a new holder rather than using a laid-out child, so a row is available
        // even before the list has been laid out. The view type comes from the position, so the
        // matching holder is built. The position must be below the adapter's item count.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static TextView waitForText(Activity activity, int id, String text) throws InterruptedException {
        TextView view = null;
        // contentEquals compares a CharSequence by its characters, so styled text still matches.
        // The view is fetched again on each pass because it may appear late.
        for (int n = 0; n < 150 && (view == null || !text.contentEquals(view.getText())); n++) {
            idle(20);
            view = (TextView) activity.findViewById(id);
        }
        // Returns the matching view so callers can click it or read its icons.
        assertEquals(text, view.getText().toString());
        return view;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type) {
        // Searches depth first, checking the root itself before its children. It returns the first
        // match found, or null if there is none.
        if (type.isInstance(root)) {
            return (V) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        // The sleep gives background requests time to answer. idle then runs the work they posted
        // to the main thread.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
