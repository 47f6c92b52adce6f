/*
 * Lets the user pick a gender from three rows and saves it to the server as soon as a row is
 * tapped. Codes are "0" for the secrecy row, "1" for boy and "2" for girl. initView ticks the row
 * matching the cached UserInfo gender. onClick clears all ticks, ticks the tapped row, remembers
 * its label and code, and posts the full profile with the new code. UpdateCallBack, on status "1",
 * writes the code into UserInfo, returns the label as "userGender" and finishes.
 */
package cn.bravovex.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import org.xutils.http.RequestParams;

public class PersonalEditSexActivity extends BaseActivity implements View.OnClickListener {
	private DualModeTitlebar mTitleBar;
	private RelativeLayout rl_sex_boy;
	private RelativeLayout rl_sex_girl;
	private RelativeLayout rl_sex_secrecy;

	private ImageView iv_sex_boy_select;
	private ImageView iv_sex_girl_select;
	private ImageView iv_sex_secrecy_select;
	/**
	 * Gender code read from UserInfo at start; it is only used to tick the initial row.
	 */
	private String userGender;
	/**
	 * Display label of the most recent tap, returned to the caller on success.
	 */
	private String lastGenderUpdate;
	/**
	 * Code of the most recent tap, written to UserInfo only after the server confirms.
	 */
	private String lastGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_edit_sex);
		mHttp = new MyHttpUtils(this);
		initView();
	}

	private void initView() {
		mTitleBar = findViewById(R.id.titlebar);
		mTitleBar.setTitle("修改性别");
		rl_sex_boy = findViewById(R.id.rl_sex_boy);
		rl_sex_girl = findViewById(R.id.rl_sex_girl);
		rl_sex_secrecy = findViewById(R.id.rl_sex_secrecy);
		iv_sex_boy_select = findViewById(R.id.iv_sex_boy_select);
		iv_sex_girl_select = findViewById(R.id.iv_sex_girl_select);
		iv_sex_secrecy_select = findViewById(R.id.iv_sex_secrecy_select);
		
		userGender = UserInfo.getInstance().getGender();
		// An empty or unrecognised code ticks no row.
		if ("0".equals(userGender)) {
			iv_sex_secrecy_select.setBackgroundResource(R.drawable.choice_icon); 
		}else if("1".equals(userGender)){
			iv_sex_boy_select.setBackgroundResource(R.drawable.choice_icon); 
		}else if("2".equals(userGender)){
			iv_sex_girl_select.setBackgroundResource(R.drawable.choice_icon); 
		}
		

		rl_sex_boy.setOnClickListener(this);
		rl_sex_girl.setOnClickListener(this);
		rl_sex_secrecy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clearing all three first leaves only the tapped row ticked.
		resetSelect();
		String url = URLConstants.EDIT_PERSONAL_URL;
		RequestParams params = new RequestParams();
		// The other profile fields are resent unchanged from UserInfo alongside the new gender.
		params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
		params.addBodyParameter("real_name", UserInfo.getInstance().getReal_name());
		params.addBodyParameter("email", UserInfo.getInstance().getEmail());
		params.addBodyParameter("phone_mob", UserInfo.getInstance().getPhone_mob());
		// No default case is needed: only the three rows register this listener, so exactly one
		// case matches.
		switch (v.getId()) {
		case R.id.rl_sex_boy:
			iv_sex_boy_select.setBackgroundResource(R.drawable.choice_icon);
			params.addBodyParameter("gender", "1");
			lastGenderUpdate = "男";
			lastGender="1";
			break;
		case R.id.rl_sex_girl:
			iv_sex_girl_select.setBackgroundResource(R.drawable.choice_icon);
			params.addBodyParameter("gender", "2");
			lastGenderUpdate = "女";
			lastGender = "2";
			break;
		case R.id.rl_sex_secrecy:
			iv_sex_secrecy_select.setBackgroundResource(R.drawable.choice_icon);
			params.addBodyParameter("gender", "0");
			lastGenderUpdate = "保密";
			lastGender = "0";
			break;
		}

		// Every tap sends its own request. If a second tap comes before the first reply, the
		// callback reads whichever label and code the latest tap stored.
		mHttp.doPost(url, params, new UpdateCallBack());
	}

	/**
	 * A resource id of 0 removes the background, which hides the tick icon.
	 */
	public void resetSelect() {
		iv_sex_boy_select.setBackgroundResource(0);
		iv_sex_girl_select.setBackgroundResource(0);
		iv_sex_secrecy_select.setBackgroundResource(0);
	}

	class UpdateCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(String result) {
			// Any status other than "1" does nothing. The tick stays on the tapped row, UserInfo
			// keeps its old code, and the screen stays open.
			JSONObject object = JSON.parseObject(result);
			String status = object.getString("status");
			if ("1".equals(status)) {
				Intent intent = new Intent();
				intent.putExtra("userGender", lastGenderUpdate);
				// The cache is updated only after success, so it matches what the server accepted.
				UserInfo.getInstance().setGender(lastGender);
				setResult(RESULT_OK, intent);
				finish();
			}

		}

	}
}
