/*
 * Feeds an AdapterView with doctor template rows. Each row shows the business type text and the
 * last-modified date, plus the template text cut to three lines. Its edit button opens
 * EditInfoActivity with the template. Rows are recycled through a ViewHolder stored as the row
 * view's tag.
 */
package com.syteza.ngaridoctor.publicmodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;

import eh.entity.base.Doctortemp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoctorTemplateAdapter extends BaseAdapter {


    private ArrayList<Doctortemp> templates;
    private Context context;

    public DoctorTemplateAdapter(Context context, List<Doctortemp> templates) {
        // The list is cast, not copied. It must be an ArrayList, and later changes to it appear
        // here once the owner calls notifyDataSetChanged.
        this.templates = (ArrayList<Doctortemp>) templates;
        this.context = context;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int index) {
        return getDoctorTemplate(index);
    }

    public Doctortemp getDoctorTemplate(int index) {
        return this.templates.get(index);
    }

    @Override
    public long getItemId(int id) {
        // The row id is simply the position.
        return id;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            // New rows inflate item_doctor_template. The ViewHolder constructor sets itself as the
            // row tag, which is what the recycled branch reads back.
            convertView = View.inflate(viewGroup.getContext(), AppResources.layout.item_doctor_template, null);
            holder = new ViewHolder(convertView);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Doctortemp doctortemp = getDoctorTemplate(index);
        holder.typeView.setText(doctortemp.bussTypeText);
        Date lastModify = doctortemp.getLastModify();
        //lastModifyDt为空的
        if (lastModify == null) {
            // A missing last-modify date shows a fixed placeholder date instead of an empty field.
            holder.timeView.setText("2016/01/01");
        } else {
            holder.timeView.setText((DateUtils.format(lastModify, "yyyy/MM/dd")));
        }
        //设置文字
        holder.contentView.setText(doctortemp.getTempText());

        // Truncation waits for layout because the line count is only known once the text is
        // measured. The listener removes itself first, so the setText below does not run it again.
        // Example: if the third line ends at offset 60, getLineEnd(2) returns 60 and the text
        // becomes its first 59 characters plus "...".
        holder.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int line = holder.contentView.getLineCount();
                if (line > 3) {
                    int chars = holder.contentView.getLayout().getLineEnd(2);
                    String text = holder.contentView.getText().subSequence(0, chars - 1) + "...";
                    holder.contentView.setText(text);
                }
            }
        });
        holder.editView.setOnClickListener(new InternalClickListener() {

            @Override
            public void onClickInternal(View v) {

                // Opens the editor with the template text and the template itself; the remaining
                // arguments go to EditInfoActivity unchanged.
                EditInfoActivity.start(
                        context, DoctorTemplateListActivity.class.getName(),
                        false, false, true, //设置参数
                        doctortemp.getTempText(), //要传递的数据
                        context.getText(AppResources.string.emr_bianjimoban).toString(),
                        null, -1, 500, null, doctortemp);
            }
        });
        return convertView;
    }

    /**
     * Caches the four child views of a row so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ViewHolder(View v) {
            this.typeView = (TextView) v.findViewById(AppResources.id.type);
            this.timeView = (TextView) v.findViewById(AppResources.id.time);
            this.editView = (TextView) v.findViewById(AppResources.id.edit);
            this.contentView = (TextView) v.findViewById(AppResources.id.content);
            v.setTag(this);
        }

        TextView contentView;
        TextView editView;
        TextView timeView;
        TextView typeView;
    }
}
