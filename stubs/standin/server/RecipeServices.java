/*
 * Registers fake handlers with StandinServer from a static initializer, one per service and method
 * name, so that prescription calls get answers built from the seed data and the JSON lists they
 * change. Written recipes are rows in the shared "recipes" array, and a recipe's id is its 1-based
 * position. A deleted recipe keeps its row and is only flagged "deleted", so later ids still match
 * positions, and most handlers that walk or append rows hold that array's lock. The recipe status
 * moves like this: a saved recipe starts at 0. Signing sends it to the fake HIS, which sets 2
 * (waiting for the pharmacist) or 11 (to be sent again). Revoking sets 15.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's prescription calls: the organ's drugs (seed "drugs") with their
 * instructions ("dispensatories") and usage options, diagnoses ("diseases"), writing, loading,
 * pre-reviewing, signing, confirming once more, revoking and listing recipes (data "recipes"),
 * the hospital's HIS that signed recipes are sent to (data "hisRecipes"), the doctor's common
 * recipes ("commonRecipes"), the patient checks before prescribing, the pharmacist's audit right
 * and audit page, the doctor's hand-written seal, and the revisit consults (requestMode 4) with
 * their return.
 */
final class RecipeServices {
    /** The path of the pharmacist's audit page on this server (the app's "recipeCheckUrl"). */
    static final String AUDIT_PAGE = "recipecheck/";

    /** The written recipes: rows of recipe, details, mpiId and doctorId; a recipe's id is its row number. */
    private static final JsonArray recipes = list("recipes");

    static {
        registerDrugs();
        registerDiagnoses();
        registerWriting();
        registerSigning();
        registerLists();
        registerCommonRecipes();
        registerPharmacist();
        registerSeal();
        registerRevisits();
    }

    private static void registerDrugs() {
        StandinServer.register("eh.drugListService", "searchDrugList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String name = args.get(2).getAsString();
                JsonArray found = new JsonArray();
                for (JsonElement e : list("drugs")) {
                    JsonObject drug = e.getAsJsonObject();
                    if (drug.get("drugName").getAsString().contains(name) || drug.get("saleName").getAsString().contains(name)) {
                        found.add(drug);
                    }
                }
                return found;
            }
        });
        StandinServer.register("eh.drugToolService", "getUsingRateAndUsePathway", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().get("drugUsage");
            }
        });
        // the drug's instructions; none for a drug the seed has none for
        StandinServer.register("eh.dispensatoryService", "getByDrugId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject found = StandinServer.find("dispensatories", "drugId", call.args.getAsJsonArray().get(0).getAsInt());
                return found == null ? JsonNull.INSTANCE : found;
            }
        });
    }

    private static void registerDiagnoses() {
        StandinServer.register("eh.diseasService", "findCommonDiseasByDoctorIdAndOrganId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return commonDiseases(args.get(0).getAsInt(), args.get(1).getAsInt());
            }
        });
        // (organId, name or ICD-10 code, start): 20 a page
        StandinServer.register("eh.diseasService", "findDiseasByNameOrCode", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int organId = args.get(0).getAsInt();
                String key = args.get(1).isJsonNull() ? "" : args.get(1).getAsString().trim().toUpperCase();
                int start = args.size() > 2 ? args.get(2).getAsInt() : 0;
                JsonArray found = new JsonArray();
                int skipped = 0;
                for (JsonElement e : list("diseases")) {
                    JsonObject diseas = e.getAsJsonObject();
                    if (diseas.get("organId").getAsInt() == organId
                            && (diseas.get("diseasName").getAsString().contains(key) || diseas.get("icd10").getAsString().startsWith(key))
                            && skipped++ >= start && found.size() < 20) {
                        found.add(diseas);
                    }
                }
                return found;
            }
        });
        // prescribing needs the patient's ID number
        StandinServer.register("consult.commonConsultService", "checkPatientIdCard", new Handler() {
            @Override
            public Object handle(Call call) {
                String mpiId = call.args.getAsJsonArray().get(0).getAsJsonObject().get("mpiId").getAsString();
                JsonObject answer = new JsonObject();
                answer.addProperty("result", hasIdCard(mpiId));
                answer.addProperty("msg", hasIdCard(mpiId) ? "" : "该患者还未填写身份证信息，不能开处方");
                return answer;
            }
        });
        StandinServer.register("nc.networkclinicService", "checkPatientIdCard", new Handler() {
            @Override
            public Object handle(Call call) {
                return hasIdCard(call.args.getAsJsonArray().get(1).getAsString());
            }
        });
        // the patient as the hospital keeps him (the chats check his ID number before prescribing)
        StandinServer.register("basic.patientService", "getPatientByMpiId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject patient = StandinServer.find("patients", "mpiId", call.args.getAsJsonArray().get(0).getAsString());
                if (patient == null) {
                    throw new RpcException(404, "患者不存在");
                }
                return patient;
            }
        });
    }

    private static void registerWriting() {
        // (recipe, details, mpiId, doctorId): a new unsigned recipe; the server adds its texts and prices
        StandinServer.register("eh.recipeService", "saveRecipeData", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                checkWritten(args.get(0).getAsJsonObject(), args.get(1).getAsJsonArray());
                synchronized (recipes) {
                    JsonObject row = new JsonObject();
                    row.add("mpiId", args.get(2));
                    row.add("doctorId", args.get(3));
                    recipes.add(row);
                    JsonObject recipe = args.get(0).getAsJsonObject();
                    recipe.addProperty("recipeId", recipes.size());
                    recipe.addProperty("status", 0);
                    recipe.addProperty("createDate", now());
                    store(row, recipe, args.get(1).getAsJsonArray());
                    return recipes.size();
                }
            }
        });
        // 暂存: the edits of an unsigned recipe
        StandinServer.register("eh.recipeService", "updateRecipeAndDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject recipe = args.get(0).getAsJsonObject();
                JsonObject row = recipe(recipe.get("recipeId").getAsInt());
                if (status(row) != 0) {
                    throw new RpcException(609, "处方已签名，不能修改");
                }
                checkWritten(recipe, args.get(1).getAsJsonArray());
                store(row, recipe, args.get(1).getAsJsonArray());
                return recipe.get("recipeId").getAsInt();
            }
        });
        StandinServer.register("eh.recipeService", "findRecipeAndDetailsById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject row = recipe(call.args.getAsJsonArray().get(0).getAsInt());
                int status = status(row);
                JsonObject model = new JsonObject();
                model.add("recipe", row.get("recipe"));
                model.add("recipedetails", row.get("details"));
                model.add("patient", StandinServer.find("patients", "mpiId", row.get("mpiId").getAsString()));
                model.addProperty("tips", tips(status));
                model.addProperty("cancelFlag", status == 2);
                if (row.has("cancelReason")) {
                    model.add("cancelReason", row.get("cancelReason"));
                }
                if (row.has("secondSignFlag")) {
                    model.add("secondSignFlag", row.get("secondSignFlag"));
                }
                if (row.has("reasonAndDetails")) {
                    model.add("reasonAndDetails", row.get("reasonAndDetails"));
                }
                JsonObject doctor = StandinServer.find("doctors", "doctorId", row.get("doctorId").getAsInt());
                if (status != 0 && doctor.has("signImage")) {
                    model.add("doctorSignImg", doctor.get("signImage"));
                }
                return model;
            }
        });
        StandinServer.register("eh.recipeService", "deleteRecipe", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject row = recipe(call.args.getAsJsonArray().get(0).getAsInt());
                if (status(row) != 0 && status(row) != -1) {
                    throw new RpcException(609, "已签名的处方不能删除");
                }
                row.addProperty("deleted", true);
                return true;
            }
        });
        // the organs whose recipes carry the extra case fields (a set kept by the server)
        StandinServer.register("eh.recipePreserveService", "redisGetForSet", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject sets = StandinServer.data().getAsJsonObject("redisSets");
                JsonElement set = sets == null ? null : sets.get(call.args.getAsJsonArray().get(0).getAsString());
                return set == null ? new JsonArray() : set;
            }
        });
        StandinServer.register("eh.prescriptionService", "getIntellectJudicialFlag", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject organ = StandinServer.find("organs", "organId", call.args.getAsJsonArray().get(0).getAsInt());
                return organ != null && organ.has("intellectJudicialFlag") ? organ.get("intellectJudicialFlag").getAsInt() : 0;
            }
        });
        // pre-review: each drug against the patient's allergies and its largest single dose
        StandinServer.register("eh.prescriptionService", "analysis", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject row = recipe(args.get(0).getAsJsonObject().get("recipeId").getAsInt());
                JsonObject patient = StandinServer.find("patients", "mpiId", row.get("mpiId").getAsString());
                String note = patient != null && patient.has("note") ? patient.get("note").getAsString() : "";
                JsonArray medicines = new JsonArray();
                for (JsonElement e : args.get(1).getAsJsonArray()) {
                    JsonObject detail = e.getAsJsonObject();
                    JsonObject drug = StandinServer.find("drugs", "drugId", detail.get("drugId").getAsInt());
                    JsonArray issues = new JsonArray();
                    if (drug.has("allergen") && note.toLowerCase().contains(drug.get("allergen").getAsString().toLowerCase())) {
                        issues.add(issue("严重", "患者有" + drug.get("allergenText").getAsString() + "过敏史，禁用" + drug.get("drugName").getAsString()));
                    }
                    if (drug.has("maxDose") && detail.get("useDose").getAsDouble() > drug.get("maxDose").getAsDouble()) {
                        issues.add(issue("一般", "单次剂量超过" + drug.get("maxDose").getAsString() + drug.get("useDoseUnit").getAsString()));
                    }
                    if (issues.size() > 0) {
                        JsonObject medicine = new JsonObject();
                        medicine.add("name", drug.get("drugName"));
                        medicine.add("issues", issues);
                        medicines.add(medicine);
                    }
                }
                JsonObject answer = new JsonObject();
                if (medicines.size() > 0) {
                    answer.add("medicines", medicines);
                    answer.addProperty("msg", "发现" + medicines.size() + "个药品有用药问题");
                } else {
                    answer.addProperty("msg", "未发现用药问题");
                }
                return answer;
            }
        });
    }

    private static void registerSigning() {
        // the recipe can be delivered home when each of its drugs can
        StandinServer.register("eh.recipeService", "recipeCanDelivery", new Handler() {
            @Override
            public Object handle(Call call) {
                for (JsonElement e : call.args.getAsJsonArray().get(1).getAsJsonArray()) {
                    JsonObject drug = StandinServer.find("drugs", "drugId", e.getAsJsonObject().get("drugId").getAsInt());
                    if (drug == null || !drug.has("delivery") || !drug.get("delivery").getAsBoolean()) {
                        return false;
                    }
                }
                return true;
            }
        });
        Handler sign = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject recipe = args.get(0).getAsJsonObject();
                JsonObject row = recipe(recipe.get("recipeId").getAsInt());
                if (status(row) != 0) {
                    throw new RpcException(609, "处方已签名");
                }
                checkWritten(recipe, args.get(1).getAsJsonArray());
                JsonObject doctor = StandinServer.find("doctors", "doctorId", row.get("doctorId").getAsInt());
                if (!doctor.has("signImage")) {
                    throw new RpcException(609, "您还没有个人签名，请添加签名");
                }
                recipe.addProperty("signDate", System.currentTimeMillis());
                store(row, recipe, args.get(1).getAsJsonArray());
                sendToHis(row);
                JsonObject result = new JsonObject();
                result.addProperty("recipeId", recipe.get("recipeId").getAsInt());
                result.addProperty("signResult", true);
                result.addProperty("msg", tips(status(row)));
                return result;
            }
        };
        StandinServer.register("eh.recipeService", "doSignRecipe", sign);
        StandinServer.register("eh.recipeService", "doSignRecipeConfirm", sign);
        // sends a recipe that the HIS refused once more
        StandinServer.register("eh.recipeService", "sendNewRecipeToHIS", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject row = recipe(call.args.getAsJsonArray().get(0).getAsInt());
                if (status(row) != 11) {
                    throw new RpcException(609, "处方无需重新提交");
                }
                sendToHis(row);
                return status(row);
            }
        });
        // the doctor revokes a recipe still waiting for the pharmacist (the detail's 撤销处方 button)
        StandinServer.register("eh.recipeService", "cancelService", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return revoke(recipe(call.args.getAsJsonArray().get(0).getAsInt()), 2);
            }
        });
        // the same for a signed recipe (status 1, the detail's 更多 → 撤销处方); the app reads only
        // the answer's code, so a refusal comes as an error with its words
        StandinServer.register("eh.recipeService", "cancelRecipe", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject answer = revoke(recipe(call.args.getAsJsonArray().get(0).getAsInt()), 1);
                if (!answer.get("result").getAsBoolean()) {
                    throw new RpcException(609, answer.get("msg").getAsString());
                }
                return answer;
            }
        });
        // the doctor confirms once more, with a reason, a recipe the pharmacist asked him to
        // (its row's "secondSignFlag"); the reason is kept as the recipe's supplementaryMemo
        StandinServer.register("eh.recipeService", "doSecondSignRecipe", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject recipe = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject row = recipe(recipe.get("recipeId").getAsInt());
                if (!row.has("secondSignFlag") || !row.get("secondSignFlag").getAsBoolean()) {
                    throw new RpcException(609, "处方无需再次确认");
                }
                row.getAsJsonObject("recipe").add("supplementaryMemo", recipe.get("supplementaryMemo"));
                row.addProperty("secondSignFlag", false);
                JsonObject result = new JsonObject();
                result.addProperty("code", 200);
                result.addProperty("msg", "再次确认成功");
                return result;
            }
        });
        // the drugs of a recipe that can be written again (all of the catalogue's)
        Handler again = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray details = new JsonArray();
                for (JsonElement e : recipe(call.args.getAsJsonArray().get(0).getAsInt()).getAsJsonArray("details")) {
                    if (StandinServer.find("drugs", "drugId", e.getAsJsonObject().get("drugId").getAsInt()) != null) {
                        details.add(e);
                    }
                }
                return details;
            }
        };
        StandinServer.register("eh.recipeCheckService", "getRecipeCheckDetails", again);
        StandinServer.register("eh.recipeService", "reCreatedRecipe", again);
    }

    private static void registerLists() {
        // (doctorId, last recipe id shown or 0): the doctor's recipes, newest first, 10 a page
        StandinServer.register("eh.recipeListService", "findHistoryRecipeList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int doctorId = args.get(0).getAsInt();
                int last = args.get(1).getAsInt();
                JsonArray list = new JsonArray();
                synchronized (recipes) {
                    for (int i = recipes.size() - 1; i >= 0 && list.size() < 10; i--) {
                        JsonObject row = recipes.get(i).getAsJsonObject();
                        if (shown(row, doctorId, null) && (last == 0 || i + 1 < last)) {
                            list.add(recipeAndPatient(row));
                        }
                    }
                }
                return list;
            }
        });
        // (doctorId, mpiId, start, limit): the doctor's recipes for one patient
        StandinServer.register("eh.recipeListService", "findRecipeListByDoctorAndPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String mpiId = args.get(1).isJsonNull() ? null : args.get(1).getAsString();
                int start = args.get(2).getAsInt();
                int limit = args.get(3).getAsInt();
                JsonArray list = new JsonArray();
                int skipped = 0;
                synchronized (recipes) {
                    for (int i = recipes.size() - 1; i >= 0 && list.size() < limit; i--) {
                        JsonObject row = recipes.get(i).getAsJsonObject();
                        if (shown(row, args.get(0).getAsInt(), mpiId) && skipped++ >= start) {
                            list.add(recipeAndPatient(row));
                        }
                    }
                }
                return list;
            }
        });
        // (doctorId, organId, mpiId): the recipes the organ's HIS holds for the patient
        StandinServer.register("eh.recipeService", "getHosRecipeList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int organId = args.get(1).getAsInt();
                String mpiId = args.get(2).getAsString();
                JsonArray his = new JsonArray();
                for (JsonElement e : list("hisRecipes")) {
                    JsonObject recipe = e.getAsJsonObject();
                    if (recipe.get("organId").getAsInt() == organId && recipe.get("mpiId").getAsString().equals(mpiId)) {
                        his.add(recipe);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("patient", StandinServer.find("patients", "mpiId", mpiId));
                answer.add("hisRecipe", his);
                return answer;
            }
        });
    }

    private static void registerCommonRecipes() {
        // (doctorId, recipeType or null, start, limit, organId)
        StandinServer.register("eh.commonRecipeService", "getCommonRecipe", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int start = args.get(2).getAsInt();
                JsonArray list = new JsonArray();
                int skipped = 0;
                for (JsonElement e : list("commonRecipes")) {
                    JsonObject common = e.getAsJsonObject();
                    if (common.get("doctorId").getAsInt() == args.get(0).getAsInt() && common.get("organId").getAsInt() == args.get(4).getAsInt()
                            && (args.get(1).isJsonNull() || common.get("recipeType").getAsInt() == args.get(1).getAsInt())
                            && skipped++ >= start && list.size() < args.get(3).getAsInt()) {
                        list.add(common.getAsJsonObject("commonRecipe"));
                    }
                }
                return list;
            }
        });
        StandinServer.register("eh.commonRecipeService", "getCommonRecipeDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject common = commonRecipe(call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject detail = new JsonObject();
                detail.add("commonRecipe", common.get("commonRecipe"));
                detail.add("drugs", common.get("drugs"));
                return detail;
            }
        });
        // (commonRecipe, drugs, doctorId, organId): a new one (id 0) or the doctor's own changed
        StandinServer.register("eh.commonRecipeService", "saveCommonRecipe", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject commonRecipe = args.get(0).getAsJsonObject();
                String name = commonRecipe.get("commonRecipeName").getAsString();
                for (JsonElement e : list("commonRecipes")) {
                    JsonObject other = e.getAsJsonObject();
                    if (other.get("doctorId").getAsInt() == args.get(2).getAsInt() && other.getAsJsonObject("commonRecipe").get("commonRecipeName").getAsString().equals(name)
                            && other.getAsJsonObject("commonRecipe").get("commonRecipeId").getAsInt() != commonRecipe.get("commonRecipeId").getAsInt()) {
                        throw new RpcException(609, "常用方名称已存在");
                    }
                }
                JsonObject common;
                if (commonRecipe.get("commonRecipeId").getAsInt() == 0) {
                    common = new JsonObject();
                    int id = 0; // one more than the highest kept, so that an id freed by a delete isn't given twice
                    for (JsonElement e : list("commonRecipes")) {
                        id = Math.max(id, e.getAsJsonObject().getAsJsonObject("commonRecipe").get("commonRecipeId").getAsInt());
                    }
                    commonRecipe.addProperty("commonRecipeId", id + 1);
                    common.add("doctorId", args.get(2));
                    common.add("organId", args.get(3));
                    list("commonRecipes").add(common);
                } else {
                    common = commonRecipe(commonRecipe.get("commonRecipeId").getAsInt());
                    if (common.get("doctorId").getAsInt() != args.get(2).getAsInt()) {
                        throw new RpcException(403, "不是您的常用方");
                    }
                }
                common.add("commonRecipe", commonRecipe);
                common.add("recipeType", commonRecipe.get("recipeType"));
                common.add("drugs", args.get(1));
                return commonRecipe.get("commonRecipeId").getAsInt();
            }
        });
        StandinServer.register("eh.commonRecipeService", "deleteCommonRecipe", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                list("commonRecipes").remove(commonRecipe(call.args.getAsJsonArray().get(0).getAsInt()));
                return true;
            }
        });
    }

    private static void registerPharmacist() {
        StandinServer.register("basic.doctorService", "auditPrescriptionOrNot", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject doctor = StandinServer.find("doctors", "doctorId", call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject answer = new JsonObject();
                answer.addProperty("result", doctor != null && doctor.get("userType").getAsInt() == 5);
                return answer;
            }
        });
        // the audit page's address comes with the app's other addresses (eh.appConfigService.getUrls)
        // the audit page (?un=mobile&accessToken=...): the recipes of the pharmacist's organ waiting for her
        StandinServer.registerRest(AUDIT_PAGE, new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String mobile = null;
                for (String pair : call.query == null ? new String[0] : call.query.split("&")) {
                    if (pair.startsWith("un=")) {
                        mobile = pair.substring(3);
                    }
                }
                JsonObject pharmacist = mobile == null ? null : StandinServer.find("doctors", "loginId", mobile);
                if (pharmacist == null || pharmacist.get("userType").getAsInt() != 5) {
                    throw new RpcException(403, "没有审方权限");
                }
                JsonArray waiting = new JsonArray();
                synchronized (recipes) {
                    for (JsonElement e : recipes) {
                        JsonObject row = e.getAsJsonObject();
                        JsonObject recipe = row.getAsJsonObject("recipe");
                        if (!row.has("deleted") && status(row) == 2 && recipe.get("clinicOrgan").getAsInt() == pharmacist.get("organ").getAsInt()) {
                            JsonObject item = new JsonObject();
                            item.add("recipeId", recipe.get("recipeId"));
                            item.add("patientName", StandinServer.find("patients", "mpiId", row.get("mpiId").getAsString()).get("patientName"));
                            item.add("doctorText", recipe.get("doctorText"));
                            item.add("organDiseaseName", recipe.get("organDiseaseName"));
                            item.add("recipeDrugName", recipe.get("recipeDrugName"));
                            waiting.add(item);
                        }
                    }
                }
                JsonObject page = new JsonObject();
                page.addProperty("code", 200);
                page.addProperty("title", "处方审核");
                page.addProperty("pharmacist", pharmacist.get("name").getAsString());
                page.addProperty("tip", waiting.size() == 0 ? "暂无待审核处方" : "待审核处方 " + waiting.size() + " 张");
                page.add("list", waiting);
                return page;
            }
        });
    }

    private static void registerSeal() {
        StandinServer.register("basic.doctorService", "isDoctorSign", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject doctor = StandinServer.find("doctors", "doctorId", call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject result = new JsonObject();
                result.addProperty("flag", doctor != null && doctor.has("signImage"));
                if (doctor != null && doctor.has("signImage")) {
                    result.add("signImage", doctor.get("signImage"));
                }
                return result;
            }
        });
        StandinServer.register("eh.eSignService", "createOrUpdatePersonalSeal", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject doctor = StandinServer.find("doctors", "doctorId", args.get(0).getAsInt());
                if (doctor == null || args.get(1).isJsonNull() || args.get(1).getAsString().isEmpty()) {
                    throw new RpcException(609, "签名图片为空");
                }
                // the drawn picture (a data URI's Base64 part) is kept as a file on this server, the
                // seal's address under the app's image host ("imgUrl")
                String picture = args.get(1).getAsString();
                String name = "seal-" + args.get(0).getAsInt() + "-" + Integer.toHexString(picture.hashCode()) + ".png";
                StandinServer.keepFile(name, java.util.Base64.getMimeDecoder().decode(picture.substring(picture.indexOf(',') + 1)));
                doctor.addProperty("signImage", name);
                JsonObject result = new JsonObject();
                result.addProperty("resultFlag", true);
                result.add("fileId", doctor.get("signImage"));
                return result;
            }
        });
    }

    private static void registerRevisits() {
        StandinServer.register("consult.consultService", "getConsultDetailById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = StandinServer.find("consults", "consultId", call.args.getAsJsonArray().get(0).getAsInt());
                if (consult == null) {
                    throw new RpcException(404, "咨询不存在");
                }
                JsonObject detail = new JsonObject();
                detail.add("consult", consult);
                detail.add("patient", StandinServer.find("patients", "mpiId", consult.get("requestMpi").getAsString()));
                detail.add("requestPatient", detail.get("patient"));
                detail.add("cdrOtherdocs", new JsonArray());
                return detail;
            }
        });
        // (doctorId, tab's status, patient name, start, limit): the doctor's revisit consults;
        // status 0 all, 3 waiting, 4 in progress, 2 ended
        StandinServer.register("consult.consultService", "findRecipeConsultByDoctorIdWithPage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int tab = args.get(1).getAsInt();
                String name = args.get(2).isJsonNull() ? "" : args.get(2).getAsString();
                int start = args.get(3).getAsInt();
                JsonArray list = new JsonArray();
                int skipped = 0;
                for (JsonElement e : list("consults")) {
                    JsonObject consult = e.getAsJsonObject();
                    int status = consult.get("consultStatus").getAsInt();
                    JsonObject patient = StandinServer.find("patients", "mpiId", consult.get("requestMpi").getAsString());
                    boolean inTab = tab == 0 || tab == 3 && status == 0 || tab == 4 && status == 1 || tab == 2 && status >= 2;
                    if (consult.get("requestMode").getAsInt() == 4 && consult.get("exeDoctor").getAsInt() == args.get(0).getAsInt() && inTab
                            && patient.get("patientName").getAsString().contains(name) && skipped++ >= start && list.size() < args.get(4).getAsInt()) {
                        consult.addProperty("statusText", consultStatusText(status));
                        JsonObject model = new JsonObject();
                        model.add("consult", consult);
                        model.add("patient", patient);
                        list.add(model);
                    }
                }
                return list;
            }
        });
        StandinServer.register("eh.recipeOnLineConsultService", "consultFallBackReason", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().get("consultFallBackReasons");
            }
        });
        // (inquireId, cause, flag): the doctor returns a revisit consult not yet ended; the fee goes back
        StandinServer.register("eh.recipeOnLineConsultService", "doctorCancelConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = StandinServer.find("consults", "consultId", args.get(0).getAsInt());
                if (consult == null || consult.get("exeDoctor").getAsInt() != call.doctor().get("doctorId").getAsInt()) {
                    throw new RpcException(609, "咨询不存在");
                }
                if (consult.get("consultStatus").getAsInt() >= 2) {
                    throw new RpcException(609, "咨询已结束，不能退回");
                }
                if (args.get(1).isJsonNull() || args.get(1).getAsString().trim().isEmpty()) {
                    throw new RpcException(609, "请填写退回原因");
                }
                consult.addProperty("consultStatus", 10);
                consult.addProperty("status", 10);
                consult.add("cancelCause", args.get(1));
                consult.addProperty("cancelTime", now());
                return true;
            }
        });
    }

    // ---- recipes ----

    /** The saved recipe row with this id. */
    private static JsonObject recipe(int recipeId) throws RpcException {
        synchronized (recipes) {
            if (recipeId < 1 || recipeId > recipes.size() || recipes.get(recipeId - 1).getAsJsonObject().has("deleted")) {
                throw new RpcException(404, "处方不存在");
            }
            return recipes.get(recipeId - 1).getAsJsonObject();
        }
    }

    private static int status(JsonObject row) {
        return row.getAsJsonObject("recipe").get("status").getAsInt();
    }

    /** Revokes the recipe when it has the status that the call revokes: the result and its words. */
    private static JsonObject revoke(JsonObject row, int revocable) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", status(row) == revocable);
        answer.addProperty("msg", status(row) == revocable ? "" : "处方已审核，不能撤销");
        if (status(row) == revocable) {
            row.getAsJsonObject("recipe").addProperty("status", 15);
            row.addProperty("cancelReason", "医生撤销处方");
        }
        return answer;
    }

    /** What the server asks of a recipe it keeps: drugs, at most 5, and a diagnosis. */
    private static void checkWritten(JsonObject recipe, JsonArray details) throws RpcException {
        if (details.size() == 0) {
            throw new RpcException(609, "请添加药品");
        }
        if (details.size() > 5) {
            throw new RpcException(609, "最多可添加 5 个药品");
        }
        if (!recipe.has("organDiseaseName") || recipe.get("organDiseaseName").getAsString().trim().isEmpty()) {
            throw new RpcException(609, "请选择诊断");
        }
    }

    /**
     * Keeps the recipe and its details with what the server adds: the doctor's, organ's and
     * department's names, the drugs' catalogue data and usage texts, and the prices.
     */
    private static void store(JsonObject row, JsonObject recipe, JsonArray details) {
        JsonObject doctor = StandinServer.find("doctors", "doctorId", row.get("doctorId").getAsInt());
        JsonObject organ = StandinServer.find("organs", "organId", recipe.get("clinicOrgan").getAsInt());
        JsonObject depart = doctor.has("department") ? StandinServer.find("departments", "deptId", doctor.get("department").getAsInt()) : null;
        JsonObject kept = row.has("recipe") ? row.getAsJsonObject("recipe") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : recipe.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                kept.add(e.getKey(), e.getValue());
            }
        }
        kept.add("doctorText", doctor.get("name"));
        kept.add("clinicOrganText", organ.get("name"));
        kept.add("departText", depart == null ? new JsonPrimitive("") : depart.get("name"));
        kept.addProperty("recipeTypeText", new String[]{"", "西药", "中成药", "中药", "膏方"}[kept.get("recipeType").getAsInt()]);
        double price = 0;
        StringBuilder names = new StringBuilder();
        for (JsonElement e : details) {
            JsonObject detail = e.getAsJsonObject();
            JsonObject drug = StandinServer.find("drugs", "drugId", detail.get("drugId").getAsInt());
            detail.add("drugName", drug.get("drugName"));
            detail.add("drugSpec", drug.get("drugSpec"));
            detail.add("drugUnit", drug.get("unit"));
            detail.add("useDoseUnit", drug.get("useDoseUnit"));
            detail.add("pack", drug.get("pack"));
            detail.add("defaultUseDose", drug.get("defaultUseDose"));
            detail.add("organDrugCode", drug.get("organDrugCode"));
            detail.add("salePrice", drug.get("price1"));
            detail.addProperty("usingRateText", usageText("usingRate", detail.get("usingRate")));
            detail.addProperty("usePathwaysText", usageText("usePathway", detail.get("usePathways")));
            price += drug.get("price1").getAsDouble() * detail.get("useTotalDose").getAsDouble();
            names.append(names.length() == 0 ? "" : "、").append(drug.get("drugName").getAsString());
        }
        price = Math.round(price * 100) / 100.0;
        kept.addProperty("price1", price);
        kept.addProperty("price2", price);
        kept.addProperty("actualPrice", price);
        kept.addProperty("recipeDrugName", names.toString());
        kept.addProperty("recipeShowTime", kept.has("signDate") ? kept.get("signDate").getAsLong() : System.currentTimeMillis());
        row.add("recipe", kept);
        row.add("details", details);
    }

    /** The text of a usage key (e.g. "tid"), from the seed's "drugUsage" list of that name. */
    private static String usageText(String list, JsonElement key) {
        if (key == null || key.isJsonNull()) {
            return "";
        }
        for (JsonElement e : StandinServer.data().getAsJsonObject("drugUsage").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key.getAsString())) {
                return e.getAsJsonObject().get("text").getAsString();
            }
        }
        return key.getAsString();
    }

    /**
     * The organ's HIS takes a signed recipe when it knows each drug by its organ code; it keeps it
     * for the patient and the recipe waits for the pharmacist (2). Otherwise it waits to be sent
     * again (11).
     */
    private static void sendToHis(JsonObject row) {
        JsonObject recipe = row.getAsJsonObject("recipe");
        for (JsonElement e : row.getAsJsonArray("details")) {
            JsonElement code = e.getAsJsonObject().get("organDrugCode");
            if (code == null || code.isJsonNull() || code.getAsString().isEmpty()) {
                recipe.addProperty("status", 11);
                return;
            }
        }
        JsonObject his = new JsonObject();
        his.add("organId", recipe.get("clinicOrgan"));
        his.add("mpiId", row.get("mpiId"));
        his.addProperty("recipeCode", "HIS" + recipe.get("recipeId").getAsInt());
        his.addProperty("recipeType", recipe.get("recipeType").getAsString());
        his.add("clinicOrganText", recipe.get("clinicOrganText"));
        his.add("departText", recipe.get("departText"));
        his.add("organDiseaseName", recipe.get("organDiseaseName"));
        his.addProperty("signDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(recipe.get("signDate").getAsLong())));
        his.add("detailData", row.get("details"));
        list("hisRecipes").add(his);
        recipe.addProperty("status", 2);
    }

    private static String tips(int status) {
        switch (status) {
            case 0:
                return "未签名";
            case 1:
                return "待处理";
            case 2:
                return "待审核";
            case 11:
                return "医院确认中，提交医院系统失败";
            case 15:
                return "已撤销";
            default:
                return "";
        }
    }

    /** A recipe of the doctor (and of the patient, when given) that is not deleted. */
    private static boolean shown(JsonObject row, int doctorId, String mpiId) {
        return !row.has("deleted") && row.get("doctorId").getAsInt() == doctorId
                && (mpiId == null || mpiId.equals(row.get("mpiId").getAsString()));
    }

    private static JsonObject recipeAndPatient(JsonObject row) {
        JsonObject item = new JsonObject();
        JsonObject recipe = row.getAsJsonObject("recipe").deepCopy();
        recipe.addProperty("showTip", tips(status(row)));
        item.add("recipe", recipe);
        item.add("patient", StandinServer.find("patients", "mpiId", row.get("mpiId").getAsString()));
        return item;
    }

    private static JsonObject issue(String lvl, String detail) {
        JsonObject issue = new JsonObject();
        issue.addProperty("lvl", lvl);
        issue.addProperty("detail", detail);
        return issue;
    }

    private static JsonObject commonRecipe(int id) throws RpcException {
        for (JsonElement e : list("commonRecipes")) {
            if (e.getAsJsonObject().getAsJsonObject("commonRecipe").get("commonRecipeId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new RpcException(404, "常用方不存在");
    }

    // ---- diagnoses, patients, consults ----

    /**
     * The organ's diagnoses that the doctor's recipes name, the most used first, then those the
     * seed marks as the doctor's ("commonFor").
     */
    private static JsonArray commonDiseases(int doctorId, int organId) {
        Map<String, Integer> uses = new HashMap<>();
        synchronized (recipes) {
            for (JsonElement e : recipes) {
                JsonObject row = e.getAsJsonObject();
                if (shown(row, doctorId, null)) {
                    for (String name : row.getAsJsonObject("recipe").get("organDiseaseName").getAsString().split("；")) {
                        uses.merge(name, 1, Integer::sum);
                    }
                }
            }
        }
        List<JsonObject> common = new ArrayList<>();
        for (JsonElement e : list("diseases")) {
            JsonObject diseas = e.getAsJsonObject();
            boolean marked = diseas.has("commonFor") && diseas.getAsJsonArray("commonFor").contains(new JsonPrimitive(doctorId));
            if (diseas.get("organId").getAsInt() == organId && (marked || uses.containsKey(diseas.get("diseasName").getAsString()))) {
                common.add(diseas);
            }
        }
        common.sort((a, b) -> uses.getOrDefault(b.get("diseasName").getAsString(), 0) - uses.getOrDefault(a.get("diseasName").getAsString(), 0));
        JsonArray list = new JsonArray();
        common.forEach(list::add);
        return list;
    }

    /** Whether the patient has an ID number. */
    private static boolean hasIdCard(String mpiId) {
        JsonObject patient = StandinServer.find("patients", "mpiId", mpiId);
        return patient != null && patient.has("certificate") && !patient.get("certificate").getAsString().isEmpty();
    }

    private static String consultStatusText(int status) {
        switch (status) {
            case 0:
                return "待接收";
            case 1:
                return "咨询中";
            case 3:
                return "已拒绝";
            case 9:
                return "已取消";
            case 10:
                return "已退回";
            default:
                return "已结束";
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A list of the data, made empty when the seed has none. */
    static JsonArray list(String name) {
        if (!StandinServer.data().has(name)) {
            StandinServer.data().add(name, new JsonArray());
        }
        return StandinServer.data().getAsJsonArray(name);
    }

    private RecipeServices() {
    }
}
