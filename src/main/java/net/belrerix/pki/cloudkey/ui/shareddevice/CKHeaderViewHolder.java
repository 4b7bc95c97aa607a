/*
 * Manages a shared screen header: main title, subtitle group, top message, an option area, a back
 * control and a menu of four items. Clicking a menu item records the previous and new index and
 * marks the chosen item by making only its divider visible, while back clicks and menu choices go
 * to a single HeaderCallBack. initMenu must run before the menu items react to clicks, since it
 * attaches their listener, and the show methods then reveal the items to offer.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.R;

public class CKHeaderViewHolder {

    // 账号密码
    public static final int MENU_ACCOUNT_PWD = 0;

    // FP 菜单项
    public static final int MENU_QR = 1;

    // 短信
    public static final int MENU_ACCOUNT_PWD_SMS = 2;

    // FACE 人脸识别
    public static final int MENU_FACE = 3;

    private View rootView;

    private View menuGroup;

    private View pwdAccountItem;
    private View fpItem;
    private View smsItem;
    private View faceItem;

    private View backLayout;
    /**
     * Package-visible so CKDevicePlugInViewHolder can show it and attach its own click listener.
     */
    View optionLayout;
    private TextView titleText;

    private View subTitleGroup;
    private TextView subTitleText;
    private TextView subTitleDescText;
    private TextView topMessageText;



    /**
     * Starts at MENU_ACCOUNT_PWD before any click; lastShowIndex keeps the value it had before the
     * latest click.
     */
    private int showingIndex = 0;
    private int lastShowIndex = 0;
    private HeaderCallBack clickCallBack;

    /**
     * The old index is copied before the new one is set, so clicking the same item twice leaves
     * both indexes equal. A click from a view that matches no item keeps the index but still
     * redraws the dividers and notifies the callback.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            lastShowIndex = showingIndex;
            if (view == pwdAccountItem) {
                showingIndex = MENU_ACCOUNT_PWD;
            } else if (view == smsItem) {
                showingIndex = MENU_ACCOUNT_PWD_SMS;
            } else if (view == fpItem) {
                showingIndex = MENU_QR;
            } else if (view == faceItem) {
                showingIndex = MENU_FACE;
            }

            showDiv(showingIndex);
            if (clickCallBack != null) {
                clickCallBack.onMenuSelected();
            }
        }
    };

    public int getMenuLastShowIndex() {
        return lastShowIndex;
    }

    public int getMenuShowingIndex() {
        return showingIndex;
    }

    public interface HeaderCallBack {
        void onBack();
        void onMenuSelected();
    }

    /**
     * Looks up every header view; the menu items get no click listener until initMenu.
     */
    public CKHeaderViewHolder(View rootView) {
        this.rootView = rootView;
        this.menuGroup = rootView.findViewById(R.id.menu_group);
        this.pwdAccountItem = this.rootView.findViewById(R.id.menu_pwd_account);
        this.fpItem = this.rootView.findViewById(R.id.menu_fp);
        this.smsItem = this.rootView.findViewById(R.id.menu_sms);
        this.faceItem = this.rootView.findViewById(R.id.menu_face);

        this.backLayout = rootView.findViewById(R.id.layout_back);
        this.titleText = rootView.findViewById(R.id.txt_title);
        this.subTitleGroup = this.rootView.findViewById(R.id.sub_title_group);
        this.subTitleText = this.rootView.findViewById(R.id.txt_sub_title);
        this.subTitleDescText = this.rootView.findViewById(R.id.txt_sub_content);
        this.topMessageText = this.rootView.findViewById(R.id.txt_top_msg);
        this.optionLayout = this.rootView.findViewById(R.id.layout_option);

        // Back clicks are dropped while no callback is set.
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    clickCallBack.onBack();
                }
            }
        });
    }

    public void menuShow(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        this.menuGroup.setVisibility(visible);
    }

    public void showMenuItemFP() {
        this.fpItem.setVisibility(View.VISIBLE);
    }

    public void showMenuItemFace() {
        this.faceItem.setVisibility(View.VISIBLE);
    }

    public void showMenuItemSMS() {
        this.smsItem.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other show methods, this one also sets the item's label text.
     */
    public void showMenuItemPwdAccount() {
        pwdAccountItem.setVisibility(View.VISIBLE);
        TextView titleText = pwdAccountItem.findViewById(R.id.txt_pwd_account);
        titleText.setText("账号密码");
    }

    /**
     * Shows the menu group but hides all four items, so each item to offer needs its show method
     * afterwards; it does not reset the indexes or the dividers.
     */
    public void initMenu() {
        this.menuShow(true);
        this.pwdAccountItem.setVisibility(View.GONE);
        this.smsItem.setVisibility(View.GONE);
        this.fpItem.setVisibility(View.GONE);
        this.faceItem.setVisibility(View.GONE);

        this.pwdAccountItem.setOnClickListener(this.menuClickListener);
        this.fpItem.setOnClickListener(this.menuClickListener);
        this.smsItem.setOnClickListener(this.menuClickListener);
        this.faceItem.setOnClickListener(this.menuClickListener);
    }

    /**
     * Replaces any earlier callback, so only one receives events.
     */
    public void setClickCallBack(HeaderCallBack callBack) {
        this.clickCallBack = callBack;
    }

    public void setMainTitle(@NonNull String title) {
        this.titleText.setText(title);
    }

    public void setTopMessage(@NonNull String topMessage) {
        this.topMessageText.setText(topMessage);
    }

    public void topMessageShow(boolean show) {
        int showValue = show ? View.VISIBLE : View.GONE;
        this.topMessageText.setVisibility(showValue);
    }

    public void setSubTitle(@NonNull String title) {
        this.subTitleText.setText(title);
    }

    public void setSubTitleDesc(@NonNull String desc) {
        this.subTitleDescText.setText(desc);
    }

    public void subTitleGroupShow(boolean show) {
        int showValue = show ? View.VISIBLE : View.GONE;
        this.subTitleGroup.setVisibility(showValue);
    }

    /**
     * Hides all four dividers, then shows the one for the index: 2 shows divider1 inside the SMS
     * item and 1 shows divider2 inside the FP item, while an index outside 0 to 3 leaves all
     * hidden. Each item layout must contain its divider id, or the lookups return null and the
     * calls below throw.
     */
    public void showDiv(int divIndex) {
        View div1 = this.pwdAccountItem.findViewById(R.id.divider0);
        View div2 = this.smsItem.findViewById(R.id.divider1);
        View div3 = this.fpItem.findViewById(R.id.divider2);
        View div4 = this.faceItem.findViewById(R.id.divider3);

        div1.setVisibility(View.INVISIBLE);
        div2.setVisibility(View.INVISIBLE);
        div3.setVisibility(View.INVISIBLE);
        div4.setVisibility(View.INVISIBLE);

        if (divIndex == MENU_ACCOUNT_PWD) {
            div1.setVisibility(View.VISIBLE);
            return;
        }

        if (divIndex == MENU_ACCOUNT_PWD_SMS) {
            div2.setVisibility(View.VISIBLE);
            return;
        }

        if (divIndex == MENU_QR) {
            div3.setVisibility(View.VISIBLE);
            return;
        }

        if (divIndex == MENU_FACE) {
            div4.setVisibility(View.VISIBLE);
            return;
        }
    }
}
