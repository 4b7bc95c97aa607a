/*
 * Renders service packs as rows giving the pack's name, order status text, validity period and
 * price, plus a nested list of what the pack contains. bindView formats the fields of one
 * Servicepack. It turns the pack's ServiceContentPatient entries into styled HTML lines through
 * buildContentTexts. It then hands those lines to a new inner ServiceContentAdapter on the row's
 * nested SysListView.
 */
package com.syteza.ngaridoctor.servicepack.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.servicepack.ServicepackHelper;

import eh.entity.bus.ServiceContentPatient;
import eh.entity.bus.Servicepack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServicepackAdapter extends BaseListAdapter<Servicepack> {

    public ServicepackAdapter(List<Servicepack> datas) {
        super(datas, AppResources.LayoutRes.ngr_appoint_item_servicepack_vertical);
    }

    @Override
    public ArrayList<Integer> bindView(int pos, View itemView, ViewGroup parent, int itemType) {
        SysListView lvServicepack = itemView.findViewById(AppResources.IdRes2.lv_servicepack);

        Servicepack servicepack = this.dataList.get(pos);

        TextView tvName = itemView.findViewById(AppResources.IdRes2.tv_servicepack_name);
        TextView tvStatus = itemView.findViewById(AppResources.IdRes2.tv_sold_status);
        TextView tvPrice = itemView.findViewById(AppResources.IdRes2.tv_servicepack_price);
        TextView tvTime = itemView.findViewById(AppResources.IdRes2.tv_servicepack_time);

        tvName.setText(servicepack.servicepackName);
        tvStatus.setText(servicepack.orderStatusText);
        tvTime.setText("服务有效期: " +
                formatDate(servicepack.startTime) +
                " 至 " +
                formatDate(servicepack.endTime));
        // servicepackPrice is unboxed through doubleValue, so it must be non-null. NumberUtils
        // formats the value after the yuan sign.
        tvPrice.setText("￥" + NumberUtils.format(servicepack.servicepackPrice.doubleValue()));

        // A new nested adapter is built on every bind, so a recycled row never keeps the content
        // lines of the pack it showed before.
        List<Spanned> contentList = buildContentTexts(servicepack.serviceContentPatientDTOs);
        ServiceContentAdapter serviceContentAdapter = new ServiceContentAdapter(contentList);

        lvServicepack.setAdapter(serviceContentAdapter);

        // Returns null rather than a list of view ids, unlike ServicepackNurseAdapter.
        return null;
    }

    private String formatDate(Date date) {
        // Both ends of the validity period use the yyyy-MM-dd pattern and are joined by "至".
        return DateUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * Builds one Spanned line per content entry in input order. The list is iterated directly, so
     * it must be non-null.
     */
    private ArrayList<Spanned> buildContentTexts(final ArrayList<ServiceContentPatient> list) {
        ArrayList<Spanned> dataList = new ArrayList<>();
        for (ServiceContentPatient content : list) {
            Spanned text;
            // A serviceNum of -1 marks an unlimited entry, shown as the alias plus a blue "不限次"
            // label. Otherwise, for alias A with serviceNum 5 and servicerisidueNum 3, the HTML is
            // "A* 5(剩余<font ...>3</font>次)", so only the remaining count 3 is coloured #476df7.
            if (content.serviceNum.intValue() != -1) {
                text = Html.fromHtml(ServicepackHelper.truncateAlias(content.alias) + "* "
                        + content.serviceNum + "(剩余<font color=\"#476df7\">" + content.servicerisidueNum + "</font>次)");
            } else {
                text = Html.fromHtml(ServicepackHelper.truncateAlias(content.alias) + "* <font color=\"#476df7\">不限次</font>");
            }

            dataList.add(text);
        }

        return dataList;
    }

    /**
     * Binds each prepared Spanned line to tv_servicepack_name in the content item layout. That id
     * is the same one the outer row layout uses for the pack name.
     */
    class ServiceContentAdapter extends BaseListAdapter<Spanned> {
        public ServiceContentAdapter(List<Spanned> datas) {
            super(datas, AppResources.LayoutRes.ngr_appoint_item_servicepack_list_item);
        }

        @Override
        public ArrayList<Integer> bindView(int pos, View itemView, ViewGroup parent, int itemType) {
            Spanned text = this.dataList.get(pos);

            TextView textView = (TextView) itemView.findViewById(AppResources.IdRes2.tv_servicepack_name);
            textView.setText(text);

            return null;
        }
    }
}
