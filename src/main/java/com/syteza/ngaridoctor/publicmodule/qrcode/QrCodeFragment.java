/*
 * Shows a doctor's card with a QR code, and lets the user save a rendered QR poster to the
 * gallery. When the activity is created, initViews reads the "doctor" and "QrPosition" arguments,
 * fills the on-screen card, and inflates a separate poster view sized to the display.
 * requestTicket then asks the server for the QR image paths. The ticket callback fills the poster
 * texts and loads the same QR URL into both the poster image and the on-screen image, keeping the
 * loaded bitmap in qrBitmap. A long press on the on-screen QR opens a popup whose save button
 * draws the poster on a worker thread and writes it to the export directory.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.BitmapUtilsFactory;
import com.android.sys.utils.ShareHelper;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetTicketAndUrlAction;
import com.syteza.ngaridoctor.http.response_legency.GetTicketAndUrlByDoctorIdResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.qrcode.QrCodePopup;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class QrCodeFragment extends SysFragment {
    @Override
    public int getLayoutResource() {
        return R.layout.ngr_lib_fragment_qrcode;
    }

    /**
     * Created at the end of onActivityCreated; the ticket callback uses it to load both QR images,
     * so it must exist before a response is handled.
     */
    private BitmapUtils bitmapUtils;
    private ImageView qrcodeImage;
    private TextView failHintText;

    private TextView nameText;
    private TextView protitleText;
    private TextView hospitalText;
    private TextView departmentText;
    private ImageView photoImage; //医生头像

    private ImageView viewQrImage;
    /**
     * Poster inflated with no parent and never attached to the window; it is measured and laid out
     * by hand so it has a real size when it is drawn into a bitmap on save.
     */
    private View qrView;
    private ImageView viewIconImage;
    private TextView topText;
    private TextView titleText;
    private TextView bottomText;
    private TextView nameInViewText;
    private ImageView activityIconImage;

    /**
     * Rebuilt on every long press; the save listener dismisses whichever instance was created
     * last.
     */
    private QrCodePopup qrPopup;
    /**
     * Comes from the "doctor" argument; its name and titles fill both the card and the poster, and
     * its name also becomes the saved file name.
     */
    Doctor doctor;
    private SharePopupWindow sharePopup;
    private Bitmap shareBitmap;
    /**
     * Holds the last QR bitmap either display callback loaded. It is null until a load succeeds
     * and is cleared on detach, and the save action shows a failure toast instead of saving while
     * it is null.
     */
    private Bitmap qrBitmap;
    private ShareHelper shareHelper;
    /**
     * Comes from the "QrPosition" argument. A value of 0 takes the department from the logged-in
     * user's employment record; any other value takes professionText from the doctor.
     */
    private int qrPosition;
    /**
     * Must run after the fragment's root view exists, because the card views come from
     * findViewById. The poster's children are looked up on qrView instead.
     */
    private void initViews() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        qrView = LayoutInflater.from(getActivity()).inflate(R.layout.view_newqrcode, null, false);
        // Forces the detached poster to the display width and lets its height grow up to the
        // display height, so captureViewBitmap later gets a nonzero size.
        layoutViewForSize(qrView, displayMetrics.widthPixels, displayMetrics.heightPixels);
        viewQrImage = (ImageView) qrView.findViewById(R.id.qrcode);
        viewIconImage = (ImageView) qrView.findViewById(R.id.img_icon);
        topText = (TextView) qrView.findViewById(R.id.tv_top);
        titleText = (TextView) qrView.findViewById(R.id.tv_title);
        bottomText = (TextView) qrView.findViewById(R.id.tv_bottom);
        nameInViewText = (TextView) qrView.findViewById(R.id.tv_name);
        // Both layouts have an img_icon id; this lookup goes through the fragment, so it finds the
        // card's icon and not the poster's.
        activityIconImage = (ImageView) findViewById(R.id.img_icon);

        doctor = (Doctor) getArguments().getSerializable("doctor");
        qrPosition = getArguments().getInt("QrPosition");
        photoImage = (ImageView) findViewById(R.id.photo);
        nameText = (TextView) findViewById(R.id.name);
        protitleText = (TextView) findViewById(R.id.protitle);
        hospitalText = (TextView) findViewById(R.id.hospital);
        departmentText = (TextView) findViewById(R.id.deparment);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode);
        failHintText = (TextView) findViewById(R.id.tv_fail_hint);

        int screenwidth = qrcodeImage.getMeasuredWidth();
        qrcodeImage.setMinimumHeight(screenwidth);
        qrcodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press builds and shows a new popup at the bottom of the root view.
                // Returning false reports the long press as not consumed.
                qrPopup = new QrCodePopup(getActivity(), saveClickListener);
                qrPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                qrPopup.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return false;
            }
        });

        nameText.setText(doctor.getName());
        protitleText.setText(doctor.getProTitleText());
        hospitalText.setText(doctor.getOrganText());
        if (qrPosition == 0) {
            String department = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartmentText();
            departmentText.setText(department);
        } else {
            departmentText.setText(doctor.professionText);
        }
        DoctorUiHelper.loadDoctorAvatar(doctor, photoImage);
    }

    /**
     * Sizes a view that has no parent: the width is forced to exactly width, the height may be up
     * to height, and the final layout uses the measured size. On a 1080x1920 display the poster
     * ends up 1080 wide and at most 1920 tall.
     */
    private void layoutViewForSize(View view, int width, int height) {
        view.layout(0, 0, width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before requestTicket, because it loads doctor from the arguments and the
        // request needs its id.
        initViews();

        requestTicket(doctor.getDoctorId());
        bitmapUtils = BitmapUtilsFactory.create(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, a later save is treated as if no QR had loaded.
        qrBitmap = null;
    }

    /**
     * Parses the response only when the raw text contains a code of 200. Any other code, a null
     * body, or a JSON error leaves the poster and card as they are; parse errors are only printed.
     */
    ActionCallbacks.RequestSuccessListener ticketCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // The date format is set on the Config.jsonMapper instance itself, so it stays
                    // in place for every later use of that mapper.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    GetTicketAndUrlByDoctorIdResponse value = objectMapper
                            .readValue(responseInfo.result, GetTicketAndUrlByDoctorIdResponse.class);

                    if (value.body != null) {
                        bitmapUtils.configDefaultLoadingImage(R.drawable.qrcode_group_default);
                        //显示二维码
                        final String qrCodeUrl = AppKey.isZlys() ? Config.pushHost + value.body.aliQr : Config.pushHost + value.body.wxQr;

                        titleText.setText(AppUtils.getAppName(getActivity()));

                        // Branding: the isZlys branch shows the bottom title and its icon in both
                        // views, and the APP_NGARI_DOCTOR branch hides that title and sets its own
                        // icon. If neither matches, the icons keep their layout defaults.
                        if (AppKey.isZlys()) {
                            findViewById(R.id.tv_zlbottomtitle).setVisibility(View.VISIBLE);
                            viewIconImage.setBackgroundResource(R.drawable.icon_zlys_new);
                            viewIconImage.setVisibility(View.VISIBLE);
                            activityIconImage.setVisibility(View.VISIBLE);
                            activityIconImage.setBackgroundResource(R.drawable.icon_zlys_new);
                        }

                        if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR) {
                            findViewById(R.id.tv_zlbottomtitle).setVisibility(View.GONE);
                            viewIconImage.setVisibility(View.VISIBLE);
                            viewIconImage.setBackgroundResource(R.drawable.icon_nagaridoctor_new);
                            activityIconImage.setVisibility(View.VISIBLE);
                            activityIconImage.setBackgroundResource(R.drawable.icon_nagaridoctor_new);
                        }

                        // Returning here leaves the poster texts unset and loads no QR image, so
                        // qrBitmap stays null and saving shows the failure toast.
                        if (qrCodeUrl.equals("0")) {
                            return;
                        }
                        String topString = AppKey.isZlys() ? "【支付宝】 扫一扫\n添加" + doctor.getName() + "在家也能问诊了" : "【微信】 扫一扫\n添加" + doctor.getName() + "在家也能问诊了";
                        // Uses the same department rule as initViews, so the poster and the card
                        // agree.
                        String departmentString = qrPosition == 0 ? AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartmentText() : doctor.professionText;
                        String bottomString = doctor.getProTitleText() + " " + departmentString + "\n" + doctor.organText;
                        topText.setText(topString);
                        nameInViewText.setText(doctor.name);
                        bottomText.setText(bottomString);

                        // Loads into the poster image; on success it sets the poster bitmap and
                        // records it in qrBitmap, which is what allows saving.
                        bitmapUtils.display(viewQrImage, qrCodeUrl, new BitmapLoadCallBack<ImageView>() {

                            @Override
                            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                viewQrImage.setImageBitmap(bitmap);
                                qrBitmap = bitmap;
                            }

                            @Override
                            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                qrcodeImage.setImageResource(R.drawable.qrcode_group_default);
                            }
                        });
                        // The card load also records qrBitmap and toggles the fail hint: it is
                        // hidden on success, and on failure it is shown next to the default image.
                        bitmapUtils.display(qrcodeImage, qrCodeUrl, new BitmapLoadCallBack<ImageView>() {
                            @Override
                            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                qrcodeImage.setImageBitmap(bitmap);
                                qrBitmap = bitmap;
                                failHintText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                qrcodeImage.setImageResource(R.drawable.qrcode_group_default);
                                failHintText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * A null id returns before any request is made, so neither QR image is ever loaded. Otherwise
     * the response is handed to ticketCallback.
     */
    private void requestTicket(Integer doctorId) {
        if (doctorId == null) {
            return;
        }

        final GetTicketAndUrlAction action = new GetTicketAndUrlAction(getActivity(), doctorId);

        action.setSuccessListener(ticketCallback);

        action.execute();
    }

    /**
     * Handles only the save_qrcode button. The popup is dismissed on the UI thread, then a worker
     * thread saves the poster, and each outcome posts its own toast back to the UI thread: no QR
     * bitmap, success, or any exception thrown by the save.
     */
    private InternalClickListener saveClickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View v) {
            if (v.getId() == R.id.save_qrcode) {
                qrPopup.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (qrBitmap == null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtil.show(getString(R.string.dc_get_qrcode_failed), Config.shortDelay);
                                }
                            });
                        } else {
                            try {
                                saveQrCodeToGallery(qrView);
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.show(getText(R.string.save_sucess) + "！", Config.shortDelay);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.show("保存失败！", Config.shortDelay);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }
    };
    /**
     * Builds share text from the logged-in doctor in AppSession, not from the fragment's doctor
     * argument, and sends it by SMS or as plain text to weixin or pengyouquan, depending on the
     * clicked view id.
     */
    private InternalClickListener shareClickListener = new InternalClickListener() {

        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            final Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();

            String shareUrl;
            // An id below 10000 gets a leading 0: 9876 becomes "09876", while 12345 stays "12345".
            if (doctor.getDoctorId() < 10000) {
                shareUrl = getString(R.string.fenxiangwenan, "0" + doctor.getDoctorId());
            } else {
                shareUrl = getString(R.string.fenxiangwenan, String.valueOf(doctor.getDoctorId()));
            }

            int id = v.getId();
            if (id == R.id.sms) {
                shareHelper.shareBySms(null, shareUrl);
            } else if (id == R.id.weixin) {
                shareHelper.shareTextToWeixin(shareUrl, false);
            } else if (id == R.id.pengyouquan) {
                shareHelper.shareTextToWeixin(shareUrl, true);
            }

        }
    };

    /**
     * Shares a link carrying the logged-in doctor's doctorID and the edition from getEdition().
     * SMS gets share_to_patient text followed by the same parameters; the two weixin targets get a
     * titled link card that uses shareBitmap as its image.
     */
    private InternalClickListener patientShareClickListener = new InternalClickListener() {

        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            //分享时使用的text
            final String doctorName = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName();
            final Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
            String shareUrl = "http://www.clinic-share.example/html5/20160623/doctor.php?doctorID=" + doctor.getDoctorId() + "&edition=" + getEdition();

            //分享时使用的标题
            String weixinShareTitle = getString(R.string.weixin_share_to_patient_title);
            String weixinShareUrl = shareUrl;
            //分享时使用的内容
            String weixinShareContent = getString(R.string.weixin_share_to_patient_desc, doctorName);

            String sms_content = getString(R.string.share_to_patient, doctorName) + "doctorID=" + doctor.getDoctorId() + "&edition=" + getEdition();
            int id = v.getId();
            if (id == R.id.sms) {//分享短信
                shareHelper.shareBySms(null, sms_content);
            } else if (id == R.id.weixin) {//微信
                shareHelper.shareToWeixin(weixinShareUrl, weixinShareTitle, shareBitmap, weixinShareContent, false);
            } else if (id == R.id.pengyouquan) {//微信朋友圈
                shareHelper.shareToWeixin(weixinShareUrl, weixinShareTitle, shareBitmap, weixinShareContent, true);
            }

        }
    };

    /**
     * Maps the build environment to the edition code used in share links: Develop gives "0",
     * Release and Nnzhys give "1", Test gives "2", Operate gives "3", and any other environment
     * also falls back to "2".
     */
    public static String getEdition() {
        DevelopmentEnvironment environment = EnvironmentConfig.environment;
        String position;
        switch (environment) {
            case Develop:
                position = "0";
                break;
            case Release:
            case Nnzhys:
                position = "1";
                break;
            case Test:
                position = "2";
                break;
            case Operate:
                position = "3";
                break;
            default:
                position = "2";
                break;
        }
        return position;
    }

    /**
     * The file is named after the doctor, so saving again for the same doctor overwrites the
     * earlier PNG in the export directory. Write errors are printed and rethrown.
     */
    private void saveQrCodeToGallery(View view) {
        // Enables the drawing cache with a white background; the saved pixels themselves come from
        // captureViewBitmap, which draws the view onto its own canvas.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        Bitmap cacheBmp = captureViewBitmap(view);
        File file = null;

        String fileName = doctor.getName();
        try {
            // If external storage is not mounted, nothing is written and the exception takes the
            // same wrap-and-rethrow path as a failed write.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(AppBootstrap.getInstance().getExportDir()
                        + File.separator
                        + fileName
                        + ".png");

                FileOutputStream fos = new FileOutputStream(file);
                String filePath = file.getAbsolutePath();

                // PNG is lossless, so compress ignores the quality value of 90.
                cacheBmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } else {
                throw new Exception("创建文件失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Also inserts a copy into MediaStore. A FileNotFoundException here is only printed, and
        // the media scan below still runs.
        try {
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    file.getAbsolutePath(), file.getAbsolutePath(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // On API 19 and above only the written file is scanned, and its resulting uri is
        // broadcast; older versions broadcast a media-mounted intent for the whole parent
        // directory.
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    getActivity().sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            String relationDir = file.getParent();
            File parentDir = new File(relationDir);
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(parentDir.getAbsoluteFile())));
        }
        // Frees the drawing cache enabled at the start; this line is not reached when the write
        // throws.
        view.destroyDrawingCache();
    }

    /**
     * Draws the view over a white fill into a new ARGB_8888 bitmap of the view's current size. The
     * view needs a nonzero size first, because createBitmap rejects a zero width or height. For a
     * 1080x1600 poster the bitmap takes 1080 × 1600 × 4 = 6,912,000 bytes.
     */
    private Bitmap captureViewBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);

        view.layout(0, 0, w, h);
        view.draw(c);
        return bmp;
    }
}
