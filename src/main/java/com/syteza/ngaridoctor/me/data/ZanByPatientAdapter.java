/*
 * Binds the same feed items as ZanByDoctorAdapter into rows with a name line, a dianzan-formatted
 * title, a formatted time and an avatar. Avatar loading is handed to PatientAvatarLoader, together
 * with the requester's name and photo path.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.hyphenate.easeui.R;

import java.util.ArrayList;
import java.util.List;

public class ZanByPatientAdapter<T> extends BaseRecyclerViewAdapter<T>{
    private Resources resources;
    public ZanByPatientAdapter(List<T> arrayList, int layoutId) {
        super(arrayList, layoutId);
        resources = AppBootstrap.getInstance().getAppContext().getResources();
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T data) {
        ImageView photo = (ImageView) vh.findView(R.id.photo);
        TextView name = (TextView) vh.findView(com.syteza.ngaridoctor.nnzhys.R.id.name);
        TextView title = (TextView) vh.findView(com.tortalix.common.R.id.title);
        TextView time = (TextView) vh.findView(com.tortalix.common.R.id.time);
        final FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody item=(FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody) data;
        // The name line joins requestName, the de string and serviceTypeText, as in the doctor
        // variant.
        name.setText(item.requestName + resources.getText(com.syteza.ngaridoctor.nnzhys.R.string.de) + item.serviceTypeText);
        // The dianzan format takes two arguments, requestName then serviceTypeText; unlike
        // dianzan1, there is no feedName.
        title.setText(String.format(resources.getString(com.syteza.ngaridoctor.nnzhys.R.string.dianzan), item.requestName, item.serviceTypeText));
        time.setText(DateUtils.formatTime(item.time));
        // The loader gets the application context rather than the row's, so the load is not tied
        // to the activity's lifetime; the name is passed along with the photo path.
        PatientAvatarLoader.loadNamedAvatar(photo.getContext().getApplicationContext(), item.requestName, item.photo, photo);
        return null;
    }
}
