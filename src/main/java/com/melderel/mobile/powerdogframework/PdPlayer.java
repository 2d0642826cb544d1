package com.melderel.mobile.powerdogframework;

/**
 * 游戏用户，用于用户的注册，包含基本的用户信息
 * 
 */
public class PdPlayer {
	/**
	 * 用户名
	 */
	public String userName;
	
	/**
	 * 昵称
	 */
	public String nick;
	
	/**
	 * email地址
	 */
	public String email;
	
	/**
	 * 密码
	 */
	public String password;
	
	/**
	 * 性别
	 */
	public String gender;
}
