/*
 * Shows a doctor's card with the name and professional title, the department and organization, a
 * round avatar, and a QR icon that opens the single-team QR screen. init reads the layout id and
 * the Doctor from a GroupCardParam and wraps the doctor in a Groups object for the QR screen.
 * onCreateView finds the views, wires the QR tap, fills the views through bindInfo and registers
 * with EventBus. A later GroupInfoChangedEvent for the same doctor id reloads only the avatar, and
 * onDestroy unregisters so the bus stops delivering to this fragment.
 */
package com.syteza.ngaridoctor.me;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.publicmodule.qrcode.QRCodeSingleTeamActivity;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

public class GroupCardFragment extends SysFragment {

    private View rootView;
    private ImageView photoView;
    private TextView nameView, deptView;
    private ImageView qrcodeView;

    private Doctor doctor;

    private GetLoginUserInfoResponse.Groups group;

    /**
     * Must receive a GroupCardParam, because the cast fails for any other object;
     * getLayoutResource simply returns the layoutId stored here.
     */
    @Override
    protected void init(Object object) {
        GroupCardParam param = (GroupCardParam) object;
        this.layoutId = param.getLayoutId();
        doctor = param.getDoctor();
        // The QR screen shows the card's doctor as the group's member doctor.
        if (doctor != null) {
            // A null doctor leaves group null, and that turns the QR tap into a no-op.
            group = new GetLoginUserInfoResponse.Groups();
            group.setMemberDoctor(doctor);
        }
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment creates the root view. The lookups below need the layout to contain
        // photo, name, dep and qrcode_icon ids, and photo comes from a different R class than the
        // other three.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        photoView = (ImageView) rootView.findViewById(R.id.photo);
        nameView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.nnzhys.R.id.name);
        deptView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.nnzhys.R.id.dep);
        qrcodeView = (ImageView) rootView.findViewById(com.syteza.ngaridoctor.nnzhys.R.id.qrcode_icon);
        qrcodeView.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // The QR screen opens only when group is set (the card has a doctor) and its
                // member doctor has an id; otherwise the tap does nothing.
                if (group != null && group.getMemberDoctor().getDoctorId() != null) {
                    QRCodeSingleTeamActivity.start(getActivity(), group);
                }
            }
        });
        // The views are filled only once here; after this, only the avatar changes, through
        // onEventMainThread.
        bindInfo();
        // The guard skips a second register call when onCreateView runs again for the same
        // instance, since greenrobot EventBus rejects a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView so the bus no longer holds this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    private void bindInfo() {
        // Without a doctor, the views keep whatever the layout defines.
        if (doctor == null) {
            return;
        }
        String name = doctor.getName();
        String jobTitle = doctor.getProTitleText();
        String dep = doctor.organProfessionText;
        String inst = doctor.getOrganText();
        String photoUrl = doctor.getPhoto();

        // For example, the name Li and the title Chief give "Li  Chief". The first 17dp span
        // covers 0 to 2 and the second covers 4 to 9, while the two spaces between them keep the
        // view's own text size.
        Spannable spannable = new SpannableString(name + "  " + jobTitle);
        spannable.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(17)), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable
                .setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(17)), name.length() + 2,
                        name.length() + 2 + jobTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(spannable);

        // The department line follows the same pattern at 15dp: one span runs from 0 to the
        // department's length, the other from that length plus 2 to the end.
        Spannable departSpannable = new SpannableString(dep + "  " + inst);
        departSpannable.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(15)), 0, dep.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        departSpannable
                .setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(15)), dep.length() + 2,
                        dep.length() + 2 + inst.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deptView.setText(departSpannable);
        // A null photo path shows the default round image without starting any load.
        if (photoUrl != null) {
            BitmapUtils bitmapUtils = AppResources.getBitmapUtils(mActivity);
            // The same round placeholder is used while loading and on failure, and decoded bitmaps
            // are capped at the screen size scaled down by 3.
            bitmapUtils.configDefaultLoadingImage(R.drawable.group_default_round).configDefaultLoadFailedImage(R.drawable.group_default_round);
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mActivity).scaleDown(3));
            // The full address is Config.pushHost, then the stored photo path, then the
            // DoctorAvatar size suffix.
            bitmapUtils.display(photoView, Config.pushHost + photoUrl + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {

                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    // Both callbacks round the image, so a loaded photo and the failure
                    // placeholder have the same shape.
                    setBitmap(container, DrawableUtils.toRoundBitmap(bitmap));

                }

                @Override
                public void onLoadFailed(View view, String uri, Drawable drawable) {
                    setBitmap(view, DrawableUtils.toRoundBitmap(drawable));

                }
            });
        } else {
            photoView.setImageResource(R.drawable.group_default_round);
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so the view can be
     * updated directly. The avatar reloads only when the event's doctor id matches this card's
     * doctor and the photo is non-empty; the name and department lines are not refreshed.
     */
    public void onEventMainThread(GroupInfoChangedEvent event) {
        int groupDocotorId = event.groupDoctorId;
        String photoUrl = event.photo;
        if (doctor != null && groupDocotorId == doctor.getDoctorId()) {
            if (!StringUtils.isEmpty(photoUrl)) {
                BitmapUtils bitmapUtils = AppResources.getBitmapUtils(mActivity);
                bitmapUtils.configDefaultLoadingImage(R.drawable.group_default_round).configDefaultLoadFailedImage(R.drawable.group_default_round);
                bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mActivity).scaleDown(3));
                bitmapUtils.display(photoView, Config.pushHost + photoUrl + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {

                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                                BitmapLoadFrom from) {
                        setBitmap(container, DrawableUtils.toRoundBitmap(bitmap));

                    }

                    @Override
                    public void onLoadFailed(View view, String uri, Drawable drawable) {
                        setBitmap(view, DrawableUtils.toRoundBitmap(drawable));

                    }
                });
            }
        }

    }

    /**
     * Carries the Doctor to init, alongside the layout id inherited from SysFragmentParam.
     */
    public static class GroupCardParam extends SysFragmentParam {

        private static final long serialVersionUID = -794082040425441530L;
        private Doctor doctor;

        public void setDoctor(final Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }

    }
}
