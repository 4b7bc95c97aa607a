/*
 * Provides the in-call screen for a video call: it inflates the call layout and wires the five
 * control buttons (switch camera, mute mic, hang up, minimize, invite) to the Nemo SDK and to an
 * optional CallActionListener. As a CallListener it receives the SDK's video layout lists, the
 * content-sharing state and shared bitmaps, and passes them to the remote video view and the
 * shared-content image. The latest layout list is stored in AppResources.videoInfos, so onResume
 * can reapply it after the view is rebuilt. setCallback must run before onActivityCreated for the
 * invite button to be shown. onViewCreated binds every view before the lifecycle methods that use
 * them run.
 */
package com.normeno.nemo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.VideoInfo;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.ResourceUtils;
import com.syteza.ngaridoctor.utils.DeviceUtils;
import com.normeno.R;
import com.normeno.nemo.module.CallListener;

import java.util.List;

public class VideoFragment extends Fragment implements SimpleVideoView.OnFullScreenViewClickListener, CallListener {

    private static final String TAG = "VideoFragment";
    /**
     * Callback for call back actions from within the video
     */
    private CallActionListener callback;
    /**
     * Starts true to match the FRONT value of cameraId; switchCamera always flips the two
     * together.
     */
    private boolean useFrontCamera = true;
    /**
     * Flipped before it is passed to enableMic, so it always holds the state just requested.
     */
    private boolean micMuted = false;
    /**
     * Tracks which invite icon is showing and which listener call the next tap makes;
     * toggleDocInvite also flips it.
     */
    private boolean docInviteOn;
    /**
     * Starts true because the controls are visible when the layout first appears; each tap on the
     * video view flips it.
     */
    private boolean buttonsVisible = true;
    private ImageView sharedContentView;
    private SimpleVideoView remoteVideoView;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private TextView switchCameraButton;
    private TextView muteMicButton;
    private TextView dropCallButton;
    private TextView minimizeButton;
    private TextView inviteDocButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before this, so inviteDocButton is already bound; the button appears
        // only if setCallback was called before this point.
        if (callback != null) {
            inviteDocButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ngr_video_call_fragment_layout,container,false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        remoteVideoView = (SimpleVideoView) view.findViewById(R.id.remote_video_view);
        // Taps on the video area go to onFullScreenViewClick, which shows or hides the controls.
        remoteVideoView.setOnFullScreenViewClickListener(VideoFragment.this);
        sharedContentView = (ImageView) view.findViewById(R.id.shared_content);
        switchCameraButton = (TextView) view.findViewById(R.id.switch_camera);
        // Each button uses the no-double-click listener, so a quick second tap does not repeat the
        // action.
        switchCameraButton.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                switchCamera();
            }
        });
        muteMicButton = (TextView) view.findViewById(R.id.switch_mic_mute);
        muteMicButton.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The flag is flipped first and the new value is sent to the SDK; for example, the
                // first tap moves it from false to true, calls enableMic(true, false) and shows
                // icon_mute_on.
                micMuted = !micMuted;
                NemoSDK.getInstance().enableMic(micMuted, false);
                if (micMuted) {
                    Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon_mute_on);
                    // Bounds are set to the intrinsic size because setCompoundDrawables draws
                    // nothing for a drawable with empty bounds; the icon goes in the top slot.
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    muteMicButton.setCompoundDrawables(null,drawable,null,null);
                } else {
                    Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon_mute_off);
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    muteMicButton.setCompoundDrawables(null,drawable,null,null);
                }
            }
        });
        dropCallButton = (TextView) view.findViewById(R.id.drop_call);
        dropCallButton.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The SDK call is hung up first, then the owner is told, if one is set.
                NemoSDK.getInstance().hangup();
                if (callback != null) {
                    callback.onCallStopped();
                }
            }
        });
        minimizeButton = (TextView) view.findViewById(R.id.minimize);
        minimizeButton.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // moveTaskToBack(true) sends the whole task to the background without finishing
                // the activity.
                getActivity().moveTaskToBack(true);
            }
        });
        inviteDocButton = (TextView) view.findViewById(R.id.switch_invite_doc);
        inviteDocButton.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // A tap from off to on shows the _w icon and starts document sharing; a tap from
                // on to off shows the _b icon and reports onCallStopped.
                docInviteOn = !docInviteOn;
                if (docInviteOn) {
                    Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon_invite_doc_w);
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    inviteDocButton.setCompoundDrawables(null,drawable,null,null);
                    callback.startDocShare(getActivity());
                } else {
                    Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon_invite_doc_b);
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    inviteDocButton.setCompoundDrawables(null,drawable,null,null);
                    callback.onCallStopped();
                }
            }
        });
        if (DeviceUtils.shouldHideSwitchCamera()) {
            // INVISIBLE rather than GONE keeps the button's space, so the other controls keep
            // their positions.
            switchCameraButton.setVisibility(View.INVISIBLE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Lets outside code flip the invite state and reset the icon to _b without calling any
     * listener method.
     */
    public void toggleDocInvite() {
        docInviteOn = !docInviteOn;
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon_invite_doc_b);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        inviteDocButton.setCompoundDrawables(null,drawable,null,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the list last stored by onVideoDataSourceChange, so a view built after that
        // list arrived still shows the same layout.
        if (AppResources.videoInfos != null) {
            remoteVideoView.setLayoutInfos(AppResources.videoInfos);
        }
    }

    @Override
    public void onContentStateChanged(NemoSDKListener.ContentState contentState){
        // Only ON_START shows the shared image; every other state hides it with GONE.
        if (NemoSDKListener.ContentState.ON_START == contentState) {
            sharedContentView.setVisibility(View.VISIBLE);
        } else {
            sharedContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        remoteVideoView.startRender();
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Returns early when the view has not been bound yet, so nothing is rendered before
        // onViewCreated.
        if (remoteVideoView == null) {
            return;
        }
        if (!hidden) {
            remoteVideoView.startRender();
        } else {
            remoteVideoView.stopRender();
        }
    }

    /**
     * Update the remote video view
     */
    @Override
    public void onVideoDataSourceChange(List<VideoInfo> infos) {
        // The list is stored even when empty, so onResume reapplies the emptied layout instead of
        // an older one.
        AppResources.videoInfos = infos;
        if (infos.size() > 0) {
            remoteVideoView.setLayoutInfos(infos);
        } else {
            // With an empty list the layout is updated and the old frames are then cleared; a
            // non-empty list only updates the layout.
            remoteVideoView.setLayoutInfos(infos);
            remoteVideoView.clearVideos();
        }
    }

    /**
     * Release the remote video view
     */
    public void releaseVideo() {
        // No lifecycle method here calls this; the owner must call it to free the view's rendering
        // resources.
        remoteVideoView.release();
    }

    /**
     * Show received shared image content
     */
    @Override
    public void onNewContentReceive(Bitmap bitmap) {
        sharedContentView.setImageBitmap(bitmap);
    }

    /**
     * Handle the video view click event, close or show up buttons
     */
    @Override
    public void onFullScreenViewClick() {
        // The invite button is shown only when a callback is set, matching onActivityCreated;
        // hiding always covers all five buttons.
        buttonsVisible = !buttonsVisible;
        if (buttonsVisible) {
            if (this.callback != null) {
                AppUtils.showViews(dropCallButton, switchCameraButton, muteMicButton, minimizeButton, inviteDocButton);
            } else {
                AppUtils.showViews(dropCallButton, switchCameraButton, muteMicButton, minimizeButton);
            }
        } else {
            AppUtils.hideViews(dropCallButton, switchCameraButton, muteMicButton, minimizeButton, inviteDocButton);
        }
    }

    /**
     * Add an video event callback
     */
    public void setCallback(CallActionListener callback) {
        this.callback = callback;
    }

    /**
     * Switch camera to the opposite
     */
    private void switchCamera() {
        // Starting from the front camera, the first call selects CAMERA_FACING_BACK and the second
        // selects CAMERA_FACING_FRONT again.
        useFrontCamera = !useFrontCamera;
        cameraId = useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        NemoSDK.getInstance().switchCamera(cameraId);
    }

    /**
     * onCallStopped is called both after hang-up and when the invite toggle is turned off, so
     * implementations cannot tell these two cases apart.
     */
    public interface CallActionListener {
        PopupWindow getPopupWindow();

        void startDocShare(Activity activity);

        void onCallStopped();
    }
}
