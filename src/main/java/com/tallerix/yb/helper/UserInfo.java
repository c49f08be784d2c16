/*
 * Keeps the signed-in user's session and account details in static fields shared across the app.
 * SessionID is sent with each GET request the biz classes make, and HttpHelper replaces it when
 * the server returns a new one. Init clears the account fields back to empty strings.
 */
package com.tallerix.yb.helper;

public class UserInfo {


	public static String SessionID = "";

	
	public static String Account="";							//用户登录手机号
	
	public static String Tel="";									//手机号
	
	public static String Email="";								//邮箱

    public static String UserId="";								//用户账号Id

	public static String UserName="";							//账号名称

	 
	public static String BankCode="";							//银行类别
	
	public static String BankName="";							//银行名称
	
	public static String BankAdd="";							//银行开户点
	
	public static String IsBankAdd="";					//判断选择的开户点是否存在

	public static String BankCard="";							//银行账号
	
	public static String IsTel="";									//判断手机是否验证

	public static String IsNameCheck="";						//判断真实姓名是否存在
	
	public static String IsBankCode="";							//判断银行是否绑定
	
	public static String IsPwdCheck="";									//判断登录密码是否存在
	
	public static String IsEmail="";									//判断邮箱是否验证
	
	public static String credentials="";						//验证码
	
	public static String serialNumber="0";						//流水
	
	public static String AccountJe="";					   //用户余额
	
	public static String AccountDjJe="";				   //用户冻结金额
	
	public static String AccountKyJe="";                 //用户可用余额
	
	public static int SeachIndex=0;                       //全部中奖下标
	
	public static int  SeachTimeIndex=0;                 //全部充值下标
	
	public static String Pwd="";                            //验证码输入框验证不通过则密码框验证不通过
	

	/**
	 * Resets account state. SeachIndex, SeachTimeIndex and Pwd are left as they are, and
	 * serialNumber becomes an empty string rather than its initial "0".
	 */
	public static void Init() {
		SessionID = "";
		Account = "";
		Tel="";
		Email="";
        UserId="";
		UserName="";
		BankName="";
		BankAdd="";
		BankCard="";
		BankCode="";
		IsTel="";
		IsNameCheck="";
		IsBankCode="";
		IsPwdCheck="";
		IsEmail="";
		credentials="";
		serialNumber="";
		AccountJe="";
		AccountDjJe="";
		AccountKyJe="";
	}

}
