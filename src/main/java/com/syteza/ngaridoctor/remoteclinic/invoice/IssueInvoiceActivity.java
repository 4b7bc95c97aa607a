/*
 * Collects the details for a paper invoice covering a set of clinic ids and submits them.
 * resloveIntent reads clinicIds, patient and totalPrice from the Intent. initViews then prefills
 * the title with the patient name and shows the price, so patient must already be set when it
 * runs. Clicks switch between the person and company types, open the area picker (whose
 * SelectAreaAddressEvent fills the area text) or start validateAndConfirm. That method checks the
 * fields, asks for confirmation and calls submitInvoice. On success, submitInvoice opens the new
 * invoice's details, closes this flow and posts a FlagEvent that InvoiceHistoryListActivity reacts
 * to.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.KeyboardVisibilityHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.FlagEvent;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.remoteclinic.http.request.InvoiceRecord;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

@Route(path = "/remoteclinic/invoice_issue")
public class IssueInvoiceActivity extends SysFragmentActivity {
    private CheckBox personCheckBox;
    private CheckBox companyCheckBox;

    private RelativeLayout taxNumberLayout;

    private SysEditText titleEdit;
    private SysEditText taxNumberEdit;
    private SysEditText addresseeEdit;
    private SysEditText detailAddressEdit;
    private SysEditText emailEdit;
    private SysEditText phoneEdit;
    private TextView contentView;

    private TextView areaView;

    private TextView priceView;
    private TextView confirmView;

    //提交信息
    private int invoiceType = 1;               //发票类型 1个人 2企业
    private String invoiceTitle;               //发票抬头
    private String taxNumber;                  //企业税号
    private String recipients;                   //收件人
    private String mobile;                  //联系电话
    private String location;                   //所在地区
    private String detailAddress;                 //详细地址
    private String email;                      //电子邮件
    /**
     * Filled from the price text, including its ¥ prefix; the submitted amount comes from
     * totalPrice.
     */
    private String price;
    /**
     * Ids read from the Intent; sent with the submit request and passed to the appointment screen
     * under the key "invoiceIds".
     */
    private ArrayList<Integer> clinicIds;
    private Patient patient;
    /**
     * Defaults to 0 when the Intent has no totalPrice. Shown by string concatenation, so 120.5 is
     * displayed as "¥120.5".
     */
    private double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_issue_invoice);
        mHintView.getActionBar().setTitle("开具纸质发票");
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.Action("开票帮助") {
            @Override
            public void performAction(View view) {
                ARouter.getInstance().build("/remoteclinic/invoice_help").navigation(getActivity());
            }
        });
        initViews();
        // Hides the confirm button while the keyboard is up. When the keyboard hides, the button
        // colour is recomputed and the button reappears after 200 ms.
        KeyboardVisibilityHelper.with(this).setListener(new KeyboardVisibilityHelper.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShown() {
                confirmView.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                updateConfirmColor();
                confirmView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmView.setVisibility(View.VISIBLE);
                    }
                },200);
            }
        });
        // Sticky registration also delivers the last sticky SelectAreaAddressEvent, if one was
        // posted before this screen registered.
        EventBus.getDefault().registerSticky(this);
        setClickableItems(new int[]{R.id.ll_invoice_type_person, R.id.ll_invoice_type_company, R.id.tv_go_appoint_info, R.id.rl_area, R.id.tv_confirm});
    }

    private void initViews(){
        personCheckBox = (CheckBox) findViewById(R.id.checkbox_person);
        companyCheckBox = (CheckBox) findViewById(R.id.checkbox_company);
        taxNumberLayout = (RelativeLayout) findViewById(R.id.rl_tax_number);

        titleEdit = (SysEditText) findViewById(R.id.et_invoice_title_info);
        taxNumberEdit = (SysEditText) findViewById(R.id.et_tax_number_info);
        addresseeEdit = (SysEditText) findViewById(R.id.tv_addressee_info);
        phoneEdit = (SysEditText) findViewById(R.id.tv_phone_info);
        detailAddressEdit = (SysEditText) findViewById(R.id.et_detailed_address_info);
        emailEdit = (SysEditText) findViewById(R.id.et_email_info);
        priceView = (TextView) findViewById(R.id.tv_invoice_price_info);
        areaView = (TextView) findViewById(R.id.tv_area_info);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        contentView = (TextView) findViewById(R.id.tv_invoice_content_info);
        // Dereferences patient without a null check. The patient name is the default title, and
        // the cursor is placed at its end.
        titleEdit.setText(patient.getPatientName());
        titleEdit.setSelection(patient.getPatientName().length());
        priceView.setText("¥"+totalPrice);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.ll_invoice_type_person) {
            invoiceType = 1;
            personCheckBox.setChecked(true);
            companyCheckBox.setChecked(false);
            taxNumberLayout.setVisibility(View.GONE);
            // Restores the title stashed when the company type was chosen: typing "A" and
            // switching to company saves "A" and clears the field, then switching back shows "A"
            // again. updateConfirmColor and validateAndConfirm also rewrite invoiceTitle, so the
            // value restored is whatever was stored last.
            if (!StringUtils.isEmpty(invoiceTitle)) {
                titleEdit.setText(invoiceTitle);
                titleEdit.setSelection(invoiceTitle.length());
            }

        } else if (i == R.id.ll_invoice_type_company) {
            invoiceType = 2;
            personCheckBox.setChecked(false);
            companyCheckBox.setChecked(true);
            taxNumberLayout.setVisibility(View.VISIBLE);
            // Saves the untrimmed personal title before clearing the field for the company name.
            invoiceTitle = titleEdit.getText().toString();
            titleEdit.setText("");
        } else if (i == R.id.tv_go_appoint_info) {
        	ARouter.getInstance().build("/remoteclinic/invoice_appoint").withSerializable("invoiceIds", clinicIds).navigation(getActivity());

        } else if (i == R.id.rl_area) {
            ARouter.getInstance().build("/select/cityarea").navigation();
        } else if (i == R.id.tv_confirm) {
			validateAndConfirm();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(SelectAreaAddressEvent event) {
        // Province and city fall back to empty text when missing, but dicItem is read without a
        // null check. The three parts are joined with no separator.
        String prince = event.princeItem != null ? event.princeItem.getText() : "";
        String city = event.cityItem != null ? event.cityItem.getText() : "";
        String dic = event.dicItem.getText();
        areaView.setText(prince + city + dic);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Unchecked cast; the extra is expected to be an ArrayList of Integer.
        clinicIds = (ArrayList<Integer>) intent.getSerializableExtra("clinicIds");
        patient = (Patient) intent.getSerializableExtra("patient");
        totalPrice = intent.getDoubleExtra("totalPrice", 0);
    }

    /**
     * Copies every input into fields first, because submitInvoice reads those fields. Checks then
     * run in screen order and stop at the first failure with a toast. The tax number is required
     * and format-checked only for the company type (2), and email is format-checked only when it
     * is not empty.
     */
    private void validateAndConfirm(){
        invoiceTitle = titleEdit.getText().toString().trim();
        taxNumber = taxNumberEdit.getText().toString().trim();
        recipients = addresseeEdit.getText().toString().trim();
        mobile = phoneEdit.getText().toString().trim();
        detailAddress = detailAddressEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        location = areaView.getText().toString().trim();
        price = priceView.getText().toString().trim();
        if (StringUtils.isEmpty(invoiceTitle)) {
            ToastUtil.show("你的发票抬头尚未填写，请填写后再提交");
            return;
        }
        if (invoiceType == 2 && StringUtils.isEmpty(taxNumber)){
            ToastUtil.show("你的税号尚未填写，请填写后再提交");
            return;
        }

        if (invoiceType == 2 && !StringUtils.isEmpty(taxNumber)){
            if(!StringUtils.isTaxNumber(taxNumber)){
                ToastUtil.show("你的税号填写有误，请重新填写");
                return;
            }

        }
        if (StringUtils.isEmpty(recipients)) {
            ToastUtil.show("你的收件人未填写，请填写后再提交");
            return;
        }
        if (StringUtils.isEmpty(mobile)) {
            ToastUtil.show("你的联系电话尚未填写，请填写后再提交");
            return;
        }
        if (!StringUtils.isMobile(mobile)) {
            ToastUtil.show("你的联系电话填写有误，请重新填写");
            return;
        }
        if (StringUtils.isEmpty(location)) {
            ToastUtil.show("你的所在地区尚未填写，请填写后再提交");
            return;
        }
        if (StringUtils.isEmpty(detailAddress)) {
            ToastUtil.show("你的详细地址尚未填写，请填写后再提交");
            return;
        }
        if (!StringUtils.isEmpty(email)){
            if (!StringUtils.isEmail(email)){
                ToastUtil.show("你的电子邮件填写有误，请重新填写");
                return;
            }
        }

        // Reached only when every check passes. The request is sent only if the user presses the
        // positive button.
        new CustomDialog.AlertDialogBuilder(getActivity())
                .setTitle("请确认")
                .setMessage("发票配送方式仅支持货到付款，确认后不可更改")
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        submitInvoice();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void submitInvoice(){
        LoadingDialog.show(getActivity());
        InvoiceRecord invoiceRecord = new InvoiceRecord();
        invoiceRecord.type = invoiceType;
        invoiceRecord.title = invoiceTitle;
        // The amount comes from the Intent's totalPrice, not from the displayed price text.
        invoiceRecord.amount = totalPrice;
        invoiceRecord.recipients = recipients;
        invoiceRecord.taxNumber = taxNumber;
        invoiceRecord.mobile = mobile;
        invoiceRecord.location = location;
        invoiceRecord.address = detailAddress;
        // Business type is always sent as 1 from this screen.
        invoiceRecord.busType = 1;
        invoiceRecord.email = email;
        invoiceRecord.content = contentView.getText().toString();
        HttpClient.getInstance().create(CloudClinicApi.class).submitInvoiceApply(invoiceRecord, AppSession.doctor.doctorId.intValue(), clinicIds)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResponseWraper<Integer>>(){
                    @Override
                    public void onNext(ResponseWraper<Integer> wraper) {
                        LoadingDialog.dismiss();
                        // Unboxes the returned id.
                        int invoiceId = wraper.body;
                        ARouter.getInstance().build("/remoteclinic/invoice_details").withInt("invoiceId", invoiceId).navigation(getActivity());
                        // Closes both screens of the flow. The default FlagEvent then makes the
                        // history list reload.
                        ActivityNavigator.finishActivities(DoctorListForInvoiceActivity.class, IssueInvoiceActivity.class);
                        EventBus.getDefault().post(new FlagEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable){
                            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(throwable.getMessage())?"":throwable.getMessage();
                            // For server code 609, shows the server message (empty text if it has
                            // none) and posts a flag of true, which closes the history list. The
                            // return skips the generic toast below.
                            if (throwable.code == 609){
                                ToastUtil.show(msg);
                                FlagEvent event = new FlagEvent();
                                event.flag = true;
                                EventBus.getDefault().post(event);
                                return;
                            }
                        }
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    /**
     * Repeats only the empty-field checks of validateAndConfirm, not the format or email checks.
     * The button turns blue when every required field is filled and grey otherwise. It also
     * overwrites the same input fields that validateAndConfirm uses.
     */
    private void updateConfirmColor(){
		invoiceTitle = titleEdit.getText().toString().trim();
		taxNumber = taxNumberEdit.getText().toString().trim();
		recipients = addresseeEdit.getText().toString().trim();
		mobile = phoneEdit.getText().toString().trim();
		detailAddress = detailAddressEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();
		location = areaView.getText().toString().trim();
		price = priceView.getText().toString().trim();

		boolean isNull = false;
		if (StringUtils.isEmpty(invoiceTitle)) {
			isNull = true;
		}
		if (invoiceType == 2 && StringUtils.isEmpty(taxNumber)){
			isNull =  true;
		}
		if (StringUtils.isEmpty(recipients)) {
			isNull =  true;
		}
		if (StringUtils.isEmpty(mobile)) {
			isNull = true;
		}
		if (StringUtils.isEmpty(location)) {
			isNull = true;
		}

		if (StringUtils.isEmpty(detailAddress)){
			isNull = true;
		}
		if (!isNull){
			confirmView.setTextColor(getResources().getColor(R.color.textColorBlue));
		}else {
			confirmView.setTextColor(getResources().getColor(R.color.C2C2C2));
		}
	}

}
