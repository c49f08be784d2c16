/*
 * Sends the app's HTTP requests with Apache HttpClient and tracks the connection type in shared
 * static state. checkNetwork and checkAPN classify the active network into
 * NetWorkInfo.NetWorkType. httpGet and httpGetByte read that value on every call to set
 * VersionInfo.nettype, to route GPRS traffic through a proxy, or to fail early when no type is
 * known, so one of the checks has to run before any request. Both GET methods send the session ID
 * in a request header and replace UserInfo.SessionID when the response's Content-Type carries a
 * new one. httpPost sends form data with no session or network handling.
 */
package com.tallerix.yb.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Base that httpGet and httpPost put in front of their relative URLs.
	 */
	public static String path = "https://app.lottery.example/mobile_app";
	public static String path2 = "https://www.lottery.example/mobile_admin";


	/**
	 * 访问http请求URL返回json数据
	 * 
	 * @param url
	 *            http请求URL（相对于 path）
	 * @return 响应内容
	 */
	public static String httpGet(String url, String sessionID) throws Exception {
		// The URL is joined as-is, so url must start with a slash, e.g. "/mob/getTv" gives path +
		// "/mob/getTv".
		HttpGet httpRequest = new HttpGet(path + url);
		// The session ID travels in the accept-charset header; before any session exists this is
		// an empty string.
		httpRequest.setHeader("accept-charset", sessionID);
		/* 设置链接超时和 Socket 超时 */
		HttpParams httpParams = new BasicHttpParams();
		// 10 s to connect and 30 s between reads; a timeout reaches the caller as an exception,
		// which the biz classes turn into a null result.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		// With the initial empty type none of the prefixes match, so the request fails with
		// SocketException before any connection is tried. Each call also refreshes
		// VersionInfo.nettype, which AppStatBiz reports.
		if (NetWorkInfo.NetWorkType.startsWith("MOBILE")){
			VersionInfo.nettype = "3g";
		}
		else if(NetWorkInfo.NetWorkType.startsWith("GPRS")){
			VersionInfo.nettype = "2g";
            // GPRS traffic goes through the port-80 HTTP proxy that checkAPN's notes describe for
            // WAP access points.
            HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");  
		    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);				
		}
		else if(NetWorkInfo.NetWorkType.startsWith("WIFI")){
			VersionInfo.nettype = "wifi";
		}
		else{
			VersionInfo.nettype = "null";
			throw new SocketException("Network unreachable");
		}
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		// Any status other than 200 becomes a plain Exception with message "-200", so redirects
		// and errors look the same to callers.
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)// httpStatus==200
		{
			throw new Exception("-200");
		}
		// 服务器通过 Content-Type 头返回新的会话 ID
		String tempsession = httpResponse.getLastHeader("Content-Type").getValue();
		if (tempsession.startsWith("AppID")) {		
				// The 32 characters after "AppID" and one separator character become the new
				// session, e.g. "AppID=" followed by a 32-character value stores that value; a
				// shorter header throws StringIndexOutOfBoundsException.
				UserInfo.SessionID = tempsession.substring(6, 38);
		}
		String result = EntityUtils.toString(httpResponse.getEntity());
		return result;
	}

	/**
	 * Follows the same flow as httpGet, but takes a full URL rather than one relative to path,
	 * allows 30 s to connect, and returns the raw body bytes.
	 */
	public static byte[] httpGetByte(String url, String sessionID) throws Exception {
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("accept-charset", sessionID);
		/* 设置链接超时和 Socket 超时 */
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		if (NetWorkInfo.NetWorkType.startsWith("MOBILE")){
			VersionInfo.nettype = "3g";
		}
		else if(NetWorkInfo.NetWorkType.startsWith("GPRS")){
			VersionInfo.nettype = "2g";
            HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");  
		    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);				
		}
		else if(NetWorkInfo.NetWorkType.startsWith("WIFI")){
			VersionInfo.nettype = "wifi";
		}
		else{
			VersionInfo.nettype = "null";
			throw new SocketException("Network unreachable");
		}
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)// httpStatus==200
		{
			throw new Exception("-200");
		}
		String tempsession = httpResponse.getLastHeader("Content-Type").getValue();
		if (tempsession.startsWith("AppID")) {		
				UserInfo.SessionID = tempsession.substring(6, 38);
		}
		return EntityUtils.toByteArray(httpResponse.getEntity()) ;
	}
	/**
	 * Runs a prepared GET through the WAP proxy and stores the whole Content-Type value as the
	 * session when it starts with "sessionid". A socket timeout returns null instead of throwing.
	 */
	private static String GPRS(HttpClient client, HttpGet get) throws Exception {
		String content = "";
        HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");  
	    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		try {

			HttpResponse httpResponse = client.execute(get);			
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)// httpStatus==200
			{
				throw new Exception("-200");
			}
			String tempsession = httpResponse.getLastHeader("Content-Type").getValue();
			if (tempsession.startsWith("sessionid")) {
				UserInfo.SessionID = tempsession;
			}
			content =  EntityUtils.toString(httpResponse.getEntity());
			// Set only after the body is read, so a timeout leaves the earlier network type in
			// place.
			NetWorkInfo.NetWorkType="GPRS";

		} catch (SocketTimeoutException e) {
			content =  null;
		}
		return content;
	}
	/**
	 * Posts nvps as a UTF-8 form body to path + path1 with default client settings, so no
	 * timeouts, proxy or session header apply, and returns the raw response bytes.
	 */
	public static byte[] httpPost(String path1, List<NameValuePair> nvps) throws Exception {
		HttpPost httpRequest = new HttpPost(path + path1);
		HttpEntity httpentity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
		httpRequest.setEntity(httpentity);

		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;

		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (final ClientProtocolException e) {
			throw e;
		} catch (final IOException e) {
			throw e;
		}

		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)// httpStatus==200
		{

			throw new Exception("-200");
		}

		
		return EntityUtils.toByteArray(httpResponse.getEntity());

	}
	
	/**
	 * 判断网络连接方式
	 * @param context
	 */
	public static void checkNetwork(Context context) {
		// NetWorkType becomes the type name in capitals followed by the extra info in brackets,
		// e.g. type "wifi" with no extra info gives "WIFI(null)".
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		
		if (info != null && info.isAvailable()) {
			NetWorkInfo.NetWorkType=info.getTypeName().toUpperCase()+"("+info.getExtraInfo()+")";
			if (NetWorkInfo.NetWorkType.startsWith("WIFI")){
				VersionInfo.nettype = "wifi";
			}
			else{
				// Because the test is indexOf > 0, "wap" must appear after the first character,
				// e.g. "cmwap" matches but "wap" alone does not. A match rewrites the type to
				// start with "GPRS", so later requests use the proxy.
				if (info.getExtraInfo() != null && info.getExtraInfo().indexOf("wap")>0){
					VersionInfo.nettype = "2g";
					NetWorkInfo.NetWorkType="GPRS("+info.getExtraInfo()+")";
					try {
						// This test request runs at once on the caller's thread; a failure is only
						// printed, and the call can also refresh the session.
						httpGet("/index.jsp", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{					
					VersionInfo.nettype = "3g";
				}
			}
			
		}
		else{
			// With no usable network both values become "null", so each later httpGet throws
			// SocketException until a check finds a connection.
			NetWorkInfo.NetWorkType = "null";
			VersionInfo.nettype = "null";		
		}

	}
	
	

	/**
	 * Android共有三种网络接入方式 一、wifi 二、GPRS(分为CMWAP和CMNET模式)
	 * cmwap接入点只能访问WAP页面不能用于进行上网业务(在APN设置中的代理设置为10.0.0.172，端口为80)
	 * cmnet接入点可以进行上网业务(在APN设置中没有代理，其它设置与cmwap一样) 三、3Gnet
	 * 3Gwap是3G网络接入，其中3Gwap为WAP上网方式(代理IP，端口均与CMWAP相同)，3Gnet为WAN网络方式
	 * 
	 * @param context
	 */
	public static void checkAPN(Context context) {
	 // Scans the telephony carriers table for the current access point. When the network is mobile
	 // and that access point uses the WAP proxy, it switches NetWorkType to "GPRS" unless the APN
	 // name starts with "3g".
	 Uri uri = Uri.parse("content://telephony/carriers"); //获取数据
	 String[] s = { "_id,apn,type,current,proxy,port" };
	 String c= null;
	 ContentResolver res=context.getContentResolver();
	Cursor cr = res.query(uri,s, c, null, null);

	String apn=null;
	String current=null;
	String type=null;
	String proxy = null;
	while (cr!= null && cr.moveToNext()) {
	 //列出所有的网络接入方式
	  apn=cr.getString(cr.getColumnIndex("apn"));
	  current = cr.getString(cr.getColumnIndex("current"));
	  type = cr.getString(cr.getColumnIndex("type"));
	  proxy = cr.getString(cr.getColumnIndex("proxy"));
	  if (proxy != null && proxy.trim().equals("10.0.0.172")) {
		  // The proxy address is padded with zeros so the comparison below accepts both spellings.
		  proxy = "010.000.000.172";
		}
	  	    	  
	  if (NetWorkInfo.NetWorkType.startsWith("MOBILE")) {
			
        // Only the row marked current "1" with that proxy is acted on, and the loop stops there
        // whether or not the type changes.
        if (current != null && type != null && proxy != null && current.trim().equals("1") && proxy.trim().equals("010.000.000.172") ) {
			if (!apn.trim().startsWith("3g")) {
					NetWorkInfo.NetWorkType="GPRS";
					try {
						// The test request runs after the type is set to "GPRS", so it goes
						// through the proxy.
						httpGet("/index", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
			  }
        	break;
		}
		}
	}
	// Closed after the loop, including when break leaves it early.
	if (cr != null) {
		cr.close();
	}
	}	
}
