/*
 * Sends one HTTP request per call on a background thread and hands the decoded reply back through
 * a Callback on the thread that started the call. An execAsyncMethod overload stores the context,
 * base URL and response mode in Connector fields, may show a progress dialog, then starts a
 * JSONConnectMethod thread with the path, labels and values. That thread sends either a GET with a
 * query string or a form-encoded POST, retries when a socket times out, and turns a JSON body into
 * nested Maps and Lists through toMap, toList and fromJson, or keeps the body as a String. The
 * dialog is dismissed and callFinished or callFailed is run by posting to a Handler.
 */
package com.alleno.photo.flipbook.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alleno.photo.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * m_dialogProgress is transient, so the dialog is left out when a Connector is serialized.
 */
public class Connector implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TAG = "Flipbook Connector";
	
	/**
	 * Both methods do nothing by default, so a subclass overrides only what it needs; they run on
	 * the thread that called execAsyncMethod, via the worker's Handler.
	 */
	public static class Callback{
		public void callFailed() { }
		public void callFinished(Object result, int statusCode) { }
	}

	/**
	 * Set on each call and null when no dialog was asked for; the worker dismisses it on the
	 * caller's thread before running the callback.
	 */
	protected transient ProgressDialog m_dialogProgress;
	protected Context m_context;    

	public String CONST_HOST_SERVERURL = "http://api.example/API/";
	/**
	 * The base URL the worker actually uses; it is read when the request runs, so another call on
	 * the same Connector changes it for a request still pending.
	 */
	public String HOST_URL = "";
	
	/**
	 * True parses the body as JSON into Map or List; false hands the raw body String to the
	 * callback.
	 */
	boolean mTypeJson = true;

	/**
	 * Sends a POST to the default base URL and parses the reply as JSON.
	 */
	public void execAsyncMethod(String url, String[] labels, String[] param, Callback callBack, Context context, boolean showDialog) {
		this.m_context = context;
		mTypeJson = true;
		HOST_URL = CONST_HOST_SERVERURL;
		
		if(showDialog){
	        // Indeterminate and cancelable by the user; the context must be one that can show a
	        // dialog.
	        m_dialogProgress = ProgressDialog.show(this.m_context, "", m_context.getResources().getString(R.string.loading), true, true);  
		}
		else
			m_dialogProgress = null;
		
		JSONConnectMethod connectMethod = new JSONConnectMethod(url, callBack);
		connectMethod.call(labels, param , false);
	}
	
	/**
	 * Sends a GET to the default base URL and parses the reply as JSON.
	 */
	public void execAsyncMethod(String url, String[] labels, String[] param, Callback callBack, Context context, boolean showDialog, boolean typeget) {
		this.m_context = context;
		mTypeJson = true;
		HOST_URL = CONST_HOST_SERVERURL;
		
		if(showDialog){
	        m_dialogProgress = ProgressDialog.show(this.m_context, "", m_context.getResources().getString(R.string.loading), true, true);  
		}
		else
			m_dialogProgress = null;
		
		JSONConnectMethod connectMethod = new JSONConnectMethod(url, callBack);
		connectMethod.call(labels, param ,true);
	}
	
	/**
	 * The caller picks GET or POST, JSON or raw-string reply, and the base URL.
	 */
	public void execAsyncMethod(String url, String[] labels, String[] param, Callback callBack, Context context, boolean showDialog, boolean typeget, boolean typejson, String m_host) {
		this.m_context = context;
		mTypeJson = typejson;
		HOST_URL = m_host;
		
		if(showDialog){
	        m_dialogProgress = ProgressDialog.show(this.m_context, "", m_context.getResources().getString(R.string.loading), true, true);  
		}
		else
			m_dialogProgress = null;
		
		JSONConnectMethod connectMethod = new JSONConnectMethod(url, callBack);
		connectMethod.call(labels, param ,typeget);
	}
    
    /**
     * Each instance sends one request, since call starts the thread and a Thread can be started
     * only once.
     */
    class JSONConnectMethod extends Thread {
        private String path;
        private Callback callBack;
        private Handler handler;
        private Object result;
        /**
         * Together with redirectsCount this allows at most four attempts: timeouts one to three
         * retry, the fourth fails the call.
         */
        final int REDIRECT_LIMIT = 4;
        private int redirectsCount = 0;
        boolean isGet = true;
        

        public JSONConnectMethod(String path, Callback callBack) {
            this.path = path;
            this.callBack = callBack;
            // A Handler built with no Looper binds to the constructing thread, so the callback
            // runs on the thread that called execAsyncMethod, which must have a Looper.
            this.handler = new Handler();
        }

        public void call() {
        	call(null, null, false);
        }
        String[] labels;
        String[] param;
        
 	    /**
 	     * labels and param must be non-null and of equal length; label i is paired with value i.
 	     */
 	    public void call(String labels[], String[] param, boolean isget){
 	    	this.labels = labels;
 	    	this.param = param;
 	    	isGet = isget;
 	        this.start();
 	    }

        @Override
        public void run() {
        	Map<String, Object> map = null;
            try {
                boolean redirect = false;
                do {
                    redirect = false;

                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                    	
				    	HttpParams params = httpClient.getParams(); 
				    	// Both connect and read wait at most 5000 ms; a read that waits longer
				    	// raises SocketTimeoutException, which leads to a retry below.
				    	HttpConnectionParams.setConnectionTimeout(params, 5000);
						HttpConnectionParams.setSoTimeout(params, 5000);
						
						Log.e("connector", HOST_URL + path);
			            HttpResponse response = null;
			            if ( isGet ) {	
			            	
			            	// Only values are URL-encoded; labels {"a","b"} with values {"1","x
			            	// y"} give path?a=1&b=x+y, and empty arrays add no query.
			            	String strurl = HOST_URL + path;
			            	for(int i = 0; i < labels.length; i++) {
			            		if(i == 0)
			            			strurl = strurl + "?" + labels[i] + "=" + URLEncoder.encode(param[i] ,"utf-8");
			            		else
			            			strurl = strurl + "&" + labels[i] + "=" + URLEncoder.encode(param[i] ,"utf-8");
			            	}
			            	
			            	HttpGet httpGet = new HttpGet(strurl);
				            httpGet.setHeader("Accept", "application/json");
				            httpGet.setHeader("Content-type", "application/json");
				            response = httpClient.execute(httpGet);
			            }
			            else {
			            	// The values are sent in the body as a UTF-8 form, e.g. a=1&b=x+y.
			            	HttpPost httpPost = new HttpPost(HOST_URL + path);
			            	if(mTypeJson) {
			            		httpPost.setHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			            	}
			            	else {
			            		httpPost.setHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			            	}
			            	
			            	List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			            	//filling the parameters into a list
			            	for(int i = 0; i < labels.length; i++)
			            		postParameters.add(new BasicNameValuePair(labels[i], param[i]));


		            		// Url Encoding the POST parameters
		            		httpPost.setEntity(new UrlEncodedFormEntity(postParameters,"utf-8"));
		            		
		            		response = httpClient.execute(httpPost);
			            }
			            
			            // The status code is handed to callFinished whatever its value, so a
			            // non-2xx reply with a parsable body still counts as finished.
			            final int responseCode = response.getStatusLine().getStatusCode();
			            String strRep = EntityUtils.toString(response.getEntity());
			            
			            Log.e("result", strRep);
			            
			            if(mTypeJson) {
			            	// The first character picks the shape: '[' gives a List, anything else
			            	// is parsed as an object; an empty body throws here and ends in
			            	// callFailed.
			            	if(strRep.charAt(0) == '[') {
			            		JSONArray data = new JSONArray(strRep.toString());
			            		result = toList(data);
			            	}
			            	else {
			            		JSONObject data = new JSONObject(strRep.toString());
			            		map = toMap(data);
			            		result = map;
			            	}
			            }
			            else {
			            	result = strRep.toString();
			            }
			            
			            // Posted so the dialog and callback are touched on the caller's thread and
			            // not on this worker.
			            handler.post(new Runnable() {
							public void run() {                      
								if(m_dialogProgress != null) {
		                			m_dialogProgress.dismiss();
								}
		                				
		                		if(result == null) {
		                			callBack.callFailed();
		                		}
		                		else {
		                			callBack.callFinished(result, responseCode);
		                		}                        	
							}
		                });
                    } catch (SocketTimeoutException e) { 
                            // a timed-out request is retried until the limit is reached
                            redirect = true;
                            
                            // Trace: timeouts one to three set redirect and loop again; at the
                            // fourth timeout the count reaches 4 and the thrown exception skips
                            // the sibling catch and reaches the outer one.
                            this.redirectsCount += 1;
                            if (this.redirectsCount >= REDIRECT_LIMIT) {
                                throw new Exception("Redirection limit exceeded");
                            }
                            Log.i(TAG, "Redirect: ");
                    }catch (Exception e) {
                            e.printStackTrace();
                            throw new Exception("Other Exception");
                    } finally {
                            // Each attempt builds its own client and shuts it down here, whether
                            // it succeeded, retried or failed.
                            httpClient.getConnectionManager().shutdown();
                    }
                } while (redirect);
            } 
            catch (final Exception e) {
            	e.printStackTrace();
                // Failures are reported on the caller's thread; the message only goes to the log,
                // and the callback gets no detail.
                handler.post(new Runnable() {
					public void run() {                		
						Log.e(TAG, "Error: " + e.getMessage());               	
						if(m_dialogProgress != null)   
							m_dialogProgress.dismiss();
						callBack.callFailed();
					}
                });
            }
        }  
    }
    
	// JSONObject => Map
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
	    // Backed by a HashMap, so the object's key order is not kept.
	    Map<String, Object> map = new HashMap<String, Object>();

	    Iterator<String> keysItr = object.keys();
	    while (keysItr.hasNext()) {
	        String key = keysItr.next();
	        Object value = object.get(key);

	        map.put(key, fromJson(value));
	    }
	    return map;
	}

	// JSONArray => List
	public static List toList(JSONArray array) throws JSONException {
	    List list = new ArrayList();
	    for (int i = 0; i < array.length(); i++) {
	        list.add(fromJson(array.get(i)));
	    }
	    return list;
	}
	
	/**
	 * JSONObject.NULL becomes Java null, so callers never see the JSON null marker; strings,
	 * numbers and booleans pass through unchanged.
	 */
	private static Object fromJson(Object json) throws JSONException {
	    if (json == JSONObject.NULL) {
	        return null;
	    } else if (json instanceof JSONObject) {
	        return toMap((JSONObject) json);
	    } else if (json instanceof JSONArray) {
	        return toList((JSONArray) json);
	    } else {
	        return json;
	    }
	}
	
	/**
	 * Joins pairs as name=value with '&', encoding both sides; [("a","1"),("b","x y")] gives
	 * "a=1&b=x+y", and an empty list gives "".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
}
