/*
 * Builds CustomDialog instances from an AlertDialogBuilder and offers static helpers that pop up
 * common prompts. Each helper fills a builder and wraps each ConfirmListener with confirm(), which
 * makes a click listener that dismisses the dialog and then calls confirminterface. It then hands
 * the builder to the private show(Activity, builder), which returns null instead of showing when
 * the activity is null or finishing. The builder only records values: create() copies the non-null
 * ones onto a new dialog, and show() creates and displays it. Callers of any helper must therefore
 * allow a null result.
 */
package com.android.sys.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 应用的对话框，由 AlertDialogBuilder 构建；静态方法弹出常用的提示与确认框。
 */
public class CustomDialog extends AlertDialog {

    protected CustomDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this form only when the builder's theme is non-zero.
     */
    protected CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 与 AlertDialog.Builder 相同的写法，create 得到 CustomDialog。
     */
    public static class AlertDialogBuilder {
        /**
         * Used both to build the dialog and to resolve the int resource overloads through getText.
         */
        private final Context context;
        /**
         * 0 selects the platform default theme: create() then uses the constructor without a
         * theme.
         */
        private final int theme;
        /**
         * Each of these stays null until set, and create() skips null ones, so an unset title,
         * message, view or button simply does not appear.
         */
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        /**
         * A button listener may be null; the button is still added as long as its text is
         * non-null.
         */
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        /**
         * When items is non-null, create() shows them as a list that replaces any view given to
         * setView.
         */
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        /**
         * True by default, so the back key can close the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        public AlertDialogBuilder(Context context) {
            // Theme 0 means the default theme; see create().
            this(context, 0);
        }

        public AlertDialogBuilder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The int overloads resolve the resource through the builder's context at call time, then
         * store the text like the CharSequence forms.
         */
        public AlertDialogBuilder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        /**
         * 只有这一个按钮。
         */
        public AlertDialogBuilder setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Clears the other two button texts so that create() skips them, even if they were set
            // earlier. A later setNegativeButton or setNeutralButton call brings that button back.
            negativeText = null;
            neutralText = null;
            return setPositiveButton(text, listener);
        }

        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = theme == 0 ? new CustomDialog(context) : new CustomDialog(context, theme);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            // Each button is added only when its text is non-null, in the slot named by the
            // BUTTON_* constant that AlertDialog inherits from DialogInterface.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            // Items are shown in a plain ListView set as the dialog's view. This replaces any view
            // set earlier through setView.
            if (items != null) {
                // These are copied into finals so the anonymous listener can capture them;
                // reassigning the builder's fields later does not affect this dialog.
                final DialogInterface.OnClickListener listener = itemsListener;
                final CharSequence[] list = items;
                android.widget.ListView listView = new android.widget.ListView(context);
                listView.setAdapter(new android.widget.ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, list));
                dialog.setView(listView);
                final CustomDialog d = dialog;
                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
                        // A tap dismisses the dialog first and then reports the row index as the
                        // which argument; for example, tapping the third row calls onClick(dialog,
                        // 2).
                        d.dismiss();
                        if (listener != null) {
                            listener.onClick(d, position);
                        }
                    }
                });
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Builds a fresh dialog on every call, so calling show twice on one builder opens two
         * dialogs.
         */
        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Same as AlertDialogBuilder, but offers only the default-theme constructor.
     */
    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

    /**
     * Turns a ConfirmListener that may be null into a button listener. With null, the button only
     * dismisses the dialog, which is how the 取消 buttons built with confirm(null) behave.
     */
    private static DialogInterface.OnClickListener confirm(final ConfirmListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.confirminterface();
                }
            }
        };
    }

    /**
     * Returns null and shows nothing when the activity is null or finishing, because showing a
     * dialog on a window that is going away can fail.
     */
    private static CustomDialog show(Activity activity, AlertDialogBuilder builder) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return builder.show();
    }

    /**
     * 只有“确定”的提示框，点确定后回调 listener(可为 null)。
     */
    public static CustomDialog showConfirm(Activity activity, String message, ConfirmListener listener) {
        // Not cancelable, so the back key does not close it and the 确定 button is the way out.
        return show(activity, new AlertDialogBuilder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", confirm(listener)));
    }

    /**
     * “取消/确定”确认框：确定回调 listener，取消回调 cancelListener。
     */
    public static CustomDialog showConfirm(Activity activity, String message, ConfirmListener listener, ConfirmListener cancelListener) {
        // cancelListener is passed before listener because the six-argument form takes the
        // negative button's listener first. The dialog stays cancelable, and cancelling with the
        // back key calls neither listener.
        return showConfirmDialog(activity, message, "取消", "确定", cancelListener, listener);
    }

    /**
     * Single-button prompt in which the caller chooses both the button text and whether the back
     * key may close it.
     */
    public static CustomDialog showAlert(Activity activity, String message, ConfirmListener listener, boolean cancelable, String buttonText) {
        return show(activity, new AlertDialogBuilder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(buttonText, confirm(listener)));
    }

    /**
     * 带标题的提示框，只有“确定”。
     */
    public static CustomDialog showMessage(Activity activity, String title, String message, ConfirmListener listener) {
        return show(activity, new AlertDialogBuilder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", confirm(listener)));
    }

    /**
     * Same as showAlert, with the button text fixed to 确定.
     */
    public static CustomDialog initMessageDialog(Activity activity, String message, ConfirmListener listener, boolean cancelable) {
        return showAlert(activity, message, listener, cancelable, "确定");
    }

    /**
     * “取消/确定”确认框，只有确定回调 listener。
     */
    public static CustomDialog show(Activity activity, String message, ConfirmListener listener) {
        // No title: the null title is skipped by create().
        return showConfirmDialog(activity, null, message, listener);
    }

    /**
     * “取消/确定”确认框，只有确定回调 listener。
     */
    public static CustomDialog showConfirmDialog(Activity activity, String title, String message, ConfirmListener listener) {
        // The 取消 button only dismisses. Unlike showConfirm and showMessage, this dialog keeps the
        // builder's default cancelable value of true.
        return show(activity, new AlertDialogBuilder(activity).setTitle(title).setMessage(message)
                .setNegativeButton("取消", confirm(null)).setPositiveButton("确定", confirm(listener)));
    }

    /**
     * 自定义按钮文字的确认框：左为 negativeText(回调 cancelListener)，右为 positiveText(回调 listener)。
     */
    public static CustomDialog showConfirmDialog(Activity activity, String message, String negativeText, String positiveText,
                                                 ConfirmListener cancelListener, ConfirmListener listener) {
        // Either listener may be null; that button then only dismisses the dialog.
        return show(activity, new AlertDialogBuilder(activity).setMessage(message)
                .setNegativeButton(negativeText, confirm(cancelListener)).setPositiveButton(positiveText, confirm(listener)));
    }
}
