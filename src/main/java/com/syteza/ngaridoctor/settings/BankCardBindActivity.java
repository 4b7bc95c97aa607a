/*
 * Binds a new withdrawal bank card, or edits the one passed in. The form takes the holder name
 * from the session doctor and, when editing, the bank name and number from the card. On submit the
 * entries are checked, then AddBankCard or UpdateBankCard is sent depending on whether a card was
 * passed. On success a DoctorBankCard built from the entered values is posted on EventBus and the
 * screen closes; on failure the server message is shown and the form stays open.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.AddBankCard;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.UpdateBankCard;

import de.greenrobot.event.EventBus;

import eh.entity.base.DoctorBankCard;

/**
 * Binds a bank card for withdrawals, or edits a bound one. The saved card is posted on EventBus,
 * so the withdrawal screen takes it as the card to use.
 */
public class BankCardBindActivity extends SysFragmentActivity {

    /**
     * Null in add mode; it decides both the request type and where the saved card's id comes from.
     */
    private DoctorBankCard card;
    private EditText cardNameEdit;
    private EditText bankNameEdit;
    private EditText subBankEdit;
    private EditText cardNoEdit;

    /**
     * card is null to bind a new card.
     */
    public static void start(Context context, DoctorBankCard card) {
        Intent intent = new Intent(context, BankCardBindActivity.class);
        intent.putExtra("card", card);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_bankcard_bind);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_settings_bind_bankcard));
        // Null when start was called with a null card.
        card = (DoctorBankCard) getIntent().getSerializableExtra("card");
        cardNameEdit = (EditText) findViewById(R.id.edt_card_name);
        bankNameEdit = (EditText) findViewById(R.id.edt_bank_name);
        subBankEdit = (EditText) findViewById(R.id.edt_sub_bank);
        cardNoEdit = (EditText) findViewById(R.id.edt_card_no);
        // Prefilled from the session doctor, or left empty when there is none.
        cardNameEdit.setText(AppSession.doctor == null ? "" : AppSession.doctor.getName());
        // Only bank name and number are prefilled when editing; the sub-bank field starts empty.
        if (card != null) {
            bankNameEdit.setText(card.bankName);
            cardNoEdit.setText(card.cardNo);
        }
        setClickableItems(R.id.btn_submit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        final AddBankCard.AddBakCardEntity entity = new AddBankCard.AddBakCardEntity();
        // Names are trimmed; the card number only loses its spaces, e.g. "1234 5678 90" becomes
        // "1234567890".
        entity.cardName = cardNameEdit.getText().toString().trim();
        entity.bankName = bankNameEdit.getText().toString().trim();
        entity.subBank = subBankEdit.getText().toString().trim();
        entity.cardNo = cardNoEdit.getText().toString().replace(" ", "");
        entity.doctorId = AppSession.doctorId;
        // The sub-bank is optional; a missing name, bank or number stops here with a toast and
        // sends nothing.
        if (StringUtils.isEmpty(entity.cardName) || StringUtils.isEmpty(entity.bankName) || StringUtils.isEmpty(entity.cardNo)) {
            ToastUtil.show(getString(R.string.ngr_settings_bankcard_incomplete), Toast.LENGTH_SHORT);
            return;
        }
        BaseRequest request;
        if (card == null) {
            AddBankCard add = new AddBankCard();
            add.add(entity);
            request = add;
        } else {
            // The update must carry the existing card's id; the add request leaves it unset.
            entity.id = card.id;
            UpdateBankCard update = new UpdateBankCard();
            update.add(entity);
            request = update;
        }
        // A string callback because the add answer is read as the new id.
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The posted card holds only id, bank name and number. Parsing through Double
                // accepts an answer such as "57" or "57.0", and both give 57.
                DoctorBankCard saved = new DoctorBankCard();
                // The add call answers the new card's id; the update keeps the card's own.
                saved.id = card != null ? card.id : (int) Double.parseDouble(result);
                saved.bankName = entity.bankName;
                saved.cardNo = entity.cardNo;
                // Posted before closing, so the screen that receives it has the card before this
                // one finishes.
                EventBus.getDefault().post(saved);
                ToastUtil.show(getString(R.string.ngr_settings_bankcard_saved), Toast.LENGTH_SHORT);
                finish();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // The screen is not finished, so the entries stay for another try.
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }
}
