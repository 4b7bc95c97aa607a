/*
 * Reuses the doctor list screen but fills it from a name search. super.onCreate runs the parent's
 * setup, whose call to load() hits the empty override here; then the search box and button are
 * shown. Each search sends the trimmed name with bussType and passes the results to showDoctors(),
 * so picking a row works as in the parent.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.syteza.ngaridoctor.inquire.R;

/**
 * 按姓名搜索医生；结果的点选同医生列表。空的姓名只提示，没有结果时列表处显示“没有找到相关医生”。
 */
public class SearchDoctorForInquire extends DoctorListActivityForInquire {
    private EditText searchEdit;

    public static void start(Context context, int bussType) {
        context.startActivity(intent(context, SearchDoctorForInquire.class, bussType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_search).setVisibility(View.VISIBLE);
        setClickableItems(new int[]{R.id.tv_search});
    }

    /**
     * Left empty, so nothing is listed until the user searches.
     */
    @Override
    protected void load() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tv_search) {
            finish();
            return;
        }
        String name = searchEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtil.show(getString(R.string.ngr_inquire_remote_clinic_search_cannot_be_null_hint));
            return;
        }
        SearchDoctorRequest request = new SearchDoctorRequest();
        request.name = name;
        request.bussType = bussType;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<SearchDoctorResponse>() {
            @Override
            public void onSuccess(SearchDoctorResponse response) {
                // The empty view is attached only once a search has answered, so the not-found
                // text cannot appear before the first search.
                listView.setEmptyView(findViewById(R.id.tv_empty));
                showDoctors(response);
            }
        }, null);
    }
}
