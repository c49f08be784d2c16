/*
 * Holds the connection-type string that HttpHelper's checks set and its requests read.
 */
package com.tallerix.yb.helper;

public class NetWorkInfo {
	/**
	 * 网络连接方式
	 */
	public static String NetWorkType="";

	public NetWorkInfo(){
		
	}
	
}
