/*
 * Drives the result page shown after a device-binding attempt. newInstance looks up the close
 * button, three state images and a message text inside the given root view, and positive or
 * negative then fills them for success or failure. Each outcome goes to a single OperateListener,
 * which by default only logs. The close button reports the stored bindSuccess flag with whatever
 * setLastError left, while the back button of an attached header always reports a failure with a
 * local user-cancel error. The listener sees an error only if setLastError was called before the
 * user presses close.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public final class CKV3BindDoneViewHolder {
    /**
     * Integer codes for showStateImage; any other value leaves all three images hidden.
     */
    static final class BindState {
        public static final int SUCCESS = 1;
        public static final int FAIL    = 2;
        public static final int UNKNOWN = 3;

        private static final int[] VALUES = { SUCCESS, FAIL, UNKNOWN };

        protected BindState() {};
    }

    public interface OperateListener {
        void onBindOperateDone(final boolean success, @Nullable
            final ErrorMessage errorMessage);
    }

    private AppCompatActivity activity;

    /**
     * Read by the close-button handler; only positive sets it to true and only negative sets it
     * back to false.
     */
    boolean bindSuccess = false;

    private Button closeButton;

    private TextView contentText;
    private ImageView completeImage;
    private ImageView failImage;
    private ImageView unknownImage;

    private CKV3HeaderViewHolder headerViewHolder;
    private View rootView;

    /**
     * Passed unchanged to the listener on close, so it is null unless setLastError was called with
     * an error.
     */
    public ErrorMessage mLastError;

    /**
     * setOperateListener replaces this. Both the close and back handlers read the field when
     * clicked, so a listener set after setup still receives the events.
     */
    public OperateListener mOperateListener = new OperateListener() {

        @Override
        public void onBindOperateDone(final boolean success, @Nullable
            final ErrorMessage errorMessage) {
            CKLog.d("abc", "CKV3BindDoneViewHolder onBindOperateDone");
        }

    };

    private CKV3BindDoneViewHolder() {}

    /**
     * All three images are hidden first so at most one stays visible across repeated calls; for
     * example, negative then positive leaves only the success image.
     */
    private void showStateImage(int state) {
        completeImage.setVisibility(View.GONE);
        failImage.setVisibility(View.GONE);
        unknownImage.setVisibility(View.GONE);

        if (state == BindState.SUCCESS) {
            completeImage.setVisibility(View.VISIBLE);
        } else if (state == BindState.FAIL) {
            failImage.setVisibility(View.VISIBLE);
        } else if (state == BindState.UNKNOWN) {
            unknownImage.setVisibility(View.VISIBLE);
        }

    }

    private void showContent(String msg) {
        contentText.setText(msg);
        // The colour is reset to dark grey on every call, so negative has to apply its warning
        // colour after this call.
        contentText.setTextColor(activity.getResources().getColor(R.color.dark_gay));
    }

    private void setButtonText(String text) {
        closeButton.setText(text);
    }

    public static CKV3BindDoneViewHolder newInstance(@NonNull
        final AppCompatActivity activity, @NonNull
        final View rootView) {
        // The holder exists before the try, but any exception makes the method return null, so
        // callers must check the result before using it.
        final CKV3BindDoneViewHolder holder = new CKV3BindDoneViewHolder();
        try {
            holder.activity = activity;
            holder.rootView = rootView;

            holder.closeButton = (Button) holder.rootView.findViewById(R.id.btn_close);

            holder.completeImage = (ImageView) holder.rootView.findViewById(R.id.img_bind_complete);
            holder.failImage = (ImageView) holder.rootView.findViewById(R.id.img_fail_bind);
            holder.unknownImage = (ImageView) holder.rootView.findViewById(R.id.img_bind_unknow);

            holder.contentText = (TextView) holder.rootView.findViewById(R.id.txt_content);

            // The handler captures holder and reads bindSuccess and mLastError when clicked, not
            // their values at wiring time.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.mOperateListener.onBindOperateDone(holder.bindSuccess, holder.mLastError);
                }
            });

            return holder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void negative(String msg) {
        // A null or empty message falls back to a fixed default text.
        if (TextUtils.isEmpty(msg)) {
            msg = "不支持该绑定操作";
        }
        setButtonText("关闭");
        showContent(msg);
        // This must come after showContent, which has just set the colour to dark grey.
        contentText.setTextColor(activity.getResources().getColor(R.color.warn));
        bindSuccess = false;
        showStateImage(BindState.FAIL);
    }

    public void positive() {
        setButtonText("确定");
        String msg = "设备绑定成功";
        showContent(msg);
        bindSuccess = true;
        showStateImage(BindState.SUCCESS);
    }

    /**
     * 设置主头
     * 
     * @param holder
     */
    public void setHeaderViewHolder(CKV3HeaderViewHolder holder) {
        this.headerViewHolder = holder;

        // The passed holder is used immediately and must not be null. Back always reports failure
        // with a user-cancel error, whatever bindSuccess or mLastError hold.
        this.headerViewHolder.setBackPressOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOperateListener.onBindOperateDone(false, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
            }
        });
    }

    public void setLastError(
        final ErrorMessage errorMessage) {
        this.mLastError = errorMessage;
    }

    public void setOperateListener(
        final OperateListener operateListener) {
        this.mOperateListener = operateListener;
    }
}
