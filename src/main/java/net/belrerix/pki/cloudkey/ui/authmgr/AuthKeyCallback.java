/*
 * Handles the result of the client authentication that LoadAuthUsersTask starts, and reaches the
 * owning list panel through the task's panel field.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;

final class AuthKeyCallback extends BelrerixCloudKeyCallBack {

  final LoadAuthUsersTask task;
  AuthKeyCallback(LoadAuthUsersTask task) {
    this.task = task;
  }

  /**
   * 调用客户端认证 之后的回调方法，认证成功则重新刷新授权用户列表
   *
   * @param error 错误码
   * @param errMessage 错误描述
   * @param data 认证是否成功 (Boolean)
   */
  @Override
  public void complete(int error, String errMessage, Object data) {

    boolean success = (Boolean) data;
    if (success) {
      // On success a new LoadAuthUsersTask reloads the list from page one. On failure only the
      // optional change listener is told.
      task.panel.onRefresh();
    } else {
      if (task.panel.changeListener != null) {
        task.panel.changeListener.onAuthOperateDone();
      }
    }
  }
}
