/*
 * Loads one page of authorized users off the main thread and renders them into an
 * AuthUserListPanel. doInBackground calls the device cloud key service with the panel's
 * certificate and page index. A service error message is forwarded to onProgressUpdate on the main
 * thread, and a PkiException is kept for onPostExecute. onPostExecute stops the spinner, toggles
 * the placeholder and appends status-grouped rows with unchecked flags. When the service asks for
 * verification first, onProgressUpdate either shows a dialog or starts client authentication, and
 * that callback reloads the panel on success.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyInterface;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.ui.authmgr.adapter.AuthUserAdapter;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

final class LoadAuthUsersTask extends AsyncTask {
  final AuthUserListPanel panel;
  private PkiException loadError;
  LoadAuthUsersTask(AuthUserListPanel panel) {
    this.panel = panel;
  }

  /**
   * 执行从 服务 器端 获取授权用户列表 的业务逻辑
   */
  private List<CKServiceAuthUserStatus> loadAuthUsers() {

    CloudKeyService service = DeviceCloudKeyService2.getInstance();
    List<CKServiceAuthUserStatus> ret= null;
    try {

      // A service error does not discard the list: the returned list and the error message are
      // handled separately, so both can reach the screen.
      ret = service.listAuthUserStatus(this.panel.certificate, this.panel.pageIndex);

      ErrorMessage errMsg = service.getErrorMessage();
      if (errMsg != null) {
        // publishProgress hands the error to onProgressUpdate on the main thread, where dialogs
        // and toasts may be shown.
        publishProgress(new ErrorMessage[]{errMsg});
      }

    } catch (PkiException e) {
      // A PkiException leaves ret null; its message is shown when loading completes.
      loadError = e;
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * 后台异步加载
   */
  @Override
  protected Object doInBackground(Object[] objects) {
    return loadAuthUsers();
  }

  /**
   * 异步加载完成
   *
   * @param o 加载出来的授权用户列表
   */
  @Override
  protected void onPostExecute(Object o) {
    @SuppressWarnings("unchecked")
    List<CKServiceAuthUserStatus> list =
      (List<CKServiceAuthUserStatus>) o;
    super.onPostExecute(list);
    // The spinner is cleared first, so it stops on every outcome, including errors and empty
    // results.
    panel.swipeRefresh.setRefreshing(false);
    if (loadError != null) {
      Toast.makeText(panel.activity, loadError.getMessage(), Toast.LENGTH_LONG).show();
    }

    // A null result from an exception and an empty page both show the placeholder. Rows already in
    // the adapter are kept but hidden.
    if (list == null || list.isEmpty()) {
      panel. setListVisible(false);
      return;
    }

    panel. setListVisible(true);
    // Only page one clears the existing rows before new ones are added.
    if (panel.pageIndex == 1) {
      panel.adapter.clear();
    }

    // 按授权状态分组后填入列表，每项默认未选中
    AuthUserAdapter adapter = panel.adapter;
    if (list != null) {
      // Each row is added together with a FALSE flag, so index i of mCheckList stays the check
      // state of row i in mAuthUserList.
      List<CKServiceAuthUserStatus> grouped = AuthUserAdapter.groupByAuthStatus(list);
      for (CKServiceAuthUserStatus status : grouped) {
        if (status != null) {
          adapter.mAuthUserList.add(status);
          adapter.mCheckList.add(Boolean.FALSE);
        }
      }
    }
    panel.adapter.notifyDataSetChanged();
  }

  /**
   * 加载 授权用户 过程中发生错误
   *
   * @param values 错误对象 {@link ErrorMessage}
   */
  @Override
  protected void onProgressUpdate(Object[] values) {
    ErrorMessage[] errorMessages = (ErrorMessage[]) values;
    super.onProgressUpdate(errorMessages);

    ErrorMessage errMsg = errorMessages[0];
    String errMessage = ErrorMessage.getErrorMsg(errMsg);

    if (errMsg.localCode == BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_PLEASE_VERIFY_FIRST) {
      // 需要客户端认证才能获取授权用户

      CloudKeyAccount bindAccount = AppPrefs.getBindAccount(panel.activity);

      // 其他账户错误
      if (bindAccount != null && bindAccount.getAuthUserId() > 0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity);

        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setMessage("用户未认证，或非证书用户");
        builder.setNegativeButton("关闭", new DialogDismissListener(panel));
        builder.create().show();
      } else {
        // 调用 客户端 认证
        final BelrerixCloudKeyInterface cloudKeyInterface = new BelrerixCloudKeyV1();

        try {
          // The callback gets this task so it can reach the panel and reload it once
          // authentication succeeds.
          cloudKeyInterface.BelrerixCloudKeyAuth(panel.activity, panel.serverAddress, new AuthKeyCallback(this));
        } catch (PkiException e) {
          e.printStackTrace();
          Toast.makeText(panel.activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
      }
    } else {
      Toast.makeText(panel.activity, errMessage, Toast.LENGTH_LONG).show();
    }
  }
}
