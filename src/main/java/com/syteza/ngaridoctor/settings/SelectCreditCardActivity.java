/*
 * Lists the doctor's bank cards in two modes chosen by the boolean extra "select". The cards field
 * backs an ArrayAdapter, and loadCards refills it from FindBankCards on every onResume, so the
 * list also refreshes after returning from BankCardBindActivity. A delete confirmed in the dialog
 * sends DeletBandcard and then reloads. The add button opens BankCardBindActivity with no card,
 * and a tap in edit mode passes the tapped card.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.DeletBandcard;
import com.syteza.ngaridoctor.http.response.DocterBankCardListResponse;
import com.syteza.ngaridoctor.http.response.FindBankCards;

import de.greenrobot.event.EventBus;

import eh.entity.base.DoctorBankCard;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The doctor's bank cards. When picking, a tap posts the card on EventBus and closes the screen;
 * otherwise a tap edits the card and a long press deletes it.
 */
public class SelectCreditCardActivity extends SysFragmentActivity {

    /**
     * Set in onCreate from the intent and false when the extra is absent, so a plain launch gives
     * the edit-and-delete mode.
     */
    private boolean select;
    /**
     * The adapter's backing list. loadCards clears and refills this same instance, so it is never
     * reassigned, and positions from the ListView index into it directly.
     */
    private final ArrayList<DoctorBankCard> cards = new ArrayList<>();
    private ArrayAdapter<DoctorBankCard> adapter;

    public static void start(Context context, boolean select) {
        Intent intent = new Intent(context, SelectCreditCardActivity.class);
        intent.putExtra("select", select);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_settings_activity_select_card);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_settings_my_bankcards));
        select = getIntent().getBooleanExtra("select", false);
        ListView listView = (ListView) findViewById(R.id.lv_cards);
        adapter = new ArrayAdapter<DoctorBankCard>(this, R.layout.ngr_settings_item_bankcard, R.id.tv_card, cards) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills tv_card with the card's toString; the next lines overwrite
                // it with the bank name and the tail number.
                View view = super.getView(position, convertView, parent);
                DoctorBankCard card = getItem(position);
                // A null number shows an empty tail. The substring keeps the last four characters,
                // so "1234567890" gives "7890", and a number shorter than four, such as "12", is
                // shown whole.
                String no = card.cardNo == null ? "" : card.cardNo;
                ((TextView) view.findViewById(R.id.tv_card)).setText(card.bankName + "  "
                        + String.format(getString(R.string.ngr_settings_card_tail_number), no.substring(Math.max(0, no.length() - 4))));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!select) {
                    confirmDelete(cards.get(position));
                }
                // Returning true consumes the press, so a long press never also fires onItemClick,
                // in either mode.
                return true;
            }
        });
        setClickableItems(R.id.btn_add_card);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this call is the first load as well.
        loadCards();
    }

    private void loadCards() {
        RequestHelper.request(new FindBankCards(AppSession.doctorId), new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // Cleared before refilling so a reload never shows a card twice; a null result
                // leaves the list empty.
                cards.clear();
                if (result != null) {
                    cards.addAll((DocterBankCardListResponse) result);
                }
                adapter.notifyDataSetChanged();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void confirmDelete(final DoctorBankCard card) {
        new CustomDialog.AlertDialogBuilder(this).setMessage(getString(R.string.ngr_settings_delete_bankcard))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DeletBandcard request = new DeletBandcard();
                        request.bankId = card.id;
                        RequestHelper.request(request, new RequestHelper.StringCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // The list is reloaded from the server rather than edited locally,
                                // so it shows what remains after the delete.
                                loadCards();
                            }
                        }, new RequestHelper.ObjectFailCallback() {
                            @Override
                            public void onFail(int code, String msg) {
                                ToastUtil.show(msg, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoctorBankCard card = cards.get(position);
        if (select) {
            // Posted before finish, so subscribers receive the DoctorBankCard object itself.
            EventBus.getDefault().post(card);
            finish();
        } else {
            BankCardBindActivity.start(this, card);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_card) {
            BankCardBindActivity.start(this, null);
        }
    }
}
