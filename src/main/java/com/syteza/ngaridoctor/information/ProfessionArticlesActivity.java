/*
 * Lists the health-education articles for one profession. start puts the profession into the
 * intent, and the activity hands a ProfessionArticlesFragment to its base as the root. The
 * fragment reads the profession back from the host's intent each time it builds a request or its
 * title. It asks for pages of category 9 articles for the logged-in doctor's organ, tagged with
 * the profession's name, and opens a tapped article in the detail screen with a share bottom bar.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.intentextra.BottomType;

import java.util.ArrayList;
import java.util.List;

/**
 * The health-education articles of one profession (a tile of the education tab): the article
 * list filtered by the profession's name, each opening the article detail.
 */
public class ProfessionArticlesActivity extends SysFragmentActivity {

    public static void start(Context context, ArticleProfession profession) {
        Intent intent = new Intent(context, ProfessionArticlesActivity.class);
        // The fragment reads this back with getSerializableExtra under the same "profession" key,
        // so the two keys must stay in sync.
        intent.putExtra("profession", profession);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_article_activity_fragment);
    }

    @Override
    public Fragment initRootFragment() {
        return new ProfessionArticlesFragment();
    }

    public static class ProfessionArticlesFragment extends SysListFragment<ArticleEntry> {

        /**
         * Reads the profession afresh from the host activity's intent, so it only works while the
         * fragment is attached, since getActivity() returns null otherwise.
         */
        private ArticleProfession profession() {
            return (ArticleProfession) getActivity().getIntent().getSerializableExtra("profession");
        }

        @Override
        protected BaseRequest createRequest(int pageStart) {
            GetArticleListRequest request = new GetArticleListRequest();
            request.setPageStart(pageStart);
            request.setOrganid(AppSession.getInstance().doctor.getOrgan());
            request.setCatId(9);
            // The tag is the profession's display text, the same string that getTitle shows.
            request.setTag(profession().professionText);
            return request;
        }

        @Override
        public List<ArticleEntry> parseList2(Object response) {
            // Casts the raw response to the article list type and returns only its body, so the
            // professions list the response also carries is ignored here.
            return ((GetArticleListResponse) response).body;
        }

        @Override
        public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> list) {
            // Copies the list into a new ArrayList first, so the adapter works on its own list
            // rather than the one passed in.
            ArticleAdapter adapter = new ArticleAdapter(new ArrayList<ArticleEntry>(list), false, true);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    // Opens the tapped article's detail with a share bottom bar and passes null
                    // for the share event.
                    ArticleDetailWebViewActivity.start(getActivity(), (ArticleEntry) item, BottomType.Share, null);
                }
            });
            return adapter;
        }

        @Override
        public void bindHintView(HintViewFramelayout hintView) {
            // Sets the hint view to the "暂无文章" message, passing -1 and two nulls to showHint as
            // they are.
            hintView.showHint(-1, "暂无文章", null, null);
        }

        @Override
        protected boolean isSwipeEnabled() {
            return false;
        }

        @Override
        protected boolean isPageable() {
            return true;
        }

        @Override
        public String getTitle() {
            // The screen title is the profession's name, read again from the intent.
            return profession().professionText;
        }
    }
}
