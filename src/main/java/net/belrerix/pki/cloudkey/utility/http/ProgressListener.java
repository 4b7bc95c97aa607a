/*
 * Callback for sendRequest stages; op names the stage, and args vary.
 */
package net.belrerix.pki.cloudkey.utility.http;

/**
 * <p>用于监听数据发送过程</p>
 */
public interface ProgressListener {
  void onProgress(int op, Object... args);
}
