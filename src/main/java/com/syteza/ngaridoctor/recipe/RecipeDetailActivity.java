/*
 * Shows one prescription, loaded by its id, and offers the actions its status allows: save a
 * draft, delete, cancel, resend to the hospital, reissue or continue, confirm a second time, or
 * sign. loadRecipe sends the request and successCallback parses the reply into detailModel.
 * bindRecipeData then uses the status to choose the fragment and the button labels, and onClick
 * acts on those labels. Config.esignType selects one of two signing paths. The plain path goes
 * from confirmSign to signAndSend. The cloud-key path first finds the doctor's certificate, checks
 * the device binding and signs the recipe JSON, and after the server confirms it uploads a seal
 * and signs a PDF. Many outcomes post AddRecipeActivity.RecipeSavedEvent and then either reload
 * the recipe or close the screen.
 */
package com.syteza.ngaridoctor.recipe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.SysListView;
import com.android.sys.component.WatermarkDrawable;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.HintTextDrawable;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.CancelRecipeRequest;
import com.syteza.ngaridoctor.action.DeleteRecipeRequest;
import com.syteza.ngaridoctor.action.RecipeDetailAction;
import com.syteza.ngaridoctor.action.SignConfirmRequest;
import com.syteza.ngaridoctor.action.SignRecipeRequest;
import com.syteza.ngaridoctor.action.UpdateRecipeRequest;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.GetRecipeCheckRequest;
import com.syteza.ngaridoctor.http.request.RecipeService_CancelService;
import com.syteza.ngaridoctor.http.request.RecipeService_DoSecondSignRecipe;
import com.syteza.ngaridoctor.http.request.RecipeService_ReCreatedRecipe;
import com.syteza.ngaridoctor.http.response.Recipe_Cancel_Response;
import com.syteza.ngaridoctor.http.response_legency.RecipeBean;
import com.syteza.ngaridoctor.recipe.data.NotPassReasonAdapter;
import com.syteza.ngaridoctor.recipe.belrerix.BelreRixActivity;
import com.syteza.ngaridoctor.recipe.request.ContinueSignRequest;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.RecipePDFBean;
import com.syteza.ngaridoctor.recipe.response.SignImageDataBan;
import com.syteza.ngaridoctor.recipe.response.SignSrcBean;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyInterface;
import net.belrerix.pki.crypto.android.exceptions.CertRevokedException;
import net.belrerix.pki.crypto.android.exceptions.UserCancelException;
import net.belrerix.pki.crypto.android.interfaces.BelrerixCryptoFactory;
import net.belrerix.pki.crypto.android.interfaces.BelrerixCryptoInterface;
import net.belrerix.pki.crypto.android.interfaces.SignedDataSignInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方单详情
 */
@Route(path = "/recipe/detail")
public class RecipeDetailActivity extends SysFragmentActivity {

    private LinearLayout backLayout; // 返回按钮布局文件
    private TextView centerLabel; // 标题文本
    private ImageView topRightIcon;
    private TextView statusText; // 上边的 状态文本
    private LinearLayout rightLayout;
    private TextView rightText;


    private TextView moneyText;

    private TextView dateText;
    private RelativeLayout dateLayout;

    private TextView supplementText;
    private TextView tipText;
    private TextView saleText;

    private ImageView doctorSignImage;
    private ImageView checkerSignImage;

    private TextView doctorSignText;
    private TextView checkerSignText;
    private TextView checkMedicineText;
    private TextView checkDateText;
    private TextView checkFailMemoText;
    private SysListView notPassReasonList;
    private LinearLayout notPassLayout;

    private LinearLayout reasonLayout;
    private TextView reasonText;

    private RelativeLayout signArea;
    private LinearLayout signLayout;
    private LinearLayout moneyLayout;
    private LinearLayout bodyLayout;

    private LinearLayout checkerSignLayout;

    private RelativeLayout checkPassLayout;
    private TextView checkPassMedicineText;
    private TextView checkPassDateText;

    private ImageView phoneIcon;
    /**
     * onClick reads the visible label of these two buttons to pick an action, so bindRecipeData
     * must set each button's text and visibility together.
     */
    public Button leftButton;
    public Button rightButton;

    /**
     * Taken from the "id" extra. A value of 0 means no id was passed, and loadRecipe then sends
     * nothing.
     */
    private int recipeId = 0;
    /**
     * Set only after a reply containing code 200 has been parsed. Until then, clicks on the
     * top-right area and the right button are ignored, because those handlers read detailModel.
     */
    private boolean loaded = false;
    private boolean fromHistoryRecipe;// 是否来自历史处方

    private Doctor doctor;

    /**
     * 处方单详细实体.
     */
    public Recipe recipe;
    /**
     * Replaced on every successful load, and recipe and recipeDetails are pointed at its fields at
     * that moment. loadCheckAndReissue later overwrites detailModel.recipedetails, and
     * recipeDetails keeps the old list after that.
     */
    private RecipeDetailModel detailModel;

    /**
     * 处方单中的药品详情
     */
    public List<Recipedetail> recipeDetails;

    private String doctorName = null;
    private Boolean checkFlag = false;

    /**
     * 可编辑处方单详情的Fragment
     */
    private RecipedetailCanEditFragment editFragment;

    /**
     * 不可编辑处方单详情的Fragment
     */
    private RecipedetailCanNotEditFragment noEditFragment;

    /**
     * 弹出更多按钮的PopupWindow
     */
    private MorePopWindow morePopup;

    private TextView titleText;
    private int pendingRecipeId = 0;

    /**
     * Set to true for the fixed "zjjgpt" token or when the hospital's flag is 1. Nothing in this
     * class sets it back to false.
     */
    public boolean intelligentReview = false;//医院智能审方开启状态

    /**
     * Created by startBelrerixSign, which ends the previous one first. cryptoInterface is ended in
     * onDestroy when it has been set.
     */
    private BelrerixCryptoInterface cryptoInterface;
    /**
     * Taken from cryptoInterface in startBelrerixSign. It serves the account lookup, the bind
     * queries, the seal upload and the PDF signature, all within the current crypto session.
     */
    private BelrerixCloudKeyInterface cloudKeyInterface;
    /**
     * 与当前登录账号匹配的签名证书
     */
    private Certificate certificate;
    /**
     * 处方数据签名结果（Base64）
     */
    private String recipeSignature;

    /**
     * Empty marker event, posted on the EventBus when the "智能预审" label is clicked.
     */
    public static class RecipeRefreshEvent {
    }

    /**
     * Failure handler for the detail load. It only closes the loading dialog, so loaded stays
     * false and the body stays at its layout visibility.
     */
    private FailCallback failCallback = new FailCallback() {

        @Override
        public void processFail(int code, String msg) {
            LoadingDialog.dismiss();
        }
    };

    private RequestSuccessListener successCallback = new RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // The loading dialog is closed before parsing, so a parse exception below does not
            // leave it on screen.
            LoadingDialog.dismiss();
            ObjectMapper mapper = Config.jsonMapper;
            try {
                LogUtils.e(responseInfo.result + "2312324324");
                // Success is found by a substring match on the raw JSON text, with no spaces
                // around the colon. Any other reply shows a toast and binds nothing.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    LogUtils.e(responseInfo.result + "2312324324");
                    bodyLayout.setVisibility(View.VISIBLE);
                    loaded = true;
                    JSONObject jsonObject = new JSONObject(responseInfo.result)
                            .getJSONObject("body");
                    detailModel = mapper.readValue(jsonObject.toString(), RecipeDetailModel.class);
                    // The parsed model is also saved to preferences under PrefKeys.RECIPE_DETAIL,
                    // scoped by this class's name, before recipe and recipeDetails are pointed at
                    // its recipe and drug list.
                    PrefsWriter.put(RecipeDetailActivity.class.getName(), PrefKeys.RECIPE_DETAIL, detailModel);
                    recipe = detailModel.recipe;
                    recipeDetails = detailModel.recipedetails;
                    // Called only here, after the aliases are updated, so each successful reload
                    // runs the status binding again with the new model.
                    bindRecipeData();

                } else {
                    ToastUtil.show("获取处方单失败", Toast.LENGTH_SHORT);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * 启动指定的处方单
     *
     * @param id 处方单ID
     */
    public static void startRecipeDetail(Context context, int id) {
        Intent it = new Intent(context, RecipeDetailActivity.class);
        // The key must match readIntentExtras. An id of 0 is treated as no recipe.
        it.putExtra("id", id);
        context.startActivity(it);
    }

    public static void startRecipeDetailFromHistory(Context context, int id, boolean fromHistoryRecipe) {
        Intent it = new Intent(context, RecipeDetailActivity.class);
        it.putExtra("id", id);
        // Without this extra, readIntentExtras defaults fromHistoryRecipe to false.
        it.putExtra("isFromHistoryRecipe", fromHistoryRecipe);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_recipedetail);
        AppSession session = AppSession.getInstance();
        // When not logged in, onCreate stops right after the layout is set: no views are bound and
        // nothing loads. This check must stay before initViews, which reads
        // AppSession.doctor.name.
        if (!session.checkLogin(this)) {
            return;
        }
        // Must run before loadRecipe, which returns early while recipeId is still 0.
        readIntentExtras();
        initViews();
        titleText = (TextView) findViewById(R.id.title);
        // onClick branches on exactly these six ids.
        setClickableItems(new int[]{R.id.llback, R.id.btnLeft, R.id.llrigtht, R.id.textview_phone, R.id.btnRight,
                R.id.iv_phone});
        loadRecipe();

    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        centerLabel = (TextView) findViewById(R.id.lblcenter);
        centerLabel.setText(R.string.ngr_recipe_medicationdetail_chufangdantitle);
        topRightIcon = (ImageView) findViewById(R.id.iv_top_right);
        statusText = (TextView) findViewById(R.id.lbl_status);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightText = (TextView) findViewById(R.id.lblright);

        reasonLayout = (LinearLayout) findViewById(R.id.ll_reason);
        doctorSignImage = (ImageView) findViewById(R.id.ivDoctorsign);
        checkerSignImage = (ImageView) findViewById(R.id.iv_medicinesign);
        notPassLayout = (LinearLayout) findViewById(R.id.ll_not_pass_check);
        notPassReasonList = (SysListView) findViewById(R.id.lv_not_pass_reason);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        moneyText = (TextView) findViewById(R.id.lblmoney);
        dateText = (TextView) findViewById(R.id.tv_date);

        checkFailMemoText = (TextView) findViewById(R.id.tv_check_fail_memo);
        checkDateText = (TextView) findViewById(R.id.tv_check_date);
        checkMedicineText = (TextView) findViewById(R.id.tv_check_medicine);
        doctorSignText = (TextView) findViewById(R.id.tv_doctorsign);
        checkerSignText = (TextView) findViewById(R.id.tv_medicinesign);

        bodyLayout = (LinearLayout) findViewById(R.id.llbody);

        signArea = (RelativeLayout) findViewById(R.id.rl_sign);
        checkerSignLayout = (LinearLayout) findViewById(R.id.ll_medicinesign);

        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);

        supplementText = (TextView) findViewById(R.id.textview_supple);
        tipText = (TextView) findViewById(R.id.textview_tip);
        saleText = (TextView) findViewById(R.id.textview_sale);
        moneyLayout = (LinearLayout) findViewById(R.id.linearLayout_money);

        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);

        signLayout = (LinearLayout) findViewById(R.id.llSign);

        checkPassLayout = (RelativeLayout) findViewById(R.id.rl_checkPass);
        checkPassDateText = (TextView) findViewById(R.id.tv_checkPass_date);
        checkPassMedicineText = (TextView) findViewById(R.id.tv_checkPass_medicine);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        // The watermark repeats the logged-in doctor's name over the body. The angle and size
        // arguments go straight to WatermarkDrawable.
        List<String> nameWithTels = new ArrayList<>();
        nameWithTels.add(AppSession.doctor.name);
        View watermark = findViewById(R.id.view_watermark);
        watermark.setVisibility(View.VISIBLE);
        watermark.setBackground(
                new WatermarkDrawable(this, nameWithTels, -30, 13));
    }

    /**
     * 读取Intent中的参数
     */
    private void readIntentExtras() {
        Intent it = getIntent();
        recipeId = it.getIntExtra("id", 0);
        fromHistoryRecipe = it.getBooleanExtra("isFromHistoryRecipe", false);
    }

    /**
     * 加载处方详情
     */
    public void loadRecipe() {
        try {
            // The activity was started without an id. No request is sent and no dialog is shown.
            if (recipeId == 0) {
                return;
            }
            doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
            // successCallback or failCallback closes this dialog, depending on which one the
            // request calls.
            LoadingDialog.showWithMessage(this,
                    getString(R.string.ngr_recipe_zhuanzhen_loadwaitplease), false, false);
            RecipeDetailAction rda = new RecipeDetailAction(this, recipeId);
            rda.setSuccessListener(successCallback);
            rda.setFailCallback(failCallback);
            rda.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定处方详情
     */
    private void bindRecipeData() {
        // Guards against calls made before any successful load.
        if (detailModel == null) {
            return;
        }

        if (detailModel.showReferencePrice) {
            moneyLayout.setVisibility(View.VISIBLE);
            moneyText.setText("¥" + AppUtils.formatPrice(detailModel.recipe.actualPrice));
        }
        dateText.setText(DateUtils.format(detailModel.recipe.getSignDate()));
        // If both prices are equal, one price is shown: price1 = price2 = 12.5 gives "¥" plus
        // formatPrice(12.5). Otherwise the range "¥a- ¥b" is built from the two prices.
        if (detailModel.recipe.price1 == detailModel.recipe.price2) {
            saleText.setText("¥" + AppUtils.formatPrice(detailModel.recipe.price1));
        } else {
            saleText.setText(
                    "¥" + AppUtils.formatPrice(detailModel.recipe.price1) + "- ¥" + AppUtils.formatPrice(detailModel.recipe.price2));
        }
        dateLayout.setVisibility(View.VISIBLE);
        statusText.setText(detailModel.tips);
        // Both buttons start hidden and are switched on step by step, and later writes win. For
        // example, a recipe with secondSignFlag and cancelFlag first gets "重新开具" on the left,
        // "撤销处方" then replaces it, and the status switch below may replace it again.
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        if (detailModel.secondSignFlag) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("再次确认");
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText("重新开具");
        }
        if (StringUtils.isEmpty(detailModel.cancelReason)) {
            reasonLayout.setVisibility(View.GONE);
        } else {
            reasonLayout.setVisibility(View.VISIBLE);
            reasonText.setText(detailModel.cancelReason);
        }
        if (detailModel.cancelFlag) {
            leftButton.setText("撤销处方");
            leftButton.setVisibility(View.VISIBLE);
        }
        // Status 0 shows the editable fragment through showFragment(1), and every other branch
        // shows the read-only one through showFragment(2). A label taken from a string resource
        // only triggers an action in onClick if its text equals one of the literals compared
        // there.
        switch (detailModel.recipe.status) {
            case -1:
            case 15:
                rightLayout.setVisibility(View.GONE);
                rightLayout.setEnabled(false);

                leftButton.setText(R.string.ngr_recipe_addrecipe_againadd);
                leftButton.setVisibility(View.VISIBLE);
                showFragment(2);
                break;
            case 0:
                topRightIcon.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);

                rightButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText("暂存");
                // With the fixed token, intelligent review is on at once. Otherwise the hospital's
                // flag is fetched, and the right button gets its label only when the reply
                // arrives.
                if (Config.ngariToken.equals("zjjgpt")) {
                    intelligentReview = true;
                    rightButton.setText("智能预审");
                } else {
                    // The request is bound to the activity until DESTROY, so a reply that arrives
                    // after the screen closes is not delivered. A flag of 1 turns review on, and
                    // any other value or an error falls back to "签名".
                    HttpClient.getInstance().create(RecipeRequestApi.class).getIntellectJudicialFlag(detailModel.recipe.getClinicOrgan())
                            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object intelligentReview) {
                            Integer intelligent = (Integer) intelligentReview;
                            if (intelligent == 1) {
                                RecipeDetailActivity.this.intelligentReview = true;
                                rightButton.setText("智能预审");
                            } else {
                                rightButton.setText("签名");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            rightButton.setText("签名");
                        }
                    });
                }
                topRightIcon.setBackgroundResource(R.drawable.ngr_recipe_shanchuwhite);
                rightLayout.setOnClickListener(mNoDoubleClickListener);
                showFragment(1);
                break;
            case 1:
                showSignInfo();
                showFragment(2);
                rightText.setVisibility(View.GONE);
                break;
            case 2:
            case 8:
                showSignInfo();
                showFragment(2);
                rightText.setVisibility(View.GONE);
                break;
            // Status 6 uses the same continuation layout as statuses 12 to 14, and adds the
            // signature info.
            case 6:
                showSignInfo();
                showFragment(2);
                rightLayout.setVisibility(View.GONE);
                leftButton.setText(R.string.ngr_recipe_addrecipe_continue);
                leftButton.setVisibility(View.VISIBLE);
                topRightIcon.setVisibility(View.GONE);

                rightLayout.setOnClickListener(mNoDoubleClickListener);
                showSignInfo();
                break;
            case 7:
                showSignInfo();
                showCheckPassInfo();

                showFragment(2);
                break;
            // Status 9 has no break. It shows the signature info and then falls through to the
            // layout shared with statuses 12, 13 and 14.
            case 9:
                showSignInfo();
            case 12:
            case 13:
            case 14:
                showFragment(2);
                rightLayout.setVisibility(View.GONE);
                leftButton.setText(R.string.ngr_recipe_addrecipe_continue);
                leftButton.setVisibility(View.VISIBLE);
                topRightIcon.setVisibility(View.GONE);

                rightLayout.setOnClickListener(mNoDoubleClickListener);
                break;
            // Statuses 11 and 19 set the retry label from a resource. onClick only resubmits when
            // that label reads "重试".
            case 11:
            case 19:
                showFragment(2);
                rightLayout.setVisibility(View.GONE);
                leftButton.setText(R.string.ngr_recipe_addrecipe_retryrecipe);
                leftButton.setVisibility(View.VISIBLE);
                break;
            case 16:
                rightLayout.setVisibility(View.GONE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                leftButton.setText("撤销处方");
                showSignInfo();
                showFragment(2);
                break;
            case 17:
                showSignInfo();
                showFragment(2);
                rightLayout.setVisibility(View.GONE);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.ngr_recipe_addrecipe_continue);
                topRightIcon.setVisibility(View.GONE);
                break;
            // Any status not listed hides the whole button bar and the top-right area.
            default:
                rightLayout.setVisibility(View.GONE);
                rightLayout.setEnabled(false);

                findViewById(R.id.linearLayout_button).setVisibility(View.GONE);
                showSignInfo();
                showFragment(2);
                break;
        }

        // The not-passed block, and the memo and checker texts bound with it, are filled only when
        // the server sent at least one reason.
        if(detailModel.reasonAndDetails !=null&&detailModel.reasonAndDetails.size()!=0){
            notPassLayout.setVisibility(View.VISIBLE);
            notPassReasonList.setAdapter(new NotPassReasonAdapter(getActivity(),detailModel));
            bindRecipeMemo();
        }

    }

    /**
     * Views whose value is empty keep their previous text. Only the memo pair and the failure memo
     * are hidden explicitly when empty. recipe and detailModel.recipe refer to the same object
     * after a load, so reading from either gives the same data.
     */
    private void bindRecipeMemo() {

        if(!StringUtils.isEmpty(detailModel.recipe.supplementaryMemo)){
            tipText.setVisibility(View.VISIBLE);
            supplementText.setVisibility(View.VISIBLE);
            supplementText.setText(recipe.supplementaryMemo);
        }else {
            tipText.setVisibility(View.GONE);
            supplementText.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(detailModel.recipe.getCheckerText())){
            checkMedicineText.setText(detailModel.recipe.getCheckerText());
        }
        if(!StringUtils.isEmpty(detailModel.recipe.checkDateYs)){
            checkDateText.setText(detailModel.recipe.checkDateYs);
        }
        if(StringUtils.isEmpty(detailModel.recipe.getCheckFailMemo())){
            checkFailMemoText.setVisibility(View.GONE);
        }else {
            checkFailMemoText.setVisibility(View.VISIBLE);
            // The failure memo is shown as a resource label followed directly by the memo text.
            checkFailMemoText.setText(getActivity().getResources().getText(R.string.ngr_recipe_addrecipe_beizhu) + detailModel.recipe.getCheckFailMemo());
        }
    }

    /**
     * Called only for status 7. It fills the checker name and check date in the pass block and
     * leaves a view untouched when its value is empty.
     */
    private void showCheckPassInfo() {
        checkPassLayout.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(detailModel.recipe.getCheckerText())) {
            checkPassMedicineText.setText(detailModel.recipe.getCheckerText());
        }
        if (!StringUtils.isEmpty(detailModel.recipe.checkDateYs)) {
            checkPassDateText.setText(detailModel.recipe.checkDateYs);
        }
    }

    /**
     * Shows the signature area. For the doctor and for the checker, it shows the signature image
     * when the server sent a path, and plain text otherwise.
     */
    private void showSignInfo() {
        if (detailModel == null) {
            return;
        }
        signArea.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(detailModel.doctorSignImg)) {
            doctorSignText.setVisibility(View.GONE);
            doctorSignImage.setVisibility(View.VISIBLE);
            // While Glide loads, a rounded rectangle with the doctor's name in orange serves as
            // the placeholder. The URL is Config.pushHost, then the path, then the
            // SysImageSizeConfig.Image suffix.
            HintTextDrawable drawabl = HintTextDrawable.builder().beginConfig()
                    .fontSize(DensityUtils.spToPx(26.0F))
                    .textColor(Color.parseColor("#ff950c"))
                    .borderColor(Color.parseColor("#ff950c"))
                    .withBorder(DensityUtils.dp2px(1.0F))
                    .endConfig()
                    .buildRoundRect(AppSession.doctor.name, Color.parseColor("#FFFFFF"), DensityUtils.dp2px(8.0F));
            Glide.with(this).load(Config.pushHost + detailModel.doctorSignImg +
                    SysImageSizeConfig.Image.toString()).placeholder(drawabl).into(doctorSignImage);
        } else {
            // Without an image path, the name is taken from the login info rather than from
            // AppSession.doctor.
            doctorName = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName();
            doctorSignText.setText(doctorName);
        }
        // The checker block is hidden when no checker is named or when the status is 15, even if a
        // checker image path exists.
        if (StringUtils.isEmpty(detailModel.recipe.getCheckerText()) || detailModel.recipe.status.equals(15)) {
            checkerSignLayout.setVisibility(View.GONE);
        } else {
            checkerSignLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(detailModel.checkerSignImg)) {
                checkerSignText.setVisibility(View.GONE);
                checkerSignImage.setVisibility(View.VISIBLE);
                HintTextDrawable drawabl = HintTextDrawable.builder().beginConfig()
                        .fontSize(DensityUtils.spToPx(26.0F))
                        .textColor(Color.parseColor("#ff950c"))
                        .borderColor(Color.parseColor("#ff950c"))
                        .withBorder(DensityUtils.dp2px(1.0F))
                        .endConfig()
                        .buildRoundRect(detailModel.recipe.getCheckerText(), Color.parseColor("#FFFFFF"), DensityUtils.dp2px(8.0F));
                Glide.with(this).load(Config.pushHost + detailModel.checkerSignImg +
                        SysImageSizeConfig.Image.toString()).placeholder(drawabl).into(checkerSignImage);
            } else {
                checkerSignText.setText(detailModel.recipe.getCheckerText());
            }
        }
    }

    /**
     * Buttons are dispatched on the label text that bindRecipeData set. Left-button actions are
     * not gated by loaded, while the top-right area and the right button are.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {// 返回按钮
            this.finish();
        } else if (id == R.id.llrigtht) {// 右上角按钮
            if (!loaded) {
                return;
            }
            onRightLayoutClick();
        } else if (id == R.id.btnLeft) {// 左侧按钮
            String leftButtonText = leftButton.getText().toString();
            if (leftButtonText.equals("暂存")) {
                saveRecipe();
            } else if (leftButtonText.equals("撤销处方")) {
                showCancelDialog();
            } else if (leftButtonText.equals("重试")) {
                resubmitRecipe();
            } else if (leftButtonText.equals("重新开具")) {
                showReissueDialog();
            } else if (leftButtonText.equals("续方")) {
                loadCheckAndReissue(false);
            }
        } else if (id == R.id.btnRight) {// 右侧按钮
            if (!loaded) {
                return;
            }
            String rightButtonText = rightButton.getText().toString();
            if (rightButtonText.equals("签名")) {
                signRecipe();
            } else if (rightButtonText.equals("智能预审")) {
                // The first click on "智能预审" only posts RecipeRefreshEvent and changes the label,
                // so signing takes a second click on "签名".
                EventBus.getDefault().post(new RecipeRefreshEvent());
                rightButton.setText("签名");
            } else if (rightButtonText.equals("再次确认")) {
                showSecondSignDialog();
            }
        } else if (id == R.id.textview_phone || id == R.id.iv_phone) {
            // Uses the checker's phone number from the loaded recipe. recipe is null until the
            // first successful load.
            AppUtils.callPhone(this, recipe.checkerTel);
        }
    }

    /**
     * The memo typed here is written into detailModel.recipe. That is the same object assigned to
     * request.mRecipe, so the memo is sent with the request.
     */
    private void showSecondSignDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_view_recipe_confirm, null);
        final EditText text = (EditText) view.findViewById(R.id.edittext_content);
        ImageView close = (ImageView) view.findViewById(R.id.ivClose);
        final Dialog dialog = builder.create();
        // show() comes before setContentView so that the dialog window exists and the custom view
        // replaces the default content. Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up
        // the soft keyboard.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.button_confirm).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View view) {
                if (!StringUtils.isEmpty(text.getText().toString())) {
                    RecipeService_DoSecondSignRecipe request = new RecipeService_DoSecondSignRecipe();
                    request.mRecipe = detailModel.recipe;
                    detailModel.recipe.supplementaryMemo = text.getText().toString();
                    RequestHelper.request(request, new RequestHelper.StringCallback() {
                        @Override
                        public void onResult(String string) {
                            // The reply counts as success when the result string contains "0".
                            // Only then does the dialog close and the recipe reload. The failure
                            // callback is empty, so the dialog stays open for another try.
                            if (string.contains("0")) {
                                dialog.dismiss();
                                loadRecipe();
                            }
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int i, String s) {

                        }
                    });

                } else {
                    ToastUtil.show("请填写内容");
                }
            }
        });
    }

    /**
     * The cancel action is on the negative button and dismissal is on the positive one. A true
     * result reloads the recipe and posts RecipeSavedEvent, and false shows the server message. Of
     * the failure codes, only 609 is shown to the user.
     */
    private void showCancelDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(R.string.ngr_recipe_addrecipe_cancel_message);
        builder.setNegativeButton("撤销", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecipeService_CancelService request = new RecipeService_CancelService();
                request.recipeId = detailModel.recipe.getRecipeId();
                RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        Recipe_Cancel_Response response = (Recipe_Cancel_Response) result;
                        if (response.result) {
                            loadRecipe();
                            EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                        } else {
                            ToastUtil.show(response.msg);
                        }
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    @Override
                    public void onFail(int i, String s) {
                        if (i == 609) {
                            ToastUtil.show(s);
                        }
                    }
                });
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks the server to resend this recipe to the hospital system. The call is bound until
     * DESTROY. Success reloads the recipe and posts RecipeSavedEvent, and any error shows a
     * maintenance message.
     */
    private void resubmitRecipe() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(RecipeRequestApi.class).sendNewRecipeToHis(recipeId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object response) {
                LoadingDialog.dismiss();
                ToastUtil.show("已重新提交医院系统", Toast.LENGTH_SHORT);
                loadRecipe();
                EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show("抱歉，医院系统维护中，请稍后再试！", Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * 保存处方单
     */
    private void saveRecipe() {
        // collectRecipeData runs first so that recipe carries the fields from the editable
        // fragment. Code 200 posts RecipeSavedEvent and closes the screen. Code 609 shows the
        // server's msg, or a default when it is empty, in a dialog that ignores outside taps. Any
        // other reply shows a toast.
        LoadingDialog.show(this);
        collectRecipeData();

        recipe.setRecipeId(recipe.getRecipeId());
        UpdateRecipeRequest urr = new UpdateRecipeRequest(this, recipe, recipeDetails);
        urr.setFailCallback(new FailCallback() {

            @Override
            public void processFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
        urr.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    finish();
                    EventBus.getDefault().post(
                            new AddRecipeActivity.RecipeSavedEvent());
                } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                    try {
                        String msg = new JSONObject(responseInfo.result).getString("msg");
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                        CustomDialog customDialog = builder.setMessage(StringUtils.isEmpty(msg) ? "暂存失败" : msg).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        builder.show();
                        customDialog.setCanceledOnTouchOutside(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show("暂存失败", Toast.LENGTH_SHORT);
                }
            }
        });
        urr.execute();
    }

    /**
     * 签名
     */
    private void signRecipe() {
        // Entry point of the 签名 label. With esignType equal to gdsignType, the flow is
        // startBelrerixSign, onSignCertsLoaded, an optional bind check, confirmSign, signRecipeData
        // and then signAndSend. Otherwise confirmSign leads straight to signAndSend. A recipe with
        // no drug rows starts neither flow.
        if (recipeDetails == null || recipeDetails.size() <= 0) {// 未处方
            ToastUtil.show("请选择处方药", Toast.LENGTH_SHORT);
            return;
        }
        if(Config.esignType.equals(Config.gdsignType)){
            startBelrerixSign();
        }else {
            confirmSign();
        }
    }

    /**
     * In the cloud-key path this runs after the certificate checks; in the other path it runs
     * straight away. A doctor with no sign image, or with the value "0", is sent to the signature
     * settings route. Otherwise the server is asked whether the drugs can be delivered, and the
     * answer appears in red in the confirmation.
     */
    private void confirmSign() {
        if (StringUtils.isEmpty(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getSignImage())
                || AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getSignImage().equals("0")) {// 无签名
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
            builder.setMessage("您还没有个人签名，请添加签名").setPositiveButton("添加签名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ARouter.getInstance().build("/settings/mysign").withBoolean("fromConsulation", true).navigation(getActivity());
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {// 已经有签名
            HttpClient.getInstance().create(RecipeRequestApi.class).recipeCanDelivery(recipe, recipeDetails)
                    .compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
                @Override
                public void onNext(Object o) {
                    // The reply is cast to Boolean, and true selects the line saying delivery is
                    // supported.
                    final boolean send = (Boolean) o;
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                    builder.setMessage(Html.fromHtml("您已添加过签名，是否现在签名确认？<br><font color='#FF0000'>"
                            + (send ? "*该处方单药品支持配送到家" : " *该处方单药品无法配送到家，如有疑问，请联系医院")
                            + "</font>"));
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On "是", the cloud-key path first signs the recipe data with the
                            // certificate and keeps the loading dialog up until that finishes. The
                            // other path submits at once.
                            if(Config.esignType.equals(Config.gdsignType)){
                                LoadingDialog.show(RecipeDetailActivity.this);
                                signRecipeData();
                            }else {
                                signAndSend();
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.show("获取是否支持配送到家失败");
                }
            });
        }
    }

    /**
     * Collects the editable fields and submits the signature. With the fixed token, the Rx path in
     * signRecipeRemote is used. Otherwise SignRecipeRequest runs, and its reply is read twice:
     * once with JsonUtils into RecipeBean, and once with JSONObject to get body.signResult.
     */
    private void signAndSend() {
        collectRecipeData();
        if (Config.ngariToken.equals("zjjgpt")) {
            signRecipeRemote();
        } else {
            LoadingDialog.show(this);
            SignRecipeRequest signRecipeRequest = new SignRecipeRequest(this, recipe, recipeDetails);
            signRecipeRequest.setFailCallback(new FailCallback() {
                @Override
                public void processFail(int code, String msg) {
                    LoadingDialog.dismiss();
                    ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                }
            });
            signRecipeRequest.setSuccessListener(new RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    LoadingDialog.dismiss();
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        final RecipeBean recipeBean = JsonUtils.fromJson(responseInfo.result, RecipeBean.class);

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            JSONObject bodyObject = jsonObject.getJSONObject("body");
                            boolean result = bodyObject.getBoolean("signResult");
                            // When signResult is false there are three cases. With errorFlag, the
                            // message is shown and the returned id is set on recipe on confirm.
                            // With scanDrugStock, "是" (the negative button) signs again through
                            // signWithRecipeId with that id. Otherwise the id is kept in
                            // pendingRecipeId and a toast asks the user to retry.
                            if (result) {
                                handleSignResult(recipeBean.body);
                            } else {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                                if (recipeBean.body.errorFlag) {
                                    CustomDialog customDialog = builder.setMessage(recipeBean.body.msg)
                                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    recipe.setRecipeId(recipeBean.body.recipeId);
                                                }
                                            })
                                            .create();
                                    customDialog.show();
                                    customDialog.setCanceledOnTouchOutside(false);
                                } else if (recipeBean.body.scanDrugStock) {
                                    builder.setMessage(recipeBean.body.msg)
                                            .setNegativeButton(getStringBase(R.string.ngr_recipe_shi), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            signWithRecipeId(recipeBean.body.recipeId);
                                        }
                                    }).setPositiveButton(getStringBase(R.string.ngr_recipe_fou), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                } else {
                                    pendingRecipeId = recipeBean.body.recipeId;
                                    ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (responseInfo.result.contains("\"code\":609")) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            String msg = obj.getString("msg");
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                            CustomDialog customDialog = builder.setMessage(StringUtils.isEmpty(msg) ? "签名确认失败，请重试" : msg).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            builder.show();
                            customDialog.setCanceledOnTouchOutside(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_LONG);
                    }
                }
            });
            signRecipeRequest.execute();
        }
    }

    /**
     * Resubmits after the stock prompt. The server-assigned id must be set on recipe before
     * SignConfirmRequest is built, so that the confirmation refers to the saved recipe. Replies
     * are split into code 200, code 609 and other, as in signAndSend, but signResult is read from
     * the parsed RecipeBean only.
     */
    private void signWithRecipeId(int recipeId) {
        recipe.setRecipeId(recipeId);
        SignConfirmRequest signConfirmRequest = new SignConfirmRequest(this, recipe, recipeDetails);
        signConfirmRequest.setSuccessListener(new RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> result) {
                if (result.result.contains("\"code\":200")) {
                    final RecipeBean recipeBean = JsonUtils.fromJson(result.result, RecipeBean.class);
                    if (recipeBean.body.signResult) {
                        handleSignResult(recipeBean.body);
                    } else {
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                        CustomDialog customDialog = builder.setMessage(recipeBean.body.msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                recipe.setRecipeId(recipeBean.body.recipeId);
                            }
                        }).create();
                        builder.show();
                        customDialog.setCanceledOnTouchOutside(false);
                    }
                } else if (result.result.contains("\"code\":609")) {
                    try {
                        JSONObject obj = new JSONObject(result.result);
                        String msg = obj.getString("msg");
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                        CustomDialog customDialog = builder.setMessage(StringUtils.isEmpty(msg) ? "签名确认失败，请重试" : msg).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        builder.show();
                        customDialog.setCanceledOnTouchOutside(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                }
            }
        });
        signConfirmRequest.setFailCallback(new FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
            }
        });
        signConfirmRequest.execute();
    }

    /**
     * 通过接口签名处方
     */
    private void signRecipeRemote() {
        // Used with the fixed token. The stream delivers a RecipeBean.BodyBean instead of raw
        // JSON. When signResult is false: errorFlag offers to continue through signWithSeal,
        // scanDrugStock sends a SignConfirmRequest inline on "是", and otherwise pendingRecipeId
        // keeps the returned id.
        LoadingDialog.show(RecipeDetailActivity.this);
        HttpClient.getInstance().create(RecipeRequestApi.class).signRecipeExt(recipe, recipeDetails)
                .compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {

            @Override
            public void onNext(Object resultBody) {
                RecipeBean.BodyBean body = (RecipeBean.BodyBean) resultBody;
                final RecipeBean.BodyBean resultBean = body;
                LoadingDialog.dismiss();
                if(body.signResult){
                    handleSignResult(resultBean);
                }else {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                    if (resultBean.errorFlag) {
                        CustomDialog customDialog = builder.setMessage(resultBean.errorMsg + "\n是否继续开处方").setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                signWithSeal(resultBean.recipeId);
                            }
                        }).create();
                        builder.show();
                        customDialog.setCanceledOnTouchOutside(false);
                    } else if (resultBean.scanDrugStock) {
                        builder.setMessage(resultBean.msg)
                                .setNegativeButton(getStringBase(R.string.ngr_recipe_shi), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                recipe.setRecipeId(resultBean.recipeId);
                                SignConfirmRequest signConfirm = new SignConfirmRequest(RecipeDetailActivity.this,
                                        recipe, recipeDetails);
                                signConfirm.setSuccessListener(new RequestSuccessListener() {
                                    @Override
                                    public void processSuccess(ResponseInfo<String> responseInfo) {
                                        if (responseInfo.result.contains("\"code\":200")) {
                                            RecipeBean resultBean = JsonUtils.fromJson(responseInfo.result, RecipeBean.class);
                                            if (resultBean.body.signResult) {
                                                handleSignResult(resultBean.body);
                                            } else {
                                                ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }
                                });
                                signConfirm.setFailCallback(new FailCallback() {
                                    @Override
                                    public void processFail(int code, String msg) {
                                        ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                    }
                                });
                                signConfirm.execute();
                            }
                        }).setPositiveButton(getStringBase(R.string.ngr_recipe_fou), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        pendingRecipeId = resultBean.recipeId;
                        ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
            }
        });


    }

    /**
     * Continues a signature that the server rejected with errorFlag. recipe takes the returned id,
     * and continueSignAfterCheckFailed sends it. Only a code 200 reply with signResult true goes
     * on to handleSignResult.
     */
    private void signWithSeal(int recipeId) {
        recipe.setRecipeId(recipeId);
        ContinueSignRequest request = new ContinueSignRequest(this, recipe, recipeDetails);
        request.setSuccessListener(new RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result.contains("\"code\":200")) {
                    final RecipeBean signResultBean = JsonUtils.fromJson(responseInfo.result, RecipeBean.class);
                    if (signResultBean.body.signResult) {
                        handleSignResult(signResultBean.body);
                    } else {
                        ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                    }

                }
            }
        });
        request.setFailCallback(new FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                ToastUtil.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
            }
        });
        request.continueSignAfterCheckFailed();
    }

    /**
     * The shared step after the server reports signResult true. In the cloud-key path, the seal
     * image is uploaded first unless the CERT preference for this login id records an earlier
     * success, and the PDF is signed next. Each later step ends with the success toast,
     * RecipeSavedEvent and a reload, even on an error or empty data.
     */
    private void handleSignResult(RecipeBean.BodyBean responseBean) {
        if(Config.esignType.equals(Config.gdsignType)){
            LoadingDialog.show(RecipeDetailActivity.this);
            if (!PrefsWriter.getBoolean("CERT", "UPLOAD_IMAGE" + AppSession.doctor.loginId, false)) {
                signWithSealImage(responseBean);
            } else {
                loadRecipePdf(responseBean);
            }
        }else {
            ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
            loadRecipe();
        }
    }


    /**
     * 收集处方单内容
     */
    private void collectRecipeData() {
        // Returns when no recipe has been loaded. The method reads editFragment, which only
        // showFragment(1) creates, so callers rely on the editable fragment having been shown.
        if (recipe == null) {
            return;
        }
        recipe.medicalPayFlag = editFragment.addRecipeFlag;

        recipe.setMemo(editFragment.remarkEdit.getText().toString());// 备注
        // Both buffers are cleared first so that a repeated call does not append to the previous
        // text. Names and ICD-10 codes are joined with a full-width semicolon and no trailing one:
        // diseases A (J00) and B (J01) give "A；B" and "J00；J01". An empty list gives two empty
        // strings.
        editFragment.textBuffer.setLength(0);

        editFragment.idBuffer.setLength(0);

        for (int i = 0; i < editFragment.diseases.size(); i++) {
            editFragment.textBuffer.append(editFragment.diseases.get(i).getDiseasName());
            editFragment.idBuffer.append(editFragment.diseases.get(i).getIcd10());
            if (i != editFragment.diseases.size() - 1) {
                editFragment.textBuffer.append("；");
                editFragment.idBuffer.append("；");
            }
        }

        recipe.setOrganDiseaseName(editFragment.textBuffer.toString());

        recipe.setOrganDiseaseId(editFragment.idBuffer.toString());

        if (recipe.getRecipeType().intValue() == 3) {

            // Integer.parseInt throws NumberFormatException when the copy-count text is empty or
            // is not a decimal number, so for recipe type 3 that field must hold digits.
            recipe.setCopyNum(Integer.parseInt(editFragment.copyNumText.getText().toString()));

            recipe.tcmUsePathways = editFragment.useTypeEdit.getText().toString();
            recipe.tcmUsingRate = editFragment.useNumEdit.getText().toString();

            recipe.recipeMemo = editFragment.memoEdit.getText().toString();
        } else if (recipe.getRecipeType().intValue() == 3) {

            recipe.recipeMemo = editFragment.memoEdit.getText().toString();
        }

        // Each call replaces recipeExtend with a new object. Fields that the chosen branch does
        // not set stay at their defaults, so values from the other branch are not carried over.
        if (editFragment.isWuchangOrgan) {
            Recipe.RecipeExtend recipeExtend = new Recipe.RecipeExtend();
            recipeExtend.mainDieaseDescribe = editFragment.chiefComplaintEdit
                    .getText().toString();
            recipeExtend.currentMedical = editFragment.presentIllnessEdit.getText()
                    .toString();
            recipeExtend.histroyMedical = editFragment.pastHistoryEdit.getText()
                    .toString();
            recipeExtend.allergyMedical = editFragment.allergyEdit.getText()
                    .toString();
            recipeExtend.onsetDate = editFragment.onsetDateText.getText()
                    .toString();

            recipe.recipeExtend = recipeExtend;
        } else {
            Recipe.RecipeExtend recipeExtend = new Recipe.RecipeExtend();
            recipeExtend.historyOfPresentIllness = editFragment.historyEdit.getText()
                    .toString();
            recipeExtend.mainDieaseDescribe = editFragment.mainEdit.getText()
                    .toString();
            recipeExtend.handleMethod = editFragment.actionEdit.getText()
                    .toString();
            recipe.recipeExtend = recipeExtend;
        }
    }

    /**
     * 状态相关的右侧按钮事件
     */
    private void onRightLayoutClick() {
        // Statuses -1 and 0 delete the recipe, status 1 opens the more popup, and any other status
        // ignores the click.
        switch (detailModel.recipe.status) {
            case -1:
            case 0:
                deleteRecipe();
                break;
            case 1:
                showMorePopup();
                break;
            default:// 其它不处理
                break;
        }
    }

    /**
     * 查询可续方药品并提示
     *
     * @param reissue 续方/重新开具 true: 重新开具，false：续方
     */

    private void loadCheckAndReissue(final Boolean reissue) {
        // Asks the server which drugs can be reused and stores that list in
        // detailModel.recipedetails, which is passed on to AddRecipeActivity. With drugs X, Y and
        // Z the prompt begins "X、Y、Z". An empty or null result asks instead whether to write a new
        // prescription.
        LoadingDialog.show(this);
        GetRecipeCheckRequest request = new GetRecipeCheckRequest();
        request.recipeId = recipeId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                if (result != null) {
                    detailModel.recipedetails = (List<Recipedetail>) result;
                    int validCount = detailModel.recipedetails.size();
                    if (validCount == 0) {
                        showReissueConfirm(reissue, "没有药品可进行续方，确认是否重新开方？");
                    } else {
                        String drugNames = null;
                        for (int i = 0; i < validCount; i++) {
                            if (drugNames == null) {
                                drugNames = detailModel.recipedetails.get(i).getDrugName();
                            } else {
                                drugNames += "、" + detailModel.recipedetails.get(i).getDrugName();
                            }
                        }
                        showReissueConfirm(reissue, drugNames + "可进行续方,确认是否续方？");
                    }
                } else {
                    detailModel.recipedetails.clear();
                    showReissueConfirm(reissue, "没有药品可进行续方，确认是否重新开方？");
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * With reissue true, the server is first asked to re-create the recipe, and its reply replaces
     * the drug list before AddRecipeActivity opens. With reissue false, AddRecipeActivity opens
     * directly with the checked list. A failed re-create only closes the loading dialog.
     */
    private void showReissueConfirm(final boolean reissue, String message) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        CustomDialog dialog = builder.setMessage(message).setPositiveButton(R.string.ngr_recipe_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (reissue) {
                    LoadingDialog.show(RecipeDetailActivity.this);
                    RecipeService_ReCreatedRecipe request = new RecipeService_ReCreatedRecipe();
                    request.recipeId = recipeId;
                    RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable result) {
                            LoadingDialog.dismiss();
                            if (result != null) {
                                detailModel.recipedetails = (List<Recipedetail>) result;
                            } else {
                                detailModel.recipedetails.clear();
                            }
                            AddRecipeActivity.start(RecipeDetailActivity.this, detailModel, true);
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int i, String s) {
                            LoadingDialog.dismiss();
                        }
                    });
                } else {
                    AddRecipeActivity.start(RecipeDetailActivity.this, detailModel, false, true);
                }
            }
        }).setNegativeButton(R.string.ngr_recipe_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * The confirm action is on the negative button. It starts the drug check with reissue true, so
     * the re-create request only runs after a second confirmation in showReissueConfirm.
     */
    private void showReissueDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        CustomDialog dialog = builder.setMessage("您可开具一张新的处方，该处方将被撤销").setNegativeButton(R.string.ngr_recipe_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadCheckAndReissue(true);
            }
        }).setPositiveButton(R.string.ngr_recipe_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * 显示更多的按钮
     */
    private void showMorePopup() {
        // Builds a new MorePopWindow each time, anchored at the top-right icon. The cancel entry
        // closes the popup right after opening its confirmation. Code 200 then posts
        // RecipeSavedEvent and closes the screen, and any other code shows the server msg and
        // reloads once it is confirmed.
        try {
            //这里的view其实就是PopupWindow中显示的内容
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.ngr_recipe_item_recipemore, null);
            morePopup = new MorePopWindow(this, view);
            morePopup.showAt(topRightIcon);
            LinearLayout cancelRecipe = (LinearLayout) view
                    .findViewById(R.id.llchexiaorecipe);
            cancelRecipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.show(
                            RecipeDetailActivity.this,
                            "撤销后处方单将失效，确定撤销吗？",
                            new ConfirmListener() {

                                @Override
                                public void confirminterface() {
                                    LoadingDialog.show(RecipeDetailActivity.this);
                                    CancelRecipeRequest cancelRecipeRequest = new CancelRecipeRequest(
                                            RecipeDetailActivity.this, recipeId);
                                    cancelRecipeRequest
                                            .setSuccessListener(new RequestSuccessListener() {

                                                @Override
                                                public void processSuccess(
                                                        ResponseInfo<String> responseInfo) {
                                                    try {
                                                        LoadingDialog.dismiss();
                                                        JSONObject jsonObject = new JSONObject(
                                                                responseInfo.result);
                                                        if (jsonObject
                                                                .getInt("code") == 200) {
                                                            EventBus.getDefault().post(
                                                                    new AddRecipeActivity.RecipeSavedEvent());
                                                            finish();
                                                        } else {
                                                            CustomDialog
                                                                    .showConfirm(RecipeDetailActivity.this,
                                                                            jsonObject
                                                                                    .getString("msg"),
                                                                            new ConfirmListener() {

                                                                                @Override
                                                                                public void confirminterface() {
                                                                                    loadRecipe();
                                                                                }
                                                                            });
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                    cancelRecipeRequest
                                            .setFailCallback(new FailCallback() {

                                                @Override
                                                public void processFail(int code,
                                                                        String msg) {
                                                    LoadingDialog.dismiss();
                                                }
                                            });
                                    cancelRecipeRequest.execute();
                                }
                            });

                    morePopup.dismiss();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除处方单.
     */
    private void deleteRecipe() {
        // After confirmation, code 200 posts RecipeSavedEvent before finish, any other code shows
        // a toast, and a failed request only closes the loading dialog.
        CustomDialog.showConfirm(this, "确定删除处方单吗？",
                new ConfirmListener() {

                    @Override
                    public void confirminterface() {
                        LoadingDialog.show(RecipeDetailActivity.this);
                        DeleteRecipeRequest deleteRecipeRequest = new DeleteRecipeRequest(
                                RecipeDetailActivity.this, recipeId);
                        deleteRecipeRequest.setFailCallback(new FailCallback() {

                            @Override
                            public void processFail(int code, String msg) {
                                LoadingDialog.dismiss();
                            }
                        });
                        deleteRecipeRequest.setSuccessListener(new RequestSuccessListener() {

                            @Override
                            public void processSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    LoadingDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    if (jsonObject.getInt("code") == 200) {
                                        EventBus.getDefault().post(
                                                new AddRecipeActivity.RecipeSavedEvent());

                                        finish();
                                    } else {
                                        ToastUtil.show("删除处方失败", Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        deleteRecipeRequest.execute();
                    }
                });
    }


    /**
     * 动态加载各种的Fragment
     *
     * @param whichFragment 1为可编辑处方单
     *                      2为不可编辑处方单
     */
    @SuppressLint("CommitTransaction")
    private void showFragment(int whichFragment) {
        // Each fragment is created once and then reused. The bundle is always empty, so putAll
        // adds nothing and the fragment keeps its earlier arguments. replace swaps the content
        // container, so only one of the two fragments is attached at a time.
        try {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            Bundle bundle = new Bundle();
            switch (whichFragment) {
                case 1:
                    if (editFragment == null) {
                        editFragment = new RecipedetailCanEditFragment();
                        editFragment.setArguments(bundle);
                    } else {
                        editFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_content,
                            editFragment);
                    break;
                case 2:
                    if (noEditFragment == null) {
                        noEditFragment = new RecipedetailCanNotEditFragment();
                        noEditFragment.setArguments(bundle);
                    } else {
                        noEditFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_content,
                            noEditFragment);
                    // Child recipes get a light green background on the signature area. Reading
                    // detailModel here requires a loaded model.
                    if (detailModel.childRecipeFlag) {
                        signArea.setBackgroundColor(Color.parseColor("#EEFFF2"));
                        signLayout.setBackgroundColor(Color.parseColor("#EEFFF2"));
                    }
                    break;
            }
            // FragmentTransaction.commit is asynchronous, so the fragment's views are not ready as
            // soon as this returns.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取处方PDF后进行签章
     */
    private void loadRecipePdf(final RecipeBean.BodyBean responseBody) {
        // Fetches the PDF and seal position for the signed recipe. A non-null bean leads to the
        // cloud-key PDF signature. A null bean or an error ends in the success path, because
        // signResult was already true.
        HttpClient.getInstance().create(RecipeRequestApi.class).signCreateRecipePdf(responseBody.recipeId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        RecipePDFBean pdfBean = (RecipePDFBean) o;
                        if (pdfBean != null) {
                            signWithPdf(responseBody, pdfBean);
                        } else {
                            ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
                            EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                            loadRecipe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                        loadRecipe();
                    }
                });
    }

    /**
     * 初始化云密钥并查找签名证书
     */
    private void startBelrerixSign() {
        // Resets the signature state before a new attempt. The previous certificate is freed and
        // set to null so that an old match cannot pass the lookup in onSignCertsLoaded. The
        // previous crypto session is ended before the factory creates a new one.
        LoadingDialog.show(this);
        if (certificate != null) {
            certificate.free();
            certificate = null;
        }
        if (cryptoInterface != null) {
            try {
                cryptoInterface.end();
            } catch (PkiException e) {
                e.printStackTrace();
            }
        }
        cryptoInterface = BelrerixCryptoFactory.createBelrerixCrypto(2);
        try {
            cryptoInterface.init(this);
            cloudKeyInterface = (BelrerixCloudKeyInterface) cryptoInterface.getBelrerixCloudKeyInterface();
            // The cloud-key host is set from Config.serverUrl and serverPort only when no host is
            // configured yet.
            if (TextUtils.isEmpty(BelrerixCloudKeyConfiguration.getCustomerConfig().getCKHost())) {
                cloudKeyInterface.BelrerixCloudKeyInitConfig(this, Config.serverUrl, Config.serverPort);
            }
            // refresh and the certificate listing run on the single-thread executor, off the UI
            // thread, and the list comes back through runOnUiThread. A PkiException here or during
            // init closes the loading dialog and shows a failure toast.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        cryptoInterface.refresh();
                        final List<Certificate> certs = cryptoInterface.getCertInterface().getSignCertList();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSignCertsLoaded(certs);
                            }
                        });
                    } catch (PkiException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                ToastUtil.show("签名失败");
                            }
                        });
                    }
                }
            });
        } catch (PkiException e) {
            e.printStackTrace();
            LoadingDialog.dismiss();
            ToastUtil.show("签名失败");
        }
    }

    /**
     * 在证书列表中查找与登录账号对应的证书
     */
    private void onSignCertsLoaded(final List<Certificate> certs) {
        // Looks for the certificate whose cloud-key account equals AppSession.doctor.loginId and
        // stops at the first match. A certificate whose lookup throws or whose account differs is
        // skipped. certificate is written in doInBackground and read in onPostExecute, which
        // AsyncTask runs afterwards on the UI thread. A null or empty list shows the download
        // prompt directly.
        if (certs != null && certs.size() != 0) {
            new AsyncTask<String, Void, String>() {
                String account = null;

                @Override
                protected String doInBackground(String... params) {
                    for (Certificate cert : certs) {
                        try {
                            account = cloudKeyInterface.BelrerixCloudKeyGetAccount(cert);
                            if (TextUtils.isEmpty(account) || !account.equals(AppSession.doctor.loginId)) {
                                continue;
                            }
                            certificate = cert;
                        } catch (PkiException e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                    return account;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    LoadingDialog.dismiss();
                    // No matching certificate shows the download prompt. belrerixSignMode 1 or 2 goes
                    // straight to confirmSign; any other mode checks the device binding first.
                    if (certificate == null) {
                        showCertDialog(2);
                    } else if (Config.envCode != 1 && Config.envCode != 2) {
                        checkBindStatus();
                    } else {
                        confirmSign();
                    }
                }
            }.execute();
        } else {
            LoadingDialog.dismiss();
            showCertDialog(2);
        }
    }

    /**
     * @param type 2为未下载证书，其它为证书已到期
     */
    private void showCertDialog(int type) {
        // The download choice opens BelreRixActivity. Signing is not resumed from here, so the
        // doctor starts signing again afterwards.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        if (type == 2) {
            builder.setMessage("您还没有下载证书，请先下载证书");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("下载证书", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BelreRixActivity.start(RecipeDetailActivity.this);
                    dialog.dismiss();
                }
            }).show();
        } else {
            builder.setMessage("证书已到期，无法进行处方签名");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * 查询证书与本设备的绑定状态，未绑定时进行绑定
     */
    public void checkBindStatus() {
        // Reads the bind status off the UI thread. A status of 1 leads to confirmSign for a valid
        // certificate or to the expiry dialog for an expired one, and any other value starts
        // bindDevice. A PkiException gives null and the flow stops with no message, because
        // publishProgress only reaches the default onProgressUpdate.
        new AsyncTask<Void, String, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer status;
                try {
                    status = cloudKeyInterface.BelrerixCloudKeyGetBindStatus(certificate);
                } catch (PkiException e) {
                    e.printStackTrace();
                    publishProgress(e.getLocalizedMessage());
                    status = null;
                }
                return status;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
                if (status == null) {
                    return;
                }
                if (status.intValue() == 1) {
                    if (certificate.isInValidity()) {
                        confirmSign();
                    } else {
                        showCertDialog(1);
                    }
                } else {
                    bindDevice();
                }
            }
        }.execute();
    }

    /**
     * 绑定后再次确认绑定状态
     */
    public void recheckBindStatus() {
        // Called when bindDevice reports that the device is not bound. It runs the status query
        // once more and, unlike checkBindStatus, does not start binding again. A device that is
        // still unbound therefore ends with a failure toast rather than another bind attempt.
        new AsyncTask<Void, String, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Integer status;
                try {
                    status = cloudKeyInterface.BelrerixCloudKeyGetBindStatus(certificate);
                } catch (PkiException e) {
                    e.printStackTrace();
                    publishProgress(e.getLocalizedMessage());
                    status = null;
                }
                return status;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
                if (status == null) {
                    return;
                }
                if (status.intValue() == 1) {
                    ToastUtil.show("绑定成功");
                    if (certificate.isInValidity()) {
                        confirmSign();
                    } else {
                        showCertDialog(1);
                    }
                } else {
                    ToastUtil.show("操作失败，请稍后重试");
                }
            }
        }.execute();
    }

    /**
     * 将云密钥绑定到本设备
     */
    public void bindDevice() {
        // The callback's result is cast to Boolean. A false result queries the status once more
        // through recheckBindStatus, and true continues as for a bound device. A PkiException from
        // the call is only logged, and the flow stops there.
        try {
            cloudKeyInterface.BelrerixCloudKeyBindThisDevice(this, AppSession.doctor.loginId, new BelrerixCloudKeyCallBack() {
                @Override
                public void complete(int code, String message, Object result) {
                    Boolean bound = (Boolean) result;
                    if (!bound) {
                        recheckBindStatus();
                    } else {
                        ToastUtil.show("绑定成功");
                        if (certificate.isInValidity()) {
                            confirmSign();
                        } else {
                            showCertDialog(1);
                        }
                    }
                }
            });
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用证书对处方数据进行签名
     */
    private void signRecipeData() {
        // Serializes the collected recipe and drug list with Gson and signs the UTF-8 bytes with
        // the matched certificate. The algorithm depends on whether the certificate is SM2, and
        // setDetached(false) keeps the content inside the signed data. Any exception returns null,
        // which closes the loading dialog and shows a failure toast. On success, the signature is
        // stored in recipeSignature as Base64 without line breaks, and then signAndSend runs.
        collectRecipeData();
        SignSrcBean srcBean = new SignSrcBean();
        srcBean.setRecipe(recipe);
        srcBean.setRecipedetailList(recipeDetails);
        String source = new Gson().toJson(srcBean);
        new AsyncTask<String, String, byte[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected byte[] doInBackground(String... params) {
                Certificate cert = null;
                try {
                    cert = certificate;
                    SignedDataSignInterface signInterface = cryptoInterface.getSignedDataSignInterface();
                    if (cryptoInterface.getCertInterface().isSm2(cert)) {
                        signInterface.setSignAlgorithm(0, 25);
                    } else {
                        signInterface.setSignAlgorithm(0, 4);
                    }
                    signInterface.setSignCertificate(cert);
                    signInterface.setDetached(false);
                    signInterface.setIncludeCertOption(4);
                    // The whole byte array is signed from offset 0 with its own length; for the
                    // JSON text "{}" that length is 2.
                    return signInterface.sign(null, params[0].getBytes("utf-8"), 0,
                            params[0].getBytes("utf-8").length);
                } catch (CertRevokedException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                } catch (UserCancelException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(byte[] signed) {
                super.onPostExecute(signed);
                if (signed == null) {
                    LoadingDialog.dismiss();
                    ToastUtil.show("签名失败");
                    return;
                }
                recipeSignature = Base64.encodeToString(signed, 2);
                signAndSend();
            }
        }.execute(source);
    }

    /**
     * A single worker shared by every startBelrerixSign call. Tasks run one at a time in the order
     * they are submitted, and onDestroy shuts the executor down.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();//单线程执行器

    /**
     * Signs, in the background, the PDF that loadRecipePdf returned, using the cloud key, and then
     * passes the result on for upload.
     */
    private void signWithPdf(final RecipeBean.BodyBean responseBody, final RecipePDFBean pdfBody) {

        new AsyncTask<byte[], String, Boolean>() {
            @Override
            protected Boolean doInBackground(byte[]... params) {
                return signPdfInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean signResult) {
                onSealedPdf(signResult);
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                showProgress(progress);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Boolean signPdfInBackground(byte[]... arg0) {
                Boolean result = false;
                try {
                    String pdfString = pdfBody.getPdfData();
                    if (TextUtils.isEmpty(pdfString)) {
                        return false;
                    }
                    signedPdfStream = new ByteArrayOutputStream();
                    // The seal rectangle runs from (x, y) to (x + width + 20, y + height) on the
                    // given page. For x 100, y 200, width 80 and height 40 it is (100, 200) to
                    // (200, 240). The signed bytes are written into the shared signedPdfStream.
                    cloudKeyInterface.BelrerixCloudKeyRemotePDFSign(certificate, new ByteArrayInputStream(Base64.decode(pdfString, Base64.NO_WRAP)), signedPdfStream, pdfBody.getPositionX(), pdfBody.getPositionY(), pdfBody.getPositionX() + pdfBody.getSealSizeWidth() + 20, pdfBody.getPositionY() + pdfBody.getSealSizeheight(), pdfBody.getPositionPage(), null, null);
                    // The stream was created just above, so result is true whenever the remote
                    // sign call returns without an exception.
                    result = signedPdfStream != null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                } catch (PkiException e2) {
                    e2.printStackTrace();
                    publishProgress(e2.getMessage());
                } catch (IOException e3) {
                    e3.printStackTrace();
                    publishProgress(e3.getMessage());
                } finally {
                    // The certificate is freed after every PDF attempt, whether it succeeded or
                    // not, so the next signature must find it again through startBelrerixSign.
                    if (certificate != null) {
                        certificate.free();
                        certificate = null;
                    }
                }
                return result;
            }

            protected void showProgress(String... progress) {
                super.onProgressUpdate(progress);
            }

            // Closes the loading dialog opened in handleSignResult. A signed PDF is encoded as
            // Base64 without line breaks and uploaded. A missing PDF or an error still ends in the
            // success path.
            protected void onSealedPdf(Boolean result) {
                super.onPostExecute(result);
                LoadingDialog.dismiss();
                if (result){
                    String encodedBase64 = Base64.encodeToString(signedPdfStream.toByteArray(), 2);
                    uploadSignedPdf(encodedBase64, responseBody);
                } else {
                    ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
                    EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                    loadRecipe();
                }
            }
        }.execute();
    }

    /**
     * Written by the background PDF task and read in onSealedPdf. Each attempt replaces it with a
     * new stream.
     */
    ByteArrayOutputStream signedPdfStream = null;

    /**
     * Sends the signed PDF together with the recipe id and the login id. Both outcomes show the
     * success toast, post RecipeSavedEvent and reload.
     */
    private void uploadSignedPdf(String signedPdf, RecipeBean.BodyBean bodyBean) {

        HttpClient.getInstance().create(RecipeRequestApi.class).saveSignRecipePdf(signedPdf, bodyBean.recipeId, AppSession.doctor.loginId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object result) {
                ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                loadRecipe();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                loadRecipe();
            }
        });

    }

    /**
     * Fetches the doctor's seal image by doctorId. Only non-empty seal data goes on to uploadSeal;
     * otherwise the flow ends in the success path without a PDF signature.
     */
    private void signWithSealImage(final RecipeBean.BodyBean responseBody) {
        HttpClient.getInstance().create(RecipeRequestApi.class).getSignImageByDoctorId(AppSession.doctor.doctorId.intValue())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).
                subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        SignImageDataBan dataBan = (SignImageDataBan) o;
                        if (dataBan != null && !TextUtils.isEmpty(dataBan.sealData)) {
                            uploadSeal(dataBan.sealData, responseBody);
                        } else {
                            ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
                            EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                            loadRecipe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("签名确认成功", Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                        loadRecipe();
                    }
                });
    }

    /**
     * Uploads the decoded seal to the cloud key and records the outcome in the CERT preference,
     * keyed by "UPLOAD_IMAGE" plus the login id. handleSignResult reads that key to skip this step
     * once it has succeeded. On success or failure, the PDF step follows.
     */
    private void uploadSeal(final String sealData, final RecipeBean.BodyBean bodyBean) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    cloudKeyInterface.BelrerixCloudKeyUploadSeal(AppSession.doctor.loginId, Base64.decode(sealData, 2));
                    PrefsWriter.put("CERT", "UPLOAD_IMAGE" + AppSession.doctor.loginId, Boolean.valueOf(true));
                } catch (PkiException e) {
                    e.printStackTrace();
                    PrefsWriter.put("CERT", "UPLOAD_IMAGE" + AppSession.doctor.loginId, Boolean.valueOf(false));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadRecipePdf(bodyBean);
            }
        }.execute();

    }

    @Override
    protected void onDestroy() {
        // The crypto session is ended only if a BELRERIX signature was started. shutdown lets a
        // running lookup finish, but the executor accepts no new tasks afterwards.
        if (certificate != null) {
            // A certificate remains to free only if a lookup found one and no PDF attempt has
            // freed it since.
            certificate.free();
        }
        if (cryptoInterface != null) {
            try {
                cryptoInterface.end();
            } catch (PkiException e) {
                e.printStackTrace();
            }
        }
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void handle(View v, Object result) {

    }
}
