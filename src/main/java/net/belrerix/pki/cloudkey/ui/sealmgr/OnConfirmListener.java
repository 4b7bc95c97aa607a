package net.belrerix.pki.cloudkey.ui.sealmgr;

/**
 * 确认选中的图片监听器
 */
public interface OnConfirmListener {
    /**
     * 选中回调方法
     */
    void onConfirm();
}
