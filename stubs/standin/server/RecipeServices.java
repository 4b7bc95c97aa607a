package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's prescription calls: the organ's drugs (seed "drugs"), usage options,
 * saving a written recipe and listing the saved ones; recipes are kept in memory.
 */
final class RecipeServices {
    private static final JsonArray recipes = new JsonArray();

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
    }

    private RecipeServices() {
    }
}
