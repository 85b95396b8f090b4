/*
 * Sends blocking HTTP GET and POST requests with form-style parameters and returns the response
 * body as one string, or null on any failure. Both request methods build their query or body
 * through urlParamsFormat, which URL-encodes each pair and joins the pairs with & and =. They then
 * open the connection and read the body line by line, and in finally they disconnect and close the
 * reader. Failures are logged and swallowed, so callers get null as their only error signal.
 */
package com.solnevio.rhsdk.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";
	
	
	/**
	 * Parameters are appended after a ? to url, so url is expected to carry no query string of its
	 * own. A status other than 200 raises an exception that the catch below absorbs, which leaves
	 * result null.
	 */
	public static String httpGet(String url, Map<String, String> params) {
		HttpURLConnection http = null;
		InputStreamReader in = null;
		String result = null;
		try {
			RHLogger.getInstance().d("HttpUtils get请求地址："+url);
			String urlParams = "";
			if(params != null) {
				urlParams = urlParamsFormat(params, "UTF-8");
			}
			RHLogger.getInstance().d("HttpUtils get请求参数："+urlParams);
			String newUrl = url+"?"+urlParams;
			RHLogger.getInstance().d("fullUrl："+newUrl);
			URL mUrl = new URL(newUrl);
			// Both branches end with the same HttpURLConnection reference, and the HTTPS branch
			// only casts to the scheme-specific type first.
			if(mUrl.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection)mUrl.openConnection();
				http = https;
			} else {
				http = (HttpURLConnection)mUrl.openConnection();
			}
			
			if(http.getResponseCode() == HttpURLConnection.HTTP_OK) {    
				in = new InputStreamReader(http.getInputStream());    
                BufferedReader buffer = new BufferedReader(in);    
                StringBuffer strBuffer = new StringBuffer();    
                String line = null;    
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators.
                while ((line = buffer.readLine()) != null) {    
                    strBuffer.append(line);    
                }    
                result = strBuffer.toString();
                RHLogger.getInstance().d("HttpUtils get请求result："+result);
			} else {
				RHLogger.getInstance().d("HttpUtils Get 请求URL超时:");
				throw new RuntimeException("请求URL超时");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (http != null) {
				http.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}

		return result;
	}
	
	/**
	 * Sends params as an application/x-www-form-urlencoded body. Any exception is logged and
	 * leaves result null, including the IOException that getInputStream raises for an error
	 * status.
	 */
	public static String httpPost(String url, Map<String, String> params) {
		HttpURLConnection http = null;
		InputStreamReader in = null;
		String result = null;
		try {
			String urlParams = "";
			if(params != null) {
				urlParams = urlParamsFormat(params, "UTF-8");
			}
			
			URL mUrl = new URL(url);
			if(mUrl.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection)mUrl.openConnection();
				http = https;
			} else {
				http = (HttpURLConnection)mUrl.openConnection();
			}
			http.setDoInput(true);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			http.setRequestProperty("Charset", "utf-8");
			http.setUseCaches(false);
			http.setConnectTimeout(5000);
			
			// writeBytes keeps only the low byte of each char, which loses nothing here because
			// the output of urlParamsFormat is URL-encoded ASCII.
			DataOutputStream os = new DataOutputStream(http.getOutputStream());
			os.writeBytes(urlParams);
			os.flush();
			os.close();
			
			// Asking for the response code completes the request before the body is read.
			RHLogger.getInstance().d(url+" connection=>"+http.getResponseCode());
			
			in = new InputStreamReader(http.getInputStream());    
            BufferedReader buffer = new BufferedReader(in);    
            StringBuffer strBuffer = new StringBuffer();    
            String line = null;    
            while ((line = buffer.readLine()) != null) {    
                strBuffer.append(line);    
            }    
            result = strBuffer.toString();
            RHLogger.getInstance().d("HttpUtils post请求result："+result);
		} catch (Exception e) {
			 RHLogger.getInstance().d("HttpUtils Post 请求：error info:"+e.getMessage());
		} finally {
			if (http != null) {
				http.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		
		return result;
	}
	
	/**
	 * Entries with a null or empty key are skipped. An empty value is kept as it is, and a null
	 * value is appended as the text null. Pairs follow the map's key iteration order. Example:
	 * {a="1 2", b="x&y"} gives a=1+2&b=x%26y.
	 */
	public static String urlParamsFormat(Map<String,String> params,String encode) throws UnsupportedEncodingException  {
		StringBuilder bufferParams = new StringBuilder();
		for (String key : params.keySet()) {

			String value = params.get(key);
			String enKey = key;
			if (!TextUtils.isEmpty(key)) {
				enKey = URLEncoder.encode(key, encode);
				if (!TextUtils.isEmpty(value)) {
					value = URLEncoder.encode(value, encode);
				}

				// The separator goes only before the second and later pairs, so no leading or
				// trailing & appears.
				if (bufferParams.length() > 0) {
					bufferParams.append(PARAMETER_SEPARATOR);
				}

				bufferParams.append(enKey);
				bufferParams.append(NAME_VALUE_SEPARATOR);
				bufferParams.append(value);
			}
		}
		return bufferParams.toString();
	}
}
