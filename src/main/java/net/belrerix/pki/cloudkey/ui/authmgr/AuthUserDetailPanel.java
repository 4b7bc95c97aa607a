/*
 * Shows one authorized user's details and offers delete, reset-password and modify/renew actions.
 * The owner must set authUserStatus and certificate before calling updateView or letting the user
 * click, because both methods read these fields directly. updateView fills the text views and
 * picks which buttons show from the numeric auth status. onClick sends delete (type 4) or reset
 * (type 3) through AuthUserPresenter.authorizeUsers with a one-element id list, or hands the
 * status to the navigator for editing. A successful delete shows a non-cancelable dialog whose
 * close button runs CloseDialogListener, which navigates back.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.AuthUserPresenter;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * 授权用户详细信息面板类<br>
 *     包含对授权用户的基本操作 :
 *     <ul>
 *      <li>更新授权</li>
 *      <li>重置密码</li>
 *      <li>删除授权</li>
 *     </ul>
 */
public final class AuthUserDetailPanel implements View.OnClickListener {
  /**
   * 授权用户状态<br>
   */
  CKServiceAuthUserStatus authUserStatus;

  /**
   * 当前面板 所依赖的 activity
   */
  AppCompatActivity activity;

  /**
   * 当前面板 所对应的 view
   */
  View view;

  /**
   * 点击删除、重置密码 等触发的 对应业务操作实体对象<br>
   */
  private AuthUserPresenter requester;

  /**
   * 当前面板 用户服账户绑定的 证书
   */
  Certificate certificate;

  /**
   * 当前面板管理引用，简单地使用它向上层回调一些需要的界面控制
   */
  AuthMgrNavigator callback;


  /////////////////////////////////////////////////////////////////////////////
  //
  // 面板中的控件
  //
  /////////////////////////////////////////////////////////////////////////////
  TextView nameText;
  /**
   * These views get no click listener here, and updateView is their only writer in this class.
   */
  TextView memoText;
  TextView statusText;
  TextView endDateText;
  TextView startDateText;
  /**
   * 授权次数控件<br>
   * 它在这个面板中始终处于不可操作状态({@link EditText#setEnabled(boolean)}
   * @see {@link EditText#setEnabled(boolean)}
   */
  EditText countEdit;
  Button renewButton;
  private Button modifyButton;
  Button resetPswButton;
  /**
   * deleteButton is not passed to setButtonsVisible, so its visibility comes from the layout for
   * every status.
   */
  Button deleteButton;

  /**
   * Labels are keyed by auth status codes 0 to 3. Any other code finds no entry here and matches
   * no case in updateView's switch, so button visibility stays as it was.
   */
  private HashMap<Integer, String> statusTexts = new HashMap<Integer, String>() {{
    put(0,  "未授权");
    put(1,  "已授权");
    put(2,  "已冻结");
    put(3,  "已过期");
  }};


  /**
   * 构造方法
   * @param activity 面板关联的 activity
   * @param view 面板日前布局对应视图
   * @param callback 面板导航管理类
   */
  public AuthUserDetailPanel(@NonNull AppCompatActivity activity, @NonNull View view, AuthMgrNavigator callback) {
    this.activity = activity;
    this.view = view;
    // Each panel owns its presenter. After a failed request getLastError is read from this same
    // instance, so the request and the error lookup must use one object.
    this.requester = new AuthUserPresenter();
    this.callback = callback;

    // 获取显示面板需要显示的控件
    nameText      = view.findViewById(R.id.tv_apply_user_name);
    memoText      = view.findViewById(R.id.tv_apply_user_memo);
    statusText    = view.findViewById(R.id.tv_auth_user_status);
    startDateText = view.findViewById(R.id.tv_auth_user_start_date);
    endDateText   = view.findViewById(R.id.tv_auth_user_end_date);
    countEdit     = view.findViewById(R.id.edt_auth_user_count);

    renewButton   = view.findViewById(R.id.btn_renew);
    modifyButton  = view.findViewById(R.id.btn_modify);
    resetPswButton= view.findViewById(R.id.btn_reset_psw);
    deleteButton  = view.findViewById(R.id.btn_delete);

    /////////////////////////////////////////////////////////////////////////////
    //
    // 设定 事件监听器
    //
    /////////////////////////////////////////////////////////////////////////////
    renewButton   .setOnClickListener(this);
    resetPswButton.setOnClickListener(this);
    deleteButton  .setOnClickListener(this);
    modifyButton  .setOnClickListener(this);
  }


  /**
   * 设置 修改授权、重新授权、重置密码 按钮的可见性
   *
   * @param isModifyVisible 修改授权按钮可见
   * @param isRenewVisible 重新授权按钮可见
   * @param isResetPswVisible 重置密码按钮可见
   */
  private void setButtonsVisible(boolean isModifyVisible, boolean isRenewVisible, boolean isResetPswVisible) {

    // GONE rather than INVISIBLE, so a hidden button takes no layout space.
    modifyButton  .setVisibility(isModifyVisible     ? View.VISIBLE : View.GONE);
    renewButton   .setVisibility(isRenewVisible      ? View.VISIBLE : View.GONE);
    resetPswButton.setVisibility(isResetPswVisible   ? View.VISIBLE : View.GONE);

  }

  /**
   * 更新面板中的 控件。
   * <p>
   * 更新的依赖数据从 {@link #authUserStatus} 对象中获得，</p>
   * <p>
   * 另外頁針對 {@link CKServiceAuthUserStatus#getAuthStatus()} 当前的 状态值确定那些按钮可见
   * {@link #setButtonsVisible(boolean, boolean, boolean)}<br>
   * </p>
   */
  public final void updateView() {

    nameText.setText(authUserStatus.getName());

    // The memo is wrapped with its prefix only when non-empty. A null or empty memo sets empty
    // text, so a memo from a previously shown user does not remain.
    memoText.setText(!TextUtils.isEmpty(authUserStatus.getMemo()) ? String.format("(备注:%s)", authUserStatus.getMemo()) : "");

    startDateText.setText(authUserStatus.getValidStart());
    endDateText  .setText(authUserStatus.getValidEnd());

    // A null call count displays as 0, and a count of 5 displays as 5.
    countEdit    .setText(authUserStatus.getAllowCallCount() != null ? "" + authUserStatus.getAllowCallCount() : "0");
    statusText   .setText(statusTexts.get(authUserStatus.getAuthStatus()));

    countEdit.setEnabled(false);

    // Status picks the visible buttons. For example, 0 shows only modify, 1 shows modify and
    // reset, 2 hides all three, and 3 shows only renew.
    switch (authUserStatus.getAuthStatus()) {
      case 0: // 未授权
        setButtonsVisible(true, false, false);
        break;
      case 1: // 已授权
        setButtonsVisible(true, false, true);
        break;
      case 2: // 已冻结
        setButtonsVisible(false, false, false);
        break;
      case 3: // 已过期
        setButtonsVisible(false, true, false);
        break;
    }
  }

  /**
   * 事件监听器 中的 Override 方法
   * <p>
   * 执行用户点击 页面中的 "删除" {@link #deleteButton}、"重新授权"{@link #renewButton}、"重置密码"{@link #resetPswButton}
   * 时 将会触发该方法的执行
   * </p>
   * @param v 用户点击了的控件对象
   */
  @Override
  public final void onClick(final View v) {

    if (v == deleteButton) {

      // The wait dialog is dismissed only inside onResult, so it stays up until the request
      // reports back.
      final WaitDialog waitDialog = WaitDialog.newInstance(activity);
      waitDialog.showWaitDialog("提示", "操作中");

      // 删除用户 (操作类型 4)
      //
      requester.authorizeUsers(activity, certificate, 4, Arrays.asList(authUserStatus.getId()), new ThreadCallback() {

        @Override
        public void onFinished() {
        }

        @Override
        public void onResult(boolean isFailed, Object data) {
          // A non-null Integer counts as success and isFailed is not read. On null, the reason
          // comes from the presenter's last error.
          Integer result = (Integer) data;
          waitDialog.dismissWaitDialog();

          if (result != null) {
            // 删除 成功
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            // The dialog is non-cancelable, so the only exit is the close button, whose listener
            // navigates back instead of leaving the deleted user shown.
            builder.setCancelable(false);
            builder.setMessage("删除成功");
            builder.setNegativeButton("关闭", new CloseDialogListener(AuthUserDetailPanel.this));
            builder.create().show();
          } else {
            // 删除 失败
            String errMessage = ErrorMessage.getErrorMsg(requester.getLastError());
            Toast.makeText(activity, errMessage, Toast.LENGTH_LONG).show();
          }

        }
      });
    }

    // Modify and renew both hand the current status to the navigator. Nothing happens when no
    // navigator was given.
    if (v == renewButton || v == modifyButton) {

      if (callback != null) {
        callback.goToAuthInfoModify(authUserStatus);
      }

    }
    // Reset password follows the delete flow but stays on this panel and reports the outcome only
    // in a toast.
    if (v == resetPswButton) {
      final WaitDialog waitDialog = WaitDialog.newInstance(activity);
      waitDialog.showWaitDialog("提示","操作中");

      // 重置密码 (操作类型 3)
      requester.authorizeUsers(activity, certificate, 3, Arrays.asList(authUserStatus.getId()), new ThreadCallback() {


        @Override
        public void onFinished() {

        }

        @Override
        public void onResult(boolean isFailed, Object data) {
          Integer result = (Integer) data;
          waitDialog.dismissWaitDialog();

          String hintText = null;

          if (result != null) {
            // 重置密码 成功
            hintText = "重置密码成功";

          } else {
            // 重置密码 失败
            String errMessage = ErrorMessage.getErrorMsg(requester.getLastError());
            hintText = errMessage;

          }

          Toast.makeText(activity, hintText, Toast.LENGTH_LONG).show();
        }
      });
    }
  }


}
