/*
 * Shows a doctor's three text sections (domain, introduction, honour), each of which can fold to
 * two lines and be expanded again with its own pair of controls. init takes the layout id and
 * Doctor from a GroupIntroduceParam, and onCreateView finds the views, hides every control,
 * registers with EventBus and makes the controls clickable. Each onResume runs bindData, which
 * copies the Doctor's fields into the views, resets two per-view tags and adds a one-shot layout
 * listener that folds long text once line counts are known. Clicks flip a view between full and
 * folded text, and InfoTextEvents from GroupManageActivity write edited text into the Doctor,
 * which appears on the next bindData.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

public class GroupIntroduceFragment extends SysFragment {
    private View rootView;
    private TextView goodAtView;
    private TextView introduceView;
    private TextView fruitView;
    private TextView goodAtAllView;
    private TextView introduceAllView;
    private TextView fruitAllView;
    private TextView goodAtFoldView;
    private TextView introduceFoldView;
    private TextView fruitFoldView;
    /**
     * Full texts captured in bindData; the views may hold a cut copy, so expanding restores from
     * these fields.
     */
    private String domain;
    private String introduce;
    private String honour;
    private Doctor doctor;

    @Override
    protected void init(Object argument) {
        // The argument must be a GroupIntroduceParam or this cast throws; the layoutId set here is
        // what getLayoutResource returns.
        GroupIntroduceParam param = (GroupIntroduceParam) argument;
        layoutId = param.getLayoutId();
        doctor = param.getDoctor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        goodAtView = (TextView) rootView.findViewById(R.id.good_at);
        introduceView = (TextView) rootView.findViewById(R.id.introduce);
        fruitView = (TextView) rootView.findViewById(R.id.fruit);
        goodAtAllView = (TextView) rootView.findViewById(R.id.good_at_all);
        introduceAllView = (TextView) rootView.findViewById(R.id.introduce_all);
        fruitAllView = (TextView) rootView.findViewById(R.id.fruit_all);
        // Controls start hidden; collapseText shows the expand control only for text longer than
        // two lines, so short sections never show one.
        hideViews(goodAtAllView, introduceAllView, fruitAllView);
        goodAtFoldView = (TextView) rootView.findViewById(R.id.good_at_fold);
        introduceFoldView = (TextView) rootView.findViewById(R.id.introduce_fold);
        fruitFoldView = (TextView) rootView.findViewById(R.id.fruit_fold);
        hideViews(goodAtFoldView,introduceFoldView,fruitFoldView);
        // onCreateView can run again for the same fragment instance, and EventBus rejects a second
        // register of one subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setClickableItems(R.id.good_at_all,R.id.introduce_all,R.id.fruit_all,
                R.id.good_at_fold, R.id.introduce_fold,R.id.fruit_fold);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    private void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    public void bindData() {
        // With no Doctor nothing is bound and the views keep their layout text.
        if(doctor==null){
            return;
        }
        honour = emptyIfNull(doctor.getHonour());
        domain = emptyIfNull(doctor.getDomain());
        introduce = emptyIfNull(doctor.getIntroduce());

        goodAtView.setText(domain);
        introduceView.setText(introduce);
        fruitView.setText(honour);
        // init_key false means the layout listener has not folded this view yet; show_key false
        // means the view is treated as folded, which toggleText reads on the next click.
        goodAtView.setTag(R.id.init_key, false);
        introduceView.setTag(R.id.init_key, false);
        fruitView.setTag(R.id.init_key, false);
        goodAtView.setTag(R.id.show_key, false);
        introduceView.setTag(R.id.show_key, false);
        fruitView.setTag(R.id.show_key, false);

        // The init_key check limits each binding to one collapse, and each listener removes itself
        // once it has collapsed its text.
        collapseOnLayout(goodAtView,goodAtAllView,goodAtFoldView);
        collapseOnLayout(introduceView,introduceAllView,introduceFoldView);
        collapseOnLayout(fruitView,fruitAllView,fruitFoldView);

    }

    /**
     * Values that StringUtils.isEmpty reports as empty become "", so setText and later substring
     * work get a non-null string.
     */
    private String emptyIfNull(String str) {
        if(StringUtils.isEmpty(str))
        {
            return "";
        }
        return str;
    }

    /**
     * Folding waits for a layout pass because getLineCount and getLayout only reflect the text
     * once the TextView has been laid out.
     */
    private void collapseOnLayout(final TextView textView, final View viewShowAll, final View viewFold) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The tag was set to false in bindData before this listener was added, so
                        // the cast finds a Boolean.
                        if (!(Boolean) textView.getTag(R.id.init_key)) {
                            collapseText(textView, viewShowAll,viewFold);
                            textView.setTag(R.id.init_key, true);
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }
    /**
     * True for CJK ideograph blocks, CJK symbols and punctuation, halfwidth/fullwidth forms and
     * general punctuation; collapseText uses it to decide how many extra characters to drop.
     */
    public static boolean isCjkChar(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    // Cuts text longer than two lines at the end of the second line, leaving room for "..."
    private void collapseText(TextView textView, View viewShowAll, View viewFold) {
        // Text of two lines or fewer is left untouched and its controls keep their current
        // visibility.
        if (textView.getLineCount() > 2) {
            int lineEndIndex = textView.getLayout().getLineEnd(1);
            // Example: second line ends at index 40, so characters 37 to 39 are checked; pot
            // starts at 3 and grows by one per non-CJK character, giving 3 when all three are CJK
            // and 6 when none are.
            char[] subChar = textView.getText().toString().subSequence(Math.max(0, lineEndIndex - 3), lineEndIndex).toString().toCharArray();
            int pot = 3;
            for (char c : subChar) {
                if (!isCjkChar(c)) {
                    pot++;
                }
            }
            // Continuing the example, 37 or 34 characters are kept before the "..."; Math.max
            // stops the end index going negative on very short lines.
            textView.setText(textView.getText().toString().subSequence(0, Math.max(0, lineEndIndex - pot)) + "...");
            showViews(viewShowAll);
            hideViews(viewFold);

        }
    }

    private void toggleText(TextView textView, String fullText, View viewShowAll, View viewFold) {
        // show_key false means folded, so the click expands; true means expanded, so the click
        // folds again using the current layout.
        Boolean showAll = (Boolean) textView.getTag(R.id.show_key);
        if (!showAll) {
            textView.setText(fullText);
            showViews(viewFold);
            hideViews(viewShowAll);
        } else {
            collapseText(textView, viewShowAll, viewFold);
        }
        // The flag is flipped after the change, so the next click goes the other way.
        textView.setTag(R.id.show_key, !showAll);
    }

    @Override
    public void onClick(View view) {
        // Each section's two control ids share one branch; the direction comes from show_key, not
        // from which control was clicked.
        switch (view.getId()) {
            case R.id.good_at_all:
            case R.id.good_at_fold:
                toggleText(goodAtView,domain,goodAtAllView,goodAtFoldView);
                break;
            case R.id.introduce_all:
            case R.id.introduce_fold:
                toggleText(introduceView, introduce,introduceAllView,introduceFoldView);
                break;
            case R.id.fruit_all:
            case R.id.fruit_fold:
                toggleText(fruitView, honour,fruitAllView,fruitFoldView);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(InfoTextEvent event) {// 参数就是支持接收EventBus传递过来数据的。
        String text = event.getMsg();
        String optionName = event.getMsg1();
        // Events sent for other classes are ignored.
        if( !event.getClassName().equals( GroupManageActivity.class.getName()))
        {
            return;
        }
        if(StringUtils.isEmpty(optionName))
        {
            return;
        }
        // The option name is matched against string resources to pick the field; unmatched names
        // change nothing, and the views update only when bindData next runs.
        if(optionName.equals(getText(R.string.dc_detail_shanchang).toString())){
            doctor.setDomain(text);
        }else if(optionName.equals(getText(R.string.dc_detail_tuanduijieshao).toString())){
            doctor.setIntroduce(text);
        }else if(optionName.equals(getText(R.string.group_detail_tuanduirongyu).toString())){
            doctor.setHonour(text);
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume shows Doctor edits received through events while the fragment
        // was in the background.
        bindData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries the Doctor alongside the layout id that init reads through getLayoutId.
     */
    public static class GroupIntroduceParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
        private Doctor  doctor;

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }
    }

}
