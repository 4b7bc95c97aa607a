package net.belrerix.pki.cloudkey.ui.sealmgr;

/**
 * 文件选择监听器
 */
public interface FileSelectListener {
    /**
     * 选择图片
     * @param path 图片路径
     */
    void selected(String path);
}
