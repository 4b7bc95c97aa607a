/*
 * Wraps BaseSmsViewHolder so that its throwing constructor is reached only through create(), and
 * gives exist() an empty body.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.belrerix.pki.cloudkey.ui.BaseSmsViewHolder;

/**
 * 云密钥模块中的短信对话框便捷实现类
 */
public final class CloudKeySmsViewHolder extends BaseSmsViewHolder {

    private CloudKeySmsViewHolder(AppCompatActivity activity, View parentzone) throws Exception {
        super(activity, parentzone);
    }

    /**
     * Returns null instead of throwing when construction fails, so callers must check the result.
     */
    public static CloudKeySmsViewHolder create(@NonNull AppCompatActivity activity, @NonNull View parent){
        CloudKeySmsViewHolder holder = null;

        try
        {
            holder = new CloudKeySmsViewHolder(activity, parent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return holder;
    }

    /**
     * Does nothing in this subclass.
     */
    @Override
    public final void exist() {

    }
}
