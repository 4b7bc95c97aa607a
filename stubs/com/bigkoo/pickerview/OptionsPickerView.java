// Stand-in for PickerView 3.x's OptionsPickerView (com.bigkoo.pickerview), which no registry serves: picks
// one item of a list on a wheel.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        final Style style;
        final OnOptionsSelectListener listener;
        int selected;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.style = new Style(context);
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            style.title = title;
            return this;
        }

        public Builder setSubmitText(String text) {
            style.submitText = text;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            style.titleBgColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            style.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            style.submitColor = color;
            return this;
        }

        public Builder setSelectOptions(int option) {
            selected = option;
            return this;
        }
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;
    private final int selected;

    public OptionsPickerView(Builder builder) {
        super(builder.style);
        listener = builder.listener;
        selected = builder.selected;
        wheel = addWheel();
    }

    public void setPicker(List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Uses each item's toString. PickerView's own wheel shows getPickerViewText() for
            // items that implement IPickerViewData.
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.length - 1));
        wheel.setDisplayedValues(names.length == 0 ? null : names);
        wheel.setValue(Math.max(0, Math.min(selected, names.length - 1)));
    }

    @Override
    void onSubmit(View submit) {
        listener.onOptionsSelect(wheel.getValue(), 0, 0, submit);
    }
}
