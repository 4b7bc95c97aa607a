/*
 * Gates features behind the doctor's regulatory filing status and prescription permission, and
 * calls back only when access is granted. checkFiling runs the filing check only when the platform
 * mode is "2". For prescription access it then chains into checkPrescriptionPermission, which in
 * turn falls back to showNoPermissionDialog. All server calls go through ConsultRpcApi, are
 * scheduled with RxTransformers.applySchedulers, and report their result asynchronously, either
 * through the callback or by showing a dialog.
 */
package com.syteza.ngaridoctor.publicmodule.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.ConsultSomeSetBean;
import com.syteza.ngaridoctor.http.response.HasFilingBean;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;

public class RecipePermissionUtil {
    /**
     * The callback fires at most once, and only on success; on denial the user sees a dialog, and
     * on a network error the only result is a log line.
     */
    public static void checkFiling(Context context, int type, final FilingCallback callback) {
        if (Config.busCustomName.platformMode.equals("2")) {
            // The doctor id is parsed from the session string, so a non-numeric value throws
            // NumberFormatException here before any request is made.
            HttpClient.getInstance().create(ConsultRpcApi.class).checkOrganAndDoctorHasFilingByTypeAndDoctorId(type, Integer.valueOf(AppSession.doctorId).intValue()).compose(RxTransformers.applySchedulers())
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(@NonNull Object o) {
                            handleFilingResponse((ResponseWraper<HasFilingBean>) o);
                        }

                        public void handleFilingResponse(@NonNull ResponseWraper<HasFilingBean> o) {
                            // When the doctor has filed, FILING grants access at once,
                            // PRESCRIPTION adds the prescription check, and any other type gets no
                            // callback.
                            if (o.body.hasFiling) {
                                if (type == PermissionType.FILING) {
                                    callback.onFilingVerified();
                                } else if (type == PermissionType.PRESCRIPTION) {
                                    checkPrescriptionPermission(context, new PermitCallback() {
                                        @Override
                                        public void onPermitted() {
                                            callback.onFilingVerified();
                                        }
                                    });
                                }
                            } else {
                                // Not filed: type 5 is still let through when the logged-in
                                // doctor's user type is also 5.
                                if (type == 5 && AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
                                    callback.onFilingVerified();
                                    return;
                                }
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                                builder.setMessage("抱歉，您未在监管平台备案，\n暂时无法使用。");
                                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("error:", String.valueOf(e.getMessage()));
                        }
                    });
        } else {
            // When the platform mode is not "2", filing is not checked, so only PRESCRIPTION needs
            // the prescription check and every other type is granted at once.
            if (type == PermissionType.PRESCRIPTION) {
                checkPrescriptionPermission(context, new PermitCallback() {
                    @Override
                    public void onPermitted() {
                        callback.onFilingVerified();
                    }
                });
            } else {
                callback.onFilingVerified();
            }
        }
    }

    /**
     * Grants access when the server's setting bean has prescription set, or when the doctor's user
     * type is 5; otherwise it shows the no-permission dialog, whose message is loaded from the
     * server.
     */
    public static void checkPrescriptionPermission(final Context context, final PermitCallback callback) {
        HttpClient.getInstance().create(ConsultRpcApi.class).getBeanByDoctorId(Integer.valueOf(AppSession.doctorId).intValue()).compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleSetResponse((ResponseWraper<ConsultSomeSetBean>) o);
                    }

                    public void handleSetResponse(ResponseWraper<ConsultSomeSetBean> res) {
                        // A null response falls through to the user-type check and the dialog.
                        if (res != null && res.body.prescription) {
                            callback.onPermitted();
                        } else {
                            if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
                                callback.onPermitted();
                                return;
                            }
                            showNoPermissionDialog(context);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * The builder is prepared before the request, but setMessage and show run only once the
     * configuration call returns, so the dialog appears only after the network round trip.
     */
    private static void showNoPermissionDialog(final Context context) {
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Fetches the message text configured for the doctor's organ under the key
        // DoctorRecipeNoPermissionText.
        HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(AppSession.doctor.getOrgan().intValue(), "DoctorRecipeNoPermissionText").compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleText((String) o);
            }

            public void handleText(String s) {
                builder.setMessage(s).show();
            }

            @Override
            public void onError(Throwable e) {
                builder.setMessage("您没有开处方权限").show();
            }
        });
    }

    /**
     * Called once filing and any required prescription check have passed.
     */
    public interface FilingCallback {
        void onFilingVerified();
    }

    /**
     * Called when prescription permission is granted.
     */
    public interface PermitCallback {
        void onPermitted();
    }
}
