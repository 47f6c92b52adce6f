package com.evrivel.dualmode.bean;

import android.graphics.Bitmap;

/**
 * The logged-in user of this process. LoadingActivity fills login, userName, password and userId
 * from the saved prefs; log-in and register set them, log-out clears them. The personal centre
 * fills the profile fields; userHeadBmp hands the current head picture to the profile editor.
 */
public class UserInfo {

	private static UserInfo instance;

	private boolean login;
	private String userName;
	private String password;
	private String userId;
	private String phone_mob;
	private String real_name;
	private String email;
	private String gender;		// "0" secret, "1" male, "2" female
	private int is_sign_in;
	private Bitmap userHeadBmp;

	private UserInfo() {
	}

	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	public boolean isLogin() { return login; }
	public void setLogin(boolean login) { this.login = login; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getPhone_mob() { return phone_mob; }
	public void setPhone_mob(String phone_mob) { this.phone_mob = phone_mob; }
	public String getReal_name() { return real_name; }
	public void setReal_name(String real_name) { this.real_name = real_name; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public int getIs_sign_in() { return is_sign_in; }
	public void setIs_sign_in(int is_sign_in) { this.is_sign_in = is_sign_in; }
	public Bitmap getUserHeadBmp() { return userHeadBmp; }
	public void setUserHeadBmp(Bitmap userHeadBmp) { this.userHeadBmp = userHeadBmp; }
}
