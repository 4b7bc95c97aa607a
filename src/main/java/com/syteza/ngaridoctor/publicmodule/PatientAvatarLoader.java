/*
 * Routes to patient profile and add-patient screens through services looked up with ARouter, loads
 * patient avatars with Glide, and turns a birthday string into age text. Each navigation helper
 * looks up its service on every call and does nothing when none is returned. The avatar loaders
 * build an address from Config.pushHost, the photo path and the patient size suffix. They use a
 * text avatar made from the name's first character as placeholder, and apply one of two transforms
 * held in static fields and created on first use.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.CornerTransform;
import com.android.sys.component.hintview.RoundTransform;
import com.android.sys.component.hintview.TextAvatarDrawable;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.moduleservice.StartAddPatientService;
import com.syteza.ngaridoctor.moduleservice.StartPatientInfoService;

import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 患者相关的辅助函数
 */

public class PatientAvatarLoader {


    /**
     * Created lazily by getRoundTransform and reused for every later call.
     */
    private static RoundTransform roundTransform;
    private static CornerTransform cornerTransform;


    public static void startPatientInfo(Activity context, String patientId, boolean isShowDoctorContact) {
        StartPatientInfoService startPatientInfoService = ARouter.getInstance().navigation(StartPatientInfoService.class);
        if (startPatientInfoService != null) {
            startPatientInfoService.startPatientInfo(context, patientId, isShowDoctorContact);
        }
    }

    public static void startPatientInfoWithFlag(Activity context, String patientId, boolean isShowDoctorContact,int flag) {
        StartPatientInfoService startPatientInfoService = ARouter.getInstance().navigation(StartPatientInfoService.class);
        if (startPatientInfoService != null) {
            startPatientInfoService.startPatientInfo(context, patientId, isShowDoctorContact,flag);
        }
    }

    public static void startPatientInfo(Context context, String patientId) {
        StartPatientInfoService startPatientInfoService = ARouter.getInstance().navigation(StartPatientInfoService.class);
        if (startPatientInfoService != null) {
            startPatientInfoService.startPatientInfo(context, patientId);
        }
    }

    public static void startPatientInfoById(Context context, String patientId, int cacheFlag) {
        StartPatientInfoService startPatientInfoService = ARouter.getInstance().navigation(StartPatientInfoService.class);
        if (startPatientInfoService != null) {
            startPatientInfoService.startPatientInfo(context, patientId, cacheFlag);
        }
    }


    public static void addPatient(Context context,String patientId) {
        StartAddPatientService startAddPatientService = ARouter.getInstance().navigation(StartAddPatientService.class);
        if (startAddPatientService != null) {
            startAddPatientService.addPatientInfo(context,patientId);
        }
    }
    public static void addPatientWithFlag(Context context,String patientId,int cacheFlag) {
        StartAddPatientService startAddPatientService = ARouter.getInstance().navigation(StartAddPatientService.class);
        if (startAddPatientService != null) {
            startAddPatientService.addPatientInfo(context,patientId,cacheFlag);
        }
    }


    public static void loadPatientAvatar(Context context, Patient p, ImageView image) {
        // A null patient or empty name skips loading entirely and leaves the view as it was. The
        // check also keeps substring(0, 1) in range.
        if (p != null && !StringUtils.isEmpty(p.getPatientName())) {

            // The first char of the name becomes the text avatar, so "Alice" gives "A". It serves
            // as both the placeholder and the error image.
            TextAvatarDrawable patientAvatarPic = TextAvatarDrawable.buildRound(p.getPatientName().substring(0, 1));

            Glide.with(context).load(Config.pushHost + p.getPhoto() + SysImageSizeConfig.PatientAvatar)
                    .transform(getRoundTransform(context))
                    .error(patientAvatarPic)
                    .placeholder(patientAvatarPic)
                    .into(image);
        }
    }


    /**
     * Unlike loadPatientAvatar, this variant sets only a placeholder and no error drawable, and it
     * uses the corner transform.
     */
    public static void loadPatientAvatarCorner(Context context, Patient p, ImageView image) {
        if (p != null && !StringUtils.isEmpty(p.getPatientName())) {

            TextAvatarDrawable patientAvatarPic = TextAvatarDrawable.buildCorner(p.getPatientName().substring(0, 1));

            Glide.with(context).load(Config.pushHost + p.getPhoto() + SysImageSizeConfig.PatientAvatar)
                    .transform(getCornerTransform(context))
                    .placeholder(patientAvatarPic)
                    .into(image);
        }
    }

    /**
     * Uses a plain text avatar as placeholder but still applies the round transform to the loaded
     * photo.
     */
    public static void loadPatientAvatarPlain(Context context, Patient p, ImageView image) {
        if (p != null && !StringUtils.isEmpty(p.getPatientName())) {

            Glide.with(context).load(Config.pushHost + p.getPhoto() + SysImageSizeConfig.PatientAvatar)
                    .transform(getRoundTransform(context))
                    .placeholder(TextAvatarDrawable.buildPlain(p.getPatientName().substring(0, 1)))
                    .into(image);
        }
    }

    /**
     * Takes the name and photo path directly for callers that have no Patient object; it uses the
     * same round placeholder and transform.
     */
    public static void loadNamedAvatar(Context context, String patientName, String photo, ImageView image) {
        if (!StringUtils.isEmpty(patientName)) {
            Glide.with(context).load(Config.pushHost + photo + SysImageSizeConfig.PatientAvatar)
                    .transform(getRoundTransform(context))
                    .placeholder(TextAvatarDrawable.buildRound(patientName.substring(0, 1)))
                    .into(image);
        }
    }

    public static RoundTransform getRoundTransform(Context context) {
        if (roundTransform == null) {
            // Built once, with argument 7 and the context of the first caller. Contexts passed on
            // later calls are ignored.
            roundTransform = new RoundTransform(context, 7);
            return roundTransform;
        }
        return roundTransform;
    }

    public static CornerTransform getCornerTransform(Context context) {

        if (cornerTransform == null) {
            // Built once with the first caller's context, like the round transform.
            cornerTransform = new CornerTransform(context);
            return cornerTransform;
        }
        return cornerTransform;
    }


    /**
     * Parses the birthday as yyyy-MM-dd and passes the date to DateUtils.calculateAge. An empty
     * birthday, or one that fails to parse, yields "". The patient must be non-null.
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over: 1990-13-01 parses
     * as 1991-01-01.
     */
    public static String formatBirthday(Patient patient) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (!StringUtils.isEmpty(patient.getBirthday())){
            try {
                return DateUtils.calculateAge(sdf.parse(patient.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
