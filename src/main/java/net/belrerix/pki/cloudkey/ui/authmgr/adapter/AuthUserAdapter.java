/*
 * Feeds a RecyclerView with authorization records grouped by status code, each group led by a
 * synthetic header row whose id is null and whose name holds the group count. Two index-aligned
 * lists carry the state: mAuthUserList holds headers and records, and mCheckList holds one
 * selection flag per row, where a header's flag means its whole group is selected. addAll rebuilds
 * both lists through groupByAuthStatus, and row checkboxes and header select-all buttons then edit
 * mCheckList and keep the header flags in step. getAllCheckedUserId reads the selected record ids,
 * and tapping a record row passes it to the navigator.
 */
package net.belrerix.pki.cloudkey.ui.authmgr.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.ui.authmgr.AuthMgrNavigator;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

public final class AuthUserAdapter extends RecyclerView.Adapter {
    /**
     * Selection flags kept index for index with mAuthUserList; addAll and clear change both lists
     * together so their indexes stay aligned.
     */
    public List<Boolean> mCheckList = new LinkedList<>();
    /**
     * Rows in display order: each header entry (id null) followed by the records of its group, as
     * produced by groupByAuthStatus.
     */
    public List<CKServiceAuthUserStatus> mAuthUserList = new LinkedList<>();
    /**
     * Holders bound as record rows, added once each in onBindViewHolder and emptied by clear.
     */
    List<AuthUserViewHolder> boundHolders = new ArrayList<>();
    /**
     * Header view types 0 to 2 equal the status codes of their groups, which lets
     * onCreateViewHolder pass the view type as the header's status; the expired header uses view
     * type 4 but status 3, because 3 is the record-row type.
     */
    final int viewTypeUnauthorized = 0;
    final int viewTypeAuthorized = 1;
    final int viewTypeLocked = 2;
    final int viewTypeItem = 3;
    final int viewTypeExpired = 4;
    /**
     * Target for record-row taps; when it is null, taps do nothing.
     */
    AuthMgrNavigator navigator;

    public AuthUserAdapter(AuthMgrNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * 按授权状态将数据分组
     *
     * @param list 要分组的数据列表
     * @return 已分组的数据列表
     */
    public static List<CKServiceAuthUserStatus> groupByAuthStatus(List<CKServiceAuthUserStatus> list) {
        // Buckets records by status, then emits each non-empty bucket after its header in the
        // fixed order unauthorized (0), authorized (1), locked (2), expired (3), keeping input
        // order inside a bucket. Null records, null statuses and other codes are dropped. Example:
        // statuses [1, 0, 1, 3] give [header 0 "(共1个)", the 0 record, header 1 "(共2个)", both 1
        // records, header 3 "(共1个)", the 3 record].
        List<CKServiceAuthUserStatus> authorized = new ArrayList<>();
        List<CKServiceAuthUserStatus> locked = new ArrayList<>();
        List<CKServiceAuthUserStatus> unauthorized = new ArrayList<>();
        List<CKServiceAuthUserStatus> expired = new ArrayList<>();
        List<CKServiceAuthUserStatus> tempResult = new ArrayList<>();
        // The rest of the adapter recognizes headers only by a null id, so these entries must
        // never get one.
        CKServiceAuthUserStatus unAuthorizedSeparateItem = new CKServiceAuthUserStatus();//代表“未授权”状态栏
        unAuthorizedSeparateItem.setAuthStatus(0);
        CKServiceAuthUserStatus authorizedSeparateItem = new CKServiceAuthUserStatus();//代表“已授权”状态栏
        authorizedSeparateItem.setAuthStatus(1);
        CKServiceAuthUserStatus lockedSeparateItem = new CKServiceAuthUserStatus();//代表“已冻结”状态栏
        lockedSeparateItem.setAuthStatus(2);
        CKServiceAuthUserStatus expiredSeparateItem = new CKServiceAuthUserStatus();//代表“已过期”状态栏
        expiredSeparateItem.setAuthStatus(3);
        for (CKServiceAuthUserStatus status : list) {
            if (status == null || status.getAuthStatus() == null) {
                continue;
            }
            switch (status.getAuthStatus()) {
                case 1:
                    authorized.add(status);
                    break;
                case 2:
                    locked.add(status);
                    break;
                case 0:
                    unauthorized.add(status);
                    break;
                case 3:
                    expired.add(status);
                    break;
                default:
                    break;
            }
        }
        // A bucket with no records gets no header, so an empty input yields an empty list.
        if (!unauthorized.isEmpty()) {
            unAuthorizedSeparateItem.setName(String.format("(共%d个)", unauthorized.size()));
            tempResult.add(unAuthorizedSeparateItem);
            tempResult.addAll(unauthorized);
        }
        if (!authorized.isEmpty()) {
            authorizedSeparateItem.setName(String.format("(共%d个)", authorized.size()));
            tempResult.add(authorizedSeparateItem);
            tempResult.addAll(authorized);
        }
        if (!locked.isEmpty()) {
            lockedSeparateItem.setName(String.format("(共%d个)", locked.size()));
            tempResult.add(lockedSeparateItem);
            tempResult.addAll(locked);
        }
        if (!expired.isEmpty()) {
            expiredSeparateItem.setName(String.format("(共%d个)", expired.size()));
            tempResult.add(expiredSeparateItem);
            tempResult.addAll(expired);
        }
        return tempResult;
    }

    /**
     * 添加授权对象列表
     *
     * @param list 需要添加的列表
     */
    public final void addAll(List<CKServiceAuthUserStatus> list) {
        // A null list leaves the current rows untouched; any other list, even an empty one,
        // replaces them.
        if (list == null) {
            return;
        }
        List<CKServiceAuthUserStatus> tempResult = groupByAuthStatus(list);
        clear();
        // Each row, header or record, gets a false flag at the same index, so every row starts
        // unselected.
        for (CKServiceAuthUserStatus status : tempResult) {
            if (status != null) {
                mAuthUserList.add(status);
                mCheckList.add(false);
            }
        }
    }

    /**
     * 清除数据
     */
    public final void clear() {
        if (mAuthUserList != null) {
            mAuthUserList.clear();
        }
        if (mCheckList != null) {
            mCheckList.clear();
        }
        if (boundHolders != null) {
            boundHolders.clear();
        }
    }

    /**
     * 获取已选中的对象id集合
     *
     * @return 选中对象的id集合
     */
    public final List<Integer> getAllCheckedUserId() {
        // Walks both lists by index; headers have null ids, so a selected header flag never adds
        // an entry, and the ids come out in display order.
        List<Integer> allChecked = new LinkedList<>();
        for (int i = 0; i < mCheckList.size(); i++) {
            if (mCheckList.get(i) && mAuthUserList.get(i).getId() != null) {
                allChecked.add(mAuthUserList.get(i).getId());
            }
        }
        return allChecked;
    }

    @Override
    public final int getItemCount() {
        return mAuthUserList.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // A null id marks a header, whose status picks its header layout (status 3 maps to
        // viewTypeExpired, 4); every record row, and any header with an unknown status, uses
        // viewTypeItem.
        CKServiceAuthUserStatus obj = mAuthUserList.get(position);
        if (obj.getId() == null) {
            switch (obj.getAuthStatus()) {
                case 0:
                    return viewTypeUnauthorized;
                case 1:
                    return viewTypeAuthorized;
                case 2:
                    return viewTypeLocked;
                case 3:
                    return viewTypeExpired;
                default:
                    break;
            }
        }
        return viewTypeItem;
    }

    /**
     * 该状态分组中是否已经全选
     *
     * @param authStatus 分组授权状态
     * @return true表示该状态中已经全选
     */
    public final boolean isAllCheck(int authStatus) {
        // Returns true when every record of the group is selected, stopping at the first
        // unselected one; headers are skipped, and a group with no records also yields true.
        for (int i = 0; i < mCheckList.size(); i++) {
            CKServiceAuthUserStatus status = mAuthUserList.get(i);
            //！=null表示为授权对象,而不是分组条目
            if (status.getId() != null) {
                //查找相应分组的授权对象
                if (status.getAuthStatus() == authStatus) {
                    if (!mCheckList.get(i)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 该分组授权中是否都没有被选择
     *
     * @param authStatus 授权状态分组
     * @return true表示该分组中都未被选择
     */
    public final boolean isAllUnCheck(int authStatus) {
        // Mirror of isAllCheck: false at the first selected record of the group, true when none is
        // selected or the group has no records.
        for (int i = 0; i < mCheckList.size(); i++) {
            CKServiceAuthUserStatus status = mAuthUserList.get(i);
            //！=null表示为授权对象,而不是分组条目
            if (status.getId() != null) {
                //查找相应分组的授权对象
                if (status.getAuthStatus() == authStatus) {
                    if (mCheckList.get(i)) {
                        //第一个个被选中的即返回false
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Record rows and header rows need different binding, told apart by the holder class that
        // onCreateViewHolder created for the view type.
        if (holder instanceof AuthUserViewHolder) {
            AuthUserViewHolder viewHolder = (AuthUserViewHolder) holder;
            final CKServiceAuthUserStatus statusObj = mAuthUserList.get(position);
            boolean isChecked = mCheckList.get(position);
            // Built on every bind; it reads the row index from the checkbox tag set below rather
            // than from the bound position.
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // After storing the new flag, the header's flag changes only at the edges: it
                    // becomes true once the last unselected record of the group is checked, and
                    // false once the last selected one is unchecked; a full refresh then redraws
                    // the header's select-all label.
                    Object index = buttonView.getTag();
                    if (index instanceof Integer) {
                        mCheckList.set((int) index, isChecked);
                    }
                    CKServiceAuthUserStatus checkStatus = mAuthUserList.get((int) index);
                    if (isChecked) {
                        //选中
                        if (isAllCheck(checkStatus.getAuthStatus())) {
                            updateCheckSeparateStatus(checkStatus.getAuthStatus(), true);
                            notifyDataSetChanged();
                        }
                    } else {
                        //如果没有一个被选中,更新分组选中状态
                        if (isAllUnCheck(checkStatus.getAuthStatus())) {
                            updateCheckSeparateStatus(checkStatus.getAuthStatus(), false);
                            notifyDataSetChanged();
                        }
                    }
                }
            };
            // The old listener is removed before restoring the saved state, because setChecked
            // fires the listener and would otherwise write into the row this recycled holder
            // showed before.
            viewHolder.checkBox.setOnCheckedChangeListener(null);//先置空
            viewHolder.checkBox.setChecked(isChecked);
            viewHolder.nameView.setText(String.format("用户名:%s", statusObj.getName()));
            if (statusObj.getValidEnd() != null && statusObj.getValidStart() != null) {
                // Each date swaps its hyphens for dots and keeps its first 10 characters, so
                // values starting yyyy-MM-dd become a yyyy.MM.dd-yyyy.MM.dd range.
                String authTime = statusObj.getValidStart().replace("-", ".").substring(0, 10) +
                        "-" + statusObj.getValidEnd().replace("-", ".").substring(0, 10);
                viewHolder.validTimeView.setText(authTime);
                viewHolder.validTimeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.validTimeView.setVisibility(View.GONE);
            }
            // A null count or -1 is shown as unlimited; 0 is shown in the warning color and any
            // other count in the normal gray.
            if (statusObj.getAllowCallCount() != null && statusObj.getAllowCallCount() != -1) {
                viewHolder.useCountView.setText(statusObj.getAllowCallCount() + "");
                //为0次时用警告色显示
                if (statusObj.getAllowCallCount() == 0) {
                    viewHolder.useCountView.setTextColor(viewHolder.itemView.getResources().getColor(R.color.warn));
                } else {
                    viewHolder.useCountView.setTextColor(viewHolder.itemView.getResources().getColor(R.color.light_gay));
                }
            } else {
                viewHolder.useCountView.setText("不限");
                viewHolder.useCountView.setTextColor(viewHolder.itemView.getResources().getColor(R.color.light_gay));
            }
            viewHolder.authStatus = statusObj.getAuthStatus();
            // The record itself is stored on the row view so the click handler in
            // AuthUserViewHolder can pass it to the navigator.
            viewHolder.itemView.setTag(statusObj);
            // Expired records (status 3) cannot be selected: the checkbox is hidden but keeps its
            // space, and the validity range turns to the warning color; other statuses reset both,
            // since the holder may be reused.
            if (statusObj.getAuthStatus() == 3) {
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
                viewHolder.validTimeView.setTextColor(viewHolder.itemView.getResources().getColor(R.color.warn));
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.validTimeView.setTextColor(viewHolder.itemView.getResources().getColor(R.color.light_gay));
            }
            // Only values of at least 10 characters are cut to a dotted date; shorter values are
            // printed as given, and a null value appears as "null".
            if (statusObj.getApplicationTime() != null && statusObj.getApplicationTime().length() >= 10) {
                viewHolder.applyTimeView.setText(String.format("申请日期:%s", statusObj.getApplicationTime().replace("-", ".").substring(0, 10)));
            } else {
                viewHolder.applyTimeView.setText(String.format("申请日期:%s", statusObj.getApplicationTime()));
            }
            // Tag and listener are set last so that none of the state changes above reach the new
            // listener.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
            // The contains check keeps each holder in the list once even though a holder is bound
            // many times.
            if (!boundHolders.contains(viewHolder)) {
                boundHolders.add(viewHolder);
            }
        } else if (holder instanceof SeparateViewHolder) {
            SeparateViewHolder separateViewHolder = (SeparateViewHolder) holder;
            // The header's own position, read back by the click handler to find the header's flag.
            separateViewHolder.selectAllButton.setTag(position);
            String tipText = mAuthUserList.get(position).getName();//(分组总计条目)
            separateViewHolder.tipsView.setText(tipText);
            // For a header, the flag stands for select-all of its group and picks the button label
            // and icon.
            boolean isSelectAll = mCheckList.get(position);
            separateViewHolder.setSelectAllState(isSelectAll);//设置是否全选

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击全选或取消
                    int separateIndex = (int) v.getTag();
                    // Flips the header's flag and copies the new value onto every record whose
                    // status equals the header's status, which setTypeName fixed at creation;
                    // notifyDataSetChanged then rebinds the record rows so their checkboxes show
                    // the new flags.
                    boolean isOldAllSelected = mCheckList.get(separateIndex);
                    mCheckList.set(separateIndex, !isOldAllSelected);
                    boolean isNewAllSelected = mCheckList.get(separateIndex);
                    for (int i = 0; i < mAuthUserList.size(); i++) {
                        CKServiceAuthUserStatus status = mAuthUserList.get(i);
                        //！=null表示为授权对象,而不是分组条目
                        if (status.getId() != null) {
                            //查找相应分组的授权对象
                            if (separateViewHolder.authStatus == status.getAuthStatus()) {
                                mCheckList.set(i, isNewAllSelected);
                            }
                        }
                    }
                    boolean checkText = mCheckList.get(separateIndex);
                    separateViewHolder.setSelectAllState(checkText);
                    notifyDataSetChanged();
                }
            };
            separateViewHolder.selectAllButton.setOnClickListener(onClickListener);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ModelManager.init();
        // Inflating through a ContextThemeWrapper built from the stored theme id makes the rows
        // take that theme rather than the parent's.
        int themeId = AppPrefs.getThemeId(parent.getContext());
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, themeId));
        // Record rows get their own layout; the three selectable headers share one layout and
        // differ only in title and status.
        if (viewType == viewTypeItem) {
            View view = inflater.inflate(R.layout.item_auth_user, null, false);
            return new AuthUserViewHolder(view);
        } else if (viewType == viewTypeUnauthorized) {
            View view = inflater.inflate(R.layout.item_list_auth_separate, null, false);
            SeparateViewHolder separateViewHolder = new SeparateViewHolder(view);
            separateViewHolder.setButtonVisible(true);
            separateViewHolder.setTypeName("未授权", viewTypeUnauthorized);
            return separateViewHolder;
        } else if (viewType == viewTypeAuthorized) {
            View view = inflater.inflate(R.layout.item_list_auth_separate, null, false);
            SeparateViewHolder separateViewHolder = new SeparateViewHolder(view);
            separateViewHolder.setButtonVisible(true);
            separateViewHolder.setTypeName("已授权", viewTypeAuthorized);
            return separateViewHolder;
        } else if (viewType == viewTypeLocked) {
            View view = inflater.inflate(R.layout.item_list_auth_separate, null, false);
            SeparateViewHolder separateViewHolder = new SeparateViewHolder(view);
            separateViewHolder.setTypeName("已冻结", viewTypeLocked);
            separateViewHolder.setButtonVisible(true);
            return separateViewHolder;
        }
        // The only type left from getItemViewType is viewTypeExpired, which gets the expired
        // header with status 3 and no select-all control, matching the hidden checkboxes of
        // expired records.
        View view = inflater.inflate(R.layout.item_list_auth_separate, null, false);
        SeparateViewHolder separateViewHolder = new SeparateViewHolder(view);
        separateViewHolder.setTypeName("已过期", 3);
        separateViewHolder.setButtonVisible(false);
        return separateViewHolder;
    }

    /**
     * 更新某状态分组共的总选中状态位
     *
     * @param authStatus 分组状态
     * @param isSelected 是否选择
     * @return 始终返回true
     */
    public final boolean updateCheckSeparateStatus(int authStatus, boolean isSelected) {
        // Stops at the first matching header; groupByAuthStatus emits at most one header per
        // status, so that is the group's only header, and records of the same status are passed
        // over by the null-id check.
        for (int i = 0; i < mAuthUserList.size(); i++) {
            CKServiceAuthUserStatus status = mAuthUserList.get(i);
            if (status.getAuthStatus() == authStatus) {
                //查找分组总计条目(id==null)
                if (status.getId() == null) {
                    mCheckList.set(i, isSelected);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * 授权对象ViewHolder
     */
    final class AuthUserViewHolder extends RecyclerView.ViewHolder {
        ToggleButton checkBox;
        TextView nameView;
        TextView validTimeView;
        TextView useCountView;
        TextView applyTimeView;
        int authStatus;

        /**
         * Views are looked up once per holder; the click listener reads the record the latest bind
         * stored in the row's tag, so it opens the row currently shown.
         */
        public AuthUserViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.tgb_check);
            nameView = itemView.findViewById(R.id.tv_name);
            validTimeView = itemView.findViewById(R.id.tv_valid_time);
            useCountView = itemView.findViewById(R.id.tv_use_count);
            applyTimeView = itemView.findViewById(R.id.tv_apply_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转至授权对象详情界面
                    if (itemView.getTag() instanceof CKServiceAuthUserStatus && navigator != null) {
                        navigator.goToAuthInfo((CKServiceAuthUserStatus) itemView.getTag());
                    }
                }
            });
        }
    }

    /**
     * 授权分隔栏目
     */
    final class SeparateViewHolder extends RecyclerView.ViewHolder {
        TextView selectAllButton;
        private TextView typeNameView;
        TextView tipsView;
        private ImageView iconView;
        /**
         * Group status this header controls, set by setTypeName and compared against record
         * statuses when select-all is clicked.
         */
        private int authStatus;

        public SeparateViewHolder(@NonNull View view) {
            super(view);
            selectAllButton = view.findViewById(R.id.txt_btn_sel_opt);
            typeNameView = view.findViewById(R.id.txt_type_name);
            tipsView = view.findViewById(R.id.txt_tips);
            iconView = view.findViewById(R.id.iv_left_icon);
        }

        /**
         * 设置分组名称与分组状态
         *
         * @param title      分组名称
         * @param authStatus 分组状态
         */
        public final void setTypeName(String title, int authStatus) {
            typeNameView.setText(title);
            this.authStatus = authStatus;
        }

        /**
         * 切换全选按钮状态
         *
         * @param isSelected 全选按钮状态
         */
        public final void setSelectAllState(boolean isSelected) {
            // A selected group shows the deselect-all label and icon, an unselected one the
            // select-all label and icon, so the button offers the opposite of the current state.
            if (isSelected) {
                selectAllButton.setText("取消全选");
                iconView.setBackgroundResource(R.drawable.icon_deselected);
            } else {
                selectAllButton.setText("全选");
                iconView.setBackgroundResource(R.drawable.icon_select_all);
            }
        }

        /**
         * INVISIBLE rather than GONE keeps the space the button and icon take, so the header row
         * keeps its layout when they are hidden.
         */
        public final void setButtonVisible(boolean isButtonVisible) {
            //是否隐藏按钮
            selectAllButton.setVisibility(isButtonVisible ? View.VISIBLE : View.INVISIBLE);
            iconView.setVisibility(isButtonVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
