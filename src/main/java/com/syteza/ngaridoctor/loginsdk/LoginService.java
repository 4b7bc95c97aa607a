/*
 * Retrofit interface for login and doctor-side calls. logon/ paths serve login, logout, the
 * current session and client registration. The *.jsonRequest posts name a serviceId and method in
 * NgariJsonPost and pass their arguments as ArrayItem parameters. LoginManager uses login,
 * loginWithSlide, thirdPartLogin, logout, getCurrentUrt, registerClient and queryConfigForSDK.
 * Each returned Observable sends nothing until subscribed.
 */
package com.syteza.ngaridoctor.loginsdk;

import com.syteza.ngaridoctor.http.request_legency.UserLoginRequest;
import com.syteza.ngaridoctor.http.request_legency.UserLoginWithSlideRequest;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.loginsdk.entry.LoginInfo;

import eh.entity.bus.BusCustomName;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface LoginService {

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.recipeConfigService",method = "getRecipeMode")
    Observable<String> getRecipeMode(@ArrayItem String doctor);

    @GET("logon/logout")
    Observable<Object> logout();

    /**
     * LoginManager treats the response's code 200 as a live session.
     */
    @GET("logon/currentUrt")
    Observable<UserInfoResponse> getCurrentUrt();

 /**
  * Emits the client id string, which LoginManager stores and sends as X-Client-Id.
  */
 @POST("logon/client")
    Observable<String> registerClient(@Body ClientInfo clientInfo);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "vad.servicePackDoctorService",method = "showServicePack")
    Observable<Boolean> showServicePack(@ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "vad.servicePackDoctorService",method = "showServicePackOwn")
    Observable<Boolean> showServicePackOwn(@ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "consult.consultOPService",method = "getConsultNameConfig")
    Observable<BusCustomName> getConsultNameConfig(@ArrayItem String organId);

   @POST("logon/login")
    Observable<UserInfoResponse> login(@Body UserLoginRequest loginRequest);


    @POST("logon/vlogin")
    Observable<UserInfoResponse> loginWithSlide(@Body UserLoginWithSlideRequest loginRequest);
    /**
     * Takes the signed LoginInfo built by thirdPartyLogin.
     */
    @POST("logon/tlogin")
    Observable<UserInfoResponse> thirdPartLogin(@Body LoginInfo loginInfo);
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "basic.userAgreementService",method = "updateAgreeStatus")
    Observable<String> updateAgreeStatus(@ArrayItem String  name,@ArrayItem  String version,@ArrayItem  String loginName);



    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.qrcodeLoginService",method = "scanedQrcode")
    Observable<String> scanedQrcode(@ArrayItem String qrcode);
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.qrcodeLoginService",method = "confirmQrLogin")
    Observable<String> confirmQrLogin(@ArrayItem String qrcode);
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.qrcodeLoginService",method = "cancelQrLogin")
    Observable<String> cancelQrLogin(@ArrayItem String qrcode);
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.appConfigService",method = "getNgariToken")
    Observable<String> getNgariToken(@ArrayItem String entrance);
    /**
     * LoginManager passes "APP_SDK", "ngari-doctor" and the app key, in that order, and parses the
     * returned string as JSON with a props object.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.appConfigService",method = "queryConfigForSDK")
    Observable<String> queryConfigForSDK(@ArrayItem String param,@ArrayItem String action,@ArrayItem String useId);
}
