/*
 * Fills the router's table with the consult group's twenty-six routes when loadInto is called.
 * Three entries are PROVIDER services and the rest are ACTIVITY screens. Several screens exist
 * twice, once under a plain path and once under a path ending in _yj, and every _yj route points
 * at a class in the yj subpackage. Keys are put in ASCII order, so capitalised keys come first.
 * The order does not matter for lookups because each key is distinct.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.consultation.ChatActivity;
import com.syteza.ngaridoctor.consultation.ConsultationActivity;
import com.syteza.ngaridoctor.consultation.ConsultationDetailActivity;
import com.syteza.ngaridoctor.consultation.ConsultationEndActivity;
import com.syteza.ngaridoctor.consultation.ConsultationExpectDoctorListActivity;
import com.syteza.ngaridoctor.consultation.ConsultationInviteExpectDoctorListActivity;
import com.syteza.ngaridoctor.consultation.ConsultationReplyActivity;
import com.syteza.ngaridoctor.consultation.ConsultationRequestActivity;
import com.syteza.ngaridoctor.consultation.DoctorListForCenterInviteActivity;
import com.syteza.ngaridoctor.consultation.RequestMeetClinicFromTrd;
import com.syteza.ngaridoctor.consultation.SearchForCCActivity;
import com.syteza.ngaridoctor.consultation.groupchat.GroupChatListActivity;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.consultation.select.ConsultationCenterSelectDoctorActivity;
import com.syteza.ngaridoctor.consultation.select.ConsultationCenterSelectDoctorDepartmentActivity;
import com.syteza.ngaridoctor.consultation.service.SelectDepartConsumer;
import com.syteza.ngaridoctor.consultation.service.SelectDepartForTalkConsumer;
import com.syteza.ngaridoctor.consultation.talk.DoctorListForTalkActivity;
import com.syteza.ngaridoctor.consultation.talk.TalkListActivity;
import com.syteza.ngaridoctor.consultation.yj.AddPatientActivity;
import com.syteza.ngaridoctor.consultation.yj.ConsultationYjActivity;

import java.util.Map;

public class ARouter$$Group$$consult implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its capitals but the stored path is lowercase, so a lookup must use the exact
    // key, and the RouteMeta's path differs from it in case. The same holds for the next line and
    // for the two consultationReply keys.
    atlas.put("/consult/SelectDepartConsumer", RouteMeta.build(RouteType.PROVIDER, SelectDepartConsumer.class, "/consult/selectdepartconsumer", "consult", null, -1, -2147483648));
    atlas.put("/consult/SelectDepartForTalkConsumer", RouteMeta.build(RouteType.PROVIDER, SelectDepartForTalkConsumer.class, "/consult/selectdepartfortalkconsumer", "consult", null, -1, -2147483648));
    atlas.put("/consult/addpatient_yj", RouteMeta.build(RouteType.ACTIVITY, AddPatientActivity.class, "/consult/addpatient_yj", "consult", null, -1, -2147483648));
    // The import binds the simple name ChatActivity to the class outside yj, so this route opens
    // that one. The _yj entry on the next line needs the fully qualified name to reach the yj
    // class that has the same simple name.
    atlas.put("/consult/chat", RouteMeta.build(RouteType.ACTIVITY, ChatActivity.class, "/consult/chat", "consult", null, -1, -2147483648));
    atlas.put("/consult/chat_yj", RouteMeta.build(RouteType.ACTIVITY, com.syteza.ngaridoctor.consultation.yj.ChatActivity.class, "/consult/chat_yj", "consult", null, -1, -2147483648));
    // This is the same split as the chat pair: the plain route uses the imported class, and the
    // _yj route names its yj twin in full. The detail and request pairs below repeat the pattern,
    // so swapping an import would silently redirect the plain route.
    atlas.put("/consult/consultationReply", RouteMeta.build(RouteType.ACTIVITY, ConsultationReplyActivity.class, "/consult/consultationreply", "consult", null, -1, -2147483648));
    atlas.put("/consult/consultationReply_yj", RouteMeta.build(RouteType.ACTIVITY, com.syteza.ngaridoctor.consultation.yj.ConsultationReplyActivity.class, "/consult/consultationreply_yj", "consult", null, -1, -2147483648));
    // Paths are literal strings that do not follow package layout. This screen lives in the select
    // subpackage, yet its path is simply /consult/departlist.
    atlas.put("/consult/departlist", RouteMeta.build(RouteType.ACTIVITY, ConsultSelectDepartmentActivity.class, "/consult/departlist", "consult", null, -1, -2147483648));
    atlas.put("/consult/detail", RouteMeta.build(RouteType.ACTIVITY, ConsultationDetailActivity.class, "/consult/detail", "consult", null, -1, -2147483648));
    atlas.put("/consult/detail_yj", RouteMeta.build(RouteType.ACTIVITY, com.syteza.ngaridoctor.consultation.yj.ConsultationDetailActivity.class, "/consult/detail_yj", "consult", null, -1, -2147483648));
    // The path names a doctor list for a department, while the class is the center-invite list.
    // Trace navigation by key, not by guessing from class names.
    atlas.put("/consult/doctorlistfordepart", RouteMeta.build(RouteType.ACTIVITY, DoctorListForCenterInviteActivity.class, "/consult/doctorlistfordepart", "consult", null, -1, -2147483648));
    atlas.put("/consult/doctorselect", RouteMeta.build(RouteType.ACTIVITY, ConsultationCenterSelectDoctorActivity.class, "/consult/doctorselect", "consult", null, -1, -2147483648));
    atlas.put("/consult/doctorselectdepartment", RouteMeta.build(RouteType.ACTIVITY, ConsultationCenterSelectDoctorDepartmentActivity.class, "/consult/doctorselectdepartment", "consult", null, -1, -2147483648));
    atlas.put("/consult/end", RouteMeta.build(RouteType.ACTIVITY, ConsultationEndActivity.class, "/consult/end", "consult", null, -1, -2147483648));
    atlas.put("/consult/expect_doctor", RouteMeta.build(RouteType.ACTIVITY, ConsultationExpectDoctorListActivity.class, "/consult/expect_doctor", "consult", null, -1, -2147483648));
    atlas.put("/consult/group_chat", RouteMeta.build(RouteType.ACTIVITY, GroupChatListActivity.class, "/consult/group_chat", "consult", null, -1, -2147483648));
    atlas.put("/consult/invite_expect_doctor", RouteMeta.build(RouteType.ACTIVITY, ConsultationInviteExpectDoctorListActivity.class, "/consult/invite_expect_doctor", "consult", null, -1, -2147483648));
    // main and main_yj lead to differently named classes, ConsultationActivity and
    // ConsultationYjActivity. They are not same-named twins like the other _yj pairs.
    atlas.put("/consult/main", RouteMeta.build(RouteType.ACTIVITY, ConsultationActivity.class, "/consult/main", "consult", null, -1, -2147483648));
    atlas.put("/consult/main_yj", RouteMeta.build(RouteType.ACTIVITY, ConsultationYjActivity.class, "/consult/main_yj", "consult", null, -1, -2147483648));
    atlas.put("/consult/pay_detail", RouteMeta.build(RouteType.ACTIVITY, ConsultationPayDetailActivity.class, "/consult/pay_detail", "consult", null, -1, -2147483648));
    atlas.put("/consult/request", RouteMeta.build(RouteType.ACTIVITY, ConsultationRequestActivity.class, "/consult/request", "consult", null, -1, -2147483648));
    // This is the third PROVIDER. It sits here because of key order, not route type, so a lookup
    // of this path yields a service object instead of opening a screen.
    atlas.put("/consult/request_meetclinic_from_trd_service", RouteMeta.build(RouteType.PROVIDER, RequestMeetClinicFromTrd.class, "/consult/request_meetclinic_from_trd_service", "consult", null, -1, -2147483648));
    // Like chat_yj, this must use the full yj name, because the simple ConsultationRequestActivity
    // is already imported from the parent package.
    atlas.put("/consult/request_yj", RouteMeta.build(RouteType.ACTIVITY, com.syteza.ngaridoctor.consultation.yj.ConsultationRequestActivity.class, "/consult/request_yj", "consult", null, -1, -2147483648));
    atlas.put("/consult/search", RouteMeta.build(RouteType.ACTIVITY, SearchForCCActivity.class, "/consult/search", "consult", null, -1, -2147483648));
    atlas.put("/consult/talk", RouteMeta.build(RouteType.ACTIVITY, TalkListActivity.class, "/consult/talk", "consult", null, -1, -2147483648));
    // This is the last key in ASCII order. The talk and talkdoctorlist routes use classes from the
    // talk subpackage.
    atlas.put("/consult/talkdoctorlist", RouteMeta.build(RouteType.ACTIVITY, DoctorListForTalkActivity.class, "/consult/talkdoctorlist", "consult", null, -1, -2147483648));
  }
}
