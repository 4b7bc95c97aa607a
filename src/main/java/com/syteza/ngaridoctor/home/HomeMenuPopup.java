/*
 * Bottom-anchored popup menu whose grid entries slide up on spring animations and report the
 * tapped entry's index to a MenuSelectListener. onCreateView inflates the layout, tags each grid
 * TextView with its index and, after layout, pushes every entry down by the grid's height. show
 * then drives a SpringChain that pulls the entries back to zero one after another, while a
 * separate spring slides the close bar up. dismiss reverses both springs when the base popup
 * reports false, and onClick forwards the index and closes the popup half a second later.
 */
package com.syteza.ngaridoctor.home;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.BasePopup;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.http.model.MenuItemHolder;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuPopup extends BasePopup {
    ArrayList<TextView> itemViews;
    View closeLayout;
    public MenuSelectListener listener;
    GridLayout gridLayout;
    ArrayList<MenuItemHolder> menuItems;
    private int gridHeight = 0;
    SpringSystem springSystem;
    private Spring gridSpring;
    private Spring closeSpring;
    public static SpringConfig springConfig = SpringConfig.fromOrigamiTensionAndFriction(100, 6);

    // 5 shows the pharmacist audit entry instead of e-prescribing
    private int menuType;


    /**
     * Stores the menu type that onCreateView reads, and fills menuItems with five blank holders
     * (empty title, drawable 0).
     */
    public HomeMenuPopup(Context context, int menuType) {
        super(context);
        this.menuType = menuType;
        this.context = context;
        springSystem = SpringSystem.create();
        menuItems = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            MenuItemHolder item = new MenuItemHolder();
            item.title = "";
            item.drawable = 0;
            menuItems.add(item);
        }
    }

    private final Context context;
    private TextView eprescribingText;

    @Override
    public void onCreateView(FrameLayout frameLayout) {


        View root = LayoutInflater.from(frameLayout.getContext()).inflate(R.layout.view_pop_home_main_menu, frameLayout, false);
        root.setFocusable(true);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        // A tap on the backdrop around the inflated menu closes it, the same as a tap on the close
        // bar.
        frameLayout.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {

                dismiss();
            }
        });

        frameLayout.addView(root, params);
        itemViews = new ArrayList<>();

        gridLayout = (GridLayout) findView(R.id.mGridLayout);
        closeLayout = findView(R.id.bottom_close_layout);

        eprescribingText = (TextView) findView(R.id.textview_eprescribing);
        // Only the exact value 5 switches the entry; every other type uses home_icon7 and the
        // electronic icon.
        if (menuType == 5){
            eprescribingText.setText(context.getString(R.string.home_icon8_2));
            eprescribingText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_main_action_pharmacistaudit), null, null);
        }else{
            eprescribingText.setText(context.getString(R.string.home_icon7));
            eprescribingText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_main_action_electronic), null, null);
        }
        closeLayout.setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        int count = gridLayout.getChildCount();
        int gridChildWidth = DensityUtils.getScreenWidth() / gridLayout.getColumnCount();
        for (int i = 0; i < count; i++) {
            TextView view = (TextView) gridLayout.getChildAt(i);
            itemViews.add(view);
            // The tag is the index that onClick casts back to int and passes to the listener, so
            // it must stay an Integer.
            view.setTag(i);
            view.setOnClickListener(clickListener);
        }

        // The height is only known after layout, so this runs posted. It records gridHeight and
        // moves every child down by that amount, hiding the entries below the grid until show
        // animates them back to 0.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                int count = gridLayout.getChildCount();
                gridHeight = gridLayout.getHeight();
                for (int i = 0; i < count; i++) {
                    gridLayout.getChildAt(i).setTranslationY(gridHeight);
                }

            }
        });

        if (AppKey.isZlys()) {
            // Zlys builds hide the first menu entry
            gridLayout.removeViewAt(0);
        }
    }

    @Override
    public boolean dismiss() {
        // When the base dismiss returns false, both springs run back to their hidden offsets.
        // gridSpring stays null until show's delayed task has run, which is why it is checked.
        boolean isDismiss = super.dismiss();
        if (!isDismiss) {
            if (gridSpring != null) {
                gridSpring.setEndValue(gridHeight);
            }
            closeSpring.setEndValue(closeLayout.getHeight());
        }
        return isDismiss;
    }

    @Override
    public void show() {
        super.show();
        gridLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Builds one chained spring per item view; each spring's current value is written
                // as that view's translationY.
                SpringChain chain = SpringChain.create(40, 6, 50, 7);

                for (int i = 0; i < itemViews.size(); i++) {
                    final TextView itemView = itemViews.get(i);
                    chain.addSpring(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            itemView.setTranslationY((float) spring.getCurrentValue());
                        }

                        @Override
                        public void onSpringAtRest(Spring spring) {
                            spring.setAtRest();
                        }
                    });
                }
                List<Spring> springs = chain.getAllSprings();
                for (int i = 0; i < springs.size(); i++) {
                    // Every spring starts at gridHeight, so with a 600 px grid each entry begins
                    // 600 px down, fully below the grid.
                    springs.get(i).setCurrentValue(gridHeight);
                }


                // Index 2 makes the third entry lead: its end value 0 pulls it up and the chain
                // carries the others after it. This needs at least three item views.
                gridSpring = chain.setControlSpringIndex(2).getControlSpring().setEndValue(0);
            }
        }, 100);


        // A fresh close spring is made on each show. It starts at the close bar's own height and
        // settles at 0, sliding the bar up from below.
        closeSpring = springSystem.createSpring();
        closeSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(38, 10));
        closeSpring.setCurrentValue(closeLayout.getHeight());
        closeSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                closeLayout.setTranslationY((float) spring.getCurrentValue());
            }
        });
        closeSpring.setEndValue(0);
    }


    @Override
    public void onClick(View v) {

        // With no listener set, the tap is ignored and the popup stays open.
        if (listener == null) return;
        int tag = (int) v.getTag();
        listener.onMenuItemSelected(tag);
        // The listener runs first; the popup is then removed without animation 500 ms later.
        gridLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissImmediately();
            }
        }, 500);
    }

    public void setListener(MenuSelectListener listener) {
        this.listener = listener;
    }

    public interface MenuSelectListener {
        public void onMenuItemSelected(int index);
    }

}
