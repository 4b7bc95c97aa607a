/*
 * Recycler adapter for the herbal-medicine list. Each row shows a drug's name and unit, a
 * decoction method chosen from a bottom dialog, and an editable quantity field. The decoction
 * choice is written straight into the drug's memo in the backing list. Typed quantities are kept
 * in memoByPosition, keyed by adapter position. A single shared TextWatcher stores the text under
 * focusedPosition, which is updated when a row's field is touched. Long-pressing the decoction row
 * asks to delete the drug. Deleting shifts the stored quantities down and removes the same index
 * from DrugCache.selectedDrugs.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.common.DrugCache;
import com.syteza.ngaridoctor.recipe.dialog.BottomDialogFragment;

import eh.entity.base.DrugList;

import java.util.ArrayList;
import java.util.List;

/**
 * 中药页列表adapter
 */

public class ChineseMedicineAdapter extends BaseRecyclerViewAdapter {
    /**
     * Despite its name, this holds the text typed into each row's quantity field (edittext_num),
     * not the drug memo. Bindings read it back by position.
     */
    public SparseArray<String> memoByPosition = new SparseArray<>();
    private final Activity activity;
    /**
     * Stays -1 until a quantity field is touched. Text typed before that is stored under key -1.
     */
    private int focusedPosition = -1;
    /**
     * The same list object handed to the base adapter, so memo edits made through it are what the
     * adapter displays.
     */
    private List<DrugList> drugs;
    /**
     * A single watcher is shared by every row. It knows which row is being edited only through
     * focusedPosition, so it must be detached when a row is recycled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            memoByPosition.put(focusedPosition, s.toString());
        }
    };

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        // The base class calls this for each row. The item is always cast to DrugList.
        return bindMedicineView(holder, position, (DrugList) item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Delegates to unbindMedicineView, which also calls the base class's onViewRecycled.
        unbindMedicineView((VH) holder);
    }


    public ChineseMedicineAdapter(List<DrugList> data, int layoutResId, Activity activity) {
        super(data, layoutResId);
        this.activity = activity;
        drugs = data;
    }

    /**
     * 绑定中药列表条目数据
     *
     * @param viewHolder 条目viewholder
     * @param position   adapter的index
     * @param item       药品
     */
    public ArrayList<Integer> bindMedicineView(VH viewHolder, final int position, final DrugList item) {

        TextView txtvMedicineName = viewHolder.getView(R.id.textview_medicinename);
        final TextView txtvUseType = viewHolder.getView(R.id.textview_usetype);
        // The usage-type label shows the drug's memo, which is the decoction method chosen below.
        txtvUseType.setText(item.getMemo());
        LinearLayout linearLayout_usetype = viewHolder.getView(R.id.linearLayout_usetype);

        //给煎法item加点击事件,跳转出底部弹出dialog
        linearLayout_usetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialogFragment bottomDialogFragment = BottomDialogFragment.newInstance();
                Bundle data = new Bundle();
                data.putString("KEY_OF_TYPE", "SPECIAL_SCISSORS");
                //设置默认值，如果原列表里煎法有值，那么会设置到bottomdialog对应煎法里
                data.putString("DEFAULT_STRING", txtvUseType.getText().toString());
                bottomDialogFragment.setArguments(data);
                bottomDialogFragment.show(activity.getFragmentManager(), "");
                bottomDialogFragment.setListener(new BottomDialogFragment.OnValueSelectedListener() {
                    /**
                     * 在这点击某个煎法item后,如果煎法为"无特殊煎法",那么里面文字为空."无特殊煎法"其实就是"清空里面文字",
                     * 否则里面文字填上相应的煎法
                     * */
                    @Override
                    public void onValueSelected(@NonNull String type, @NonNull String value) {
                        // This choice clears both the label and the drug's memo instead of storing
                        // the text itself.
                        if ("无特殊煎法".equals(value)) {
                            txtvUseType.setText("");
                            drugs.get(position).setMemo("");
                        } else {
                            txtvUseType.setText(value);
                            drugs.get(position).setMemo(value);
                        }
                    }
                });
            }
        });

        //长按删除该药品
        linearLayout_usetype.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmDeleteItem(position);
                return true;
            }
        });


        EditText editTextNum = viewHolder.getView(R.id.edittext_num);
        // Restored before the watcher is attached. Otherwise this setText would fire the shared
        // watcher and copy the text under whatever position is currently focused.
        editTextNum.setText(memoByPosition.get(position));
        try {
            editTextNum.addTextChangedListener(textWatcher);
            // Records the row on touch-up so later edits are stored under the right key. Returning
            // false lets the EditText still take focus and place the cursor.
            editTextNum.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        focusedPosition = position;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView txtvUnit = viewHolder.getView(R.id.textview_unit);
        txtvUnit.setText(item.getUnit());

        txtvMedicineName.setText(item.getSaleName());

        // Always returns null.
        return null;
    }

    /**
     * 对话框确认是否要删除条目
     *
     * @param position 要删除的条目位置
     */
    private void confirmDeleteItem(final int position) {
        // The Yes handler performs the deletion. The No handler only closes the dialog.
        CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(activity);

        alertDialogBuilder.setMessage("确定删除该药品吗?");
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.ngr_recipe_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // At least one drug must remain. With a single drug, the dialog stays
                            // open and only a toast is shown.
                            if (drugs.size() == 1) {
                                ToastUtil.show("最后一个药品无法删除");
                            } else {

                                // Shifts every memo key above position down by one. With keys 0..3 and position
                                // = 1: key 1 is removed, then 2→1 and 3→2 are copied into a new
                                // array, giving 0→v0, 1→v2, 2→v3. Copying keeps sparse keys
                                // from leaving stale entries behind.
                                memoByPosition.remove(position);
                                SparseArray<String> shifted = new SparseArray<>();
                                for (int i = 0; i <= memoByPosition.size() - 1; i++) {
                                    if (memoByPosition.keyAt(i) >= position) {
                                        shifted.put(memoByPosition.keyAt(i) - 1, memoByPosition.valueAt(i));
                                    } else {
                                        shifted.put(memoByPosition.keyAt(i), memoByPosition.valueAt(i));
                                    }
                                }
                                // Refills the existing SparseArray rather than assigning the
                                // shifted copy, so the public field keeps pointing to the same
                                // instance.
                                memoByPosition.clear();
                                for (int i = 0; i <= shifted.size() - 1; i++) {
                                    memoByPosition.put(shifted.keyAt(i), shifted.valueAt(i));
                                }
                                dialog.dismiss();


                                // The row is removed from the adapter data first. The same index
                                // is then removed from DrugCache.selectedDrugs, which keeps that
                                // list index-aligned with the adapter rows.
                                removeItemWithAnimAndNotifyChanged(position);
                                DrugCache.selectedDrugs.remove(position);
                            }
                        } catch (Exception e) {
                            // Any failure during deletion is only logged, and the dialog is not
                            // dismissed in that case.
                            e.printStackTrace();
                        }

                    }
                });
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.ngr_recipe_nop),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * 解绑条目，移除数量输入框的文本监听
     *
     * @param viewHolder 被回收的viewholder
     */
    public void unbindMedicineView(VH viewHolder) {
        super.onViewRecycled(viewHolder);
        EditText editTextNum = viewHolder.getView(R.id.edittext_num);
        // Detaches the shared watcher so a recycled EditText does not keep writing into
        // memoByPosition or collect duplicate listeners.
        editTextNum.removeTextChangedListener(textWatcher);
    }
}
