/*
 * Shows authorized users in a pull-to-refresh list and applies batch accept, freeze and unfreeze
 * to the checked rows. Loading runs in LoadAuthUsersTask, which reads certificate, pageIndex,
 * serverAddress and changeListener from this panel, fills adapter, and toggles the placeholder
 * through setListVisible. Each batch action collects the checked ids from the adapter and stops
 * with a toast when none are checked. Otherwise it sends them through
 * AuthUserPresenter.authorizeUsers with its operation type and, on success, shows the spinner and
 * reloads. The owner must set certificate, and serverAddress when authentication may be needed,
 * before wakeUp or any action.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.AuthUserPresenter;
import net.belrerix.pki.cloudkey.ui.authmgr.adapter.AuthUserAdapter;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * 授权用户列表面板类<br>
 *     包含对授权用户的基本操作 :
 *     <ul>
 *      <li>查询授权用户列表，并显示名称、状态(授权状态)</li>
 *      <li>批量 受理、冻结、解冻 授权用户</li>
 *      <li>下拉刷新列表</li>
 *     </ul>
 */
public final class AuthUserListPanel implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
  /**
   * 当前面板 所依赖的 activity
   */
  AppCompatActivity activity;

  /**
   * 当前面板 所对应的 view
   */
  View view;

  /**
   * 点击受理、冻结、解冻 等触发的 对应业务操作实体对象<br>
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

  /**
   * 负责 展示列表 RecyclerView
   */
  private RecyclerView recyclerView;

  /**
   * 下拉刷新组件
   */
  SwipeRefreshLayout swipeRefresh;

  /**
   * 列表项底部操作面板 上的 控件
   * <ul>
   *   <li>
   *     ACCEPT : 受理
   *   </li>
   *   <li>
   *     FREEZE: 冻结
   *   </li>
   *   <li>
   *     UNFREEZE: 解冻
   *   </li>
   * </ul>
   */
  private View acceptView;
  private View freezeView;
  private View unfreezeView;

  /**
   * 授权用户列表为空时的占位视图
   */
  private View emptyView;

  /**
   * 当前页
   */
  int pageIndex               = 1;
  final int pageSize          = 99;

  /**
   * 向 上层 回调 列表相关界面变化 的监听器
   */
  CKV3AuthMgrViewHolder.OperateListener changeListener = null;

  /**
   * 授权用户列表所绑定的 适配器
   */
  AuthUserAdapter adapter;

  /**
   * 调用客户端认证时传入的参数
   */
  String serverAddress;

  /**
   * 构造方法
   * @param activity 面板关联的 activity
   * @param view 面板请求布局对应视图
   * @param callback 面板导航管理类
   */
  public AuthUserListPanel(@NonNull AppCompatActivity activity, @NonNull View view, AuthMgrNavigator callback) {
    this.activity = activity;
    this.view     = view;
    // The presenter is per panel. On failure, getLastError is read from this same instance.
    this.requester= new AuthUserPresenter();
    this.callback = callback;

    // 获取显示面板需要显示的控件
    recyclerView = view.findViewById(R.id.rv_auth_user_list);
    // The layout must contain all these ids, or the fields stay null and the listener setup below
    // throws.
    swipeRefresh = view.findViewById(R.id.srl_refresh);
    acceptView   = view.findViewById(R.id.view_btn_accept);
    freezeView   = view.findViewById(R.id.view_btn_freeze);
    unfreezeView = view.findViewById(R.id.view_btn_unfreeze);
    emptyView    = view.findViewById(R.id.rl_empty_record);

    /////////////////////////////////////////////////////////////////////////////
    //
    // 设定 事件监听器
    //
    /////////////////////////////////////////////////////////////////////////////
    swipeRefresh.setOnRefreshListener(this);               // 设定 下拉刷新事件监听器
    // The three action views share this panel as listener, and onClick matches them by reference.
    acceptView  .setOnClickListener(this);
    unfreezeView.setOnClickListener(this);
    freezeView  .setOnClickListener(this);

    // The adapter receives the navigator, not this panel.
    adapter = new AuthUserAdapter(callback);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
  }

  /**
   * 开启刷新
   */
  public final void wakeUp() {
      Log.e("wakeUp", "wakeUp");
      // The spinner is set by hand because calling onRefresh directly does not show it.
      // LoadAuthUsersTask turns it off when done.
      swipeRefresh.setRefreshing(true);
      onRefresh();
  }

  /**
   * 当列表不为空时，隐藏空视图，显示列表
   * @param isShowRecordList 是否展示列表
   */
  public final void setListVisible(boolean isShowRecordList) {
    // Exactly one of the placeholder and the list is visible after each call.
    if (isShowRecordList) {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * 事件监听器 中的 Override 方法
   * <p>
   * 执行用户点击 页面底部的操作面板，包括 "受理"{@link #acceptView}、"冻结"{@link #freezeView}、"解冻"{@link #unfreezeView}
   * 时 将会触发该方法的执行
   * </p>
   * @param v 用户点击了的控件对象
   */
  @Override
  public final void onClick(View v) {

    if (v == acceptView) {

      // 获取选中的 用户id列表
      final  List<Integer> userIdList = adapter.getAllCheckedUserId();

      if (userIdList.isEmpty()) {
        Toast.makeText(activity, "请先选择用户", Toast.LENGTH_LONG).show();
        return;
      }

      // 受理 (操作类型 0)
      requester.authorizeUsers(activity, certificate, 0, userIdList, new ThreadCallback() {

        @Override
        public void onFinished() {
        }

        @Override
        public void onResult(boolean isFailed, Object data) {
          // A non-null Integer counts as success and isFailed is not read. Failure text comes from
          // the presenter's last error.
          Integer result = (Integer) data;

          if (result != null) {
            // 授权用户 成功
            Toast.makeText(activity, "操作成功", Toast.LENGTH_LONG).show();

            // 并刷新当前列表数据
            swipeRefresh.setRefreshing(true);
            onRefresh();
          } else {
            String errMessage = ErrorMessage.getErrorMsg(requester.getLastError());
            Toast.makeText(activity, errMessage, Toast.LENGTH_LONG).show();
          }
        }
      });
    }

    // Same flow as accept, with operation type 1.
    if (v == freezeView) {

      /**
       * 获得选中对象的id
       */
      final List<Integer> userIdList = adapter.getAllCheckedUserId();

      if (userIdList.isEmpty()) {
        // 如果当前没有选中要操作的 用户，将给出提示之后并不进行后继操作
        Toast.makeText(activity, "请先选择用户", Toast.LENGTH_LONG).show();
        return;
      }

      // 冻结 (操作类型 1)
      requester.authorizeUsers(activity, certificate, 1, userIdList, new ThreadCallback() {

        @Override
        public void onFinished() {
        }

        @Override
        public void onResult(boolean isFailed, Object data) {
          Integer result = (Integer) data;

          if (result != null ) {
            // 冻结用户 成功
            Toast.makeText(activity, "操作成功", Toast.LENGTH_LONG).show();

            // 并刷新当前列表
            swipeRefresh.setRefreshing(true);
            onRefresh();
          } else {
            String errMessage = ErrorMessage.getErrorMsg(requester.getLastError());
            Toast.makeText(activity, errMessage, Toast.LENGTH_LONG).show();
          }
        }
      });
    }

    // Same flow as accept, with operation type 2.
    if (v == unfreezeView) {
      final List<Integer> userIdList = adapter.getAllCheckedUserId();

      if (userIdList.isEmpty()) {
        Toast.makeText(activity, "请先选择用户", Toast.LENGTH_LONG).show();
        return;
      }

      // 解冻 (操作类型 2)
      requester.authorizeUsers(activity, certificate, 2, userIdList, new ThreadCallback() {

        @Override
        public void onFinished() {
        }

        @Override
        public void onResult(boolean isFailed, Object data) {
          Integer result = (Integer) data;


          if (result != null) {
            // 解冻用户 成功
            Toast.makeText(activity, "操作成功", Toast.LENGTH_LONG).show();

            // 并刷新当前列表
            swipeRefresh.setRefreshing(true);
            onRefresh();
          } else {
            String errMessage = ErrorMessage.getErrorMsg(requester.getLastError());
            Toast.makeText(activity, errMessage, Toast.LENGTH_LONG).show();
          }
        }
      });
    }
  }

  /**
   * 刷新回调
   */
  @Override
  public final void onRefresh() {
    // Resetting to page one makes the task clear the adapter before adding rows. A new task is
    // made on every call because an AsyncTask instance can execute only once.
    this.pageIndex = 1;

    new LoadAuthUsersTask(this).execute();
  }
}
