/*
 * Lets the user pick a province, then a city, then a district, and reports the choice as a
 * SelectAreaAddressEvent on EventBus before finishing. The place lists come from a CityAreaSaver.
 * If it already holds provinces they are shown at once; otherwise GetPrinceCityListRequest loads
 * them first. A province click rebuilds the city list, and a city click rebuilds the district
 * list; the "不限" header rows let the user stop at province or city level. Meanwhile a
 * location-permission check starts a Baidu LocationClient that fills the header with the current
 * district. Tapping that header either opens app settings or turns the stored coordinates into an
 * area. The index fields tie the three lists together, so showProvinceList must run before
 * showCityList, and showCityList before showDistrictList.
 */
package com.syteza.ngaridoctor.select;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.SectionListAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.orhanobut.logger.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.GetLocationInfo_UnLoginSevice;
import com.syteza.ngaridoctor.http.request.GetPrinceCityListRequest;
import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;
import com.syteza.ngaridoctor.http.response.LocationResponse;
import com.syteza.ngaridoctor.utils.CityAreaSaver;
import de.greenrobot.event.EventBus;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/select/cityarea")
public class SelectCityAreaActivity extends SysFragmentActivity {

    /**
     * Created only in startLocation, together with locationListener, so it stays null when
     * location permission is never granted.
     */
    private LocationClient locationClient;
    private LocationReceiver locationListener;
    private TextView locationView;
    /**
     * Coordinates of the last successful fix; they stay 0.0 until LocationReceiver gets a GPS,
     * network or offline result, and onClick sends them as they are.
     */
    private double latitude;
    private double longitude;
    private PinnedSectionListView provinceList;
    private SectionListAdapter<DicItem> provinceAdapter;
    private PinnedSectionListView cityList;
    private RecyclerView districtList;
    private SectionListAdapter<DicItem> cityAdapter;
    BaseRecyclerViewAdapter<DicItem> areaAdapter;
    /**
     * Province row drawn as view type 0; it starts at 0, so the first province is highlighted
     * until a selection is applied or clicked.
     */
    private int provinceSelection;
    /**
     * One-shot flags so repeated showCityList and showDistrictList calls do not keep adding "不限"
     * header rows.
     */
    private boolean showCityHeader = true, showAreaHeader = true;
    CityAreaSaver addressHelper;
    /**
     * Indices into addressHelper's province and city lists used when building events; selectedCity
     * is -1 after a province click until a city is chosen.
     */
    private int selectedProvince, selectedCity;
    private int organId;
    private int dataType;
    /**
     * Caller-supplied indices read from the "princeIndex" and "cityIndex" extras, -1 when absent;
     * nothing in this class reassigns them.
     */
    private int provinceIndex;
    private int cityIndex;
    /**
     * Index of the province whose text equals the session's current area text, set by
     * restoreSelection; -1 when none matches.
     */
    private int matchedProvince = -1;
    /**
     * City row drawn as view type 0; it is stored without the header offset of the city ListView.
     */
    private int cityHighlight = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(NgrSelectResource.layout.ngr_select_activity_hopital_specialist);
        districtList = (RecyclerView) findViewById(NgrSelectResource.id.mRecyclerview);
        cityList = (PinnedSectionListView) findViewById(NgrSelectResource.id.mPinnedlist);
        provinceList = (PinnedSectionListView) findViewById(NgrSelectResource.id.first_Pinnedlist);
        provinceList.setVisibility(View.VISIBLE);
        districtList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        districtList.setItemAnimator(new DefaultItemAnimator());
        districtList.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        organId = getIntent().getIntExtra("organId", -1);
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // The province extra key is spelled "princeIndex", matching the event field names used
        // below.
        provinceIndex = getIntent().getIntExtra("princeIndex", -1);
        cityIndex = getIntent().getIntExtra("cityIndex", -1);
        // Registers the location header so its taps reach onClick.
        setClickableItems(new View[]{findViewById(NgrSelectResource.id.layout_headerTitle)});
        addressHelper = new CityAreaSaver();
        // The helper gets the session area before its province and city indices are read into the
        // selection fields.
        addressHelper.setLocation(AppSession.getInstance().getCurrentArea());
        selectedProvince = addressHelper.getProvinceIndex();
        selectedCity = addressHelper.getCityIndex();
        // The permission check and location start run before the lists load, so the header can
        // show a district while loading is still shown.
        initTitleAndLocation();
        // When provinces are already held, the network request is skipped and the lists are built
        // at once.
        if (CollectionUtils.isNotEmpty(addressHelper.getProvinces()))
            restoreSelection();
        else {
            mHintView.showLoading();
            RequestHelper.request(new GetPrinceCityListRequest(), new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    mHintView.hideLoading();
                    CityAreaAddressListPost rp = (CityAreaAddressListPost) serializable;
                    addressHelper.setData(rp);
                    // setLocation is repeated after setData, and the indices are read only after
                    // both, so they are taken against the just-loaded lists.
                    addressHelper.setLocation(AppSession.getInstance().getCurrentArea());
                    selectedProvince = addressHelper.getProvinceIndex();
                    selectedCity = addressHelper.getCityIndex();
                    restoreSelection();
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    // On failure only the loading view is hidden; the lists stay empty and nothing
                    // retries.
                    mHintView.hideLoading();
                }
            });
        }

    }

    //从上级页面传的index 恢复列表选中效果以及滚动
    private void restoreSelection() {
        // With both caller indices set, showProvinceList already opens the cities of
        // provinceIndex. The call below builds that list again, and that build applies cityIndex
        // as well.
        if (cityIndex != -1 && provinceIndex != -1) {
            showProvinceList(addressHelper.getProvinces());
            showCityList(addressHelper.getCities().get(provinceIndex));
        } else {
            // There is no break, so when several provinces share the area text the last one wins.
            for (int i = 0; i < addressHelper.getProvinces().size(); i++) {
                if (addressHelper.getProvinces().get(i).getText().equals(AppSession.getInstance().getCurrentArea().getText())) {
                    matchedProvince = i;//当前城市.
                }
            }
            showProvinceList(addressHelper.getProvinces());
            // Example: princeIndex 3 and cityIndex -1 with no name match. showProvinceList
            // highlights province 3 and shows its cities, then this call replaces them with the
            // helper's default province's cities.
            if (matchedProvince == -1)//没获取到当前定位城市.
                showCityList(addressHelper.getCities().get(addressHelper.getProvinceIndex()));//显示默认城市
        }

    }

    private void initTitleAndLocation() {
        View headerTitleLayout = findViewById(NgrSelectResource.id.layout_headerTitle);
        headerTitleLayout.setVisibility(View.VISIBLE);
        mHintView.getActionBar().setTitle(getResources().getString(NgrSelectResource.string.ngr_select_selectCityArea));
        locationView = (TextView) findViewById(NgrSelectResource.id.textview);
        // Location is started from here, either at once or after the permission dialog.
        checkLocationPermission();


    }

    private void checkLocationPermission() {
        // Both coarse and fine location are required; holding only one counts as not granted.
        if (AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocation();
        } else {

            // Request code 100 only tags this request for the callbacks below.
            AndPermission.with(this).requestCode(100).permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).rationale(new RationaleListener() {
                @Override
                public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                    // If the permissions became granted meanwhile, the rationale cancels the
                    // request; otherwise it resumes asking.
                    if (AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        rationale.cancel();
                    } else {
                        rationale.resume();
                    }
                }
            }).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    // The grant state is checked again rather than trusting the callback, so
                    // location starts only when both permissions are really held.
                    if (AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        startLocation();
                    } else {
                        showLocationFailed();
                    }
                    Logger.d("onSucceed" + grantPermissions.toString());
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    // Both permissions are checked again rather than the denied list, so a grant
                    // that did arrive still starts location.
                    ArrayList<String> deniedList = new ArrayList<>();
                    deniedList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    deniedList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (AndPermission.hasPermission(getActivity(), deniedList)) {
                        startLocation();
                    } else {
                        showLocationFailed();
                    }
                    Logger.d("onFailed" + deniedPermissions.toString());
                }
            }).start();
        }

    }

    private void showLocationFailed() {
        // The header falls back to the session area text. Because that text then equals the
        // session area, a header tap in onClick shows the settings dialog.
        locationView.setText(AppSession.getInstance().getCurrentArea().getText());
        ToastUtil.show("获取定位权限失败");
    }

    private void showProvinceList(List<DicItem> items) {
        // A fresh adapter is built on each call; getItemViewType chooses between the two row
        // layouts passed here.
        provinceAdapter = new SectionListAdapter<DicItem>(items, NgrSelectResource.layout.ngr_select_item_selectedcity, NgrSelectResource.layout.ngr_select_item_selectdepartment_profession) {

            @Override
            public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int itemViewType) {
                // Names longer than four characters are cut to their first four followed by "...";
                // a six-character name shows four characters plus "...".
                ViewHolder.<TextView>get(convertView, NgrSelectResource.id.lblprofession).setText(items.get(position).getText().length() > 4 ? items.get(position).getText().substring(0, 4) + "..." : items.get(position).getText());

                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the row at provinceSelection gets type 0, so changing that field and
                // notifying moves the highlight.
                if (position == provinceSelection)
                    return 0;
                else return 1;
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Only the first row is reported as pinned.
                return position == 0;
            }
        };
        provinceList.setAdapter(provinceAdapter);
        // The caller's province is applied first. If matchedProvince is also set, the block below
        // runs afterwards and its highlight and city list replace these.
        if (provinceIndex != -1) {
            provinceSelection = provinceIndex;
            // Notifying makes the adapter recompute view types for the new highlight before
            // scrolling.
            provinceAdapter.notifyDataSetChanged();
            showCityList(addressHelper.getCities().get(provinceIndex));
            provinceList.smoothScrollToPosition(provinceSelection);
            provinceList.setSelection(provinceSelection);
        }
        if (matchedProvince != -1) {
            provinceSelection = matchedProvince;
            selectedProvince = matchedProvince;
            provinceAdapter.notifyDataSetChanged();
            showCityList(addressHelper.getCities().get(matchedProvince));
            provinceList.smoothScrollToPosition(provinceSelection);
            provinceList.setSelection(provinceSelection);
        }
        provinceList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> adapterView, View view, int i, long l) {
                // A province click clears the city choice to -1 and hides the districts until a
                // city is picked. The -1 also stops showCityList from applying the caller's
                // cityIndex again.
                selectedProvince = i;
                selectedCity = -1;
                provinceSelection = i;
                cityHighlight = -1;
                provinceAdapter.notifyDataSetChanged();
                showCityList(addressHelper.getCities().get(selectedProvince));
                districtList.setVisibility(View.INVISIBLE);
            }
        });
    }


    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // High accuracy with "bd09ll" coordinates and address data, so getDistrict is filled. The
        // 1000 ms scan span asks for repeated fixes, but LocationReceiver stops the client after
        // its first non-null result.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        locationListener = new LocationReceiver();


        // The listener is registered before start so the first result is delivered to it.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();

    }

    private void showDistrictList(final List<DicItem> items) {
        // A new adapter per chosen city, built from that city's district items.
        areaAdapter = new BaseRecyclerViewAdapter<DicItem>(items, NgrSelectResource.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, DicItem data) {
                // Same four-character truncation as the province and city lists.
                holder.<TextView>getView(NgrSelectResource.id.lblprofession).setText(data.getText().length() > 4 ? data.getText().substring(0, 4) + "..." : data.getText());
                return null;
            }
        };
        areaAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DicItem>() {
            @Override
            public void onItemClick(View v, int position, DicItem dicItem) {
                // The event carries the district item, both indices and both parent items.
                // selectedCity is a valid index here because this list is only built after a city
                // is clicked or the caller's city is applied.
                SelectAreaAddressEvent event = new SelectAreaAddressEvent(dicItem, selectedProvince, selectedCity);
                event.princeItem = addressHelper.getProvinces().get(selectedProvince);
                event.cityItem = addressHelper.getCities().get(selectedProvince).get(selectedCity);
                EventBus.getDefault().post(event);
                finish();
            }
        });
        districtList.setAdapter(areaAdapter);
        // The header is added on the first build, and again whenever the new adapter reports no
        // headers.
        if (showAreaHeader || areaAdapter.getHeaderCount() == 0) {
            View districtHeader = LayoutInflater.from(this).inflate(NgrSelectResource.layout.ngr_select_item_selectdepartment_profession, districtList, false);
            final TextView districtHeaderTxtName = (TextView) districtHeader.findViewById(NgrSelectResource.id.lblprofession);
            districtHeader.setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    // The header reports the current city, meaning any district, together with the
                    // province item.
                    DicItem cityItem = addressHelper.getCities().get(selectedProvince).get(selectedCity);
                    // The city item takes the place of a district, so the receiver gets province
                    // and city with no district.
                    SelectAreaAddressEvent event = new SelectAreaAddressEvent(cityItem, selectedProvince, selectedCity);
                    event.princeItem = addressHelper.getProvinces().get(selectedProvince);
                    EventBus.getDefault().post(event);
                    finish();
                }
            });
            // "不限" marks the header as the no-district choice.
            districtHeaderTxtName.setText("不限");
            areaAdapter.addHeader(districtHeader);
            showAreaHeader = false;
        }
    }

    private void showCityList(final List<DicItem> items) {
        // Rebuilt on each province change from that province's city items.
        cityAdapter = new SectionListAdapter<DicItem>(items, NgrSelectResource.layout.ngr_select_item_select_city, NgrSelectResource.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int itemViewType) {
                ViewHolder.<TextView>get(convertView, NgrSelectResource.id.lblprofession).setText(items.get(position).getText().length() > 4 ? items.get(position).getText().substring(0, 4) + "..." : items.get(position).getText());
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the row at cityHighlight uses type 0.
                if (position == cityHighlight)
                    return 0;
                else return 1;
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // No city rows are pinned.
                return false;
            }
        };
        cityList.setAdapter(cityAdapter);
        // The caller's city is applied only while selectedCity is not -1. Example: princeIndex 2
        // and cityIndex 5 set both selections to 2 and 5, highlight row 5 and show the districts
        // of city 5 in province 2.
        if (cityIndex != -1 && selectedCity != -1) {
            cityHighlight = cityIndex;
            selectedProvince = provinceIndex;
            selectedCity = cityIndex;
            cityAdapter.notifyDataSetChanged();
            showDistrictList(addressHelper.getDistricts().get(provinceIndex).get(cityIndex));
            cityList.smoothScrollToPosition(cityHighlight);
            cityList.setSelection(cityHighlight);
        }
        cityList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "不限" header, so the event carries only the province item and
                // its index, with no city.
                if (i == 0) {
                    SelectAreaAddressEvent event = new SelectAreaAddressEvent();
                    event.dicItem = addressHelper.getProvinces().get(selectedProvince);
                    event.princeIndex = selectedProvince;
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    // ListView positions count the header, so tapping position 3 selects city
                    // index 2.
                    cityHighlight = i - 1;
                    cityAdapter.notifyDataSetChanged();
                    selectedCity = i - 1;
                    districtList.setVisibility(View.VISIBLE);
                    showDistrictList(addressHelper.getDistricts().get(selectedProvince).get(selectedCity));
                }
            }
        });

        // The header is added only on the first build; the flag keeps later province changes from
        // adding another.
        if (showCityHeader) {
            View cityHeader = LayoutInflater.from(this).inflate(NgrSelectResource.layout.ngr_select_item_selectdepartment_profession, cityList, false);
            final TextView cityHeaderTxtName = (TextView) cityHeader.findViewById(NgrSelectResource.id.lblprofession);
            cityHeaderTxtName.setText("不限");
            cityList.addHeaderView(cityHeader);
            showCityHeader = false;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == NgrSelectResource.id.layout_headerTitle) {
            // When the header still shows the session area text, the dialog offers app settings so
            // location can be granted. Otherwise the stored coordinates are looked up.
            if (AppSession.getInstance().getCurrentArea().getText().equals(locationView.getText().toString())) {
                CustomDialog.AlertDialogBuilder customBuilder = new CustomDialog.AlertDialogBuilder(this);
                String str = "";
                if (AppKey.isZlys()) {
                    str = "允许“样例云诊服务”在您使用该应用时访问您的位置吗？\n样例云诊服务需要您的同意才能使用定位服务";
                } else {
                    str = "允许“示例云诊服务”在您使用该应用时访问您的位置吗？\n示例云诊服务需要您的同意才能使用定位服务";
                }
                SpannableStringBuilder textStyle = new SpannableStringBuilder(str);
                // Text from offset 26 to the end is drawn at 14 density-independent pixels.
                textStyle.setSpan(new AbsoluteSizeSpan(14, true), 26, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                customBuilder.setMessage(textStyle)
                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // NEW_TASK lets the settings screen start as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= 9) {
                            // Opens this package's app details page in system settings.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).create().show();

            } else {
                GetLocationInfo_UnLoginSevice service = new GetLocationInfo_UnLoginSevice();
                service.lat = latitude;
                // Coordinates are sent as stored, which is 0.0 if no fix has arrived.
                service.lon = longitude;
                RequestHelper.request(service, new RequestHelper.ObjectSuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        LocationResponse res = (LocationResponse) response;
                        DicItem item = new DicItem();
                        // The response's adcode and district become the reported item.
                        item.setKey(res.adcode);
                        item.setText(res.district);
                        SelectAreaAddressEvent event = new SelectAreaAddressEvent();
                        event.dicItem = item;
                        // The province and city items come from the current list selection, while
                        // the indices below come from matching the response's province and city
                        // names.
                        event.princeItem = addressHelper.getProvinces().get(selectedProvince);
                        if (selectedCity != -1)
                            event.cityItem = addressHelper.getCities().get(selectedProvince).get(selectedCity);
                        // No break, so the last province with an equal name sets the index; with
                        // no match the index keeps the value the no-arg event left.
                        for (int i = 0; i < addressHelper.getProvinces().size(); i++) {
                            if (addressHelper.getProvinces().get(i).getText().equals(res.province))
                                event.princeIndex = i;
                        }
                        // The city search runs inside whichever province index the event holds
                        // after the province loop.
                        for (int i = 0; i < addressHelper.getCities().get(event.princeIndex).size(); i++) {
                            if (addressHelper.getCities().get(event.princeIndex).get(i).getText().equals(res.city))
                                event.cityIndex = i;
                        }
                        EventBus.getDefault().post(event);
                        finish();
                    }
                }, new RequestHelper.ObjectFailCallback() {
                    // On failure nothing is reported and the activity stays open.
                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationListener is set only in startLocation, right after locationClient, so this check
        // also means the client exists.
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    // 定位结果回调, 成功时显示所在区县并记录经纬度, 收到一次结果后停止定位
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null result is ignored and the client keeps running.
            if (null == bdLocation) {
                return;
            }
            // Only GPS, network and offline fixes count. Any other type shows the session area
            // text instead, which makes a later header tap show the settings dialog.
            switch (bdLocation.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeOffLineLocation:
                    locationView.setText(bdLocation.getDistrict());
                    latitude = bdLocation.getLatitude();
                    longitude = bdLocation.getLongitude();
                    break;
                default:
                    locationView.setText(AppSession.getInstance().getCurrentArea().getText());
            }
            // The client stops after any non-null result, success or not, so no later fix updates
            // the header or coordinates.
            locationClient.stop();
        }
    }
}
