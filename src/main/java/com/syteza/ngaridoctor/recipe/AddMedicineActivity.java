/*
 * Lets the user edit how one drug in a prescription is used. The drug arrives as a DrugList extra,
 * and its fields fill the views on the first onStart. Frequency and route options load from the
 * server in the background. Frequency, route, days and total are picked in BottomDialogFragment
 * sheets, and the per-dose amount is typed on a DoseKeyboard. Each change to dose, frequency or
 * days recomputes the total pack count. On confirm, submit validates the views, writes the values
 * back into the same DrugList and posts it on EventBus according to the type extra. The activity
 * registers itself in RecipeActivityStack and shares RecipeCommon.startCount with other screens.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.recipe.common.RecipeCommon;
import com.syteza.ngaridoctor.recipe.dialog.BottomDialogFragment;
import com.syteza.ngaridoctor.recipe.keyboard.DoseKeyboard;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.UsingRateAndPathwayBean;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.DrugList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Function:修改药品，添加药品，选择
 */
public class AddMedicineActivity extends SysFragmentActivity {
    private LinearLayout frequencyLayout;
    private LinearLayout routeLayout;
    private LinearLayout eachDoseLayout;
    private LinearLayout openingDayLayout;
    private LinearLayout totalNumberLayout;
    private TextView drugNameView;
    private TextView frequencyView;
    private TextView routeView;
    private TextView eachDoseView;
    private TextView openingDayView;
    private TextView totalNumberView;
    private EditText eachDoseEdit;
    private DrugList drugList;
    private EditText remarkEdit;
    private String drugDisplayName;
    /**
     * Copied from drugList in fillViews and only used to build the initial text of the dose field.
     */
    private Double useDoseValue;
    private String useDoseUnit;
    /**
     * Sale unit of the drug, appended to the total-count text and passed to the total dialog as
     * its unit.
     */
    private String saleUnit;
    private String doseText;
    private int medicationType;
    private int employeeId = 0;
    /**
     * Overwritten by the drug's stored opening days when they are present.
     */
    private int openingDayCount = 3;//开药天数默认3天
    private DoseKeyboard keyboardHelper;
    private FlowLayout remarkFlowLayout;
    /**
     * Per-pack dose that calculateTotal falls back on when drugList.defaultUseDose is 0. It stays
     * 0 unless fillViews saw the shared start counter equal to 1.
     */
    private double drugUseDose;
    private TextView otherNameView;
    /**
     * Chooses what submit posts: 3 posts the DrugList itself, 4 posts a DrugHolder, and any other
     * value posts nothing.
     */
    private int actionType;
    private int medicationTypeFallback = 1;
    /**
     * Keeps fillViews from running again on later onStart calls, such as when returning from
     * MedicineDetailActivity, so that edits not yet submitted are not reset.
     */
    private boolean viewsFilled = false;
    /**
     * Entries are formatted as "text key", the same form frequencyView and routeView hold, so that
     * the dialog's chosen value can be shown as is and split on the space later.
     */
    List<String> frequencyOptions = new ArrayList<>();
    List<String> routeOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_addmedicine);
        // Paired with the pop in onDestroy.
        RecipeActivityStack.getInstance().push(this);
        // Extras are read before the views are bound, and fillViews runs later in onStart, when
        // both drugList and the views exist.
        readIntentExtras();
        findViews();
        requestRateAndPathways();
    }

    /**
     * Extra keys here must match those read in readIntentExtras. The drug must be Serializable
     * because it is read back with getSerializableExtra.
     */
    public static void start(Context context, DrugList drug, int medicationType, int employId, int type) {
        Intent intent = new Intent(context, AddMedicineActivity.class);
        intent.putExtra("drug", drug);
        intent.putExtra("medicationType", medicationType);
        intent.putExtra("employId", employId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent getData = getIntent();
        drugList = (DrugList) getData.getSerializableExtra("drug");
        medicationType = getData.getIntExtra("medicationType", medicationTypeFallback);
        employeeId = getData.getIntExtra("employId", 0);
        // A missing type gives -1, so submit then only finishes without posting.
        actionType = getData.getIntExtra("type", -1);
    }

    /**
     * Runs on the first onStart only. It rewrites every field from drugList, and only submit writes edits
     * back to drugList.
     */
    private void fillViews() {
        // RecipeCommon.startCount is a static counter raised in onStart and lowered in onPause
        // across screens. A value of 1 right after this activity's own increment means no other
        // counted screen is between start and pause.
        if (RecipeCommon.startCount == 1) {
            drugUseDose = drugList.getUseDose();
        }

        String drugformText;
        String unitText;
        String displayName;
        String saleNameText;
        drugformText = StringUtils.isEmpty(drugList.getDrugSpec()) ? "" : drugList.getDrugSpec();
        // The platform sale name wins over the drug name when present. Note that drugformText
        // holds the spec and unitText holds the form. Example: name N, form F, spec S, unit U
        // gives "NF S/U".
        displayName = StringUtils.isEmpty(drugList.platformSaleName) ? drugList.getDrugName() : drugList.platformSaleName;
        unitText = StringUtils.isEmpty(drugList.getDrugForm()) ? "" : drugList.getDrugForm();
        drugDisplayName = displayName + unitText + " " + drugformText + "/" + (StringUtils.isEmpty(drugList.getUnit()) ? "" : drugList.getUnit());
        useDoseValue = drugList.getUseDose();
        useDoseUnit = drugList.getUseDoseUnit();

        saleUnit = drugList.getUnit();

        drugNameView.setText(drugDisplayName);
        doseText = String.valueOf(useDoseValue);
        // Trims a zero fraction so that a whole dose shows without decimals: 2.0 becomes "2",
        // while 0.5 stays "0.5". The cursor is moved to the end of the text either way.
        int id = doseText.indexOf(".");
        if ((doseText.endsWith(".0") || doseText.endsWith(".00"))) {
            eachDoseEdit.setText(doseText.substring(0, id));
            eachDoseEdit.setSelection((doseText.substring(0, id)).length());
        } else {
            eachDoseEdit.setText(doseText);
            eachDoseEdit.setSelection(doseText.length());
        }
        // Shows "/" when there is no sale name; otherwise the sale name followed by the drug form.
        saleNameText = StringUtils.isEmpty(drugList.getSaleName()) ? "/" : drugList.getSaleName() + (StringUtils.isEmpty(drugList.getDrugForm()) ? "" : drugList.getDrugForm());

        otherNameView.setText(saleNameText);


        eachDoseView.setText(useDoseUnit);
        // With no stored opening days, the view keeps its layout text. calculateTotal then parses
        // whatever precedes the first space in that text.
        if (!TextUtils.isEmpty(drugList.getOpeningDays())) {
            openingDayCount = Integer.parseInt(drugList.getOpeningDays());
            openingDayView.setText(drugList.getOpeningDays() + " 天");
        }
        // Frequency and route views hold "text code". calculateTotal reads token 1 of the
        // frequency view as the frequency code, and submit splits both views back into text and
        // code.
        frequencyView.setText(drugList.getUsingRateText() + " " + (StringUtils.isEmpty(drugList.getUsingRate()) ? "" : drugList.getUsingRate()));


        routeView.setText(drugList.getUsePathwaysText() + " " + (StringUtils.isEmpty(drugList.getUsePathways()) ? "" : drugList.getUsePathways()));
        final List<String> remarks = Arrays.asList(new String[]{"饭前(ac)", "饭后(pc)", "上午(am)", "下午(pm)", "每晨(om)", "每晚(on)", "睡前(hs)", "立即(st)", "需要时(sos)", "必要时(prn)"});
        remarkFlowLayout.removeAllViews();
        final int cols = remarks.size();
        for (int i = 0; i < cols; i++) {
            View tagView = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_item_4remark, null);
            TextView tvTag = (TextView) tagView.findViewById(R.id.lbltag);
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
            tvTag.setText(remarks.get(i));

            remarkFlowLayout.addView(tagView);
        }
        // Tapping a tag appends it plus a space to the remark, so repeated taps build a
        // space-separated list. The cursor is kept at the end.
        remarkFlowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                String strValue = remarks.get(position) + " ";
                remarkEdit.setText(remarkEdit.getText().toString() + strValue);
                remarkEdit.setSelection(remarkEdit.length());
            }
        });
        // The computed total is replaced just below by the drug's stored total when that total is
        // non-zero and a unit exists. The stored value is truncated to an int for display.
        calculateTotal();

        if (drugList.getUseTotalDose() != 0 && !StringUtils.isEmpty(drugList.getUnit()))
            totalNumberView.setText((int) (drugList.getUseTotalDose()) + " " + drugList.getUnit());
    }

    private void requestRateAndPathways() {
        // The subscription is bound to the activity lifecycle until DESTROY. Errors are ignored,
        // so on failure both option lists stay empty and the dialogs get empty preset lists.
        HttpClient.getInstance().create(RecipeRequestApi.class).getUsingRateAndPathway()
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object response) {
                        handleBean((UsingRateAndPathwayBean) response);

                    }

                    public void handleBean(UsingRateAndPathwayBean response) {
                        List<UsingRateAndPathwayBean.UsingRateBean> usingRate = response.getUsingRate();
                        List<UsingRateAndPathwayBean.UsePathwayBean> pathWay = response.getUsePathway();
                        // Appends to the lists without clearing them; this request is made once,
                        // from onCreate.
                        for (int i = 0; i < usingRate.size(); i++) {
                            frequencyOptions.add(usingRate.get(i).getText() + " " + usingRate.get(i).getKey());
                        }
                        for (int i = 0; i < pathWay.size(); i++) {
                            routeOptions.add(pathWay.get(i).getText() + " " + pathWay.get(i).getKey());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    /**
     * Total packs = ceil(timesPerDay × days × eachDose ÷ (perPackDose × pack)). Example: code
     * "tid" gives 3 times a day; with 3 days, dose 2, defaultUseDose 10 and pack "12", that is 18
     * ÷ 120 = 0.15, which rounds up to 1 and shows "1 " plus the unit.
     */
    private void calculateTotal() {
        try {

            int useTotalDoseLocal;
            double openingDays = 0;
            double eachNumber = 0;
            double frequency = 0;
            if (!(StringUtils.isEmpty(eachDoseEdit.getText().toString()))) {

                eachNumber = Double.parseDouble(eachDoseEdit.getText().toString());
            }
            // Needs the frequency text to have a code after its first space. If the token is
            // missing or a number does not parse, the exception is caught below and the total view
            // keeps its previous text.
            String perNumberStr = frequencyView.getText().toString().split("\u0020")[1];
            frequency = frequencyToTimesPerDay(perNumberStr);
            openingDays = Double.parseDouble(openingDayView.getText().toString().split("\u0020")[0]);
            double result = 0;
            // defaultUseDose, when non-zero, takes precedence over the per-pack dose captured in
            // fillViews.
            if (drugList.defaultUseDose != 0) {
                result = Math.ceil((frequency * openingDays * eachNumber) / (drugList.defaultUseDose * Double.parseDouble(drugList.pack)));
            } else {
                result = Math.ceil((frequency * openingDays * eachNumber) / (drugUseDose * Double.parseDouble(drugList.pack)));
            }

            // A zero divisor makes the result infinite, or NaN for 0/0; both become 0 here. A zero
            // total clears the view, which then makes submit refuse to save.
            useTotalDoseLocal = (int) (Double.isInfinite(result) ? 0 : result);
            if (useTotalDoseLocal != 0) {
                totalNumberView.setText(useTotalDoseLocal + " " + drugList.getUnit());
            } else {
                totalNumberView.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a frequency code to administrations per day, so that multiplying by days gives the
     * number of doses. Codes that are not listed give 0, which makes the total 0 and clears the
     * total view.
     */
    private double frequencyToTimesPerDay(String usingRate) {


        double perNumberLocal = 0;
        switch (usingRate) {
            case "qd":
                perNumberLocal = 1;
                break;
            case "bid":
                perNumberLocal = 2;
                break;
            case "tid":
                perNumberLocal = 3;
                break;
            case "qid":
                perNumberLocal = 4;
                break;
            case "q12h":
                perNumberLocal = 2;
                break;
            case "q6h":
                perNumberLocal = 4;
                break;
            case "q8h":
                perNumberLocal = 3;
                break;
            case "qn":
                perNumberLocal = 1;
                break;
            // Codes for schedules longer than a day use fractional per-day rates, so days × rate
            // can be below 1 and is then rounded up by the ceil in calculateTotal.
            case "biw":
                perNumberLocal = 0.2857142857142857;
                break;
            case "tiw":
                perNumberLocal = 0.42857142857142855;
                break;
            case "qw":
                perNumberLocal = 1.0 / 7;
                break;
            case "qod":
                perNumberLocal = 0.5;
                break;
            case "qh":
                perNumberLocal = 24;
                break;
            case "q5d":
                perNumberLocal = 1.0 / 5;
                break;
            case "q4h":
                perNumberLocal = 6;
                break;
            case "q5h":
                perNumberLocal = 4.8;
                break;
            case "q30m":
                perNumberLocal = 48;
                break;
            case "q8h2":
                perNumberLocal = 6;
                break;
            case "1id":
                perNumberLocal = 1;
                break;
            case "2id":
                perNumberLocal = 2;
                break;
            case "3id":
                perNumberLocal = 3;
                break;
            case "4id":
                perNumberLocal = 4;
                break;
            case "939":
                perNumberLocal = 3;
                break;
            case "q1h":
                perNumberLocal = 24;
                break;
            case "q2h":
                perNumberLocal = 12;
                break;
            case "q3h":
                perNumberLocal = 8;
                break;
            case "sq":
                perNumberLocal = 1.0 / 14;
                break;
            case "qow":
                perNumberLocal = 1.0 / 14;
                break;
            default:
                perNumberLocal = 0;

        }
        return perNumberLocal;
    }

    private void findViews() {
        frequencyLayout = (LinearLayout) findViewById(R.id.llFrequency4Drug);
        routeLayout = (LinearLayout) findViewById(R.id.llMedicationRoute);
        eachDoseLayout = (LinearLayout) findViewById(R.id.llEachDose);
        openingDayLayout = (LinearLayout) findViewById(R.id.llOpeningDay);
        totalNumberLayout = (LinearLayout) findViewById(R.id.llTotalNumber4Drugs);
        drugNameView = (TextView) findViewById(R.id.tvDrugName);
        frequencyView = (TextView) findViewById(R.id.tvFrequency4Drug);
        routeView = (TextView) findViewById(R.id.tvMedicationRoute);
        eachDoseView = (TextView) findViewById(R.id.tvEachDose);
        openingDayView = (TextView) findViewById(R.id.tvOpeningDay);
        totalNumberView = (TextView) findViewById(R.id.tvTotalNumber4Drugs);
        eachDoseEdit = (EditText) findViewById(R.id.etEachDose);
        remarkFlowLayout = (FlowLayout) findView(R.id.flowlayout);
        remarkEdit = (EditText) findView(R.id.edRemark);
        otherNameView = (TextView) findViewById(R.id.tv_other_name);
        keyboardHelper = new DoseKeyboard(this);

        // Clicks on these views arrive in onClick. The base activity is expected to register this
        // activity as their listener.
        setClickableItems(new int[]{R.id.etEachDose, R.id.btnConfirm, R.id.llback, R.id.llFrequency4Drug, R.id.llMedicationRoute, R.id.llEachDose, R.id.llOpeningDay, R.id.llTotalNumber4Drugs, R.id.llDrugName, R.id.etEachDose});
        // Returning false leaves normal handling in place, so the remark field can still raise the
        // system keyboard. The dose keyboard is hidden when the touch ends.
        remarkEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    keyboardHelper.hide();
                }
                return false;
            }
        });
        // Strips one leading zero when the text is longer than two characters and begins with "00"
        // or with "0" and a digit. The setText re-enters this watcher, so "0012" becomes "012" and
        // then "12". "0.5" is kept. Every pass recomputes the total.
        eachDoseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String doseValue = s.toString();
                if (!(StringUtils.isEmpty(doseValue))) {
                    if (doseValue.length() > 2) {
                        if (doseValue.charAt(0) == '0' && doseValue.charAt(1) == '0') {
                            eachDoseEdit.setText(doseValue.substring(1, doseValue.length()));
                            eachDoseEdit.setSelection(eachDoseEdit.getText().toString().length());
                        } else if (doseValue.charAt(0) == '0' && doseValue.charAt(1) != '0' && doseValue.charAt(1) != '.') {
                            eachDoseEdit.setText(doseValue.substring(1, doseValue.length()));
                            eachDoseEdit.setSelection(eachDoseEdit.getText().toString().length());
                        }
                    }
                }
                calculateTotal();
            }
        });
        // Returning true consumes every touch, so the field never opens the system keyboard by
        // itself. The dose keyboard appears on ACTION_UP.
        eachDoseEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        keyboardHelper.show(eachDoseEdit);
                        break;
                    //按下或移动时隐藏系统输入法
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(eachDoseEdit.getWindowToken(), 0);
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // finish() is called and the event is still passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId(); // 处理点击事件
        if (id == R.id.llback) {
            hideKeyboard();
            this.finish();
        } else if (id == R.id.llFrequency4Drug) {
            hideKeyboard();

            openOptionDialog("FREQUENCY_OF_MEDICATION", frequencyView.getText().toString());
        } else if (id == R.id.llMedicationRoute) {
            hideKeyboard();
            openOptionDialog("MEDICATION_ROUTE", routeView.getText().toString());
        } else if (id == R.id.etEachDose || id == R.id.llEachDose) {
            eachDoseEdit.setCursorVisible(true);
            eachDoseEdit.requestFocus();
            remarkEdit.clearFocus();
            showKeyboard();
        } else if (id == R.id.llOpeningDay) {
            hideKeyboard();
            // Only the number before the space is handed to the dialog. The view shows "N 天".
            LogUtils.e(openingDayView.getText().toString() + "tvOpeningDay");
            openOptionDialog("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE", openingDayView.getText().toString().split("\u0020")[0]);
        } else if (id == R.id.llTotalNumber4Drugs) {

            hideKeyboard();
            // The total view holds "count unit"; only the count is passed, and the unit goes
            // separately as UNIT in openOptionDialog.
            openOptionDialog("TOTAL_NUMBER_OF_DRUGS", totalNumberView.getText().toString().split("\u0020")[0]);
        } else if (id == R.id.btnConfirm) {
            hideKeyboard();
            submit();
        } else if (id == R.id.llDrugName) {
            hideKeyboard();
            // Returning from the detail screen triggers onStart again, but viewsFilled prevents a
            // refill.
            MedicineDetailActivity.start(this, drugList, false);
        }
    }

    /**
     * Hides the system keyboard using the remark field's window token, then hides the dose
     * keyboard. It does nothing before findViews has created keyboardHelper.
     */
    private void hideKeyboard() {
        if (keyboardHelper != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(remarkEdit.getWindowToken(), 0);
            keyboardHelper.hide();
        }
    }

    private void showKeyboard() {
        keyboardHelper.show(eachDoseEdit);

    }

    /**
     * Validation stops at the first failure with a toast, so no field of drugList changes unless
     * all earlier checks pass. After the two split-length checks, the frequency and route values
     * are already written even if the later dose check fails.
     */
    private void submit() {

        if (StringUtils.isEmpty(eachDoseEdit.getText().toString())) {
            ToastUtil.show(this, "请输入药品剂量", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isEmpty(totalNumberView.getText().toString())) {
            ToastUtil.show(getString(R.string.ngr_recipe_addrecipe_tip));
            return;
        }

        LogUtils.e(frequencyView.getText().toString() + "tvFrequency4Drug+++++++++++");
        if (StringUtils.isEmpty(frequencyView.getText().toString())) {
            ToastUtil.show("请选择用药频次");
            return;
        }
        if (StringUtils.isEmpty(routeView.getText().toString())) {
            ToastUtil.show("请选择用药途径");
            return;
        }
        if (StringUtils.isEmpty(eachDoseEdit.getText().toString())) {
            ToastUtil.show("请填写每次剂量");
            return;
        }
        if (TextUtils.isEmpty(openingDayView.getText().toString())) {
            ToastUtil.show("请选择开药天数");
            return;
        }

        // Token 0 is the display text and token 1 is the code, matching the "text code" format the
        // views are filled with.
        String parts[] = frequencyView.getText().toString().split(" ");
        if (parts.length < 2) {
            ToastUtil.show("请选择用药频次");
            return;
        }

        drugList.setUsingRate(parts[1]);
        drugList.setUsingRateText(parts[0]);

        parts = routeView.getText().toString().split(" ");
        if (parts.length < 2) {
            ToastUtil.show("请选择用药途径");
            return;
        }
        drugList.setUsePathways(parts[1]);
        drugList.setUsePathwaysText(parts[0]);

        String dose = eachDoseEdit.getText().toString();
        double number = 0;
        // A trailing decimal point is completed before parsing: "3." becomes "3.0". Accepted doses
        // are non-zero and below 1000000.
        if (dose.endsWith(".")) {
            dose = dose + "0";
        }
        number = Double.parseDouble(dose);
        if (number >= 1000000) {
            ToastUtil.show(this, "每次剂量过大", Toast.LENGTH_SHORT);
            return;
        }
        if (number == 0) {
            ToastUtil.show(this, "每次剂量不能为0", Toast.LENGTH_SHORT);
            return;
        }
        drugList.setUseDose(number);

        parts = openingDayView.getText().toString().split(" ");
        drugList.setOpeningDays(parts[0]);

        parts = totalNumberView.getText().toString().split(" ");
        // The first token of "count unit" is stored as the total, for example "2 U" gives 2.0.
        drugList.setUseTotalDose(Double.parseDouble(parts[0]));
        // An empty remark leaves any memo the drug already had.
        if (!StringUtils.isEmpty(remarkEdit.getText().toString())) {
            String remark = remarkEdit.getText().toString();

            drugList.setMemo(remark);
        }


        // The posted object is the same DrugList instance that was edited in place. Wrapping it in
        // DrugHolder for type 4 lets subscribers tell the two cases apart by event class.
        if (actionType == 3) {
            EventBus.getDefault().post(drugList);
        } else if (actionType == 4) {
            EventBus.getDefault().post(new DrugHolder(drugList));
        }

        finish();
    }


    private void openOptionDialog(String type, String defaultString) {
        final BottomDialogFragment fragment = BottomDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("KEY_OF_TYPE", type);
        args.putString("DEFAULT_STRING", defaultString);
        // The sale unit is sent only to the total-count dialog.
        if (type.equals("TOTAL_NUMBER_OF_DRUGS") && !StringUtils.isEmpty(saleUnit))
            args.putString("UNIT", saleUnit);
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), "");

        // The preset items are set after show() has been called; the lists may still be empty if
        // the rate and pathway request has not finished or has failed.
        if ("FREQUENCY_OF_MEDICATION".equals(type)) {
            fragment.setPresetItems(frequencyOptions);
        } else if ("MEDICATION_ROUTE".equals(type)) {
            fragment.setRouteItems(routeOptions);
        }
        fragment.setListener(new BottomDialogFragment.OnValueSelectedListener() {
            @Override
            public void onValueSelected(@NonNull final String type, @NonNull String value) {
                // A picked total is shown as is, without recalculation. A later change to dose,
                // frequency or days overwrites it with the computed value.
                if ("TOTAL_NUMBER_OF_DRUGS".equals(type)) {
                    totalNumberView.setText(value + " " + saleUnit);
                } else if ("FREQUENCY_OF_MEDICATION".equals(type)) {
                    frequencyView.setText(value);
                    calculateTotal();
                } else if ("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE".equals(type)) {

                    // The " 天" suffix keeps the "number space" format that calculateTotal and
                    // submit split on.
                    openingDayView.setText(value + " 天");
                    calculateTotal();
                } else if ("MEDICATION_ROUTE".equals(type)) {
                    // Route does not affect the total, so no recalculation is done.
                    routeView.setText(value);
                }


            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Incremented before fillViews, so on the first start the counter check in fillViews sees
        // the value after this screen's own increment.
        RecipeCommon.startCount++;
        if (!viewsFilled) {
            fillViews();
            viewsFilled = true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lowered on pause while raised on start, so the counter tracks visible screens only when
        // these calls pair up across the stack.
        RecipeCommon.startCount--;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecipeActivityStack.getInstance().pop();
    }

    /**
     * EventBus event for action type 4, carrying the edited drug so that subscribers can tell it
     * from the type 3 case, which posts the bare DrugList.
     */
    public static class DrugHolder {
        public DrugList drug;

        public DrugHolder(DrugList drug) {
            this.drug = drug;
        }

    }
}
