/*
 * Shows one article in an embedded WebView, either from a URL passed in or by fetching the article
 * detail from the server and rendering its HTML, with a header block and a bottom action bar that
 * slide away as the user scrolls. Two requests run when the detail is fetched: the
 * collection-status check builds the bottom bar when it returns, and the detail response fills the
 * article, like count and page content. The bar has one of three modes: send-in-chat with an
 * optional collect checkbox, share with collect, share and like buttons, or none. Collect,
 * uncollect and like call the server, update the shared fields collected, beenLiked and goodPoint,
 * and post EventBus events for other screens. Images in the page are wired through a JavaScript
 * bridge so a tap opens a gallery, and sharing goes to a patient-selection screen or to weixin
 * through ShareHelper.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.webview.SysWebView;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hyphenate.easeui.ui.PhotoViewViewpagerActivity;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.SaveInfoCollectionRequest;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.event.ArticleData;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.DeleteInformation;
import com.syteza.ngaridoctor.http.request.GetArticleBeenlikedRequest;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.request.IsArticleCollected;
import com.syteza.ngaridoctor.http.request.SaveInfoCollection;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯详情页
 */
@Route(path = "/article/articleDetaile")
public class ArticleDetailWebViewActivity extends SysFragmentActivity {
    /**
     * Container for the bottom action bar; setupBottomView inflates one of the bar layouts into
     * it, and its measured height sets the page's bottom padding.
     */
    FrameLayout bottomView;
    private TextView titleView;
    private TextView hospitalView;
    private TextView timeView;

    /**
     * Set only when the send-in-chat layout with the checkbox is inflated, so it stays null when
     * the article was already collected.
     */
    AppCompatCheckBox collectCheckBox;

    private ArticleEntry article;
    /**
     * Article id sent in every server request; read from the "articleId" extra and then replaced
     * by the passed entry's id when an entry is present.
     */
    private int articleId;
    /**
     * When non-empty, the page loads this URL directly and no detail or collection request is
     * made.
     */
    private String articleUrl;
    /**
     * Holds the detail response; collect, deleteCollection and share return early while it is
     * null.
     */
    private GetArticleDetailResponse detailResponse;
    private ShareToPatientsEvent shareEvent;

    private SysWebViewFragment webViewFragment;
    private SysWebView webView;
    private ArrayList<Patient> selectedPatients = new ArrayList<>();
    private ArrayList<Patient> unselectedPatients = new ArrayList<>();
    private boolean isAll = false;
    private int shareType;
    private String labelName;
    /**
     * Patient selections keyed by label name; it is cleared and refilled with one entry before
     * each share to patients.
     */
    public HashMap<String, AllSelectBean> selectedPatientsMap = new HashMap<>();
    /**
     * Local like count, first taken from the detail response and then moved by one on each
     * successful like toggle.
     */
    private long goodPoint = 0L;

    /**
     * Thumbnail handed to weixin sharing; it holds whatever loadThumbnail has produced by the
     * moment a share item is tapped.
     */
    private Bitmap thumbBitmap;
    private String thumbUrl;

    /**
     * Server-reported collection state, set by checkCollected and changed after a successful
     * collect or delete.
     */
    public boolean collected;

    private ShareHelper shareHelper;


    /**
     * Puts exactly three extras, whose keys must match those readIntent reads; articleUrl and
     * articleId are not set here, so they fall back to null and 0.
     */
    public static void start(Context context, ArticleEntry article, BottomType bottomType, ShareToPatientsEvent shareEvent) {
        Intent intent = new Intent(context, ArticleDetailWebViewActivity.class);
        intent.putExtra("articleentry", article);
        intent.putExtra("bottomType", bottomType);
        intent.putExtra("event", shareEvent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_article_activity_articledetailwebview);

        // Must run before the header and WebView setup because the scroll and page-finished
        // handlers read article and bottomType.
        readIntent();

        mHintView.getActionBar().setTitle(getResources().getString(AppResources.StringRes2.ngr_article_information_zixunxiangqin));

        // An entry passed in overrides the id read from the intent.
        if (article != null) {
            articleId = article.id;
        }
        bottomView = (FrameLayout) findViewById(AppResources.IdRes2.bottomView);
        titleView = (TextView) findViewById(AppResources.IdRes2.lbltitel);
        hospitalView = (TextView) findViewById(AppResources.IdRes2.lblhospital);
        timeView = (TextView) findViewById(AppResources.IdRes2.lbltime);
        final LinearLayout topLayout = (LinearLayout) findViewById(AppResources.IdRes2.ll_top);
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(AppResources.IdRes2.webapp);
        webView = webViewFragment.getWebView();


        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        // The name "imagelistner" must match window.imagelistner in the script that
        // injectImageListener runs, or image taps reach nothing.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pads the page bottom so the bar does not cover the last content; DensityUtils
                // converts the bar's pixel height to dp, which maps to CSS px. For example a 144
                // px bar at density 3 gives 48px of padding.
                if (bottomType != BottomType.None)
                    view.loadUrl("javascript:document.body.style.paddingBottom=\"" + DensityUtils.px2dip(ArticleDetailWebViewActivity.this, bottomView.getMeasuredHeight()) + "px\"; void 0");
                // Applies to non-video pages and to pages opened without an entry. The header
                // texts were made INVISIBLE rather than GONE in loadArticle, so the header keeps
                // its measured height for this top padding before they are shown.
                if (article == null || article.isvideo != 2) {
                    view.loadUrl("javascript:document.body.style.paddingTop=\"" + DensityUtils.px2dip(ArticleDetailWebViewActivity.this, topLayout.getMeasuredHeight()) + "px\"; void 0");
                    titleView.setVisibility(View.VISIBLE);
                    hospitalView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                }
                mHintView.hideLoading();
                // Runs after every page finish, so each load sends its image URLs through the
                // bridge again.
                injectImageListener();
            }
        });

        webView.setOnCustomScroolChangeListener(new SysWebView.OnCustomScroolChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Content height in CSS px times scale gives pixels, minus the bottom edge of the
                // viewport, leaving the pixels still below the screen. For example 2000 × 3 =
                // 6000, minus (1800 + 4199) leaves 1, which is within 2, so the page counts as
                // scrolled to its end.
                float webViewCurrentHeight = webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY());
                LogUtils.e("webViewCurrentHeight=" + webViewCurrentHeight);
                LogUtils.e("webview.getScrollY()" + webView.getScrollY());
                if (webViewCurrentHeight <= 2) {
                    // Both animators are cancelled before showing so that a running hide cannot
                    // finish after the show and leave the bar GONE at the page end.
                    if (showAnimator != null) {
                        showAnimator.cancel();
                    }
                    if (hideAnimator != null) {
                        hideAnimator.cancel();
                    }

                    showBottomView(bottomView);
                }
                // Positive when the scroll offset shrank, that is, the user moved back toward the
                // top; zero or negative when moving further down.
                int distance = oldt - t;
                LogUtils.e("distance =================" + distance);
                // Both branches move the header up by the scroll offset, clamped at its own
                // height, so it scrolls off with the content and stays fully hidden past that
                // point.
                if (distance <= 0) {

                    if (webView.getScrollY() < topLayout.getMeasuredHeight()) {
                        ViewCompat.setTranslationY(topLayout, -webView.getScrollY());
                    } else {
                        ViewCompat.setTranslationY(topLayout, -topLayout.getMeasuredHeight());
                    }
                } else {
                    if (webView.getScrollY() <= topLayout.getMeasuredHeight()) {
                        ViewCompat.setTranslationY(topLayout, -webView.getScrollY());
                    } else {
                        ViewCompat.setTranslationY(topLayout, -topLayout.getMeasuredHeight());
                    }
                }
                // Scrolling up shows the bar and scrolling down hides it, but only when no
                // animation is running, which stops repeated scroll events from restarting it.
                if (distance > 0) {
                    if (!animating) {
                        if (bottomView.getVisibility() == View.GONE) {
                            showBottomView(bottomView);
                        }
                    }
                }
                if (distance < 0) {
                    if (!animating) {
                        if (bottomView.getVisibility() == View.VISIBLE) {
                            hideBottomView(bottomView);
                        }
                    }
                }
            }
        });

        webViewFragment.setWebViewListener(new SysWebViewFragment.WebViewListener() {
            @Override
            public void onLoadFinished() {

            }

            @Override
            public void onReceivedTitle(String title) {
                // The page's own title is shown only when there is no entry or the entry has no
                // title.
                if (article == null || StringUtils.isEmpty(article.title))
                    titleView.setText(title);
            }
        });

        loadArticle();
        shareHelper = new ShareHelper(ArticleDetailWebViewActivity.this);
        // Both weixin targets are enabled before init is called.
        shareHelper.weixinEnabled = true;
        shareHelper.timelineEnabled = true;
        shareHelper.init();


    }

    /**
     * Called from the checkCollected callbacks, so it runs after the collection state is known. In
     * share mode the like count is filled here only if the detail response has already arrived;
     * otherwise the detail callback fills likeTextView later.
     */
    private void setupBottomView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View child;
        switch (bottomType) {
            case SendInChat:
                // An article already collected gets the plain send layout; otherwise the layout
                // with a collect-now checkbox is used.
                if (collected)
                    child = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_article_bottom_article_detail_send, bottomView, false);
                else {
                    child = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_article_bottom_article_detail_send_collect, bottomView, false);
                    collectCheckBox = (AppCompatCheckBox) child.findViewById(AppResources.IdRes2.cb_collectimdiatly);
                }
                // Both SendInChat layouts have tv_send, which onClick handles.
                bottomView.addView(child, layoutParams);
                setClickableItems(new int[]{AppResources.IdRes2.tv_send});


                break;
            case Share:
                child = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_article_bottom_articledetail_share, bottomView, false);
                // collectTextView is set only in share mode, and updateCollectButton relies on it
                // being non-null.
                collectTextView = (TextView) child.findViewById(AppResources.IdRes2.tv_collect);
                likeTextView = (TextView) child.findViewById(AppResources.IdRes2.bt_dianzan);
                if (detailResponse != null) {
                    likeTextView.setText("" + goodPoint);
                    // Read from the entry passed in or from the one the detail response already
                    // put into article.
                    beenLiked = article.beenliked;
                    likeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(beenLiked ? AppResources.DrawableRes2.ngr_article_ic_dianzan_yes : AppResources.DrawableRes2.ngr_article_ic_dianzan_no, 0, 0, 0);
                }
                bottomView.addView(child, layoutParams);
                setClickableItems(new int[]{AppResources.IdRes2.tv_collect, AppResources.IdRes2.bt_share, AppResources.IdRes2.bt_dianzan});

                updateCollectButton();

                break;
            case None:
                // With no bar the bottom padding step in onPageFinished is skipped.
                bottomView.setVisibility(View.GONE);
                bottomView.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        shareEvent = (ShareToPatientsEvent) intent.getSerializableExtra("event");
        articleUrl = intent.getStringExtra("articleUrl");
        article = (ArticleEntry) intent.getSerializableExtra("articleentry");
        bottomType = (BottomType) getIntent().getSerializableExtra("bottomType");
        articleId = getIntent().getIntExtra("articleId", 0);
        // A missing bottomType extra falls back to the share bar.
        if (bottomType == null) {
            bottomType = BottomType.Share;
        }
    }

    /**
     * Fills the header from the passed entry, loads the page, and, unless a URL was given, starts
     * the collection check and the detail request.
     */
    private void loadArticle() {
        if (article != null) {
            titleView.setText(article.title);
            hospitalView.setText(article.author);
            timeView.setText(DateUtils.formatDate(article.addtime));
            // Hidden until onPageFinished decides whether the header is shown.
            titleView.setVisibility(View.INVISIBLE);
            hospitalView.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
        }

        // A video entry loads its link at once; the detail request below still runs to fill like
        // counts and sharing data.
        if (article != null && article.isvideo == 2) {
            webViewFragment.loadUrl(article.golink);
        }

        if (!StringUtils.isEmpty(articleUrl)) {
            webViewFragment.loadUrl(articleUrl);
        } else {
            checkCollected();
            mHintView.showLoading();
            GetArticleDetailRequest request = new GetArticleDetailRequest();
            request.setParam(articleId + "");
            request.setDoctoID(AppSession.doctorId);
            RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    findViewById(AppResources.IdRes2.ll_emptyview).setVisibility(View.GONE);
                    findViewById(AppResources.IdRes2.framlayout).setVisibility(View.VISIBLE);
                    detailResponse = (GetArticleDetailResponse) response;

                    // Posted after each successful detail load with -1 as the first value and 1 as
                    // the second.
                    de.greenrobot.event.EventBus.getDefault().post(new ArticleData(-1L, 1L));

                    // When the screen was opened by id only, the header is filled from the
                    // response, and a video returns here after loading its link, skipping the like
                    // count and content steps.
                    if (article == null) {
                        article = (ArticleEntry) detailResponse.body;
                        article.shareUrlWeixin = detailResponse.shareurl.share_weixin;

                        titleView.setText(article.title);
                        hospitalView.setText(article.author);
                        timeView.setText(DateUtils.formatDate(article.addtime));

                        titleView.setVisibility(View.INVISIBLE);
                        hospitalView.setVisibility(View.INVISIBLE);
                        timeView.setVisibility(View.INVISIBLE);

                        if (article != null && article.isvideo == 2) {
                            webViewFragment.loadUrl(article.golink);
                            return;
                        }
                    }
                    // The server entry replaces any passed entry, so later collect and share calls
                    // use the server's fields and weixin share URL.
                    article = (ArticleEntry) detailResponse.body;
                    article.shareUrlWeixin = detailResponse.shareurl.share_weixin;
                    goodPoint = article.goodpoint;

                    // likeTextView exists only if the share bar was already built; if not,
                    // setupBottomView fills it from article and goodPoint later.
                    if (likeTextView != null) {
                        likeTextView.setText("" + goodPoint);
                        beenLiked = article.beenliked;
                        if (beenLiked)
                            likeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppResources.DrawableRes2.ngr_article_ic_dianzan_yes, 0, 0, 0);
                        else
                            likeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppResources.DrawableRes2.ngr_article_ic_dianzan_no, 0, 0, 0);
                    }


                    // Non-video content is rendered from the HTML string with a null base URL;
                    // video pages were loaded from their link.
                    if (((ArticleEntry) detailResponse.body).isvideo != 2) {
                        webViewFragment.loadDataWithBaseURL(null, ((ArticleEntry) detailResponse.body).content, "text/html", "utf-8", null);
                    }
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    // On failure the empty view replaces the page; only a 404 shows the server
                    // message.
                    mHintView.hideLoading();
                    findViewById(AppResources.IdRes2.ll_emptyview).setVisibility(View.VISIBLE);
                    findViewById(AppResources.IdRes2.framlayout).setVisibility(View.GONE);
                    if (code == 404) {
                        // 错误信息直接提示
                        ToastUtil.show(msg);
                    }
                }
            });
        }
    }

    public void checkCollected() {
        final IsArticleCollected isArticleCollected = new IsArticleCollected();
        isArticleCollected.doctorId = AppSession.doctorId;

        isArticleCollected.articleId = articleId;
        RequestHelper.request(isArticleCollected, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                // Only the exact string "true" counts as collected; any other result, and a failed
                // request, builds the bar as not collected.
                if ("true".equals(result))
                    collected = true;
                else
                    collected = false;
                setupBottomView();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                collected = false;
                setupBottomView();
            }
        });
    }

    /**
     * Needs both the article and the detail response. A failed delete leaves collected and the
     * button unchanged.
     */
    public void deleteCollection() {
        if (article == null || detailResponse == null)
            return;

        DeleteInformation action = new DeleteInformation();
        action.doctorId = AppSession.doctorId;
        action.articleId = articleId;

        RequestHelper.request(action, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                collected = false;
                updateCollectButton();
                // Posted so a list of collected articles can refresh itself.
                de.greenrobot.event.EventBus.getDefault().post(new CollectionArticleList.RefreshArticleList());
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * updateButton is false when called from send-in-chat, where there is no collect button to
     * refresh and no refresh event is posted.
     */
    public void collect(final boolean updateButton) {
        if (article == null || detailResponse == null)
            return;

        mHintView.showLoading();
        SaveInfoCollection action = new SaveInfoCollection();
        SaveInfoCollection.SaveInfo info = new SaveInfoCollection.SaveInfo();
        // AppSession.doctorId must be a decimal integer string, since Integer.parseInt throws
        // otherwise.
        info.doctorId = Integer.parseInt(AppSession.doctorId);
        info.addTime = article.adddate;
        info.click = article.click;
        info.describes = article.describe;
        info.goLink = article.golink;
        // The saved star count is the local goodPoint, which includes like toggles made on this
        // screen.
        info.star = goodPoint;
        info.informationId = article.id;
        info.isVideo = article.isvideo;
        info.showTag = article.showtag;
        info.thumb = article.thumb;
        info.title = article.title;

        GetArticleDetailResponse.Shareurl shareurl = detailResponse.shareurl;

        SaveInfoCollectionRequest request = new SaveInfoCollectionRequest(this, info, shareurl);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                mHintView.hideLoading();
            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> finalResult) {
                mHintView.hideLoading();
                // collected becomes true even when the button is not updated, so the state matches
                // the server.
                collected = true;
                if (!updateButton) {
                    return;
                }
                updateCollectButton();
                de.greenrobot.event.EventBus.getDefault().post(new CollectionArticleList.RefreshArticleList());
            }
        });
        request.send();
    }

    private TextView collectTextView;
    private TextView likeTextView;

    /**
     * Only valid after the share layout has set collectTextView; the label and icon reflect
     * collected.
     */
    public void updateCollectButton() {


        if (collected) {
            collectTextView.setText("取消收藏");
            collectTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppResources.DrawableRes2.ngr_article_ic_collect_1, 0, 0, 0);

        } else {
            collectTextView.setText("收藏文章");
            collectTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppResources.DrawableRes2.ngr_article_ic_collect, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // These ids are the ones registered through setClickableItems in setupBottomView.
        if (v.getId() == AppResources.IdRes2.tv_collect) {
            if (collected)
                deleteCollection();
            else
                collect(true);
        } else if (v.getId() == AppResources.IdRes2.bt_share) {
            if (detailResponse == null)
                return;

            // With a share event from the caller, the chosen patients go straight to the share
            // settings screen instead of the popup.
            if (shareEvent != null) {
                selectedPatientsMap.clear();
                final AllSelectBean allselectBean = new AllSelectBean();
                allselectBean.isAll = shareEvent.isAllFlag();
                allselectBean.selectedList = shareEvent.getmSelectedPatients();
                allselectBean.type = shareEvent.getType();
                allselectBean.labelName = shareEvent.getLabelName();
                allselectBean.unselectedList = shareEvent.getUnSelectedPatients();

                allselectBean.num = shareEvent.getTotalnum();
                selectedPatientsMap.put(shareEvent.getLabelName(), allselectBean);
                int selectednum;

                // In select-all mode the count is the total minus the patients left out, for
                // example 30 - 4 = 26; otherwise it is the size of the selected list.
                if (shareEvent.isAllFlag()) {
                    selectednum = shareEvent.getTotalnum() - shareEvent.getUnSelectedPatients().size();
                } else {
                    selectednum = +shareEvent.getmSelectedPatients().size();
                }
                ArticleShareSettingActivity.startWithSelection(getActivity(), selectedPatientsMap, new HashMap<String, Integer>(), detailResponse, "", selectednum);

            } else {
                showSharePopup();
            }
        } else if (v.getId() == AppResources.IdRes2.tv_send) {
            // The send action uses the checkbox only when the not-yet-collected layout was
            // inflated.
            boolean collectImmediately = false;
            if (collectCheckBox != null) {
                if (collectCheckBox.isChecked())
                    collectImmediately = true;
            }

            if (collectImmediately) {
                // The collect request is sent without waiting for its result before the article is
                // posted and the screens are closed.
                collect(false);
            }

            // Posts the article entry itself as the event so the chat side can send it, then
            // closes both article-picking screens.
            de.greenrobot.event.EventBus.getDefault().post(article);
            ActivityNavigator.finishActivities(SelectArticleActivity.class, ArticleDetailWebViewActivity.class);
        } else if (v.getId() == AppResources.IdRes2.bt_dianzan) {
            toggleLike();
        }
    }

    private SharePopupWindow sharePopup;

    /**
     * The thumbnail load is started before the popup appears so it can finish while the user picks
     * a target.
     */
    private void showSharePopup() {
        loadThumbnail();

        sharePopup = new SharePopupWindow(getActivity(), shareClickListener);
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void toggleLike() {
        GetArticleBeenlikedRequest request = new GetArticleBeenlikedRequest();
        StringBuilder param = new StringBuilder();
        AppSession.getInstance();
        // betype is "add" when the article is not yet liked and "remove" when it is, based on the
        // state before the call.
        param.append("pubver="
                + GetArticleBeenlikedRequest.getType() + "&appid=your-app-id"
                + "&aid=" + articleId + "&organid="
                + AppSession.doctor
                .getOrgan() + "&doctorid=" + AppSession.doctorId + "&betype=" + (!beenLiked ? "add" : "remove"));

        // The parameters are appended to the request's URL rather than sent as a body.
        request.url += param.toString();

        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onResult(String result) {
                // The icon and count change only after the server answers, by one step from the
                // current state; for example 5 unliked becomes 6 liked. beenLiked flips last
                // because the branch reads its old value.
                if (beenLiked) {
                    likeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppResources.DrawableRes2.ngr_article_ic_dianzan_no, 0, 0, 0);
                    goodPoint--;
                } else {
                    goodPoint++;
                    likeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppResources.DrawableRes2.ngr_article_ic_dianzan_yes, 0, 0, 0);
                }
                likeTextView.setText("" + goodPoint);

                // Posts the new like count with -1 as the second value.
                de.greenrobot.event.EventBus.getDefault().post(new ArticleData(goodPoint, -1L));
                beenLiked = !beenLiked;
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Read by onPageFinished and setupBottomView; readIntent guarantees it is non-null.
     */
    BottomType bottomType;
    private boolean beenLiked;

    private ViewPropertyAnimatorCompat hideAnimator;
    private ViewPropertyAnimatorCompat showAnimator;
    /**
     * True while either bar animation runs; the scroll handler skips toggling the bar while it is
     * set.
     */
    private boolean animating;

    private void hideBottomView(View view) {
        // Slides the bar down by its own height over 500 ms, then marks it GONE whether the
        // animation ends or is cancelled.
        hideAnimator = ViewCompat.animate(view).translationY(view.getHeight()).setInterpolator(new LinearInterpolator()).setDuration(500);
        hideAnimator.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(View view) {
                view.setVisibility(View.GONE);
                animating = false;
            }
        });
        hideAnimator.start();
    }

    private void showBottomView(View view) {
        // Makes the bar VISIBLE when the slide starts, then moves it back to its resting position
        // over 500 ms.
        showAnimator = ViewCompat.animate(view).translationY(0).setInterpolator(new LinearInterpolator()).setDuration(500);
        showAnimator.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                view.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(View view) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(View view) {
                animating = false;
            }
        });
        showAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling fires the cancel callbacks, which clear animating and, for the hide animator,
        // set the bar GONE.
        if (showAnimator != null)
            showAnimator.cancel();
        if (hideAnimator != null)
            hideAnimator.cancel();
    }

    /**
     * For each img in the page, reports its src to readImageUrl and sets a click handler that
     * passes the tapped src to openImage.
     */
    private void injectImageListener() {
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "window.imagelistner.readImageUrl(objs[i].src);  " +
                " objs[i].onclick=function()  " +
                " {  " +
                " window.imagelistner.openImage(this.src);   " +
                " }  " +
                "}" +
                "})()");
    }

    @Keep
    class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 读取图片的链接 添加到集合中
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            imageUrls.add(url);
        }

        /**
         * 传递图片链接 跳转大图
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // indexOf returns the first matching position; a src not in the list opens the gallery
            // at 0.
            int position = 0;
            for (String imageUrl : imageUrls) {
                if (imageUrl.equals(img)) {
                    position = imageUrls.indexOf(img);
                }
            }
            PhotoViewViewpagerActivity.start(getActivity(), imageUrls, position, true);
        }
    }

    /**
     * Uses article, so it must run after the detail response is in; the share click path checks
     * that before calling it.
     */
    private void loadThumbnail() {
        thumbBitmap = null;

        thumbUrl = article.thumb;

        if (StringUtils.isEmpty(thumbUrl)) {
            // With no thumb URL, an isvideo of 0 uses the default article image and any other
            // value uses the video icon.
            if (article.isvideo == 0)
                thumbBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), AppResources.DrawableRes2.ngr_article_zixundefault);
            else
                thumbBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), AppResources.DrawableRes2.ngr_article_ic_article_video);
        } else {
            // Glide loads asynchronously, and thumbBitmap is set only when the bitmap is ready;
            // the placeholder and error drawables are not passed to this target's callback.
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                    thumbBitmap = bitmap;
                }
            };

            Glide.with(getActivity()).load(thumbUrl)
                    .asBitmap().error(getActivity().getResources().getDrawable(com.syteza.ngaridoctor.res.AppResources.DrawableRes.doctor_male))
                    .placeholder(getActivity().getResources().getDrawable(com.syteza.ngaridoctor.res.AppResources.DrawableRes.doctor_male)).into(target);
        }
    }

    /**
     * Filled by readImageUrl and appended to on every injection; it is the gallery list for
     * openImage.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    //分享popupwindow 点击
    private InternalClickListener shareClickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            // The popup is dismissed first so every item closes it before acting.
            sharePopup.dismiss();
            String shareTitle = article.title;
            String shareContent = article.describe;
            if (v.getId() == AppResources.IdRes2.mypatient) {
                // The map is rebuilt only from a non-empty selection; otherwise it is passed on as
                // earlier actions left it.
                if (CollectionUtils.isNotEmpty(selectedPatients)) {
                    selectedPatientsMap.clear();
                    AllSelectBean allselectBean = new AllSelectBean();
                    allselectBean.isAll = isAll;
                    allselectBean.selectedList = selectedPatients;
                    allselectBean.type = shareType;
                    allselectBean.labelName = labelName;
                    allselectBean.unselectedList = unselectedPatients;
                    selectedPatientsMap.put(labelName, allselectBean);
                }

                ArticleShareToPatientActivity.launchWithoutCounts(
                        ArticleDetailWebViewActivity.this, selectedPatientsMap, detailResponse);

            } else if (v.getId() == AppResources.IdRes2.weixin) {
                // The final false sends to a single chat, while the pengyouquan item passes true
                // for the timeline.
                shareHelper.shareToWeixin(article.shareUrlWeixin, shareTitle, thumbBitmap, shareContent, false);
            } else if (v.getId() == AppResources.IdRes2.pengyouquan) {
                shareHelper.shareToWeixin(article.shareUrlWeixin, shareTitle, thumbBitmap, shareContent, true);
            }
        }
    };
}
