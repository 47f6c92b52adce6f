/*
 * Lets the user edit one profile field (phone, real name or email), chosen by the "update_key"
 * extra, and posts the whole profile to the edit endpoint with that field replaced by the typed
 * text. initView uses the key to pick the title, the current value from UserInfo and a rule hint,
 * and wires the save button to build the request. UpdateInfoCallBack shows a progress dialog while
 * the request runs. When the status is "1" it hands the trimmed text back to the caller as
 * "editSuccessMsg" and finishes; otherwise it toasts the server's msg.
 */
package cn.bravovex.activity.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import org.xutils.http.RequestParams;

public class PersonalEditOtherActivity extends BaseActivity {

	private DualModeTitlebar mTitleBar;
	/**
	 * Key of the field being edited; it is also the request parameter name that carries the new
	 * value.
	 */
	private String update_key;
	private TextView tv_edit_rule_tip;
	/**
	 * Created in onStart and dismissed in onSuccess or onFailure, so those two expect onStart to
	 * have run for the same request.
	 */
	private ProgressDialog pDialog;
	private EditText et_edit_info;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_other_edit);
		// mHttp is inherited from BaseActivity and must exist before the save button can post.
		mHttp = new MyHttpUtils(this);
		initView();
	}

	private void initView() {
		mTitleBar = findViewById(R.id.titlebar);
		tv_edit_rule_tip = findViewById(R.id.tv_edit_rule_tip);
		et_edit_info = findViewById(R.id.et_edit_info);

		btn_save = findViewById(R.id.btn_save);

		update_key = getIntent().getStringExtra("update_key");

		// A key matching none of the three branches leaves the layout's default title, text and
		// hint in place.
		if("phone_mob".equals(update_key)) {	
			mTitleBar.setTitle("修改手机号码");
			et_edit_info.setText(UserInfo.getInstance().getPhone_mob());
			tv_edit_rule_tip.setText("请输入正确的手机号码");
		}else if("real_name".equals(update_key)){	
			mTitleBar.setTitle("修改真实姓名");
			et_edit_info.setText(UserInfo.getInstance().getReal_name());
			tv_edit_rule_tip.setText("4-20个字符，可由中英文、数字、_，-组成");
		}else if("email".equals(update_key)){	
			mTitleBar.setTitle("修改邮箱");
			et_edit_info.setText(UserInfo.getInstance().getEmail());
			tv_edit_rule_tip.setText("请输入正确的邮箱地址");
		}

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RequestParams params = new RequestParams();
				// All five profile fields are sent each time, taken from the cached UserInfo, so
				// the server gets a complete record.
				params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
				params.addBodyParameter("real_name", UserInfo.getInstance().getReal_name());
				params.addBodyParameter("email", UserInfo.getInstance().getEmail());
				params.addBodyParameter("phone_mob", UserInfo.getInstance().getPhone_mob());
				params.addBodyParameter("gender", UserInfo.getInstance().getGender());

				// the edited field overrides the current value sent above
				params.addBodyParameter(update_key, et_edit_info.getText().toString().trim());
				// The response is handled by UpdateInfoCallBack below.
				mHttp.doPost(URLConstants.EDIT_PERSONAL_URL, params, new UpdateInfoCallBack());
			}
		});

	}

	class UpdateInfoCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			pDialog = ProgressDialog.show(mContext, "", "信息提交中...");
		}

		@Override
		public void onSuccess(String result) {
			// Dismissed before parsing, so the dialog closes whatever the status turns out to be.
			pDialog.dismiss();

			JSONObject object = JSON.parseObject(result);
			String status = object.getString("status");
			String message = object.getString("msg");
			// Status is compared as the string "1"; any other value, including a missing one,
			// falls through to the toast.
			if ("1".equals(status)) {
				Intent intent = new Intent();
				// Returns the text trimmed the same way as the posted value; the cached UserInfo
				// is not changed here.
				intent.putExtra("editSuccessMsg", et_edit_info.getText().toString().trim());
				setResult(RESULT_OK, intent);

				finish();

			}else {

				ToastUtils.shortToast(mContext, message);
				}

		}

		@Override
		public void onFailure(Throwable e) {
			// A failed request only closes the dialog, so the screen stays open with the typed
			// text for another try.
			pDialog.dismiss();
		}

	}
}
