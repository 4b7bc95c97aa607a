/*
 * Registers handlers with StandinServer from a static block, each under a service name and a
 * method name, so they exist once the class has been loaded. Each handler reads positional
 * arguments from the call's JSON array and reads or changes the shared in-memory JSON data from
 * StandinServer.data(), so later calls see earlier changes. The list helper adds an empty array
 * for any missing collection, and the consult set and account lookups create and store a zeroed
 * record on first use, so reads never hit a missing doctor. Withdrawals, bank cards, gift and
 * evaluation lookups and the income totals take the doctor from call.doctor() rather than from an
 * argument. Failed checks throw RpcException with code 609 for bad input and 404 for a missing
 * record.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's settings calls: service settings (consult sets, price interval),
 * the doctor's account, bank cards and withdrawals (no money moves: the balance is bookkeeping),
 * global properties, evaluation appeals and appointment departments; 图文咨询's daily limit and the
 * hospital's forms that a consult can pre-check with (预检表).
 */
final class SettingsServices {

    static {
        Handler getConsultSet = new Handler() {
            @Override
            public Object handle(Call call) {
                return consultSet(call.args.getAsJsonArray().get(0).getAsInt());
            }
        };
        StandinServer.register("eh.consultSetService", "getByIdForApp", getConsultSet);
        StandinServer.register("eh.consultSet", "getById", getConsultSet);
        Handler saveConsultSet = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject posted = call.args.getAsJsonArray().get(0).getAsJsonObject();
                checkPrice(posted);
                JsonObject stored = consultSet(posted.get("doctorId").getAsInt());
                for (java.util.Map.Entry<String, JsonElement> e : posted.entrySet()) {
                    stored.add(e.getKey(), e.getValue());
                }
                return "true";
            }
        };
        StandinServer.register("eh.consultSet", "addOrupdateConsultSet", saveConsultSet);
        StandinServer.register("eh.consultSetService", "addOrupdateConsultSetForNcClinic", saveConsultSet);
        // How many of the doctor's services are open, of those the service settings list.
        StandinServer.register("eh.consultSetService", "getNumInfoOfConsultSet", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonObject set = consultSet(doctorId);
                java.util.List<String> services = new java.util.ArrayList<>(java.util.Arrays.asList("onLineStatus", "appointStatus",
                        "recipeConsultStatus", "normalNcClinicStatus", "transferStatus", "meetClinicStatus"));
                if (set.has("professorConsultShowFlag") && set.get("professorConsultShowFlag").getAsBoolean()) {
                    services.add("professorConsultStatus");
                }
                int open = 0;
                for (String status : services) {
                    if (set.has(status) && !set.get(status).isJsonNull() && set.get(status).getAsInt() == 1) {
                        open++;
                    }
                }
                JsonObject num = new JsonObject();
                num.addProperty("totalNum", services.size());
                num.addProperty("openNum", open);
                num.add("consultSet", set);
                num.add("userType", StandinServer.find("doctors", "doctorId", doctorId).get("userType"));
                return num;
            }
        });
        StandinServer.register("basic.consultSetService", "isInThePriceInterval", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                checkPrice(call.args.getAsJsonArray().get(0).getAsJsonObject());
                return "true";
            }
        });
        // (on, maxNum, doctorId): 图文咨询's daily limit, its switch and its count
        StandinServer.register("basic.consultSetService", "updateOnLineConsultNumAndBotton", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject set = consultSet(args.get(2).getAsInt());
                set.addProperty("onLineConsultNumButton", args.get(0).getAsBoolean());
                set.addProperty("onLineConsultNum", args.get(1).getAsInt());
                return "true";
            }
        });
        // ("0", "2", organId, organ profession or null, the consult type the forms pre-check,
        // start, limit): the hospital's forms (the seed's assessForms), each with the page that opens it
        StandinServer.register("consult.consultAssessService", "queryAssessListAllType", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int skip = args.get(5).getAsInt();
                JsonArray forms = new JsonArray();
                for (JsonElement e : list("assessForms")) {
                    JsonObject form = e.getAsJsonObject();
                    if (form.has("organId") && form.get("organId").getAsInt() != args.get(2).getAsInt()
                            || skip-- > 0 || forms.size() >= args.get(6).getAsInt()) {
                        continue;
                    }
                    JsonObject row = form.deepCopy();
                    row.addProperty("publishAddress", StandinServer.onThisServer(StandinServer.data().getAsJsonObject("appUrls")
                            .get("assessUrl").getAsString()) + "?assessId=" + form.get("assessId").getAsString());
                    forms.add(row);
                }
                return forms;
            }
        });
        // the doctor alone, which the service settings open with in this build's environment
        StandinServer.register("basic.doctorService", "getByDoctorIdOnlyDoctor", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject doctor = StandinServer.find("doctors", "doctorId", call.args.getAsJsonArray().get(0).getAsInt());
                if (doctor == null) {
                    throw new RpcException(404, "医生不存在");
                }
                return doctor;
            }
        });
        StandinServer.register("eh.globalConfigurationRedis", "getProperty", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonElement value = StandinServer.data().getAsJsonObject("properties").get(call.args.getAsJsonArray().get(0).getAsString());
                return value == null ? JsonNull.INSTANCE : value;
            }
        });
        StandinServer.register("basic.doctorAccountService", "getAccountByDoctorIdForApp", new Handler() {
            @Override
            public Object handle(Call call) {
                return account(call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        StandinServer.register("basic.doctorAccountService", "applyWithdraw", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject tixian = call.args.getAsJsonArray().get(0).getAsJsonObject();
                int doctorId = call.doctor().get("doctorId").getAsInt();
                BigDecimal money = tixian.get("money").getAsBigDecimal();
                JsonObject account = account(doctorId);
                BigDecimal balance = account.get("inCome").getAsBigDecimal().subtract(account.get("payOut").getAsBigDecimal());
                if (money.signum() <= 0 || money.compareTo(balance) > 0) {
                    throw new RpcException(609, "提现金额超出账户余额");
                }
                if (card(doctorId, tixian.get("bankCardId").getAsInt()) == null) {
                    throw new RpcException(609, "银行卡不存在");
                }
                account.addProperty("payOut", account.get("payOut").getAsBigDecimal().add(money));
                JsonObject detail = new JsonObject();
                detail.addProperty("doctorId", doctorId);
                detail.addProperty("inout", 2);
                detail.addProperty("money", money);
                detail.addProperty("payStatusText", "处理中");
                detail.addProperty("payModeText", "银行卡");
                detail.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                list("accountDetails").add(detail);
                return true;
            }
        });
        StandinServer.register("eh.doctorAccountDetail", "findByDoctorIdAndInout", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray result = new JsonArray();
                for (JsonElement e : list("accountDetails")) {
                    if (e.getAsJsonObject().get("doctorId").getAsInt() == call.args.getAsJsonArray().get(0).getAsInt()) {
                        result.add(e);
                    }
                }
                return result;
            }
        });
        // Income totals between two dates, as [label, amount] rows: by day, by month, by pay mode.
        StandinServer.register("eh.doctorAccountDetail", "findInTotalByDay", totals(8, 10));
        StandinServer.register("eh.doctorAccountDetail", "findInTotalByMonth", totals(0, 7));
        StandinServer.register("eh.doctorAccountDetail", "findInTotalAccountByType", totals(-1, 0));
        StandinServer.register("basic.doctorBankCardService", "findBankCards", new Handler() {
            @Override
            public Object handle(Call call) {
                return cards(call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        StandinServer.register("basic.doctorBankCardService", "getLastUseCard", new Handler() {
            @Override
            public Object handle(Call call) {
                // No card: an empty card (id 0), which the app reads as "none bound".
                JsonArray cards = cards(call.args.getAsJsonArray().get(0).getAsInt());
                return cards.size() == 0 ? new JsonObject() : cards.get(cards.size() - 1);
            }
        });
        StandinServer.register("basic.doctorBankCardService", "addBankCard", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject card = cardFrom(call);
                int id = 1;
                for (JsonElement e : list("bankCards")) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                }
                card.addProperty("id", id);
                list("bankCards").add(card);
                return id;
            }
        });
        StandinServer.register("basic.doctorBankCardService", "updateBankCard", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject card = cardFrom(call);
                JsonObject stored = card(card.get("doctorId").getAsInt(), card.get("id").getAsInt());
                if (stored == null) {
                    throw new RpcException(609, "银行卡不存在");
                }
                for (java.util.Map.Entry<String, JsonElement> e : card.entrySet()) {
                    stored.add(e.getKey(), e.getValue());
                }
                return true;
            }
        });
        StandinServer.register("basic.doctorBankCardService", "delBankCard", new Handler() {
            @Override
            public Object handle(Call call) {
                int id = call.args.getAsJsonArray().get(0).getAsInt();
                JsonArray cards = list("bankCards");
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).getAsJsonObject().get("id").getAsInt() == id
                            && cards.get(i).getAsJsonObject().get("doctorId").getAsInt() == call.doctor().get("doctorId").getAsInt()) {
                        cards.remove(i);
                        return true;
                    }
                }
                return false;
            }
        });
        StandinServer.register("ev.evaComplaintRecordService", "saveEvaComplaint", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject record = call.args.getAsJsonArray().get(0).getAsJsonObject();
                record.addProperty("statusText", "申诉审核中");
                list("complaints").add(record);
                JsonObject evaluation = record.has("evaluationMasterId") ? StandinServer.find("evaluations", "id", record.get("evaluationMasterId").getAsString()) : null;
                if (evaluation != null) {
                    evaluation.addProperty("complainStatus", 1);
                    evaluation.addProperty("complainStatusText", "申诉审核中");
                }
                return true;
            }
        });
        StandinServer.register("ev.evaComplaintRecordService", "getComplaintDetailByEvaluationId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject record = StandinServer.find("complaints", "evaluationMasterId", call.args.getAsJsonArray().get(0).getAsString());
                if (record == null) {
                    throw new RpcException(404, "没有申诉记录");
                }
                return record;
            }
        });
        StandinServer.register("basic.appointDepartService", "findAllByOrganId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray result = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("departments")) {
                    JsonObject dept = e.getAsJsonObject();
                    if (dept.get("organId").getAsInt() == call.args.getAsJsonArray().get(0).getAsInt()) {
                        JsonObject depart = new JsonObject();
                        depart.add("appointDepartCode", dept.get("deptId"));
                        depart.add("appointDepartName", dept.get("name"));
                        result.add(depart);
                    }
                }
                return result;
            }
        });
        StandinServer.register("basic.employmentService", "findWorkPlacesByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                return mine("employments", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        // A receiving doctor's employments (argument 1) when booking a remote clinic.
        StandinServer.register("basic.employmentService", "findEmploymentListByOther", new Handler() {
            @Override
            public Object handle(Call call) {
                return mine("employments", call.args.getAsJsonArray().get(1).getAsInt());
            }
        });
        // Evaluations, praise and mind gifts of the seed, per doctor (argument 0).
        StandinServer.register("ev.evaluationService", "getEvaNumByDoctorIdForSelf", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray evaluations = mine("evaluations", call.args.getAsJsonArray().get(0).getAsInt());
                double sum = 0;
                for (JsonElement e : evaluations) {
                    sum += e.getAsJsonObject().get("evaValue").getAsDouble();
                }
                JsonObject count = new JsonObject();
                count.addProperty("evaNum", evaluations.size());
                count.addProperty("virtualStar", evaluations.size() == 0 ? 0 : sum / evaluations.size());
                count.addProperty("rating", evaluations.size() == 0 ? "0" : String.format("%.1f", sum / evaluations.size()));
                count.add("evaluationCountList", new JsonArray());
                return count;
            }
        });
        StandinServer.register("ev.evaluationService", "queryValidEvaluationByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(mine("evaluations", args.get(0).getAsInt()), args.get(5).getAsInt(), args.get(6).getAsInt());
            }
        });
        StandinServer.register("eh.feedbackService", "getNumByDoctor", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject count = new JsonObject();
                count.addProperty("feedbakDocNum", mine("praises", call.args.getAsJsonArray().get(0).getAsInt()).size());
                return count;
            }
        });
        StandinServer.register("gift.mindGiftService", "findMyMindGiftByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray gifts = mine("mindGifts", call.args.getAsJsonArray().get(0).getAsInt());
                double account = 0;
                for (JsonElement e : gifts) {
                    account += e.getAsJsonObject().get("doctorAccount").getAsDouble();
                }
                JsonObject body = new JsonObject();
                body.addProperty("mindNum", gifts.size());
                body.addProperty("mindAccount", account);
                body.add("mindList", page(gifts, 0, 10));
                return body;
            }
        });
        StandinServer.register("gift.mindGiftService", "findMyMindGiftPagesByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(mine("mindGifts", args.get(0).getAsInt()), args.get(1).getAsInt(), args.get(2).getAsInt());
            }
        });
        // One evaluation by its id (the request's bussId), with its complaint state.
        StandinServer.register("ev.evaluationService", "getEvaluationByFeedbackId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject evaluation = StandinServer.find("evaluations", "id", call.args.getAsJsonArray().get(0).getAsString());
                if (evaluation == null || evaluation.get("doctorId").getAsInt() != call.doctor().get("doctorId").getAsInt()) {
                    throw new RpcException(404, "评价不存在");
                }
                JsonObject detail = new JsonObject();
                detail.add("evaluation", evaluation);
                detail.addProperty("statusText", evaluation.has("complainStatus") && evaluation.get("complainStatus").getAsInt() != 0 ? "申诉审核中" : "");
                detail.add("evaluationScore", new JsonArray());
                detail.add("evaluationTab", new JsonArray());
                return detail;
            }
        });
        // The doctor's latest unread bless card ({isCard, giftName, mind, patient}), read from then on; without one
        // {isCard: false, mindGift} with mindGiftId 0.
        StandinServer.register("gift.mindGiftService", "getLatestBlessCardInfo", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject latest = null;
                for (JsonElement e : mine("mindGifts", call.args.getAsJsonArray().get(0).getAsInt())) {
                    if (e.getAsJsonObject().get("readFlag").getAsInt() == 0 && e.getAsJsonObject().has("blessCard")) {
                        latest = e.getAsJsonObject();
                    }
                }
                JsonObject info = new JsonObject();
                boolean card = latest != null && latest.has("blessCard") && latest.get("blessCard").getAsBoolean();
                info.addProperty("isCard", card);
                if (card) {
                    // handed out once: the home page that shows it doesn't know its id to mark it read
                    latest.addProperty("readFlag", 1);
                    info.add("giftName", latest.get("giftName"));
                    info.add("mind", latest);
                    info.add("patient", StandinServer.find("patients", "mpiId", latest.get("mpiId").getAsString()));
                } else {
                    JsonObject gift = latest == null ? new JsonObject() : latest;
                    if (latest == null) {
                        gift.addProperty("mindGiftId", 0);
                    }
                    info.add("mindGift", gift);
                }
                return info;
            }
        });
        // One gift (argument: its id), read once the doctor has opened it.
        StandinServer.register("gift.mindGiftService", "getMindGiftInfo", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject gift = StandinServer.find("mindGifts", "mindGiftId", call.args.getAsJsonArray().get(0).getAsInt());
                if (gift == null || gift.get("doctorId").getAsInt() != call.doctor().get("doctorId").getAsInt()) {
                    throw new RpcException(404, "心意不存在");
                }
                gift.addProperty("readFlag", 1);
                return gift;
            }
        });
        StandinServer.register("gift.mindGiftService", "setBlessCardToRead", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject gift = StandinServer.find("mindGifts", "mindGiftId", call.args.getAsJsonArray().get(0).getAsString());
                if (gift == null) {
                    throw new RpcException(404, "心意不存在");
                }
                gift.addProperty("readFlag", 1);
                return true;
            }
        });
    }

    private SettingsServices() {
    }

    static JsonArray list(String name) {
        JsonObject data = StandinServer.data();
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private static JsonArray mine(String name, int doctorId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list(name)) {
            if (e.getAsJsonObject().get("doctorId").getAsInt() == doctorId) {
                result.add(e);
            }
        }
        return result;
    }

    private static JsonArray page(JsonArray all, int start, int limit) {
        JsonArray result = new JsonArray();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    /** The doctor's consult set; a doctor without one gets an empty set with every service off. */
    private static JsonObject consultSet(int doctorId) {
        JsonObject set = StandinServer.find("consultSets", "doctorId", doctorId);
        if (set == null) {
            set = new JsonObject();
            set.addProperty("doctorId", doctorId);
            // a doctor who has set nothing has each service off, as the server says
            for (String status : new String[]{"onLineStatus", "appointStatus", "professorConsultStatus", "transferStatus"}) {
                set.addProperty(status, 0);
            }
            list("consultSets").add(set);
        }
        return set;
    }

    /** Prices must lie in the seed's interval (yuan). */
    private static void checkPrice(JsonObject consultSet) throws RpcException {
        JsonObject interval = StandinServer.data().getAsJsonObject("priceInterval");
        for (String field : new String[]{"onLineConsultPrice", "appointConsultPrice", "professorConsultPrice", "recipeConsultPrice", "normalNcClinicPrice"}) {
            JsonElement price = consultSet.get(field);
            if (price != null && !price.isJsonNull()
                    && (price.getAsDouble() < interval.get("min").getAsDouble() || price.getAsDouble() > interval.get("max").getAsDouble())) {
                throw new RpcException(609, "价格需在" + interval.get("min") + "-" + interval.get("max") + "元之间");
            }
        }
    }

    private static JsonObject account(int doctorId) {
        JsonObject account = StandinServer.find("doctorAccounts", "doctorId", doctorId);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("doctorId", doctorId);
            account.addProperty("inCome", 0);
            account.addProperty("payOut", 0);
            list("doctorAccounts").add(account);
        }
        return account;
    }

    private static JsonArray cards(int doctorId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list("bankCards")) {
            if (e.getAsJsonObject().get("doctorId").getAsInt() == doctorId) {
                result.add(e);
            }
        }
        return result;
    }

    private static JsonObject card(int doctorId, int id) {
        for (JsonElement e : cards(doctorId)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card posted by add/update (a one-entry list), bound to the logged-in doctor. */
    private static JsonObject cardFrom(Call call) throws RpcException {
        JsonObject card = call.args.getAsJsonArray().get(0).getAsJsonObject();
        String cardNo = card.has("cardNo") ? card.get("cardNo").getAsString() : "";
        if (!cardNo.matches("\\d{12,19}")) {
            throw new RpcException(609, "银行卡号格式不正确");
        }
        card.add("doctorId", call.doctor().get("doctorId"));
        return card;
    }

    /**
     * Income (inout 1) between args 1 and 2 (dates "yyyy-MM-dd ..."), summed per key: the
     * first "to" characters of createDate, or the pay mode when from is -1.
     */
    private static Handler totals(final int from, final int to) {
        return new Handler() {
            @Override
            public Object handle(Call call) {
                String start = call.args.getAsJsonArray().get(1).getAsString();
                String end = call.args.getAsJsonArray().get(2).getAsString();
                int doctorId = call.doctor().get("doctorId").getAsInt();
                java.util.Map<String, Double> sums = new java.util.TreeMap<>();
                for (JsonElement e : list("accountDetails")) {
                    JsonObject d = e.getAsJsonObject();
                    String date = d.get("createDate").getAsString();
                    if (d.get("doctorId").getAsInt() != doctorId || d.get("inout").getAsInt() != 1
                            || date.compareTo(start) < 0 || date.compareTo(end) > 0) {
                        continue;
                    }
                    String key = from < 0 ? d.get("payModeText").getAsString() : date.substring(0, to);
                    Double sum = sums.get(key);
                    sums.put(key, (sum == null ? 0 : sum) + d.get("money").getAsDouble());
                }
                JsonArray rows = new JsonArray();
                for (java.util.Map.Entry<String, Double> e : sums.entrySet()) {
                    JsonArray row = new JsonArray();
                    row.add(new JsonPrimitive(e.getKey()));
                    row.add(new JsonPrimitive(e.getValue()));
                    rows.add(row);
                }
                return rows;
            }
        };
    }
}
