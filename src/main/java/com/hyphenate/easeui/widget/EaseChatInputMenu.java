package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;

import java.util.List;

/**
 * The chat input menu: the input bar, a row of quick functions under it and the panel with all
 * functions or the common phrases.
 */
public class EaseChatInputMenu extends LinearLayout {
    private final FrameLayout primaryMenuContainer;
    private final LinearLayout stationaryMenu;
    private final EaseChatExtendMenu extendMenu;
    private final Detector detector = new Detector();
    private EaseChatPrimaryMenuBase chatPrimaryMenu;
    private ChatInputMenuListener listener;
    private OnMoreClick onMoreClick;
    private boolean inited;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        primaryMenuContainer = new FrameLayout(context);
        addView(primaryMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stationaryMenu = new LinearLayout(context);
        addView(stationaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extendMenu = new EaseChatExtendMenu(context);
        extendMenu.setVisibility(GONE);
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the input bar in place, once; later calls do nothing. The app has no pack of big
     * expressions, so the given list is not shown.
     */
    public void init(List<EaseEmojicon> emojicons) {
        if (inited) {
            return;
        }
        if (chatPrimaryMenu == null) {
            chatPrimaryMenu = new EaseChatInputOnlyTextMenu4(getContext());
        }
        primaryMenuContainer.addView(chatPrimaryMenu);
        chatPrimaryMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }

            @Override
            public void onToggleVoiceBtnClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public void onToggleExtendClicked() {
                showMoreViewClicked();
                if (onMoreClick != null) {
                    onMoreClick.onMoreClick();
                }
            }

            @Override
            public void onToggleEmojiconClicked() {
                showEmojiViewClicked();
            }

            @Override
            public void onEditTextClicked() {
                hideExtendMenuContainer();
            }
        });
        inited = true;
    }

    /**
     * Another input bar instead of the default one; set before init.
     */
    public void setCustomPrimaryMenu(EaseChatPrimaryMenuBase customPrimaryMenu) {
        chatPrimaryMenu = customPrimaryMenu;
    }

    public EaseChatPrimaryMenuBase getPrimaryMenu() {
        return chatPrimaryMenu;
    }

    public EaseChatExtendMenu getExtendMenu() {
        return extendMenu;
    }

    public View getStationaryExtendMenu() {
        return stationaryMenu;
    }

    public Detector getDetector() {
        return detector;
    }

    /**
     * Adds an item to the "more" panel.
     */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        EaseChatExtendMenu.ChatMenuItemModel model = new EaseChatExtendMenu.ChatMenuItemModel();
        model.name = getContext().getString(nameRes);
        model.image = drawableRes;
        model.id = itemId;
        model.clickListener = listener;
        extendMenu.registerMenuItem(model);
    }

    /**
     * Replaces the items of the "more" panel.
     */
    public void initExtendMenuAdapter(List<EaseChatExtendMenu.ChatMenuItemModel> list) {
        extendMenu.setItems(list);
    }

    /**
     * Replaces the quick functions under the input bar.
     */
    public void initStationaryExtendMenuAdapter(List<EaseChatExtendMenu.ChatMenuItemModel> list) {
        stationaryMenu.removeAllViews();
        for (EaseChatExtendMenu.ChatMenuItemModel model : list) {
            stationaryMenu.addView(EaseChatExtendMenu.itemView(getContext(), model), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Opens the "more" panel on its grid, or closes it when the grid is showing.
     */
    public void showMoreViewClicked() {
        if (extendMenu.getVisibility() == VISIBLE && !extendMenu.isPhrasebookVisibility()) {
            hideExtendMenuContainer();
        } else {
            extendMenu.hidePhrasebook();
            extendMenu.setVisibility(VISIBLE);
            chatPrimaryMenu.hideKeyboard();
        }
    }

    /**
     * There is no emoji panel in this app: the bar goes back to typing.
     */
    public void showEmojiViewClicked() {
        hideExtendMenuContainer();
        setModeKeyboard();
    }

    /**
     * Shows the grid of the panel again in place of the phrases.
     */
    public void resetMoreView() {
        extendMenu.hidePhrasebook();
    }

    public void setModeKeyboard() {
        chatPrimaryMenu.setModeKeyboard();
    }

    public void insertText(String text) {
        chatPrimaryMenu.onTextInsert(text);
    }

    public void hideExtendMenuContainer() {
        extendMenu.hidePhrasebookAndExtand();
        chatPrimaryMenu.onExtendMenuContainerHide();
    }

    /**
     * @return true when nothing was open, so the screen may close; false when the panel was closed
     */
    public boolean onBackPressed() {
        if (extendMenu.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void setOnMoreClick(OnMoreClick onMoreClick) {
        this.onMoreClick = onMoreClick;
    }

    /**
     * Whether the panel is open, and opening or closing it.
     */
    public class Detector {
        public boolean isShownchatExtendMenu() {
            return extendMenu.getVisibility() == VISIBLE;
        }

        public void onExtendButtonClick() {
            extendMenu.setVisibility(isShownchatExtendMenu() ? GONE : VISIBLE);
        }
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onBigExpressionClicked(EaseEmojicon emojicon);
    }

    /**
     * Told when the "more" button of the input bar is pressed.
     */
    public interface OnMoreClick {
        void onMoreClick();
    }
}
