package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's prescription calls: the organ's drugs (seed "drugs"), usage options,
 * saving, loading, signing and listing written recipes (kept in memory), the pharmacist's audit
 * right, the doctor's hand-written seal and the consult detail that the revisit chat shows.
 */
final class RecipeServices {
    /** The written recipes (data "recipes"): rows of recipe, details, mpiId and doctorId; a recipe's id is its row number. */
    private static final JsonArray recipes = list("recipes");

    static {
        StandinServer.register("eh.drugListService", "searchDrugList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String name = args.get(2).getAsString();
                JsonArray found = new JsonArray();
                for (JsonElement drug : StandinServer.data().getAsJsonArray("drugs")) {
                    if (drug.getAsJsonObject().get("drugName").getAsString().contains(name)) {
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
        StandinServer.register("eh.recipeService", "saveRecipeData", new Handler() {
            @Override
            public Object handle(Call call) throws StandinServer.RpcException {
                JsonArray args = call.args.getAsJsonArray();
                if (args.get(1).getAsJsonArray().size() == 0) {
                    throw new StandinServer.RpcException(609, "请添加药品");
                }
                JsonObject recipe = args.get(0).getAsJsonObject();
                synchronized (recipes) {
                    recipe.addProperty("recipeId", recipes.size() + 1);
                    recipe.addProperty("status", 0);
                    JsonObject row = new JsonObject();
                    row.add("recipe", recipe);
                    row.add("details", args.get(1));
                    row.add("mpiId", args.get(2));
                    row.add("doctorId", args.get(3));
                    recipes.add(row);
                    return recipes.size();
                }
            }
        });
        StandinServer.register("eh.recipeListService", "findRecipeListByDoctorAndPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String mpiId = args.get(1).isJsonNull() ? null : args.get(1).getAsString();
                JsonArray list = new JsonArray();
                synchronized (recipes) {
                    for (JsonElement row : recipes) {
                        if (mpiId == null || mpiId.equals(row.getAsJsonObject().get("mpiId").getAsString())) {
                            JsonObject item = new JsonObject();
                            item.add("recipe", row.getAsJsonObject().get("recipe"));
                            for (JsonElement patient : StandinServer.data().getAsJsonArray("patients")) {
                                if (patient.getAsJsonObject().get("mpiId").getAsString().equals(row.getAsJsonObject().get("mpiId").getAsString())) {
                                    item.add("patient", patient);
                                }
                            }
                            list.add(item);
                        }
                    }
                }
                return list;
            }
        });
        StandinServer.register("eh.recipeService", "findRecipeAndDetailsById", new Handler() {
            @Override
            public Object handle(Call call) throws StandinServer.RpcException {
                JsonObject row = recipe(call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject model = new JsonObject();
                model.add("recipe", row.get("recipe"));
                model.add("recipedetails", row.get("details"));
                model.add("patient", StandinServer.find("patients", "mpiId", row.get("mpiId").getAsString()));
                model.addProperty("tips", row.getAsJsonObject("recipe").get("status").getAsInt() == 2 ? "待审核" : "未签名");
                return model;
            }
        });
        StandinServer.register("eh.prescriptionService", "getIntellectJudicialFlag", new Handler() {
            @Override
            public Object handle(Call call) {
                return 0;
            }
        });
        StandinServer.register("eh.recipeService", "recipeCanDelivery", new Handler() {
            @Override
            public Object handle(Call call) {
                return true;
            }
        });
        StandinServer.register("eh.recipeService", "doSignRecipe", new Handler() {
            @Override
            public Object handle(Call call) throws StandinServer.RpcException {
                JsonArray args = call.args.getAsJsonArray();
                if (args.get(1).getAsJsonArray().size() == 0) {
                    throw new StandinServer.RpcException(609, "请添加药品");
                }
                JsonObject row = recipe(args.get(0).getAsJsonObject().get("recipeId").getAsInt());
                JsonObject recipe = args.get(0).getAsJsonObject();
                recipe.addProperty("status", 2);
                recipe.addProperty("signDate", System.currentTimeMillis());
                row.add("recipe", recipe);
                row.add("details", args.get(1));
                JsonObject result = new JsonObject();
                result.addProperty("recipeId", recipe.get("recipeId").getAsInt());
                result.addProperty("signResult", true);
                return result;
            }
        });
        StandinServer.register("eh.recipeListService", "findHistoryRecipeList", new Handler() {
            @Override
            public Object handle(Call call) {
                int last = call.args.getAsJsonArray().get(1).getAsInt();
                JsonArray list = new JsonArray();
                synchronized (recipes) {
                    for (int i = recipes.size() - 1; i >= 0 && list.size() < 10; i--) {
                        JsonObject row = recipes.get(i).getAsJsonObject();
                        if (last == 0 || i + 1 < last) {
                            JsonObject item = new JsonObject();
                            item.add("recipe", row.get("recipe"));
                            item.add("patient", StandinServer.find("patients", "mpiId", row.get("mpiId").getAsString()));
                            list.add(item);
                        }
                    }
                }
                return list;
            }
        });
        StandinServer.register("basic.doctorService", "auditPrescriptionOrNot", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject doctor = StandinServer.find("doctors", "doctorId", call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject answer = new JsonObject();
                answer.addProperty("result", doctor != null && doctor.get("userType").getAsInt() == 5);
                return answer;
            }
        });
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
            public Object handle(Call call) throws StandinServer.RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject doctor = StandinServer.find("doctors", "doctorId", args.get(0).getAsInt());
                if (doctor == null || args.get(1).isJsonNull() || args.get(1).getAsString().isEmpty()) {
                    throw new StandinServer.RpcException(609, "签名图片为空");
                }
                doctor.addProperty("signImage", "seal-" + args.get(0).getAsInt() + "-" + args.get(1).getAsString().hashCode());
                JsonObject result = new JsonObject();
                result.addProperty("resultFlag", true);
                result.add("fileId", doctor.get("signImage"));
                return result;
            }
        });
        StandinServer.register("eh.diseasService", "findCommonDiseasByDoctorIdAndOrganId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return commonDiseases(args.get(0).getAsInt(), args.get(1).getAsInt());
            }
        });
        StandinServer.register("eh.diseasService", "findDiseasByNameOrCode", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int organId = args.get(0).getAsInt();
                String key = args.get(1).isJsonNull() ? "" : args.get(1).getAsString().trim().toUpperCase();
                int start = args.size() > 2 ? args.get(2).getAsInt() : 0;
                JsonArray found = new JsonArray();
                int skipped = 0;
                for (JsonElement e : StandinServer.data().getAsJsonArray("diseases")) {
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
        StandinServer.register("consult.commonConsultService", "checkPatientIdCard", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject bean = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.addProperty("result", hasIdCard(bean.get("mpiId").getAsString()));
                answer.addProperty("msg", hasIdCard(bean.get("mpiId").getAsString()) ? "" : "该患者还未填写身份证信息，不能开处方");
                return answer;
            }
        });
        StandinServer.register("nc.networkclinicService", "checkPatientIdCard", new Handler() {
            @Override
            public Object handle(Call call) {
                return hasIdCard(call.args.getAsJsonArray().get(1).getAsString());
            }
        });
        StandinServer.register("consult.consultService", "getConsultDetailById", new Handler() {
            @Override
            public Object handle(Call call) throws StandinServer.RpcException {
                JsonObject consult = StandinServer.find("consults", "consultId", call.args.getAsJsonArray().get(0).getAsInt());
                if (consult == null) {
                    throw new StandinServer.RpcException(404, "咨询不存在");
                }
                JsonObject detail = new JsonObject();
                detail.add("consult", consult);
                detail.add("patient", StandinServer.find("patients", "mpiId", consult.get("requestMpi").getAsString()));
                detail.add("requestPatient", detail.get("patient"));
                return detail;
            }
        });
    }

    /**
     * The organ's diagnoses that the doctor's recipes name, the most used first, then those the
     * seed marks as the doctor's ("commonFor").
     */
    private static JsonArray commonDiseases(int doctorId, int organId) {
        java.util.Map<String, Integer> uses = new java.util.HashMap<>();
        synchronized (recipes) {
            for (JsonElement row : recipes) {
                JsonObject recipe = row.getAsJsonObject().getAsJsonObject("recipe");
                if (row.getAsJsonObject().get("doctorId").getAsInt() == doctorId && recipe.has("organDiseaseName")) {
                    for (String name : recipe.get("organDiseaseName").getAsString().split("；")) {
                        uses.merge(name, 1, Integer::sum);
                    }
                }
            }
        }
        java.util.List<JsonObject> common = new java.util.ArrayList<>();
        for (JsonElement e : StandinServer.data().getAsJsonArray("diseases")) {
            JsonObject diseas = e.getAsJsonObject();
            boolean marked = diseas.has("commonFor") && diseas.getAsJsonArray("commonFor").contains(new com.google.gson.JsonPrimitive(doctorId));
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

    /** A list of the data, made empty when the seed has none. */
    static JsonArray list(String name) {
        if (!StandinServer.data().has(name)) {
            StandinServer.data().add(name, new JsonArray());
        }
        return StandinServer.data().getAsJsonArray(name);
    }

    /** The saved recipe row with this id. */
    private static JsonObject recipe(int recipeId) throws StandinServer.RpcException {
        synchronized (recipes) {
            if (recipeId < 1 || recipeId > recipes.size()) {
                throw new StandinServer.RpcException(404, "处方不存在");
            }
            return recipes.get(recipeId - 1).getAsJsonObject();
        }
    }

    private RecipeServices() {
    }
}
