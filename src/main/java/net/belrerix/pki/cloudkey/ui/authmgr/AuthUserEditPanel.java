/*
 * Lets the user change one authorized user's validity window and call count, then submit the
 * change. updateView copies authUserStatus into both the widgets and validInfo, the pending
 * request. After that the date pickers update validInfo, while the count is read from its text
 * field only at submit time. On submit, onClick validates the inputs, sends validInfo through
 * AuthUserPresenter.getAuthUserStatus, copies the returned status fields back into authUserStatus
 * and shows a dialog whose close button navigates back. The owner sets authUserStatus,
 * certificate, operationName and buttonLabel; the last two default to empty strings.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.AuthUserPresenter;
import net.belrerix.pki.cloudkey.ui.authmgr.dialog.DatePickerCallback;
import net.belrerix.pki.cloudkey.ui.authmgr.dialog.DatePikerDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * 授权用户授权信息编辑面板类<br>
 *     可修改授权的开始时间、结束时间以及授权次数，并提交更新
 */
public final class AuthUserEditPanel implements View.OnClickListener {

  /**
   * 当前面板 所依赖的 activity
   */
  AppCompatActivity activity;

  /**
   * 当前面板 所对应的 view
   */
  View view;

  /**
   * 提交授权信息修改 的 对应业务操作实体对象<br>
   */
  private AuthUserPresenter requester;

  /**
   * 当前面板 用户服账户绑定的 证书
   */
  Certificate certificate;

  /**
   * 授权用户状态<br>
   */
  CKServiceAuthUserStatus authUserStatus;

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
  TextView memoText;
  TextView endDateText;
  TextView startDateText;
  /**
   * 授权次数控件<br>
   */
  EditText countEdit;
  /**
   * This is the submit button; updateView sets its label from buttonLabel each time it runs.
   */
  Button renewButton;

  // 待提交的授权信息
  CKServiceAuthUserInfoExtend validInfo = new CKServiceAuthUserInfoExtend();

  // 格式化日期
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


  /**
   * 构造方法
   * @param activity 面板关联的 activity
   * @param view 面板日前布局对应视图
   * @param callback 面板导航管理类
   */
  public AuthUserEditPanel(@NonNull AppCompatActivity activity, @NonNull View view, AuthMgrNavigator callback) {
    this.activity = activity;
    this.view = view;
    // The presenter is per panel. On failure getLastError is read from this same instance.
    this.requester = new AuthUserPresenter();
    this.callback = callback;

    // 获取显示面板需要显示的控件
    nameText        = view.findViewById(R.id.tv_apply_user_name);
    memoText        = view.findViewById(R.id.tv_apply_user_memo);
    startDateText   = view.findViewById(R.id.tv_auth_user_start_date);
    endDateText     = view.findViewById(R.id.tv_auth_user_end_date);
    countEdit       = view.findViewById(R.id.edt_auth_user_count);
    renewButton     = view.findViewById(R.id.btn_renew);

    /////////////////////////////////////////////////////////////////////////////
    //
    // 设定 事件监听器
    //
    /////////////////////////////////////////////////////////////////////////////
    startDateText   .setOnClickListener(this);
    endDateText     .setOnClickListener(this);
    renewButton     .setOnClickListener(this);
  }


  private void showToast(String str) {
    Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
  }

  private void showDatePicker(DatePickerCallback callback) {
    // A new dialog is made per click. The callback goes into its mListener field before show, so
    // the picked date reaches the caller.
    DatePikerDialog pickerDialog = new DatePikerDialog(activity);
    pickerDialog.mListener = callback;
    pickerDialog.show();
  }

  // 操作名称，用于成功提示
  String operationName = "";
  // 提交按钮上的文字
  String buttonLabel   = "";
  String extraText;

  /**
   * 更新面板中的 控件。
   * <p>
   * 更新的依赖数据从 {@link #authUserStatus} 对象中获得，同时同步到 {@link #validInfo}</p>
   */
  public final void updateView() {

    nameText.setText(authUserStatus.getName());

    memoText.setText(!TextUtils.isEmpty(authUserStatus.getMemo()) ? String.format("(备注:%s)", authUserStatus.getMemo()) : "");

    startDateText.setText(authUserStatus.getValidStart());
    // validInfo is seeded from the current status, so submitting without touching a field resends
    // the existing values. These strings must match dateFormat (year, month, day, then hours,
    // minutes, seconds) for the parse at submit.
    validInfo.setValidStart(authUserStatus.getValidStart());
    endDateText  .setText(authUserStatus.getValidEnd());
    validInfo.setValidEnd(authUserStatus.getValidEnd());

    // A null count becomes 0 in both the text field and validInfo, keeping the two in agreement.
    if (authUserStatus.getAllowCallCount() != null) {
      countEdit.setText("" + authUserStatus.getAllowCallCount());
      validInfo.setValidCount(authUserStatus.getAllowCallCount());
    } else {
      countEdit.setText("0");
      validInfo.setValidCount(0);
    }

    renewButton.setText(buttonLabel);
  }


  /**
   * 事件监听器 中的 Override 方法
   * <p>
   * 执行用户点击 "重新授权"{@link #renewButton}、"开始日期"{@link #startDateText}、"结束日期"{@link #endDateText}
   * 时 将会触发该方法的执行
   * </p>
   * @param v 用户点击了的控件对象
   */
  @Override
  public final void onClick(final View v) {

    if (v == renewButton) {

      // The outer try catches a ParseException from either date parse, or any other exception, and
      // shows its message in a toast instead of letting it escape.
      try {

        // 更新 证书授权
        //
        final String countText = countEdit.getText().toString();
        if (TextUtils.isEmpty(countText)) {
          showToast("次数不能为空");
          return;
        }

        // These are null checks only. An empty string would pass here and then throw in parse,
        // which the outer catch handles.
        if (validInfo.getValidStart() == null) {
          showToast("开始时间不能为空");
          return;
        }

        if (validInfo.getValidEnd() == null) {
          showToast("结束时间不能为空");
          return;
        }

        // Each string must follow dateFormat's pattern, and text in any other form throws
        // ParseException.
        Date start = dateFormat.parse(validInfo.getValidStart());
        Date end = dateFormat.parse(validInfo.getValidEnd());

        // Equal start and end pass. Only a start strictly after end is rejected.
        if (start.after(end)) {
          showToast("开始时间不能晚于结束时间");
          return;
        }

        int count = 0;

        // parseInt rejects non-digits and values outside int range. Both 12a and 3000000000 reach
        // the digits-only toast.
        try {
          count = Integer.parseInt(countText);
        } catch (Exception e) {
          showToast("次数只能填入数字");
          return;
        }

        // Zero passes this check. A negative value such as -1 stops here.
        if (count < 0) {
          showToast("次数必须大于0");
          return;
        }

        // The count is written only after every check passes, so a rejected attempt leaves
        // validInfo's count as it was.
        validInfo.setValidCount(count);


        final WaitDialog waitDialog = WaitDialog.newInstance(activity);
        waitDialog.showWaitDialog("提示", "加载中");

        // The edited validInfo is sent. A non-null reply is the server's updated record for this
        // user.
        requester.getAuthUserStatus(activity, certificate, validInfo, new ThreadCallback() {

          @Override
          public void onFinished() {
          }

          @Override
          public void onResult(boolean isFailed, Object data) {
            CKServiceAuthUserStatus result = (CKServiceAuthUserStatus) data;
            waitDialog.dismissWaitDialog();

            if (result != null) {
              // 更新 用户授权 成功
              authUserStatus.setAuthStatus(result.getAuthStatus());
              authUserStatus.setAllowCallCount(result.getAllowCallCount());
              authUserStatus.setValidStart(result.getValidStart());
              authUserStatus.setValidEnd(result.getValidEnd());

              AlertDialog.Builder builder = new AlertDialog.Builder(activity);
              builder.setTitle("提示");
              builder.setCancelable(false);
              // operationName prefixes the success message. When it is left empty, only the
              // success word shows.
              builder.setMessage(operationName+"成功");
              builder.setNegativeButton("关闭", new EditCloseDialogListener(AuthUserEditPanel.this));
              builder.create().show();

            } else {
              // 更新 用户授权 失败
              String errMessage = ErrorMessage.getErrorMsg(requester.getLastError());
              showToast(errMessage);
            }
          }

        });

      } catch (Exception e) {
        e.printStackTrace();
        showToast(e.getMessage());
      }
    }

    if (v == startDateText) {
      showDatePicker(new DatePickerCallback() {

        @Override
        public void onDateSelected(Date date) {

          // The picked Date is formatted with the same pattern the submit step parses, so the text
          // and validInfo stay in agreement.
          startDateText.setText(dateFormat.format(date));
          validInfo.setValidStart(dateFormat.format(date));
        }
      });
    }

    if (v == endDateText) {

      showDatePicker(new DatePickerCallback() {

        @Override
        public void onDateSelected(Date date) {

          endDateText.setText(dateFormat.format(date));
          validInfo.setValidEnd(dateFormat.format(date));
        }
      });
    }

  }
}
