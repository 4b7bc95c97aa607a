/*
 * Declares recipe-related backend calls as a Retrofit interface whose methods each return an
 * RxJava Observable of the parsed reply and POST to the same "*.jsonRequest" path. Most methods
 * name the target with @NgariJsonPost, the same serviceId and method pair that ContinueSignRequest
 * writes by hand, and pass their arguments as @ArrayItem parameters in declaration order.
 * getDoctorRiskTip instead names the service through X-Service-Id and X-Service-Method headers and
 * takes a prebuilt RequestBody.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.response_legency.RecipeBean;
import com.syteza.ngaridoctor.recipe.response.DaoZhenResponse;
import com.syteza.ngaridoctor.recipe.response.HosRecipeListResponse;
import com.syteza.ngaridoctor.recipe.response.ParamBean;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;
import com.syteza.ngaridoctor.recipe.response.RecipePDFBean;
import com.syteza.ngaridoctor.recipe.response.SignImageDataBan;
import com.syteza.ngaridoctor.recipe.response.UsingRateAndPathwayBean;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface RecipeRequestApi {
    /**
     * Takes the same recipe and detail list that ContinueSignRequest sends for
     * continueSignAfterCheckFailed, on the same sign service.
     */
    @NgariJsonPost(serviceId = "eh.recipeSignService",method = "doSignRecipeExt")
    @POST("*.jsonRequest")
    Observable<RecipeBean.BodyBean> signRecipeExt(@ArrayItem Recipe recipeBean, @ArrayItem List<Recipedetail> details);

    @NgariJsonPost(serviceId = "basic.doctorExtendService",method = "getByDoctorId")
    @POST("*.jsonRequest")
    Observable<SignImageDataBan> getSignImageByDoctorId(@ArrayItem int DoctorId);

    /**
     * Sends the recipe with its details and receives a Boolean answer.
     */
    @NgariJsonPost(serviceId = "eh.recipeService",method = "recipeCanDelivery")
    @POST("*.jsonRequest")
    Observable<Boolean> recipeCanDelivery(@ArrayItem Recipe recipe, @ArrayItem List<Recipedetail> details);

    /**
     * Returns a RecipePDFBean carrying the PDF data together with seal size, position and signing
     * mode settings.
     */
    @NgariJsonPost(serviceId = "eh.eSignService",method = "signCreateRecipePDF")
    @POST("*.jsonRequest")
    Observable<RecipePDFBean> signCreateRecipePdf(@ArrayItem int recipeId);


    @Headers({
            "X-Service-Id:eh.recipeTipConfigService",
            "X-Service-Method:getDoctorRiskTip"
    })
    @POST("*.jsonRequest")
    Observable<ParamBean> getDoctorRiskTip(@Body RequestBody requestBody);


    @NgariJsonPost(serviceId = "pm.healthAssessService",method = "queryDeleted")
    @POST("*.jsonRequest")
    Observable<String> queryDeleted(@ArrayItem String xml, @ArrayItem String code);



    @NgariJsonPost(serviceId = "eh.eSignService",method = "saveSignRecipePDF")
    @POST("*.jsonRequest")
    Observable<String> saveSignRecipePdf(@ArrayItem String data, @ArrayItem int doctorId, @ArrayItem String pdfName);






    /**
     * Takes a single key and returns its values as a list of strings.
     */
    @NgariJsonPost(serviceId = "eh.recipePreserveService",method = "redisGetForSet")
    @POST("*.jsonRequest")
    Observable<ArrayList<String>> getRedisSet(@ArrayItem String key);

    /**
     * Boxed Integer parameters allow null for doctorId or patientId, unlike the int parameters
     * used elsewhere.
     */
    @NgariJsonPost(serviceId = "eh.recipeService",method = "getHosRecipeList")
    @POST("*.jsonRequest")
    Observable<HosRecipeListResponse> getHosRecipeList(@ArrayItem Integer doctorId, @ArrayItem Integer patientId, @ArrayItem String cardId);



    @NgariJsonPost(serviceId = "eh.prescriptionService",method = "getIntellectJudicialFlag")
    @POST("*.jsonRequest")
    Observable<Integer> getIntellectJudicialFlag(@ArrayItem Integer organId);

    /**
     * cardType and isUpdate are plain ints passed through as given; the reply is the resulting
     * Patient.
     */
    @NgariJsonPost(serviceId = "eh.patientService",method = "getOrUpdatePatient")
    @POST("*.jsonRequest")
    Observable<Patient> getOrUpdatePatient(@ArrayItem Patient patient, @ArrayItem int cardType, @ArrayItem int isUpdate);


    @NgariJsonPost(serviceId = "eh.prescriptionService",method = "analysis")
    @POST("*.jsonRequest")
    Observable<DaoZhenResponse> analyzeRecipe(@ArrayItem Recipe recipe, @ArrayItem List<Recipedetail> details);

    /**
     * start and limit page the list, e.g. start 0 and limit 10 for the first ten entries.
     */
    @NgariJsonPost(serviceId = "eh.recipeListService",method = "findRecipeListByDoctorAndPatient")
    @POST("*.jsonRequest")
    Observable<ArrayList<RecipeAndPatient>> findRecipeListByDoctorAndPatient(@ArrayItem int doctorId, @ArrayItem String mpiId, @ArrayItem int start, @ArrayItem int limit);

    @NgariJsonPost(serviceId = "consult.consultMessageService",method = "doctorSendArticleMsg")
    @POST("*.jsonRequest")
    Observable<Boolean> sendDoctorArticleMsg(@ArrayItem int consultId, @ArrayItem String mpiId, @ArrayItem int doctorID);

    @NgariJsonPost(serviceId = "eh.configurationCenterUtils",method = "getConfiguration")
    @POST("*.jsonRequest")
    Observable<Boolean> getConfiguration(@ArrayItem int organId, @ArrayItem String param);

    @NgariJsonPost(serviceId = "eh.recipeService",method = "sendNewRecipeToHIS")
    @POST("*.jsonRequest")
    Observable<Integer> sendNewRecipeToHis(@ArrayItem int recipeId);

    /**
     * The only method that has no arguments, and it also sets an explicit JSON Content-Type header
     * with UTF-8.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @NgariJsonPost(serviceId = "eh.drugToolService",method = "getUsingRateAndUsePathway")
    @POST("*.jsonRequest")
    Observable<UsingRateAndPathwayBean> getUsingRateAndPathway();

}
