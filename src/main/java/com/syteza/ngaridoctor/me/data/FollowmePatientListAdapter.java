/*
 * Binds a mixed list of AddPatientItem rows: a patient detail row, an image strip, business and
 * appointment records, a follow row and a bottom corner row. getMultiDataViewType sends each item
 * through viewTypeFor to get a view type from 0 to 6. bindDataToView passes the item to
 * bindPatientItem, which fills that row's views. The image and follow rows return the id lists
 * built in the constructor, and the other rows return null. Divider visibility depends on the
 * following item, so binding also reads neighbouring data.
 */
package com.syteza.ngaridoctor.me.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FollowmePatientListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Fills imageIds with the four thumbnail ids in display order, so index i addresses the i-th
     * slot. followIds holds only the follow button id.
     */
    public FollowmePatientListAdapter(List data, ArrayList<Integer> viewTypeSet) {
        super(data, viewTypeSet);
        imageIds.add(R.id.img_0);
        imageIds.add(R.id.img_1);
        imageIds.add(R.id.img_2);
        imageIds.add(R.id.img_3);

        followIds.add(R.id.tv_follow);
    }

    /**
     * These field initializers run before the constructor body even though they are declared below
     * it, so both lists exist when the constructor adds to them.
     */
    ArrayList<Integer> imageIds = new ArrayList<>();
    ArrayList<Integer> followIds = new ArrayList<>();

    @Override
    public ArrayList bindDataToView(VH holder, int position, final Object obj) {
        return bindPatientItem(holder, position, (AddPatientItem) obj);
    }

    @Override
    public int getMultiDataViewType(int position, Object obj) {
        return viewTypeFor(position, (AddPatientItem) obj);
    }

    public ArrayList<Integer> bindPatientItem(VH holder, int position, final AddPatientItem patientItem) {
        // Both colours are read on every bind. The primary colour is used for labels and the
        // secondary colour for values in the coloured-text pairs below.
        final int defaultTextColor = holder.itemView.getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary);
        final int gray = holder.itemView.getResources().getColor(R.color.ngr_textColorSecondary);
        // Divider handling applies to every row type except the corner and follow rows. It looks
        // only at the item that follows.
        if (patientItem.mType != AddPatientItem.ItemType.BottomCornorView && patientItem.mType != AddPatientItem.ItemType.Follow) {
            int nextposition = position + 1;
            // The check runs only when a next item exists. The line is hidden above a
            // BottomCornorView. For example, in [Detail, Buss, BottomCornorView] Detail keeps its
            // line and Buss loses it.
            if (nextposition < getListDataCount()) {
                AddPatientItem mTempPatientItem = (AddPatientItem) getDataItem(nextposition);
                View viewLine = holder.getView(R.id.view_line);
                // Some row layouts have no view_line, so a missing view is skipped.
                if (viewLine != null) {
                    if (mTempPatientItem.mType == AddPatientItem.ItemType.BottomCornorView) {
                        viewLine.setVisibility(View.GONE);
                    } else {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        switch (patientItem.mType) {
            case Detail:
                // A null relationDate hides the date view entirely rather than showing empty text.
                if (patientItem.mPatient.relationDate != null) {
                    holder.setVisibility(R.id.tv_followDate, View.VISIBLE);
                    holder.setText(R.id.tv_followDate, DateUtils.format(patientItem.mPatient.relationDate));
                } else {
                    holder.setVisibility(R.id.tv_followDate, View.GONE);
                }
                holder.setText(R.id.tv_name, patientItem.mPatient.getPatientName());
                String sex = patientItem.mPatient.getPatientSex();
                TextView tv_sex = (TextView) holder.getView(R.id.tv_sex);
                // An empty sex value hides the view. Otherwise "1" maps to one fixed label and any
                // other non-empty value maps to the other.
                if (StringUtils.isEmpty(sex))
                    tv_sex.setVisibility(View.GONE);
                else {
                    tv_sex.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_sex, "1".equals(sex) ? "男" : "女");
                }
                String birthday = patientItem.mPatient.getBirthday();
                // An empty birthday clears the age text, so a recycled row never keeps an older
                // patient's age.
                if (StringUtils.isEmpty(birthday))
                    holder.setText(R.id.tv_age, "");
                else {
                    Date birthdayDate = DateUtils.parse(birthday);
                    Calendar c = Calendar.getInstance();
                    c.setTime(birthdayDate);
                    Calendar now = Calendar.getInstance();
                    // isLess is true when the birth year is before the current year, or in the
                    // current year on an earlier day of the year. A birthday on today's day of the
                    // year or later leaves the age blank.
                    boolean isLess;
                    int calendarYear = c.get(Calendar.YEAR);
                    int nowYear = now.get(Calendar.YEAR);
                    int calendarDayOfYear = c.get(Calendar.DAY_OF_YEAR);
                    int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
                    if (calendarYear < nowYear) {
                        isLess = true;
                    } else if (calendarYear == nowYear && calendarDayOfYear < nowDayOfYear) {
                        isLess = true;
                    } else {
                        isLess = false;
                    }
                    // DateUtils.calculateAge supplies the number, and a fixed unit character is
                    // appended to it.
                    if (isLess) {
                        holder.setText(R.id.tv_age, DateUtils.calculateAge(birthdayDate) + "岁");
                    } else {
                        holder.setText(R.id.tv_age, "");
                    }
                }

                // Value 2 shows the QR marker and value 1 hides it. Any other value leaves its
                // visibility unchanged.
                if (patientItem.mPatient.getObtainType() == 2) {
                    holder.setVisibility(R.id.tv_QrFollow, View.VISIBLE);
                } else if (patientItem.mPatient.getObtainType() == 1) {
                    holder.setVisibility(R.id.tv_QrFollow, View.GONE);
                }
                break;
            case Images:
                if (CollectionUtils.isNotEmpty(patientItem.urls)) {
                    int count = patientItem.urls.size();
                    // Always walks all four slots. For example, with 2 URLs, slots 0 and 1 load
                    // images and slots 2 and 3 are cleared.
                    for (int i = 0; i < 4; i++) {
                        ImageView view = (ImageView) holder.getView(imageIds.get(i));
                        if (i < count) {
                            // The tag holds the slot's URL, and cleared slots get a null tag, so
                            // the tag tells which image a slot currently shows.
                            view.setTag(patientItem.urls.get(i));

                            // Glide loads with the application context but takes its rounding
                            // transforms from the view's context. That context must therefore be a
                            // SysFragmentActivity. Images are requested at 160 by 160 and
                            // centre-cropped.
                            Glide.with(AppBootstrap.getInstance().getAppContext())
                                    .load(patientItem.urls.get(i))
                                    .transform(((SysFragmentActivity) view.getContext()).getGlideRoundTransforms())
                                    .centerCrop()
                                    .override(160, 160)
                                    .into(view);
                        } else {
                            // A transparent drawable replaces any image left over from a recycled
                            // row.
                            view.setTag(null);
                            view.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

                        }

                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        ImageView view = (ImageView) holder.getView(imageIds.get(i));
                        view.setTag(null);
                        view.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                // This row and the follow row are the only cases that return an id list instead of
                // null.
                return imageIds;
            case Buss:
                holder.setText(com.tortalix.common.doctor.R.id.tv_title, patientItem.title);
                holder.setText(R.id.tv_content, patientItem.content);
                holder.setText(R.id.tv_date, patientItem.requestDate);
                break;
            case AppointOther:
                holder.setText(R.id.tv_date, patientItem.requestDate);
                holder.setText(com.tortalix.common.doctor.R.id.tv_title, patientItem.title);
                // Each line pairs a label in the primary colour with a value in the secondary
                // colour. Here a null treatmentDate becomes an empty string.
                holder.setColoredText(R.id.tv_visitDate, new Pair[]{
                        new Pair<>("就诊日期 : ", defaultTextColor),
                        new Pair<>(patientItem.treatmentDate == null ? "" : patientItem.treatmentDate, gray)
                });
                holder.setColoredText(R.id.tv_hospital, new Pair[]{
                        new Pair<>("就诊医院 : ", defaultTextColor),
                        new Pair<>(patientItem.hospital, gray
                        )
                });
                holder.setColoredText(R.id.tv_doctorName, new Pair[]{
                        new Pair<>("就诊医生 : ", defaultTextColor),
                        new Pair<>(patientItem.doctorName, gray)
                });
                break;
            // Same as AppointOther but with no hospital line, and treatmentDate is passed as it
            // is.
            case AppointNoHospital:
                holder.setText(R.id.tv_date, patientItem.requestDate);
                holder.setText(com.tortalix.common.doctor.R.id.tv_title, patientItem.title);
                holder.setColoredText(R.id.tv_visitDate, new Pair[]{
                        new Pair<>("就诊日期 : ", defaultTextColor),
                        new Pair<>(patientItem.treatmentDate, gray)
                });
                holder.setColoredText(R.id.tv_doctorName, new Pair[]{
                        new Pair<>("就诊医生 : ", defaultTextColor),
                        new Pair<>(patientItem.doctorName, gray
                        )
                });
                break;
            case Follow:
                // The relation flag picks one of two fixed button texts: the followed text when
                // true, the follow text when false.
                if (patientItem.mPatient.getRelationFlag()) {
                    TextView view = (TextView) holder.getView(R.id.tv_follow);
                    holder.setText(R.id.tv_follow, "已关注");
                } else {
                    holder.setText(R.id.tv_follow, "关注");
                    TextView view = (TextView) holder.getView(R.id.tv_follow);
                }
                return followIds;

        }
        return null;
    }

    /**
     * Returns 0 to 6 in case order, from Detail to BottomCornorView. A type with no matching case
     * keeps the initial 0. The position argument does not affect the result.
     */
    public int viewTypeFor(int position, AddPatientItem item) {
        int viewType = 0;
        switch (item.mType) {
            case Detail:
                viewType = 0;
                break;
            case Images:
                viewType = 1;
                break;
            case Buss:
                viewType = 2;
                break;
            case AppointOther:
                viewType = 3;
                break;
            case AppointNoHospital:
                viewType = 4;
                break;
            case Follow:
                viewType = 5;
                break;
            case BottomCornorView:
                viewType = 6;
                break;
        }
        return viewType;
    }
}
