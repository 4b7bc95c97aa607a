/*
 * Static helpers for the doctor side of the app. They gate actions on the logged-in doctor's
 * certification status, open a doctor profile through a router-provided service, draw doctor or
 * team avatars into image views, and post a text message through the consult RPC API. The
 * certification check reads the session's login info and shows dialogs that route to the
 * certificate page, and callers should go ahead only when it returns true. Avatar loading
 * dispatches on the view class: circle and rectangle views get the photo as decoded, while other
 * views get a bitmap reshaped in load callbacks. Both send methods tag the request with the code
 * from ServerEnvCode and report the outcome by toast.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.rectangleImageView.RectangleImageView;
import com.android.sys.utils.BitmapUtilsProvider;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.moduleservice.StartDoctorInfoService;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

/**
 * 医生相关的辅助函数
 */

public class DoctorUiHelper {

    /**
     * 获取医生认证状态并进行处理
     *
     * @param activity 调用方的activity
     */
    public static boolean checkCertificate(final Activity activity) {
        // Reads the doctor from the cached login response. Every object in this chain must be
        // non-null, while a missing doctor itself is handled below by returning false.
        Doctor doc = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        if (doc == null) {
            return false;
        }
        // Status decides both the return value and the dialog. Only 1 returns true. The values -1,
        // 0, 2 and 3 each show a dialog and return false, and any other value returns false with
        // no UI.
        int status = doc.getStatus();
        switch (status) {
            // -1 and 0 share one prompt whose positive button routes to the certificate page. The
            // dialog does not block, so the method returns false at once and the caller must not
            // continue.
            case -1:
            case 0:
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
                builder.setMessage(activity.getString(AppResources.string.renzhengtishi));
                builder.setPositiveButton(AppResources.string.goto_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigation starts from the caller's activity, and only then is the
                        // dialog dismissed.
                        ARouter.getInstance().build("/user/certificate").navigation(activity);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return false;
            // Status 3 routes to the same certificate page as -1 and 0, but with a title, a
            // failure message and an update button label.
            case 3:
                CustomDialog.AlertDialogBuilder builder2 = new CustomDialog.AlertDialogBuilder(activity);
                builder2.setTitle(activity.getString(AppResources.string.certificate_failed_me));
                builder2.setMessage(activity.getString(AppResources.string.certificate_failed_content));
                builder2.setPositiveButton(AppResources.string.update_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ARouter.getInstance().build("/user/certificate").navigation(activity);
                        dialog.dismiss();
                    }
                });
                builder2.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return false;
            // Status 2 offers no navigation, only a single button that closes the dialog.
            case 2:
                CustomDialog.AlertDialogBuilder builder3 = new CustomDialog.AlertDialogBuilder(activity);

                builder3.setTitle(activity.getString(AppResources.string.certificate_ing_me));
                builder3.setMessage(activity.getString(AppResources.string.renzhengzhongtishi));
                builder3.setNegativeButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return false;
            // Only this status lets the caller proceed.
            case 1:
                return true;
            // Unlisted status codes return false without any dialog, so the user sees no feedback
            // for them.
            default:
                return false;
        }
    }

    /**
     * 跳转到医生信息页
     *
     * @param context  传递context需要传递一个Activity的引用
     */
    public static void startDoctorInfoDefault(Activity context, int doctorId) {
        // Delegates with isShowPatientContact set to false. For example, startDoctorInfoDefault(a,
        // 42) behaves as startDoctorInfo(a, 42, false).
        startDoctorInfo(context, doctorId, false);
    }

    /**
     * 跳转到医生信息页
     *
     * @param context  传递context需要传递一个Activity的引用
     */
    public static void startDoctorInfo(Activity context, int doctorId, boolean isShowPatientContact) {
        // The service is looked up by interface type through ARouter on every call. If the lookup
        // yields null, the request is dropped without any message.
        StartDoctorInfoService startDoctorInfoService = ARouter.getInstance().navigation(StartDoctorInfoService.class);
        if (startDoctorInfoService != null) {
            startDoctorInfoService.startActivity(context, doctorId, isShowPatientContact);
        }
    }

    /**
     * 加载图像
     */
    public static void loadDoctorAvatar(Doctor doctor, ImageView image) {
        // CircleImageView and RectangleImageView both take the path that shows the fetched bitmap
        // unaltered, with defaults chosen by view class. Any other ImageView gets a rectangular
        // bitmap built in the load callbacks.
        if (image instanceof CircleImageView) {
            loadAvatarByViewType(doctor, image);
        } else if (image instanceof RectangleImageView) {
            loadAvatarByViewType(doctor, image);
        } else {
            loadDoctorAvatarStyled(doctor, image, false);
        }
    }

    /**
     * 加载医生头像
     *
     * @param isRound 是否加载圆形头像
     */
    public static void loadDoctorAvatarStyled(final Doctor doctor, final ImageView image, boolean isRound) {
        // Team entries use group placeholders and ignore gender. Individual doctors get
        // gender-specific placeholders.
        if (doctor.getTeams()) {
            // Teams test the photo only for null, whereas individual doctors below use
            // StringUtils.isEmpty. An empty team photo string therefore still goes through
            // display.
            if (doctor.getPhoto() != null) {
                BitmapUtils bitmapUtil = BitmapUtilsProvider.getBitmapUtils(AppBootstrap.getInstance()
                        .getAppContext());
                // The loading and failure defaults are set on the BitmapUtils instance before
                // display, so both images match the requested shape.
                if (isRound) {
                    bitmapUtil.configDefaultLoadingImage(AppResources.drawable.group_default_round)
                            .configDefaultLoadFailedImage(AppResources.drawable.group_default_round);
                    // The address is plain concatenation: host, then the stored photo path, then
                    // the doctor avatar size suffix.
                    bitmapUtil.display(image, Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // The loaded bitmap is cropped round here rather than by the view,
                            // which is what lets plain ImageViews show a round avatar.
                            setBitmap(container, DrawableUtils.toRoundBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            // Whatever drawable the loader passes on failure is reshaped the same
                            // way, so the fallback matches a successful load.
                            setBitmap(container, DrawableUtils.toRoundBitmap(drawable));

                        }
                    });
                } else {
                    // The rectangular variant mirrors the round one but converts with toRectBitmap
                    // in both callbacks.
                    bitmapUtil.configDefaultLoadingImage(AppResources.drawable.group_default)
                            .configDefaultLoadFailedImage(AppResources.drawable.group_default);
                    bitmapUtil.display(image, Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            setBitmap(container, com.android.sys.utils.DrawableUtils.toRectBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            setBitmap(container, com.android.sys.utils.DrawableUtils.toRectBitmap(drawable));

                        }
                    });
                }

            } else {
                // With no team photo, the group image is set straight from resources and no
                // network request is made.
                if (isRound) {
                    image.setImageResource(AppResources.drawable.group_default_round);
                } else {
                    image.setImageResource(AppResources.drawable.group_default);
                }
            }
        } else {
            // Individual doctors skip loading when the photo is null or empty.
            if (!StringUtils.isEmpty(doctor.getPhoto())) {
                BitmapUtils bitmapUtil = BitmapUtilsProvider.getBitmapUtils(AppBootstrap.getInstance()
                        .getAppContext());
                if (isRound) {
                    // Gender "1" selects the male placeholder and any other non-null value selects
                    // the female one. A null gender falls back to male here.
                    if (doctor.getGender() != null) {
                        bitmapUtil.configDefaultLoadingImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male_round : AppResources.drawable.doctor_female_round);
                        bitmapUtil.configDefaultLoadFailedImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male_round : AppResources.drawable.doctor_female_round);
                    } else {
                        bitmapUtil.configDefaultLoadingImage(AppResources.drawable.doctor_male_round);
                        bitmapUtil.configDefaultLoadFailedImage(AppResources.drawable.doctor_male_round);
                    }
                        bitmapUtil.display(image, Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                setBitmap(container, DrawableUtils.toRoundBitmap(bitmap));
                            }

                            @Override
                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                                setBitmap(container, DrawableUtils.toRoundBitmap(drawable));

                            }
                        });
                } else {
                    // This branch has no null check. Since "1".equals(null) is false, a null
                    // gender gets the female placeholder here, unlike the round branch.
                    bitmapUtil.configDefaultLoadingImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male : AppResources.drawable.doctor_female);
                    bitmapUtil.configDefaultLoadFailedImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male : AppResources.drawable.doctor_female);
                    bitmapUtil.display(image, Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            setBitmap(container, com.android.sys.utils.DrawableUtils.toRectBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            setBitmap(container, com.android.sys.utils.DrawableUtils.toRectBitmap(drawable));

                        }
                    });
                }

            } else {
                // Without a photo, the default drawable is read from resources and reshaped at
                // once, giving the same shape the callbacks would produce.
                if (isRound) {
                    if (doctor.getGender() != null) {
                        image.setImageBitmap(DrawableUtils.toRoundBitmap(image.getContext().getResources().getDrawable("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male_round : AppResources.drawable.doctor_female_round)));
                    } else {
                        image.setImageBitmap(DrawableUtils.toRoundBitmap(image.getContext().getResources().getDrawable(AppResources.drawable.doctor_male_round)));
                    }
                } else {
                    // In both shapes here, a null gender falls back to the male image.
                    if (doctor.getGender() != null) {
                        image.setImageBitmap(com.android.sys.utils.DrawableUtils.toRectBitmap(image.getContext().getResources().getDrawable("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male : AppResources.drawable.doctor_female)));
                    } else {
                        image.setImageBitmap(com.android.sys.utils.DrawableUtils.toRectBitmap(image.getContext().getResources().getDrawable(AppResources.drawable.doctor_male)));
                    }
                }
            }
        }
    }

    /**
     * Serves views that take the loaded bitmap as is: display runs without a callback, so no
     * reshaping happens in code. Only CircleImageView and RectangleImageView are handled, and any
     * other view class is left untouched.
     */
    private static void loadAvatarByViewType(Doctor doctor, ImageView image) {
        if (doctor.getTeams()) {
            BitmapUtils bitmapUtil = BitmapUtilsProvider.getBitmapUtils(AppBootstrap.getInstance()
                    .getAppContext());
            if (image instanceof CircleImageView) {

                if (doctor.getPhoto() != null) {
                    bitmapUtil.configDefaultLoadingImage(AppResources.drawable.group_default_round);
                    bitmapUtil.configDefaultLoadFailedImage(AppResources.drawable.group_default_round);
                    bitmapUtil.display(image, Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar);
                } else {
                    image.setImageResource(AppResources.drawable.group_default_round);
                }
            } else if (image instanceof RectangleImageView) {
                if (doctor.getPhoto() != null) {
                    bitmapUtil.configDefaultLoadingImage(AppResources.drawable.group_default);
                    bitmapUtil.configDefaultLoadFailedImage(AppResources.drawable.group_default);
                    bitmapUtil.display(image, Config.pushHost + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar);
                } else {
                    image.setImageResource(AppResources.drawable.group_default);
                }
            }
        } else {
            BitmapUtils bitmapUtil = BitmapUtilsProvider.getBitmapUtils(AppBootstrap.getInstance()
                    .getAppContext());
            if (image instanceof CircleImageView) {

                if (doctor.getPhoto() != null) {
                    String imagePath = doctor.getPhoto();

                    // When gender is null, no defaults are set here, so the load uses whatever
                    // loading and failure images the BitmapUtils instance already holds.
                    if (doctor.getGender() != null) {
                        bitmapUtil.configDefaultLoadingImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male_round : AppResources.drawable.doctor_female_round);
                        bitmapUtil.configDefaultLoadFailedImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male_round : AppResources.drawable.doctor_female_round);
                    }
                    bitmapUtil.display(image, Config.pushHost + imagePath + SysImageSizeConfig.DoctorAvatar);
                } else {
                    if (doctor.getGender() != null) {
                        // With no photo, gender "1" gives the male circle image, any other value
                        // gives the female one, and null gives the male one.
                        image.setImageResource("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male_round : AppResources.drawable.doctor_female_round);
                    } else {
                        image.setImageResource(AppResources.drawable.doctor_male_round);
                    }
                }
            } else if (image instanceof RectangleImageView) {

                if (doctor.getPhoto() != null) {
                    String imagePath = doctor.getPhoto();

                    if (doctor.getGender() != null) {
                        bitmapUtil.configDefaultLoadingImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male : AppResources.drawable.doctor_female);
                        bitmapUtil.configDefaultLoadFailedImage("1".equals(doctor.getGender()) ? AppResources.drawable.doctor_male : AppResources.drawable.doctor_female);
                    }
                    bitmapUtil.display(image, Config.pushHost + imagePath + SysImageSizeConfig.DoctorAvatar);
                } else {
                    // The rectangular default is decoded to a Bitmap from the application
                    // context's resources instead of being set by resource id. The gender rule
                    // matches the circle branch.
                    if (doctor.getGender() != null) {
                        image.setImageBitmap("1".equals(doctor.getGender()) ? BitmapFactory
                                .decodeResource(AppBootstrap.getInstance()
                                        .getAppContext().getResources(), AppResources.drawable.doctor_male) : BitmapFactory
                                .decodeResource(AppBootstrap.getInstance()
                                        .getAppContext().getResources(), AppResources.drawable.doctor_female));
                    } else {
                        image.setImageBitmap(BitmapFactory
                                .decodeResource(AppBootstrap.getInstance()
                                        .getAppContext().getResources(), AppResources.drawable.doctor_male));
                    }
                }
            }
        }
    }

    /**
     * 发送文本 消息接口
     */
    public static void sendMessage(String text) {
        // ServerEnvCode returns only "0" to "3", so this parse yields a small integer. For
        // example, the Test environment sends 2.
        int currentEvn = Integer.parseInt(ServerEnvCode.getEnvironmentCode());
        // The message is sent under the id of the doctor held in AppSession.
        HttpClient.getInstance().create(ConsultRpcApi.class).sendFollowMsg(AppSession.doctor.doctorId, text, currentEvn).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object response) {
                // The RPC result is read as a Boolean success flag: true shows a success toast,
                // and false shows nothing.
                handleSendResult((Boolean) response);

            }

            public void handleSendResult(Boolean aBoolean) {
                if (aBoolean) {
                    ToastHolder.ToastUtil.show("发送成功", 1000);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error, LoadingDialog is closed through its static dismiss and a failure toast
                // appears. The success path does not dismiss it.
                LoadingDialog.dismiss();
                ToastHolder.ToastUtil.show("发送失败", 1000);
            }
        });
    }

    /**
     * 发送文本 消息接口
     */
    public static void sendMessageTo(String text, int doctorId) {
        // A doctorId of 0 means the logged-in doctor, so sendMessageTo("hi", 0) behaves like
        // sendMessage("hi"). Any other id is sent as given.
        if (doctorId == 0) {
            doctorId = AppSession.doctor.doctorId;
        }
        int currentEvn = Integer.parseInt(ServerEnvCode.getEnvironmentCode());
        // Result handling matches sendMessage: a toast on true, nothing on false, and a
        // loading-dialog dismiss plus a failure toast on error.
        HttpClient.getInstance().create(ConsultRpcApi.class).sendFollowMsg(doctorId, text, currentEvn).compose(RxTransformers.applySchedulers()).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object response) {
                handleSendResult((Boolean) response);

            }

            public void handleSendResult(Boolean aBoolean) {
                if (aBoolean) {
                    ToastHolder.ToastUtil.show("发送成功", 1000);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastHolder.ToastUtil.show("发送失败", 1000);
            }
        });
    }


}
