/*
 * Splits menu items into a main list and an overflow list and fills in their display fields. Each
 * item takes its title from boxTxt and its icon URL from Config.pushHost plus boxIcon. Items with
 * linkType "2" have doctor placeholders in boxLink replaced from AppSession, and every item then
 * gets a local icon chosen by its boxLink code. After the loop one flagged item may be dropped,
 * both lists are sorted by ActionItem's natural order, and a "更多" entry closes the main list.
 * AppSession must already hold the doctor and login data.
 */
package com.syteza.ngaridoctor.event;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.Collections;

public class ActionItemArranger {
    public ArrayList<ActionItem> actionItems;


    /**
     * Fills the two output lists passed in and changes every input item in place; items already in
     * actions count toward its limit.
     */
    public static void arrangeActions(ArrayList<ActionItem> list, ArrayList<ActionItem> actions, ArrayList<ActionItem> moreActions) {
        // Holds one item only; if several items meet a hide rule, the last one replaces the others
        // and the earlier ones stay listed.
        ActionItem hiddenItem = null;
        for (ActionItem item : list) {
            item.title = item.boxTxt;
            item.iconUrl = Config.pushHost + item.boxIcon;
            // The check uses the size before adding, so at most nine used items reach actions.
            // With twelve used items, the first nine go there and the other three join every
            // unused item in moreActions.
            if (item.used && actions.size() < 9)
                actions.add(item);
            else
                moreActions.add(item);

            // String.replace swaps every occurrence of each placeholder. For example,
            // a=${doctorId}&b=${name} with doctorId 123 becomes a=123&b= followed by the doctor's
            // name.
            if ("2".equals(item.linkType)) {
                if (item.boxLink.contains("${doctorId}"))
                    item.boxLink = item.boxLink.replace("${doctorId}", AppSession.doctorId);
                if (item.boxLink.contains("${name}"))
                    item.boxLink = item.boxLink.replace("${name}", AppSession.doctor.getName());
                if (item.boxLink.contains("${mobile}"))
                    item.boxLink = item.boxLink.replace("${mobile}", AppSession.doctor.getMobile());
                if (item.boxLink.contains("${idcard}"))
                    item.boxLink = item.boxLink.replace("${idcard}", AppSession.doctor.idNumber);
                if (item.boxLink.contains("${jobNumber}")) {
                    // Reads the job number through the login info chain, so login info must be
                    // loaded before this runs.
                    String str = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getJobNumber();
                    item.boxLink = item.boxLink.replace("${jobNumber}", str);
                }
                // Title-based icons set here survive the switch only through the default branch
                // below.
                if("考核指标".equals(item.title)){
                    item.icon = R.drawable.ic_main_action_assessment;
                }else if("院内统计".equals(item.title)){
                    item.icon = R.drawable.ic_main_action_yntj;
                }

            }
            item.iconUrl = Config.pushHost + item.boxIcon;
            // A null boxLink makes this switch throw NullPointerException. Codes not listed,
            // including links rewritten above, get the default icon unless a title icon was set above.
            switch (item.boxLink) {
                case "0":
                    item.icon = R.drawable.ic_main_action_inquire;
                    break;
                case "1":
                    item.icon = R.drawable.ic_main_action_appoint;
                    break;
                case "2":
                    item.icon = R.drawable.ic_main_action_transfer;
                    break;
                case "3":
                    item.icon = R.drawable.ic_main_action_consult;
                    break;
                case "4":
                    item.icon = R.drawable.ic_main_action_cloud_clinic;
                    break;
                case "5":
                    item.icon = R.drawable.ic_main_action_calendar;
                    break;
                case "6":
                    item.icon = R.drawable.ic_main_action_patient;
                    break;
                case "7":
                    item.icon = R.drawable.ic_main_action_examination;
                    break;
                case "8":
                    item.icon = R.drawable.ic_main_action_electronic;
                    // hidden for user type 5
                    if(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5){
                        hiddenItem = item;
                    }
                    break;
                case "9":
                    item.icon = R.drawable.ic_main_action_pharmacistaudit;
                    // only shown for user type 5
                    if(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() != 5){
                        hiddenItem = item;
                    }
                    break;
                case "10":
                    item.icon = R.drawable.ic_main_action_sign;
                    break;
                case "11":
                    item.icon = R.drawable.ic_main_action_followup;
                    break;
                case "12":
                    item.icon = R.drawable.ic_main_action_patientedu;
                    break;
                case "13":
                    item.icon = R.drawable.ic_main_action_cardiac;
                    break;
                case "14":
                    item.icon = R.drawable.ic_main_action_video;
                    break;
                case "15":
                    item.icon = R.drawable.ic_main_action_tpn;
                    break;
                case "16":
                    item.icon = R.drawable.ic_main_action_live;
                    break;
                case "18":
                    item.icon = R.drawable.ic_main_action_rank;
                    break;
                case "24":
                    item.icon = R.drawable.ic_main_action_netclinic;
                    break;
                case "27":
                    item.icon = com.hyphenate.easeui.R.drawable.doctor_live;
                    break;
                case "30":
                    item.icon = R.drawable.ic_main_action_servicepack;
                    break;
                case "40":
                    item.icon = R.drawable.ic_main_action_yidongchafang;
                    break;
                default:
                    // Example: with an unlisted boxLink code, linkType "2" and title 院内统计 keep
                    // ic_main_action_yntj, while linkType "1" with the same title falls back to
                    // the default icon.
                    if (!"2".equals(item.linkType) || !("考核指标".equals(item.title) || "院内统计".equals(item.title)))
                        item.icon = R.drawable.ic_main_action_default;
                    break;
            }
        }
        // The item was placed before the switch ran, so it is removed from both lists. Removing it
        // from a list that lacks it does nothing, and nothing moves up from moreActions to refill
        // actions.
        if(hiddenItem != null){
            actions.remove(hiddenItem);
            moreActions.remove(hiddenItem);
        }

        // Sorting runs after the removal, and the more entry is added afterwards so it always sits
        // last in actions.
        Collections.sort(actions);
        Collections.sort(moreActions);
        actions.add(new ActionItem("更多", R.drawable.ic_main_action_more, "-1"));
    }
}
