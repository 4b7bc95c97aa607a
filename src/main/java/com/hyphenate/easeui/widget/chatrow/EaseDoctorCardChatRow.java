/*
 * Shows a doctor-card chat bubble. The layout is chosen by direction; onSetUpView then decodes a
 * Doctor from the JSON carried in the message body and shows the name, the department and hospital
 * line, an avatar and a fixed "医生名片" label. The body is parsed on every setup, with no caching by
 * id. A null parse logs the raw body and leaves the views unchanged.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;

public class EaseDoctorCardChatRow extends EaseChatRow {

    private TextView tvName;
    private TextView tvDepartmentHospital;
    private TextView tvLabel;
    private ImageView ivPhoto;
    private LinearLayout bubble;
    EMTextMessageBody mEMTextMessageBody;
    /**
     * Overwritten on each onSetUpView call from the current message body.
     */
    private Doctor mDoctor;

    public EaseDoctorCardChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_doctorcard : R.layout.ease_row_doctorcard_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        // The generic tvTitle/tvContent ids of the layout hold the doctor's name and the
        // department-plus-hospital line.
        tvName = (TextView) findViewById(R.id.tvTitle);
        tvDepartmentHospital = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();

        message.getStringAttribute("busId", "");
        // The JSON is taken from the Uri that MessageTxtImageUtils derives from the message, then
        // mapped onto Doctor.
        Uri uri = MessageTxtImageUtils.getUri(message);
        String json = MessageTxtImageUtils.getJsonParam(uri);
        mDoctor = JsonParse.getInstance().getObjectFromJson(json, Doctor.class);
        if (mDoctor == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            return;
        }
        tvName.setText(mDoctor.name);
        // Profession and organisation texts are joined with two spaces; for example "Cardiology"
        // and "City Hospital" give "Cardiology  City Hospital".
        tvDepartmentHospital.setText(mDoctor.organProfessionText + "  " + mDoctor.organText);

        // Requires the hosting context to be a SysFragmentActivity to obtain its round transform.
        GlideRoundTransform transfer = ((SysFragmentActivity) context).getGlideRoundTransforms();

        // The error and placeholder images use the same rule: a team gets group_default; otherwise
        // gender "1" gets doctor_male and any other gender gets doctor_female. The photo URL is
        // Config.pushHost + photo + the DoctorAvatar suffix.
        Glide.with(AppBootstrap.getInstance().getAppContext())
                .load(Config.pushHost + mDoctor.getPhoto() + SysImageSizeConfig.DoctorAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(transfer)
                .error(mDoctor.getTeams() ? R.drawable.group_default : mDoctor.getGender().equals("1") ? R.drawable.doctor_male : R.drawable.doctor_female)
                .placeholder(mDoctor.getTeams() ? R.drawable.group_default : mDoctor.getGender().equals("1") ? R.drawable.doctor_male : R.drawable.doctor_female)
                .into(ivPhoto);
        tvLabel.setText("医生名片");
        tvLabel.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
    }

    @Override
    protected void onBubbleClick() {
    }
}
