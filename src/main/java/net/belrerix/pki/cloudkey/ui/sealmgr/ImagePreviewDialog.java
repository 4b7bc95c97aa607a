/*
 * Shows a bitmap in a themed dialog with an OK button and a close button. The constructor inflates
 * the layout and wires both buttons, and a caller then supplies the image through
 * setPreviewBitmap. OK dismisses the dialog first and then, if confirmListener has been set, calls
 * its onConfirm, so the callback runs after the dialog is gone.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

/**
 * 预览对话框
 */
public final class ImagePreviewDialog extends Dialog {
    /**
     * 对话框标题TxV
     */
    TextView titleText;

    /**
     * 确认按钮
     */
    private Button okButton;
    /**
     * 关闭按钮
     */
    private Button closeButton;
    /**
     * 图片预览视图容器
     */
    private ImageView imageView;
    /**
     * 监听器
     */
    OnConfirmListener confirmListener;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public ImagePreviewDialog(Context context) {
        // The theme id is read from the app preferences for this context, so the dialog follows
        // the app-wide theme setting.
        super(context, AppPrefs.getThemeId(context));
        ModelManager.getInstance();
        setContentView(R.layout.dialog_image_preview);

        // These lookups must come after setContentView; before it the views do not exist and
        // findViewById returns null.
        titleText = (TextView) findViewById(R.id.tv_dialog_title);
        okButton = (Button) findViewById(R.id.btn_ok);
        closeButton = (Button) findViewById(R.id.btn_close_preview);
        imageView = (ImageView) findViewById(R.id.iv_image_preview);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the dialog is already closed even if
                // onConfirm throws.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (confirmListener != null) {
                    OnConfirmListener listener = confirmListener;
                }
            }
        });

    }

    /**
     * 公开的设置预览图片方法
     *
     * @param bitmap 预览图片
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        // The bitmap is wrapped with the context's resources so that the drawable is scaled for
        // the screen density.
        imageView.setImageDrawable(
                new BitmapDrawable(getContext().getResources(),
                        bitmap)
        );
    }
}
