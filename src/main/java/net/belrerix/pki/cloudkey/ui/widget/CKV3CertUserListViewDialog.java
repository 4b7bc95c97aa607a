/*
 * Shows a dialog listing the users tied to a certificate and hands the tapped user to a
 * caller-supplied listener. newInstance builds the dialog with the theme from app preferences,
 * wires the header back button to dismiss it, and finds the list, loading group and message views.
 * The caller then sets the certificate and listener and calls showUserSelectFromRemote or
 * showUserSelectOfLocalBound. Each of these asks AuthUserPresenter for data, turns it into
 * CKServiceAuthUserStatus rows with id 0 first, and installs a new UserAdapter. The dialog is
 * shown only when the result succeeds with a non-null list.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.AuthUserPresenter;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKHeaderViewHolder;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

public final class CKV3CertUserListViewDialog {

    /**
     * Binds each user's name into a row and maps a tapped row back to its user by position.
     */
    static final class UserAdapter extends RecyclerView.Adapter {

        private List<CKServiceAuthUserStatus> users;
        /**
         * A no-op default, so a tap does nothing until the dialog copies in a non-null listener.
         */
        private OnItemClickListener itemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(CKServiceAuthUserStatus authUserStatus) {

            }
        };

        private UserAdapter(List<CKServiceAuthUserStatus> data) {
            users = data;
        }

        @Override
        public int getItemCount() {
            // The list must not be null, because its size is read directly.
            return users.size();
        }

        @Override
        public void onBindViewHolder(@NonNull
            RecyclerView.ViewHolder holder, int position) {

            CKServiceAuthUserStatus user = users.get(position);
            UserViewHolder uvh = (UserViewHolder) holder;
            uvh.accountText.setText(user.getName());
            uvh.authUserId = user.getId();
            // The position is stored as the view tag so the click listener from onCreateViewHolder
            // can find the user.
            uvh.itemView.setTag(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull
            ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_list_auth_user, parent, false);
            UserViewHolder viewHolder = new UserViewHolder(view);

            // The listener is attached once per created view, not per bind. It reads the position
            // from the tag at click time, so a recycled view resolves to the user it currently
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取出绑定的数据
                    int position = (int) v.getTag();
                    final CKServiceAuthUserStatus user = users.get(position);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(user);
                    }
                }
            });

            return viewHolder;
        }
    }

    static final class UserViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        int authUserId;
        TextView accountText;

        public UserViewHolder(@NonNull
            View itemView) {
            super(itemView);
            this.itemView = itemView;

            accountText = (TextView) this.itemView.findViewById(R.id.txt_account);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CKServiceAuthUserStatus user);
    }

    CKHeaderViewHolder headerViewHolder;
    Dialog dialog;
    RecyclerView userList;
    UserAdapter userAdapter;
    View loadingGroup;

    private TextView messageText;

    public OnItemClickListener mOnItemClickListener;

    /**
     * Every use calls get(), which returns null once the activity has been collected.
     */
    public WeakReference<Activity> mRefActivity;

    public Certificate mCert;

    /**
     * Each dialog gets its own presenter, created together with the instance.
     */
    public AuthUserPresenter mWork = new AuthUserPresenter();

    private CKV3CertUserListViewDialog() {

    }

    public static CKV3CertUserListViewDialog newInstance(Activity activity) {

        final CKV3CertUserListViewDialog viewDialog = new CKV3CertUserListViewDialog();
        viewDialog.mRefActivity = new WeakReference<>(activity);
        // This runs on every newInstance call, before any list request is made.
        ModelManager.init();

        final int themeId = AppPrefs.getThemeId(viewDialog.mRefActivity.get());
        viewDialog.dialog = new Dialog(activity, themeId);
        viewDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewDialog.dialog.setContentView(R.layout.list_user_select);
        viewDialog.dialog.setOwnerActivity(activity);
        View mainTitle = viewDialog.dialog.findViewById(R.id.main_title);
        viewDialog.headerViewHolder = new CKHeaderViewHolder(mainTitle);
        viewDialog.headerViewHolder.setMainTitle("请选择用户");
        viewDialog.headerViewHolder.setClickCallBack(new CKHeaderViewHolder.HeaderCallBack() {
            @Override
            public void onBack() {
                viewDialog.dialog.dismiss();
            }

            @Override
            public void onMenuSelected() {

            }
        });

        viewDialog.userList = (RecyclerView) viewDialog.dialog.findViewById(R.id.list_auth_user);
        viewDialog.loadingGroup = viewDialog.dialog.findViewById(R.id.group_load);
        viewDialog.messageText = (TextView) viewDialog.dialog.findViewById(R.id.txt_msg);
        // The message view starts hidden, and nothing in this class shows it again.
        viewDialog.messageText.setVisibility(View.GONE);
        return viewDialog;
    }

    public void dismiss() {
        // Guarded, so dismiss does nothing when the dialog is not showing.
        if (dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void setCertificate(Certificate cert) {
        this.mCert = cert;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 从远程获取挂在证书上的用户
     */
    public void showUserSelectFromRemote() {

        // The certificate is captured in a final local, so the subject row comes from this
        // certificate even if setCertificate is called again before the result arrives.
        final Certificate cert = this.mCert;
        final WaitDialog waitDialog = WaitDialog.newInstance(mRefActivity.get());

        // onFinished shows the loading group and a wait dialog and hides the list, while onResult
        // hides both again. When result is false, nothing more happens and the dialog is not
        // shown.
        mWork.listAuthUserStatuses(mRefActivity.get(), cert, new ThreadCallback() {

            @Override
            public void onResult(boolean result, Object object) {

                @SuppressWarnings("unchecked")
                List<CKServiceAuthUserStatus> list = (List<CKServiceAuthUserStatus>) object;
                waitDialog.dismissWaitDialog();

                loadingGroup.setVisibility(View.GONE);

                if (result) {

                    if (list == null) {
                        Toast.makeText(mRefActivity.get(), "未能取得授权用户数据", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 证书主题用户以 id 0 排在列表最前
                    CKServiceAuthUserStatus self = new CKServiceAuthUserStatus();
                    self.setId(0);
                    self.setName(cert.getSubjectCN());
                    // This inserts into the list returned by the presenter, so that list must be
                    // modifiable. Two remote users become three rows, with the certificate subject
                    // at position 0.
                    list.add(0, self);

                    userAdapter = new UserAdapter(list);
                    if (mOnItemClickListener != null) {
                        // The listener is copied now, so a listener set after the result arrives
                        // does not reach this adapter.
                        userAdapter.itemClickListener = mOnItemClickListener;
                    }
                    // A new layout manager and adapter are installed on each call, replacing any
                    // earlier list.
                    userList.setLayoutManager(new LinearLayoutManager(mRefActivity.get()));
                    userList.setAdapter(userAdapter);
                    loadingGroup.setVisibility(View.GONE);
                    userList.setVisibility(View.VISIBLE);
                    dialog.show();
                }
            }

            @Override
            public void onFinished() {
                loadingGroup.setVisibility(View.VISIBLE);
                userList.setVisibility(View.GONE);
                waitDialog.showWaitDialog("提示", "正在加载授权用户数据");
            }
        });
    }

    /**
     * 本地获取已经绑定的用户信息
     */
    public void showUserSelectOfLocalBound() {
        final Certificate cert = this.mCert;
        final WaitDialog waitDialog = WaitDialog.newInstance(mRefActivity.get());

        mWork.listCloudKeyAccounts(mRefActivity.get(), cert, new ThreadCallback() {
            @Override
            public void onResult(boolean result, Object object) {

                @SuppressWarnings("unchecked")
                List<CloudKeyAccount> userDB = (List<CloudKeyAccount>) object;
                waitDialog.dismissWaitDialog();
                loadingGroup.setVisibility(View.GONE);

                if (result) {

                    if (userDB == null) {
                        Toast.makeText(mRefActivity.get(), "未能取得授权用户数据", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Local accounts are copied into the same row type so both paths can share
                    // UserAdapter. Unlike the remote path, no certificate-subject row is added
                    // here, so an id-0 row appears only if a stored account has that id.
                    List<CKServiceAuthUserStatus> userNet = new ArrayList<>();
                    for (CloudKeyAccount account : userDB) {
                        CKServiceAuthUserStatus user = new CKServiceAuthUserStatus();
                        user.setName(account.getName());
                        user.setId(account.getAuthUserId());

                        // id 为 0 的用户排在最前
                        if (account.getAuthUserId() == 0) {
                            // Each id-0 account is inserted at index 0, so with several of them
                            // the last one processed comes first. For example, ids 5, 0, 7 give 0,
                            // 5, 7.
                            userNet.add(0, user);
                        } else {
                            userNet.add(user);
                        }
                    }

                    userAdapter = new UserAdapter(userNet);

                    if (mOnItemClickListener != null) {
                        userAdapter.itemClickListener = mOnItemClickListener;
                    }
                    userList.setLayoutManager(new LinearLayoutManager(mRefActivity.get()));
                    userList.setAdapter(userAdapter);
                    loadingGroup.setVisibility(View.GONE);
                    userList.setVisibility(View.VISIBLE);
                    dialog.show();
                }
            }

            @Override
            public void onFinished() {
                loadingGroup.setVisibility(View.VISIBLE);
                userList.setVisibility(View.GONE);
                waitDialog.showWaitDialog("提示", "正在加载授权用户数据");
                // Only the local path changes the title; otherwise it keeps the one set in
                // newInstance.
                headerViewHolder.setMainTitle("请选择绑定用户");
            }

        });
    }
}
