/*
 * Builds a request's URL and body from a CKServiceParam and parses the JSON reply into the
 * response class given at construction. setParam must run before doRequest, and parseResponse
 * after it. CKServiceResponseCertSearch is parsed by hand so that its contents become a map of
 * string arrays; every other class goes straight through fastjson.
 */
package net.belrerix.pki.cloudkey.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.belrerix.pki.cloudkey.model.pojo.CKServiceParam;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponse;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseCertSearch;

public final class JsonServiceRequest<E extends CKServiceResponse> extends BaseServiceRequest {
	private Class<E> responseClass;
	private CKServiceParam param;
	private E response;

	String baseUrl;

	public JsonServiceRequest(Class<E> resultTo) {
		this.responseClass = resultTo;
	}

	protected final void setParam(CKServiceParam param) {
		this.param = param;
		super.setRequestBody(this.param.toJsonString());
		super.setRequestUrl(this.param.getRequestUrl());

		String url = null;
		if (baseUrl != null) {
			if (!baseUrl.endsWith("/")) {
				// The slash is stored back into baseUrl, so base "srv/api" with path "sign" gives
				// "srv/api/sign".
				baseUrl = baseUrl + "/";
			}
			url = baseUrl;
		}

		// 使用动态服务器地址
		if (url != null) {
			// When baseUrl is set, this replaces the URL taken from the param just above.
			super.setRequestUrl(baseUrl + this.param.getResourcePath());
		}
	}

	@Override
	protected final E parseResponse() {
		String jsonTxt = super.getResponseText();
		int httpCode=super.getHttpCode();

		try {

			if (responseClass == CKServiceResponseCertSearch.class){
				JSONObject jsonObject = JSON.parseObject(jsonTxt);
				CKServiceResponseCertSearch certSearch = new CKServiceResponseCertSearch();
				CKServiceResponse.ResponseResult responseResult = new CKServiceResponse.ResponseResult();
				responseResult.setMsg(jsonObject.getJSONObject("responseResult").getString("msg"));
				responseResult.setStatus(jsonObject.getJSONObject("responseResult").getInteger("status"));
				certSearch.setResponseResult(responseResult);
				if(jsonObject.containsKey("contents")){
					JSONObject contentsObject =jsonObject.getJSONObject("contents");
					Set<String> keys = contentsObject.keySet();
					CKServiceResponseCertSearch.Contents contents = new CKServiceResponseCertSearch.Contents();
					Map<String, String[]> map = new HashMap<String, String[]>();
					// Each key of contents maps to a JSON array that is copied into a String[];
					// when there is no contents key, contents stays unset.
					for (String key : keys) {
						JSONArray jsonArray = contentsObject.getJSONArray(key);
						map.put(key, jsonArray.toArray(new String[jsonArray.size()]));
					}
					contents.setUserCertBase64(map);
					certSearch.setContents(contents);
				}
				response= (E) certSearch;
			}else{
				response = JSON.parseObject(jsonTxt, responseClass);
			}

			// When parsing yields null, a fresh instance is made with status -1 and a null msg, so
			// callers still get an object that carries the HTTP code.
			if (response == null) {
				response = responseClass.newInstance();
				CKServiceResponse.ResponseResult responseResult = new CKServiceResponse.ResponseResult();
				responseResult.setMsg(null);
				responseResult.setStatus(-1);
				response.setResponseResult(responseResult);
			}
			response.setHttpCode(httpCode);
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
