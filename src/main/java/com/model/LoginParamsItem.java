/*
 * Holder for a saved login: the account, the encrypted password and the user type.
 */
package com.model;

/**
 * 保存的登录帐号（密码已加密）
 */
public class LoginParamsItem {

	public String userAccount;
	public String userPassword;
	public int userType;
}
