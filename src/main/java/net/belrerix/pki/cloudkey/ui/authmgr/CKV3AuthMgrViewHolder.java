/*
 * Hosts the authorization-management screens in one ViewFlipper and serves as their navigator.
 * newInstance inflates four pages at fixed child indexes (0 list, 1 apply, 2 user info, 3 modify)
 * and gives each panel this object as navigator. navigateTo pushes an index onto backStack, and
 * showPage flips to that page and refreshes the header and the page. wakeUp needs the header and
 * the account set first; it loads the certificate, hands it to all four panels and opens the
 * chosen start page. When back finds no earlier page, the operate listener is told the work is
 * done.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Stack;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.AuthUserPresenter;
import net.belrerix.pki.cloudkey.ui.widget.CKV3HeaderViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.CKLog;

/**
 * 授权管理ViewHolder
 */
public final class CKV3AuthMgrViewHolder implements AuthMgrNavigator {

    AuthUserListPanel listHolder;
    AuthApplyViewHolder applyHolder;
    AuthUserEditPanel modifyHolder;
    AuthUserDetailPanel infoHolder;

    AppCompatActivity activity;

    private AuthUserPresenter authRequestManager;
    private View rootView;
    private ViewFlipper viewFlipper;
    private CKV3HeaderViewHolder headerViewHolder;

    private String cloudKeyAccount;
    /**
     * Page that wakeUp opens: 0 by default, 1 after setStartApplyUi.
     */
    public int mStartIndex = 0;

    /**
     * Indexes of the visited pages, with the page on screen on top; back never pops the bottom
     * entry.
     */
    Stack<Integer> backStack = new Stack<>();
    /**
     * The default listener only logs; setOperateListener replaces it and also passes it to the
     * list panel.
     */
    OperateListener operateListener = new OperateListener() {

        @Override
        public void onAuthOperateDone() {
            CKLog.e("abc", "CKV3AuthMgrViewHolder onAuthOperateDone");
        }
    };

    public interface OperateListener {
        void onAuthOperateDone();
    }


    /**
     * pageIndex must match the child order set in newInstance; the switch refreshes only indexes 0
     * to 3.
     */
    private void showPage(int pageIndex) {

        viewFlipper.setDisplayedChild(pageIndex);
        switch (pageIndex) {
            case 0:
                headerViewHolder.setTitle("云密钥授权管理");
                headerViewHolder.setRightVisable(true);
                listHolder.wakeUp();
                break;
            // Every time page 1 is shown, including on a back step, the applicant fields are
            // cleared and the work-number dialog opens again.
            case 1:
                headerViewHolder.setTitle("授权申请办理");
                headerViewHolder.setRightVisable(false);
                applyHolder.showAuthorizeDialog();
                break;
            case 2:
                headerViewHolder.setTitle("用户信息");
                headerViewHolder.setRightVisable(false);
                infoHolder.updateView();
                break;
            // No title is set here; goToAuthInfoModify sets it before navigating.
            case 3:
                headerViewHolder.setRightVisable(false);
                modifyHolder.updateView();
                break;
        }
    }

    /**
     * Each call adds an entry, so navigating to the same page twice takes two back steps to leave
     * it.
     */
    final void navigateTo(int pageIndex) {
        backStack.push(pageIndex);
        showPage(pageIndex);
    }

    @Override
    public final void back() {
        // Example: a stack of [0, 2, 3] pops 3 and shows 2; a stack of [0], or an empty one, pops
        // nothing and tells the listener to finish.
        if (backStack.empty() || backStack.size() == 1) {
            operateListener.onAuthOperateDone();
        } else {
            backStack.pop();
            showPage(backStack.peek());
        }
    }

    @Override
    public final void goToAuthInfo(CKServiceAuthUserStatus userStatus) {
        // The status must be stored before navigateTo, because showPage(2) calls updateView, which
        // uses it.
        infoHolder.authUserStatus = userStatus;
        navigateTo(2);
    }

    @Override
    public final void goToAuthInfoModify(CKServiceAuthUserStatus userStatus) {
        modifyHolder.authUserStatus = userStatus;

        String name;
        // Status 3 selects the renewal wording; every other status selects the modification
        // wording.
        if (userStatus.getAuthStatus() == 3) {
            name = "授权续期";
            modifyHolder.buttonLabel = "提交续期";
        } else {
            name = "授权修改";
            modifyHolder.buttonLabel = "提交修改";
        }

        modifyHolder.operationName = name;
        // Copies the record id into the edit panel's validInfo.
        modifyHolder.validInfo.setId(userStatus.getId());

        // Only statuses 0, 1 and 3 set the header title; any other status keeps the current title.
        switch (userStatus.getAuthStatus()) {
            case 0:
            case 1:
                this.headerViewHolder.setTitle(name);
                break;

            case 3:
                this.headerViewHolder.setTitle(name);
                break;
        }

        navigateTo(3);
    }

    public static CKV3AuthMgrViewHolder newInstance(@NonNull AppCompatActivity activity,
                                                    @NonNull View view) {
        CKV3AuthMgrViewHolder holder = new CKV3AuthMgrViewHolder();
        holder.authRequestManager = new AuthUserPresenter();

        holder.activity = activity;
        ModelManager.init();

        // Pages are inflated with a context wrapped in the theme stored in AppPrefs, so they
        // follow that style.
        int appStyleId = AppPrefs.getThemeId(holder.activity);

        Context context = new ContextThemeWrapper(activity, appStyleId);

        holder.rootView = view;
        holder.viewFlipper = holder.rootView.findViewById(R.id.vf_content);

        View listView = View.inflate(context, R.layout.layout_auth_user_list, null);
        // The explicit indexes 0 to 3 are the ones the switch in showPage depends on.
        holder.viewFlipper.addView(listView, 0);
        holder.listHolder = new AuthUserListPanel(holder.activity, listView, holder);

        View applyView = View.inflate(context, R.layout.layout_auth_user_apply, null);
        holder.viewFlipper.addView(applyView, 1);
        holder.applyHolder = new AuthApplyViewHolder(holder.activity, applyView, holder);

        View infoView = View.inflate(context, R.layout.layout_auth_user_info, null);
        holder.viewFlipper.addView(infoView, 2);
        holder.infoHolder = new AuthUserDetailPanel(holder.activity, infoView, holder);

        View modifyView = View.inflate(context, R.layout.layout_auth_user_info_modify, null);
        holder.viewFlipper.addView(modifyView, 3);
        holder.modifyHolder = new AuthUserEditPanel(holder.activity, modifyView, holder);

        return holder;
    }

    /**
     * One account string goes to four places: the certificate lookup in wakeUp, the list panel's
     * serverAddress, the apply form's default work number, and the edit panel's extraText.
     */
    public final void setCloudKeyAccount(String username) {
        this.cloudKeyAccount = username;
        this.listHolder.serverAddress = username;
        this.applyHolder.workNumber = username;
        this.modifyHolder.extraText = username;
    }

    /**
     * Sets all four panels at once; wakeUp does the same with the certificate it loads.
     */
    public final void setCertificate(Certificate certificate) {
        this.listHolder.certificate = certificate;
        this.applyHolder.certificate = certificate;
        this.modifyHolder.certificate = certificate;
        this.infoHolder.certificate = certificate;
    }

    public final void setHeaderViewHolder(CKV3HeaderViewHolder headerViewHolder) {
        this.headerViewHolder = headerViewHolder;

        this.headerViewHolder.setTitle("云密钥授权管理");
        // The header's back arrow shares the stack logic of back(), so on the first page it ends
        // the operation.
        this.headerViewHolder.setBackPressOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        this.headerViewHolder.setRightVisable(true);
        this.headerViewHolder.mRightImageView.setImageResource(R.drawable.icon_authorize);
        // The right header button always pushes the apply page.
        this.headerViewHolder.mViewBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(1);
            }
        });
    }

    /**
     * Must be called after newInstance, because it writes to the list panel.
     */
    public final void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
        this.listHolder.changeListener = this.operateListener;
    }

    public final void wakeUp() {
        final WaitDialog waitDialog = WaitDialog.newInstance(activity);

        // The wait dialog is shown only from onFinished and dismissed in onResult.
        authRequestManager.loadCertificate(activity, cloudKeyAccount,
                new ThreadCallback() {
                    @Override
                    public void onFinished() {
                        waitDialog.showWaitDialog("提示", "正在进行后台处理，请稍候...");
                    }

                    @Override
                    public void onResult(boolean result, Object data) {
                        Certificate certificate = (Certificate) data;
                        waitDialog.dismissWaitDialog();
                        // A false result and a null certificate both end the flow through the
                        // operate listener, each with its own toast.
                        if (!result) {
                            Toast.makeText(activity, "操作被终止", Toast.LENGTH_LONG).show();
                            if (operateListener != null) operateListener.onAuthOperateDone();
                            return;
                        }

                        if (certificate == null) {
                            Toast.makeText(activity, "证书未找到", Toast.LENGTH_LONG).show();
                            if (operateListener != null) operateListener.onAuthOperateDone();
                            return;
                        }

                        listHolder.certificate = certificate;
                        applyHolder.certificate = certificate;
                        modifyHolder.certificate = certificate;
                        infoHolder.certificate = certificate;

                        // Navigation happens only after every panel has the certificate, so the
                        // first page shown already has it.
                        navigateTo(mStartIndex);
                    }
                });
    }

    public final void setStartListUi() {
        this.mStartIndex = 0;
    }

    public final void setStartApplyUi() {
        this.mStartIndex = 1;
    }
}
