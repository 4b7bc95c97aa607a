/*
 * Displays a list of login records in a RecyclerView, one row per record, with a logout button on
 * each row. Rows come from addData and are dropped by clear. Neither method calls
 * notifyDataSetChanged, so the visible list changes only after the caller notifies the adapter.
 * Every row shows the same mLoginName and takes only its login time from its record. A tap on a
 * row's button passes that row's adapter position to the RemoveClickListener.
 */
package net.belrerix.pki.cloudkey.ui.logoutmanage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceLoginInfo;

public final class LoginUserAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and changes only through addData and clear; onBindViewHolder reads it by
     * position.
     */
    List<CKServiceLoginInfo> users;
    public String mLoginName;
    private RemoveClickListener removeListener;

    public interface RemoveClickListener {
        void onRemoveClick(int position);
    }

    final class UserViewHolder extends RecyclerView.ViewHolder {

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            lastLoginText = (TextView) itemView.findViewById(R.id.tv_last_login_time);
            logoutButton = (Button) itemView.findViewById(R.id.btn_logout);
        }

        public TextView nameText;
        public TextView lastLoginText;
        public Button logoutButton;

    }

    /**
     * The listener may be null, in which case logout taps do nothing.
     */
    public LoginUserAdapter(String loginName, RemoveClickListener listener) {
        users = new LinkedList<>();
        this.removeListener = listener;
        this.mLoginName = loginName;
    }

    /**
     * A null list is ignored. Records are appended as given, so duplicates are kept.
     */
    public final void addData(List<CKServiceLoginInfo> list) {
        if (list != null)
            users.addAll(list);
    }

    public final void clear() {
        users.clear();
    }

    @Override
    public final int getItemCount() {
        return users.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userHolder = (UserViewHolder) holder;

        // The name comes from the adapter and not from the record, so every row shows the same
        // name.
        userHolder.nameText.setText(this.mLoginName);
        userHolder.lastLoginText.setText(users.get(position).getLoginTime());
        // The tag is set again on each bind, so a recycled row reports the position it was last
        // bound to.
        userHolder.logoutButton.setTag(position);
        userHolder.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int position = (int) view.getTag();
                if (removeListener != null) {
                    removeListener.onRemoveClick(position);
                }
            }
        });
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent and is not attached; RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logout_manage
                , null, false);
        return new UserViewHolder(view);
    }

    public final void setmLoginName(String mLoginName) {
        this.mLoginName = mLoginName;
    }
}
