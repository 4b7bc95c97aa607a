/*
 * Binds a patient's business items into a multi-type recycler list. getMultiDataViewType maps each
 * item's mType to a view type, and bindDataToView fills the row and returns a list of view ids to
 * the base adapter. Detail rows carry the name and a follow button, and image rows carry up to
 * four pictures. Bottom corner rows carry nothing, and every other type a title and content.
 */
package com.syteza.ngaridoctor.patient.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.patient.PatientResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Patients with business with the doctor, in rows by type: detail (name, follow button), images,
 * business, appointments and the bottom corner. Layouts are passed in that order.
 */
public class AddPaitentAdapter extends BaseRecyclerViewAdapter<AddPatientItem> {
    /**
     * The four image slots of an Images row, in display order; urls beyond the fourth are not
     * shown.
     */
    private static final int[] IMAGE_IDS = {PatientResources.IdRes2.img_0, PatientResources.IdRes2.img_1, PatientResources.IdRes2.img_2, PatientResources.IdRes2.img_3};
    private View headerView;

    public AddPaitentAdapter(List<AddPatientItem> list, List<Integer> layouts) {
        super(list, layouts);
    }

    @Override
    public void addHeader(View view) {
        super.addHeader(view);
        // Only the last header passed in is kept, and getHeaderView returns it whatever position
        // is asked.
        headerView = view;
    }

    public View getHeaderView(int position) {
        return headerView;
    }

    @Override
    public int getMultiDataViewType(int position, AddPatientItem item) {
        switch (item.mType) {
            case Detail:
                return 0;
            case Images:
                return 1;
            // Both appointment types get their own view type but fall into bindDataToView's
            // default branch, so they are bound like business rows.
            case AppointNoHospital:
                return 3;
            case AppointOther:
                return 4;
            case BottomCornorView:
                return 5;
            default:
                return 2;
        }
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, AddPatientItem item) {
        ArrayList<Integer> ids = new ArrayList<>();
        switch (item.mType) {
            case Detail:
                holder.setText(PatientResources.IdRes2.tv_name, item.mPatient.getPatientName());
                // The follow button is hidden when getRelationFlag is true and shown otherwise.
                holder.setVisibility(PatientResources.IdRes2.ll_guanzhu, item.mPatient.getRelationFlag() ? View.GONE : View.VISIBLE);
                ids.add(PatientResources.IdRes2.ll_guanzhu);
                ids.add(PatientResources.IdRes2.list_item);
                break;
            case Images:
                for (int i = 0; i < IMAGE_IDS.length; i++) {
                    ImageView image = holder.getView(IMAGE_IDS[i]);
                    // With two urls, img_0 and img_1 load them while img_2 and img_3 get a null
                    // url and turn INVISIBLE, which keeps their space in the row.
                    String url = item.urls != null && i < item.urls.size() ? item.urls.get(i) : null;
                    // The tag is set even when null, so a recycled view does not keep the previous
                    // row's url.
                    image.setTag(url);
                    image.setVisibility(url == null ? View.INVISIBLE : View.VISIBLE);
                    if (url != null) {
                        Glide.with(image.getContext()).load(url).into(image);
                    }
                    ids.add(IMAGE_IDS[i]);
                }
                break;
            case BottomCornorView:
                break;
            default:
                holder.setText(PatientResources.IdRes2.tv_title, item.title);
                TextView content = holder.getView(PatientResources.IdRes2.tv_content);
                // Without content, the line is built from the doctor name, hospital and request
                // date, joined by single spaces.
                content.setText(item.content != null ? item.content : item.doctorName + " " + item.hospital + " " + item.requestDate);
                break;
        }
        return ids;
    }
}
