package com.syteza.ngaridoctor.emr;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.LoggedIn;

import de.greenrobot.event.EventBus;

import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Doctor 101 opens a patient's medical record: the "all" tab lists the patient's reports; an
 * uploaded photo is filed under its type (outpatient records) and that tab is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class MedicalRecordTest {

    private static Host record() {
        Patient patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Zhao Min");
        patient.setPatientSex("2");
        patient.setBirthday("1980-03-12");
        Host host = LoggedIn.open(ARouter.getInstance().build("/emr/main").withSerializable("patient", patient));
        host.until(() -> host.current() instanceof ElectronicMedicalRecordActivity);
        assertEquals(ElectronicMedicalRecordActivity.class, host.current().getClass());
        return host;
    }

    /** The documents listed on a tab, laid out as shown. */
    private static RecyclerView tab(Host host, int index) {
        ViewPager pager = (ViewPager) host.current().findViewById(R.id.viewpager);
        EMRFragment fragment = (EMRFragment) pager.getAdapter().instantiateItem(pager, index);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void recordListsThePatientsReports() {
        Host host = record();
        host.until(() -> tab(host, 0).getAdapter() != null && tab(host, 0).getAdapter().getItemCount() > 0);
        RecyclerView all = tab(host, 0);
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("Chest X-ray report", name(all, 0));
    }

    @Test
    public void uploadedPhotoIsFiledUnderItsType() {
        Host host = record();
        // the picture uploader's part: the photos are on the file server, typed by the doctor
        Otherdoc photo = new Otherdoc();
        photo.setDocType("0");
        photo.setDocName("Clinic note photo");
        photo.setDocFormat("JPGf");
        EventBus.getDefault().post(new ArrayList<>(Collections.singletonList(photo)));
        // uploaded, the tab of its type shown and loaded
        host.until(() -> ((ViewPager) host.current().findViewById(R.id.viewpager)).getCurrentItem() == 1
                && tab(host, 1).getAdapter() != null && tab(host, 1).getAdapter().getItemCount() > 0);

        assertEquals(1, ((ViewPager) host.current().findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView clinic = tab(host, 1);
        assertEquals("Clinic note photo", name(clinic, 0));

        // a second photo of the type: the tab shown lists it too
        photo.setDocName("Clinic note photo 2");
        int listed = tab(host, 1).getAdapter().getItemCount();
        EventBus.getDefault().post(new ArrayList<>(Collections.singletonList(photo)));
        host.until(() -> tab(host, 1).getAdapter().getItemCount() > listed);
        java.util.List<?> rows = ((com.android.sys.component.adapter.BaseRecyclerViewAdapter<?>) tab(host, 1).getAdapter()).getData();
        assertEquals("Clinic note photo 2", ((EMRFragment.Content) rows.get(rows.size() - 1)).docIndex.getDocTitle());
    }
}
