/*
 * Lets the user pick an examination item at one organ for a patient, then passes a filled-in
 * CheckRequest to the next screen. onCreate reads the organ id from the CheckRequest extra, then
 * starts loading the hospital header and the list of check classes. The selected class is fetched
 * as a detail that holds either check items or body parts. For body parts, the first part is
 * selected and items are fetched by organ id and body code. The checkItems and bodyParts lists are
 * cleared and refilled in place, so the adapters built once in onCreate always show the latest
 * data. Clicking an item copies its fields into the request and opens either date selection or the
 * appointment screen, depending on its appointType.
 */
package com.syteza.ngaridoctor.examine;

import com.alibaba.android.arouter.launcher.ARouter;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedSectionAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.examine.data.BodyAndItemBean;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.CheckClassBean;
import eh.entity.base.CheckPart;
import eh.entity.base.Organ;
import eh.entity.base.OrganCheckItem;
import eh.entity.dic.ExamAppointType;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/examine/selecttype")
public class SelectExaminationType extends SysFragmentActivity {

    private LinearLayout organLayout;
    /**
     * Stays null until the organ info request succeeds; onClick ignores taps on the header until
     * then.
     */
    private Organ organ;
    private ImageView hospitalImageView;
    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    private int organId;
    private List<CheckClassBean> checkClasses;
    private PinnedSectionListView classListView;
    private RecyclerView checkItemRecyclerView;
    /**
     * Position of the highlighted class row. It starts at 0, which matches the automatic load of
     * the first class in setupClassList.
     */
    private int selectedClassIndex;
    private BaseRecyclerViewAdapter<OrganCheckItem> checkItemAdapter;
    private PinnedSectionAdapter<CheckClassBean> classAdapter;
    private LinearLayout rightLayout;
    private FlowLayout bodyFlowLayout;
    private LinearLayout bodyContainer;
    private ScrollView bodyScrollView;
    /**
     * Backing list of checkItemAdapter. It is only cleared and refilled, never replaced, because
     * the adapter keeps this same reference.
     */
    private ArrayList<OrganCheckItem> checkItems;
    /**
     * Body-part tags for the current class, each with an ischeck flag. The flag is set on exactly
     * one entry by selectBodyPart and read by refreshBodyParts.
     */
    private ArrayList<CheckPart> bodyParts;
    private List<CheckPart> checkParts = new ArrayList<>();
    /**
     * Body part currently chosen. It is reset to null whenever a class detail arrives or fails, so
     * a previous class's part cannot leak into a later request.
     */
    private CheckPart selectedBodyPart;
    private List<CheckPart> checkPartList = new ArrayList<>();


    /**
     * Callers must pass a non-null CheckRequest: onCreate reads its organ id at once, and each
     * item click reads both extras back under these same keys.
     */
    public static void start(Context mContext, Patient patientInfo, CheckRequest checkRequest) {
        Intent intent = new Intent(mContext, SelectExaminationType.class);
        intent.putExtra("patient", patientInfo);
        intent.putExtra("checkRequest", checkRequest);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_hopital_specialist);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        bodyScrollView = (ScrollView) findViewById(R.id.sc_body_container);
        // Gives the item column 0.65 of the row and the class list below 0.35, so together they
        // fill the shared width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
        layoutParams.weight = 0.65f;
        checkItemRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        classListView = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        LinearLayout.LayoutParams classListlayoutParams = (LinearLayout.LayoutParams) classListView.getLayoutParams();
        classListlayoutParams.weight = 0.35f;
        checkItemRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        checkItemRecyclerView.setItemAnimator(new DefaultItemAnimator());

        CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
        // Every later request (organ info, check classes, items by body code) uses this id, so it
        // must be set before the load calls below.
        organId = checkRequest.getOrganId();

        mHintView.showLoading();
        setActionBarTitle();
        initOrganViews();
        loadCheckClasses();
        loadOrganInfo();
        // Logs the start event only on a fresh launch, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Analytics.onEvent(this, "NRD_Check_start");
        }
        // These lists must exist before initCheckItemList builds the adapter on checkItems and
        // before any load callback clears or fills them.
        checkItems = new ArrayList();
        bodyParts = new ArrayList();
        initBodyFlowLayout();
        initCheckItemList();

    }

    private void initOrganViews() {
        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        organLayout.setVisibility(View.VISIBLE);
        hospitalImageView = (ImageView) findViewById(R.id.imghospital);
        hospitalNameView = (TextView) findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView) findViewById(R.id.lblhospitaladdress);
        // The activity itself handles this click; see onClick.
        organLayout.setOnClickListener(getOnClick());
    }


    private void loadOrganInfo() {
        OrganInfoRequest request = new OrganInfoRequest(this,
                organId);
        // A failed organ lookup is ignored, so the header keeps its layout defaults and the
        // placeholder image is never requested.
        request.setFailCallback(new ActionCallbacks.FailCallback() {

            @Override
            public void processFail(int arg0, String arg1) {

            }
        });
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> response) {
                String result = response.result;
                // Before parsing, the raw text is searched for a success code marker. Any other
                // response is dropped without updating the header.
                String hospitalHead = "\"code\":200";
                if (result.indexOf(hospitalHead) != -1) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response.result);
                        // Only the "body" object is mapped to Organ; the outer envelope is
                        // discarded.
                        json = json.getJSONObject("body");
                        organ = JsonUtils.fromJson(json.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String photo = organ.getPhoto();
                        // The image URL is built from the push host, the organ's photo path and a
                        // size suffix. The hospital placeholder shows while loading and on error.
                        Glide.with(getApplicationContext()).load(Config.pushHost + photo + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_examine_photo_hospital).error(R.drawable.ngr_examine_photo_hospital).into(hospitalImageView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.execute();
    }

    private void loadCheckClasses() {
        // The class list is loaded off the main thread via applySchedulers and is dropped if the
        // activity is destroyed before it arrives.
        HttpClient.getInstance().create(ExamService.class).findOrganCheckClass(organId).compose(RxTransformers.<ArrayList<CheckClassBean>>applySchedulers()).compose(this.<ArrayList<CheckClassBean>>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new ResponseObserver<ArrayList<CheckClassBean>>() {
            @Override
            public void onNext(@NonNull ArrayList<CheckClassBean> list) {
                // The loading hint shown in onCreate is hidden whichever way this request ends.
                mHintView.hideLoading();
                checkClasses = list;
                setupClassList(checkClasses);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                mHintView.hideLoading();
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    // Only errors with code 609 show their message. Any other failure just hides
                    // the loading view and leaves the class list empty.
                    if (((ExceptionHandle.ResponeThrowable) e).code == 609) {
                        ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private void setActionBarTitle() {
        mHintView.getActionBar().setTitle("检查项目");
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    private void setupClassList(final List<CheckClassBean> checkClassList) {
        // The adapter gets the checkClasses field, while bindView reads the checkClassList
        // parameter. Both come from the same list passed in by onNext.
        classAdapter = new PinnedSectionAdapter<CheckClassBean>(checkClasses, R.layout.ngr_examine_item_profession_1,
                R.layout.ngr_examine_item_selectdepartment_profession2) {
            @Override
            public ArrayList<Integer> bindView(int position, View convertView,
                                               ViewGroup parent, int delta) {
                TextView professionView = (TextView) ViewHolder.get(convertView, R.id.lblprofession);
                professionView.setWidth(getResources().getDimensionPixelOffset(R.dimen.space_300));
                professionView.setText(checkClassList.get(position).checkClassName);
                return null;
            }

            // The selected class row uses view type 0, every other row type 1
            @Override
            public int getItemViewType(int position) {
                // Example: after the third row is clicked, selectedClassIndex is 2, so row 2 gets
                // type 0 and is pinned, and every other row gets type 1.
                if (position == selectedClassIndex) {
                    return 0;
                }
                return 1;
            }

            @Override
            public boolean isItemViewTypePinned(int paramInt) {
                if (paramInt == 0) {
                    return true;
                }
                return false;
            }
        };
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(
                    AdapterView<?> parent, View view, int position, long id) {
                // Set before notifyDataSetChanged so the redraw moves the pinned type 0 to the
                // clicked row.
                selectedClassIndex = position;
                classAdapter.notifyDataSetChanged();
                loadClassDetails(checkClassList.get(position));
            }
        });
        // On an empty or null class list nothing is loaded, and the item and body areas stay as
        // they are.
        if (CollectionUtils.isNotEmpty(checkClassList)) {
            loadClassDetails(checkClassList.get(0));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llorgan) {
            if (organ == null) {
                return;
            }
            // Opens the hospital home route, passing the organ id from the loaded Organ rather
            // than the id taken from the intent.
            ARouter.getInstance().build("/select/hospitalhome").withInt("organId", Integer.valueOf(organ.getOrganId())).navigation(getActivity());
        }
    }

    private void selectBodyPart(int index) {
        selectedBodyPart = bodyParts.get(index);
        // Clears every flag first, so only the chosen part is marked when the tags are redrawn.
        Iterator<CheckPart> it = bodyParts.iterator();
        while (it.hasNext()) {
            CheckPart checkPart = it.next();
            checkPart.ischeck = false;
        }
        bodyParts.get(index).ischeck = true;
        refreshBodyParts();
        // Replaces the item list with the items for this body part at the current organ.
        loadCheckItemsByBody(selectedBodyPart.bodyCode);
    }

    private void refreshBodyParts() {
        // Rebuilds all tag views on each call, so their colours always follow the current ischeck
        // flags.
        bodyFlowLayout.removeAllViews();
        for (int i = 0; i < bodyParts.size(); i++) {
            final CheckPart checkPart = bodyParts.get(i);
            final View item = getLayoutInflater().inflate(R.layout.ngr_examine_item_exam_body, bodyFlowLayout, false);
            TextView tv_body_part = (TextView) item.findViewById(R.id.tv_body_part);
            //标签内容
            if (checkPart.bodyName.length() > 5) checkPart.bodyName = checkPart.bodyName.substring(0, 4) + "...";
            tv_body_part.setText(checkPart.bodyName);
            if (checkPart.ischeck) {
                tv_body_part.setTextColor(Color.WHITE);
                item.setBackgroundResource(R.drawable.ngr_examine_corner_bg_exambody_selected);
            } else {
                tv_body_part.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                item.setBackgroundResource(R.drawable.ngr_examine_corner_bg_exambody_unselected);
            }
            bodyFlowLayout.addView(item);
        }
        // Posted so that it runs after the flow layout has placed the new tags and can report its
        // line count.
        bodyFlowLayout.post(new Runnable() {
            @Override
            public void run() {
                // Size the scroll area to fit at most three lines of body tags
                int totalLines = bodyFlowLayout.getTotalLines() + 1;
                int default_height = getResources().getDimensionPixelSize(R.dimen.space_60);
                int space = getResources().getDimensionPixelSize(R.dimen.space_16);
                // Example: a reported count of 1 gives 2 lines, so the height is two space_60
                // heights plus one space_16 gap. A reported count of 4 gives 5 lines, which is
                // capped to three heights plus two gaps.
                totalLines = totalLines >= 3 ? 3 : totalLines;
                ViewGroup.LayoutParams layoutParams = bodyScrollView.getLayoutParams();
                layoutParams.height = default_height * totalLines + space * (totalLines - 1);

                bodyContainer.requestLayout();
                // The container is set INVISIBLE before this point, so it takes part in layout
                // while hidden and is only shown once it has its final height.
                bodyContainer.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initBodyFlowLayout() {
        bodyFlowLayout = (FlowLayout) findViewById(R.id.rv_body);
        bodyContainer = (LinearLayout) findViewById(R.id.ll_body_container);
        // The clicked position indexes bodyParts, which matches the order used to add the tag
        // views in refreshBodyParts.
        bodyFlowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                selectBodyPart(position);
            }
        });
    }

    private void initCheckItemList() {
        checkItemAdapter = new BaseRecyclerViewAdapter(checkItems, (R.layout.ngr_examine_item_selectdepartment_profession)) {
            @Override
            public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, Object orgaCheckClass) {
                OrganCheckItem check = (OrganCheckItem) orgaCheckClass;
                TextView departView = (TextView) holder.findView(R.id.lblprofession);
                departView.setText(check.getCheckItemName());
                return null;
            }
        };
        checkItemAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                handleItemClick(view, position, (OrganCheckItem) item);
            }

            public void handleItemClick(View view, int position, OrganCheckItem organCheckItem) {
                // Items whose appointment type is missing show a notice and go no further, because
                // the type decides which screen opens next.
                if (organCheckItem.appointType == null) {
                    ToastUtil.show("\u8be5\u9879\u76ee\u7684\u9884\u7ea6\u7c7b\u578b\u6ca1\u6709\u7ef4\u62a4");
                    return;
                }
                // The request is read from the intent extra each time and then filled in from the
                // clicked item before it is passed on.
                CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
                if (StringUtils.isEmpty(checkRequest.bodyCode) && StringUtils.isEmpty(checkRequest.bodyName)) {
                    checkRequest.bodyName = "";
                    checkRequest.bodyCode = "";
                }
                // The item's own checkAppointId, when present, overrides the one from the selected
                // body part, because it is applied second.
                if (selectedBodyPart != null)
                    checkRequest.setCheckAppointId(selectedBodyPart.checkAppointId);
                if (organCheckItem.getCheckAppointId() != null)
                    checkRequest.setCheckAppointId(organCheckItem.getCheckAppointId());

                // The item's body code and name always replace what was there before, including
                // any empty strings set just above.
                checkRequest.bodyCode = organCheckItem.hisBodyCode;
                checkRequest.bodyName = organCheckItem.hisBodyName;
                checkRequest.setBodyPartName(checkRequest.bodyName);

                checkRequest.organItemId = organCheckItem.getOrganItemId();
                checkRequest.setOrganId(organCheckItem.getOrganId());
                checkRequest.setCheckItemName(organCheckItem.getCheckItemName());
                checkRequest.checkAddr = organCheckItem.getCheckAddr();
                checkRequest.memo = organCheckItem.getMemo();
                checkRequest.setCheckType(organCheckItem.checkClass);
                checkRequest.setExaminationTypeName(organCheckItem.getExaminationTypeName());

                checkRequest.price = organCheckItem.price;
                // Online-source items go to date selection. Every other appointment type opens the
                // appointment screen with request type 2.
                if (organCheckItem.appointType.intValue() == ExamAppointType.ONLINESOURCE.value()) {
                    SelectHospitalDateNew.start(SelectExaminationType.this, (Patient) getIntent().getSerializableExtra("patient"), checkRequest);
                } else {
                    ExaminationAppoint.startWithRequestType(getActivity(), checkRequest, (Patient) getIntent().getSerializableExtra("patient"), 2);
                }
            }
        });
        checkItemRecyclerView.setAdapter(checkItemAdapter);
    }

    private void loadClassDetails(CheckClassBean checkClassBean) {
        // Fetches the body parts and check items that belong to one check class. The result is
        // dropped if the activity is destroyed first.
        HttpClient.getInstance().create(ExamService.class).findBodyOrCheckItemByCheckClass(checkClassBean.id).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object object) {
                handleBodyAndItems((BodyAndItemBean) object);
            }

            public void handleBodyAndItems(BodyAndItemBean bodyAndItems) {
                // Each result replaces the state of the previous class: both lists and the body
                // selection are reset before the new data is added.
                SelectExaminationType.this.checkItems.clear();
                SelectExaminationType.this.bodyParts.clear();
                SelectExaminationType.this.selectedBodyPart = null;
                SelectExaminationType.this.checkItems.addAll(bodyAndItems.OrganCheckItems);
                SelectExaminationType.this.bodyParts.addAll(bodyAndItems.OrganItemBodys);
                // Direct check items take priority: if there are any, the body tags stay hidden
                // even when body parts also came back.
                if (CollectionUtils.isNotEmpty(SelectExaminationType.this.checkItems)) {
                    SelectExaminationType.this.bodyContainer.setVisibility(View.GONE);
                } else if (CollectionUtils.isNotEmpty(SelectExaminationType.this.bodyParts)) {
                    // INVISIBLE rather than VISIBLE, because the posted sizing step in
                    // refreshBodyParts makes the container visible once the tag area has its
                    // height.
                    SelectExaminationType.this.bodyContainer.setVisibility(View.INVISIBLE);
                    // Selecting the first part redraws the tags and starts the item fetch for its
                    // body code, so the list fills in a second round trip.
                    selectBodyPart(0);
                } else {
                    SelectExaminationType.this.bodyContainer.setVisibility(View.GONE);
                }
                // Refreshes the item list in every branch; in the body-part branch it shows the
                // emptied list until the body-code items arrive.
                SelectExaminationType.this.checkItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the item list and body tags are emptied and hidden, so no items from
                // the previous class stay selectable, and the error message is shown.
                SelectExaminationType.this.checkItems.clear();
                SelectExaminationType.this.bodyParts.clear();
                SelectExaminationType.this.selectedBodyPart = null;
                SelectExaminationType.this.bodyContainer.setVisibility(View.GONE);
                SelectExaminationType.this.checkItemAdapter.notifyDataSetChanged();
                ToastUtil.show(throwable.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadCheckItemsByBody(String bodyCode) {
        // Looks up items by organ id and body code only, without the current check class.
        HttpClient.getInstance().create(ExamService.class).findByOrganIdAndBodyCode(organId, bodyCode).
                compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object object) {
                handleCheckItems((ArrayList) object);
            }

            public void handleCheckItems(ArrayList<OrganCheckItem> checkItems) {
                // Copies into the shared list instead of replacing it, so the adapter built in
                // initCheckItemList keeps its reference.
                SelectExaminationType.this.checkItems.clear();
                SelectExaminationType.this.checkItems.addAll(checkItems);
                SelectExaminationType.this.checkItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed lookup leaves an empty item list and shows no message.
                SelectExaminationType.this.checkItems.clear();
                SelectExaminationType.this.checkItemAdapter.notifyDataSetChanged();
            }
        });
    }
}
