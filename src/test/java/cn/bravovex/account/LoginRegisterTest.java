/*
 * Walks the login, register and logout screens against the stub ShopServer. It checks what each
 * one leaves behind: the server's user list, the "userinfo" preferences and the UserInfo
 * singleton. Each screen is launched by hand from the intent the previous one asked to start, and
 * result codes are read from the activity shadows.
 */
package cn.bravovex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.bravovex.R;
import cn.bravovex.activity.LoadingActivity;
import cn.bravovex.activity.MainActivity;
import cn.bravovex.activity.login.LoginActivity;
import cn.bravovex.activity.login.RegisterActivity;
import cn.bravovex.activity.more.SettingActivity;
import cn.bravovex.activity.personal.PersonalActivity;

import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginRegisterTest extends AccountTestCase {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
	}

	/**
	 * Register is reached through the login screen's link, then launched from the intent that
	 * click asked to start.
	 */
	private static RegisterActivity openRegister() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_register);
		return launch(RegisterActivity.class, nextStarted());
	}

	/** Fills the register form as a user would, area included, leaving the password fields to the caller. */
	private static void fillRegister(RegisterActivity reg, String pwd, String confirm) throws Exception {
		// Every field except the passwords gets a valid value, and the area comes from the picker.
		// The caller controls only what the password checks see.
		type(reg, R.id.et_register_user_name, "wangwu");
		type(reg, R.id.et_register_email, "wangwu@example.com");
		type(reg, R.id.et_register_phone, "13900000003");
		type(reg, R.id.et_register_company_name, "王五汽配");
		type(reg, R.id.et_register_address, "天河路1号");
		type(reg, R.id.et_register_pwd, pwd);
		type(reg, R.id.et_register_commit_pwd, confirm);
		click(reg, R.id.et_register_area);
		pickArea(reg, "广东省", "广州市", "天河区");
	}

	@Test
	public void registerLogOutAndLogInAgainWithTheNewPassword() throws Exception {
		final RegisterActivity reg = openRegister();
		fillRegister(reg, "secret77", "secret77");
		assertEquals("广东省广州市天河区", text(reg, R.id.et_register_area));
		click(reg, R.id.btn_register);
		waitUntil(reg::isFinishing);
		assertEquals("注册成功", lastToast());
		// The new account is the third entry, after the two users the server starts with. The
		// asserts check the fields the form sent.
		JSONObject user = server.data.getJSONArray("users").getJSONObject(2);
		assertEquals("wangwu", user.getString("user_name"));
		assertEquals("secret77", user.getString("password"));
		assertEquals("311", user.getString("region_id"));
		assertEquals("王五汽配", user.getString("real_name"));
		assertEquals("wangwu", prefs().getString("userName", null));
		// The user name goes into the preferences, but the password must not.
		assertFalse("no password is kept on the device", prefs().contains("password"));
		assertEquals("wangwu", UserInfo.getInstance().getUserName());
		assertEquals("3", UserInfo.getInstance().getUserId());

		SettingActivity setting = launch(SettingActivity.class);
		click(setting, R.id.btn_logout);
		assertFalse(UserInfo.getInstance().isLogin());
		assertFalse(prefs().getBoolean("isLogin", true));

		// After logout, the login screen fills in the last user name from the preferences.
		final LoginActivity login = launch(LoginActivity.class);
		assertEquals("wangwu", text(login, R.id.user_name_view));
		type(login, R.id.user_password_view, "secret77");
		click(login, R.id.btn_login);
		waitUntil(login::isFinishing);
		assertEquals("3", UserInfo.getInstance().getUserId());
		assertFalse(prefs().contains("password"));

		// Clearing the in-memory flag and then starting the loading screen checks that the login
		// is restored from the preferences alone.
		UserInfo.getInstance().setLogin(false);
		launch(LoadingActivity.class);
		assertTrue("the next start is still logged in", UserInfo.getInstance().isLogin());
		assertEquals("3", UserInfo.getInstance().getUserId());
	}

	@Test
	public void thePersonTabAsksForLoginAndShowsThePersonalCentreAfterIt() throws Exception {
		// While logged out, the person tab asks for login with a flag in the intent.
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.main_tab_person);
		Intent asked = nextStarted();
		assertTrue(asked.getBooleanExtra("fromHomePersonal", false));

		LoginActivity back = launch(LoginActivity.class, asked);
		// Backing out of that login must set result code 888 for the caller.
		back.onBackPressed();
		assertEquals(888, shadowOf(back).getResultCode());

		final LoginActivity login = launch(LoginActivity.class, asked);
		type(login, R.id.user_name_view, "lisi");
		type(login, R.id.user_password_view, "wrong1");
		click(login, R.id.btn_login);
		// A wrong password shows the error toast, keeps the screen open and leaves the user logged
		// out.
		waitUntil(() -> "用户名或密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());
		assertFalse(UserInfo.getInstance().isLogin());

		type(login, R.id.user_password_view, "abcdef");
		click(login, R.id.btn_login);
		waitUntil(login::isFinishing);
		assertEquals("2", prefs().getString("user_id", null));
		// After a good login from the person tab, the current tab activity of the main screen is
		// the personal screen.
		assertTrue(main.getCurrentActivity() instanceof PersonalActivity);
	}

	@Test
	public void aDetailScreenGetsResultOkFromLogin() throws Exception {
		// When login is opened with isFromDetail, a successful login must finish with RESULT_OK.
		Intent fromDetail = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isFromDetail", true);
		final LoginActivity login = launch(LoginActivity.class, fromDetail);
		type(login, R.id.user_name_view, "zhangsan");
		type(login, R.id.user_password_view, "123456");
		click(login, R.id.btn_login);
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1", UserInfo.getInstance().getUserId());
	}

	@Test
	public void theLoginButtonIsEnabledOnlyWithBothFieldsFilled() {
		LoginActivity login = launch(LoginActivity.class);
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.user_name_view, "zhangsan");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.user_password_view, "   ");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.user_password_view, "123456");
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.user_name_view, "");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void registerEnablesOnlyOnAValidFormAndChecksThePasswords() throws Exception {
		RegisterActivity reg = openRegister();
		// Passwords alone don't enable the button; the rest of the form must be valid too.
		type(reg, R.id.et_register_pwd, "abc");
		type(reg, R.id.et_register_commit_pwd, "abc");
		assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
		fillRegister(reg, "abc", "abc");
		assertTrue(reg.findViewById(R.id.btn_register).isEnabled());

		// An email without a dotted domain, or a 10-digit phone, disables the button. A click then
		// does nothing, so no toast appears.
		type(reg, R.id.et_register_email, "wangwu@example");
		assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
		click(reg, R.id.btn_register);
		assertNull(lastToast());
		type(reg, R.id.et_register_email, "wangwu@example.com");
		type(reg, R.id.et_register_phone, "1390000000");
		assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
		type(reg, R.id.et_register_phone, "13900000003");

		// With a valid form, the password checks run on click. A three-character password fails
		// the length check first, then a confirmation that doesn't match fails the match check.
		// Neither click reaches the server, so it still has only two users.
		click(reg, R.id.btn_register);
		assertEquals(reg.getString(R.string.password_length_validate_tip), lastToast());
		type(reg, R.id.et_register_commit_pwd, "abcd");
		click(reg, R.id.btn_register);
		assertEquals(reg.getString(R.string.register_pwd_input_not_same), lastToast());
		assertEquals(2, server.data.getJSONArray("users").size());
	}
}
