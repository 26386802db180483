/*
 * Wraps an HttpUtils client for form-style requests and hands each reply back as an org.json
 * object. Both send paths build RequestParams through generateParams, which copies headers, turns
 * params into query or body fields, and replaces a sign_key entry with an MD5 sign made by
 * signParams. The asynchronous send reports success, HTTP failure or a missing client through one
 * callback, each as a JSON object with a status. sendSync returns such an object directly. The
 * handle of the latest async request is kept so that cancelHttp can stop it.
 */
package com.mellerel.demo.platform.sdk;

import android.text.TextUtils;

import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelPublicVariables;
import com.mellerel.framework.util.HttpUtils;
import com.mellerel.framework.util.MelleRelLog;
import com.mellerel.framework.util.StringUtil;
import com.mellerel.framework.util.crypt.Base64;
import com.mellerel.framework.util.exception.HttpException;
import com.mellerel.framework.util.http.HttpHandler;
import com.mellerel.framework.util.http.RequestParams;
import com.mellerel.framework.util.http.callback.RequestCallBack;
import com.mellerel.framework.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class MelleRelDemoHttpApi {
    private static final String TAG = MelleRelDemoHttpApi.class.getSimpleName();
    private HttpUtils mHttpUtils = null;
    /**
     * Only the most recent async request is held here, because each send overwrites it, so
     * cancelHttp can reach only that one.
     */
    private HttpHandler<JSONObject> mHandler = null;

    public MelleRelDemoHttpApi() {
        mHttpUtils = new HttpUtils(MelleRelPublicVariables.httpTimeOut);
    }

    public void send(MelleRelHttpApi.MelleRelHttpMethod method, String url, Map<String, String> params, IHttpRequestJsonCallBack callBack) {
        send(method, url, null, params, callBack);
    }

    /**
     * The callback gets a JSON object in each outcome it reports: the parsed body on success,
     * status ERROR_HTTP_JSON when the body is null or fails to reparse, ERROR_HTTP with desc on
     * transport failure, and ERROR_NOT_INIT_HTTP when there is no client. A null callBack is
     * allowed and the result is dropped.
     */
    public void send(MelleRelHttpApi.MelleRelHttpMethod method, String url, Map<String, String> headers, Map<String, String> params, final IHttpRequestJsonCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        generateParams(requestParams, method, headers, params);
        MelleRelLog.d(TAG, "url=" + url + " requestParams:" + requestParams.toString());

        if (mHttpUtils != null) {
            mHandler = mHttpUtils.send(method.toHttpMethod(), url, requestParams, new RequestCallBack<JSONObject>() {

                @Override
                public void onCancelled() {
                    super.onCancelled();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // The framework JSONObject is converted to org.json by serialising it to text
                    // and parsing that text, so callers see only org.json types.
                    org.json.JSONObject obj = null;
                    // A null body still arrives as HTTP success, so an error object is built in
                    // its place instead of passing null on.
                    if (response == null) {
                        MelleRelLog.d(TAG, "response=null");
                        try {
                            obj = new org.json.JSONObject();
                            obj.put("status", ErrorCode.ERROR_HTTP_JSON);
                            obj.put("msg", "http请求成功,但是返回的数据生成json失败,返回的response=null");
                            MelleRelLog.d(TAG, obj.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        MelleRelLog.d(TAG, response.toString());
                        try {
                            obj = new org.json.JSONObject(response.toString());
                        } catch (JSONException e1) {
                            try {
                                obj = new org.json.JSONObject();
                                obj.put("status", ErrorCode.ERROR_HTTP_JSON);
                                obj.put("msg", "http请求成功,但是返回的数据生成json失败");
                                MelleRelLog.d(TAG, obj.toString());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            e1.printStackTrace();
                        }
                    }

                    if (callBack != null) {
                        callBack.callBack(obj);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    try {
                        org.json.JSONObject obj = new org.json.JSONObject();
                        // Failure objects carry their text under desc, while the success-path
                        // error objects use msg.
                        obj.put("status", ErrorCode.ERROR_HTTP);
                        obj.put("desc", msg);
                        MelleRelLog.d(TAG, obj.toString() + ", " + toString());
                        if (callBack != null) {
                            callBack.callBack(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // This runs only when mHttpUtils is null, and the callback is invoked directly on the
            // calling thread.
            try {
                org.json.JSONObject obj = new org.json.JSONObject();
                obj.put("status", ErrorCode.ERROR_NOT_INIT_HTTP);
                obj.put("desc", "not init http");
                MelleRelLog.d(TAG, obj.toString());
                if (callBack != null) {
                    callBack.callBack(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public org.json.JSONObject sendSync(MelleRelHttpApi.MelleRelHttpMethod method, String url, Map<String, String> params) {
    	return sendSync(method, url, null, params);
    }
    
    /**
     * Before anything else, a data entry holding the Base64 of the device data string is written
     * into params. params must therefore be non-null and modifiable, and the caller's map keeps
     * that entry afterwards.
     */
    public org.json.JSONObject sendSync(MelleRelHttpApi.MelleRelHttpMethod method, String url, Map<String, String> headers, Map<String, String> params) {
		params.put("data", Base64.encode(MelleRelManager.getInstance().getDeviceData().getBytes()));
    	RequestParams requestParams = new RequestParams();
    	generateParams(requestParams, method, headers, params);
    	JSONObject json = null;
        MelleRelLog.d(TAG, "url=" + url + " requestParams:" + requestParams.toString());
        if (mHttpUtils != null) {
			try {
				json = mHttpUtils.sendSync(method.toHttpMethod(), url, requestParams, JSONObject.class);
			} catch (HttpException e) {
				e.printStackTrace();
			}
        }
        
        // A null reply covers both a thrown HttpException and a missing client, and both become
        // the same ERROR_HTTP object.
        if (json == null) {
        	json = new JSONObject();
        	json.put("status", ErrorCode.ERROR_HTTP);
			json.put("desc", "http error");
		}
        MelleRelLog.d(TAG, json.toString());
        
        org.json.JSONObject object = null;
        // The reply is converted to org.json through its text, as in send. If that fails, the
        // block below supplies an http error object in its place.
        try {
			object = new org.json.JSONObject(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
        
        if (object == null) {
        	try {
        		object = new org.json.JSONObject();
        		object.put("status", ErrorCode.ERROR_HTTP);
        		object.put("desc", "http error");
        	} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        return object;
    }

    /**
     * Cancels the stored handle and clears it, so a second call does nothing.
     */
    public void cancelHttp() {
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    /**
     * Headers are added for any method, but params go in only for GET, as query parameters, and
     * POST, as body fields. Other methods send no params. A sign_key entry becomes a sign field
     * holding the signParams digest, and sign_key itself is not sent.
     */
    private void generateParams(RequestParams requestParams, MelleRelHttpApi.MelleRelHttpMethod method, Map<String, String> headers, Map<String, String> params) {
        if (headers != null && !headers.isEmpty()) {
            Iterator<String> iter = headers.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                requestParams.addHeader(key, headers.get(key));
            }
        }

        if (params != null && !params.isEmpty()) {
            if (method.equals(MelleRelHttpApi.MelleRelHttpMethod.GET)) {
                Iterator<String> iter = params.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if ("sign_key".equals(key)) {
                        requestParams.addQueryStringParameter("sign", signParams(params));
                    } else {
                        requestParams.addQueryStringParameter(key, params.get(key));
                    }
                }
            } else if (method.equals(MelleRelHttpApi.MelleRelHttpMethod.POST)) {
                Iterator<String> iter = params.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if ("sign_key".equals(key)) {
                        requestParams.addBodyParameter("sign", signParams(params));
                    } else {
                        requestParams.addBodyParameter(key, params.get(key));
                    }
                }
            }
        }
    }
    
    /**
     * Sorts the entries by key, joins every pair except sign_key as key=value with &, then takes
     * the MD5 of that string with the sign_key value appended. Example: {b=2, a=1, sign_key=K}
     * gives "a=1&b=2" and then MD5("a=1&b=2K"). If sign_key is the only entry, the joined string
     * stays empty and "" is returned without hashing.
     */
    private String signParams(Map<String, String> paramMap) {
        ArrayList<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(paramMap.entrySet());

        // 对infoIds中的元素按其Key值从小到大排序
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1,
                    Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        String paramStr = "";
        for (int i = 0; i < infoIds.size(); i++) {
            if ("sign_key".equals(infoIds.get(i).getKey())) {
                continue;
            }

            // The first pair gets no leading &. The emptiness test works because every appended
            // pair contains at least "=".
            if (TextUtils.isEmpty(paramStr)) {
                paramStr += String.format("%s=%s", infoIds.get(i).getKey(), infoIds.get(i).getValue());
            } else {
                paramStr += String.format("&%s=%s", infoIds.get(i).getKey(), infoIds.get(i).getValue());
            }
        }

        if (!TextUtils.isEmpty(paramStr)) {
            paramStr = StringUtil.MD5(paramStr + paramMap.get("sign_key"));
        }

        return paramStr;
    }
}
