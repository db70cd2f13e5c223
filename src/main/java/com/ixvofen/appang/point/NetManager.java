/*
 * Posts form-encoded name/value pairs over HTTP to BASE_URL plus a path and returns the reply body
 * as one string. execute is the entry point: it calls httpPost, which builds and sends the request
 * and reads the body, then it adjusts escaped line breaks. Every failure ends in an empty string
 * instead of an exception.
 */
package com.ixvofen.appang.point;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 
 * NetManager class
 *
 */
public class NetManager {

	/*******************************************************************************************
	 * member field
	 *******************************************************************************************/
	
	public static final String BASE_URL	= System.getProperty("jelly2.server", "http://m.pointservice.example/");
	
	/**
	 * execute method
	 * @param search
	 * @param param
	 * @return
	 */
	public static String execute(String search, String...param) {

		// Stays empty when httpPost throws or returns empty, so callers must treat "" as a failed
		// call.
		String re = "";
		
		try{
			
			re = httpPost(BASE_URL+search, param);
			// Replaces the literal text backslash-r-backslash-n with backslash-n, so JSON strings
			// decode with plain newlines; real line breaks were already dropped by readLine.
			re = re.replace("\\r\\n", "\\n");
			
			CoolsharpLog.writeLog("#####################"+re);
			
		}
		catch(Exception e){
			
		}
		
		return re;
	}

	/**
	 * inner method
	 * @param arUrl
	 * @param param
	 * @return
	 */
	private static String httpPost(String arUrl, String... param) {

		String result = "";
		String sUrl = arUrl;

		try {

			HttpClient client = new DefaultHttpClient();

			HttpParams hp = client.getParams();
			hp.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			// 5000 ms limits for connecting and for each read; exceeding one throws, and the catch
			// below leaves the result empty.
			HttpConnectionParams.setConnectionTimeout(hp, 5000);
			HttpConnectionParams.setSoTimeout(hp, 5000);

			HttpPost post = new HttpPost(sUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Arguments alternate name, value; with an odd count the last name has no value and is
			// dropped, e.g. 5 strings give max 2 pairs.
			int max = param.length / 2;

			for (int i = 0; i < max; i++) {
				params.add(new BasicNameValuePair(param[i * 2], param[i * 2 + 1]));
			}
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);

			post.setEntity(ent);

			// The body is read whatever the HTTP status, so an error page comes back as text and
			// fails JSON parsing in the caller.
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent(), "UTF-8"));

			StringBuilder builder = new StringBuilder();

			// readLine strips line terminators and lines are joined with no separator, so a body
			// "a" newline "b" becomes "ab".
			for (String sResponse; null != (sResponse = reader.readLine());) {
				builder = builder.append(sResponse);
			}

			result = builder.toString();
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			
			CoolsharpLog.writeLog(e.toString());
			
			e.printStackTrace();
		}

		return result;
	}
}
