/*
 * Registers a local account: the user enters a name and a password twice, the inputs are checked
 * in order, and they are posted to the AddUser service with type "local" from a worker thread. The
 * HTTP callback posts code 1 or 2 to handler, which runs on the UI thread. Code 1 shows a success
 * toast and closes the screen; code 2 reports that the user already exists and keeps the screen
 * open. A network failure dismisses the progress dialog and broadcasts internet_failed.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrinix.saiband.R;
import com.zalrinix.xcslidemenu.view.RippleView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class RegisterActivity extends Activity {

	private EditText et_name, et_pwd, et_pwd_2;
	private ProgressDialog dialog;
	private RippleView btn_confirm;
	private ImageView iv_close;

	/**
	 * Created during field initialization on the main thread; any server reply other than "1"
	 * arrives here as code 2 and is shown as an existing user.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(RegisterActivity.this,
						getString(R.string.register_success), Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				finish();
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this,
						getString(R.string.user_exsit), Toast.LENGTH_SHORT)
						.show();
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		init();
		initListener();

	}

	private void init() {
		et_name = (EditText) findViewById(R.id.et_login_name);
		et_pwd = (EditText) findViewById(R.id.et_login_pwd);
		et_pwd_2 = (EditText) findViewById(R.id.et_login_pwd_2);
		btn_confirm = (RippleView) findViewById(R.id.btn_login_confirm);
		iv_close = (ImageView) findViewById(R.id.iv_register_close);
	}

	private void initListener() {
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The checks run in order, name, then password, then confirmation, and the first
				// one that fails shows its toast and stops; for example, name "a", password "x"
				// and confirmation "y" give pwd_not_equal.
				if (et_name.getText() == null
						|| et_name.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this,
							getString(R.string.user_cannot_null),
							Toast.LENGTH_SHORT).show();
				} else {
					if (et_pwd.getText() == null
							|| et_pwd.getText().toString().equals("")) {
						Toast.makeText(RegisterActivity.this,
								getString(R.string.pwd_cannot_null),
								Toast.LENGTH_SHORT).show();
					} else {
						if (et_pwd_2.getText() == null
								|| !et_pwd_2.getText().toString()
										.equals(et_pwd.getText().toString())) {
							Toast.makeText(RegisterActivity.this,
									getString(R.string.pwd_not_equal),
									Toast.LENGTH_SHORT).show();
						} else {
							//网络注册
							dialog = new ProgressDialog(RegisterActivity.this);
							dialog.setCancelable(false);
							dialog.show();
							new Thread() {
								public void run() {
									Register(et_name.getText().toString(), et_pwd
											.getText().toString(), "local",
											RegisterActivity.this);
								};
							}.start();
						}
					}
				}
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * @方法 Register
	 * 服务器返回1表示注册成功，否则表示注册失败，该账户已经存在
	 */

	public String Register(String username, String password, String type, final Context context) {
		// Uses a new HttpUtils per call and always returns an empty string; the real outcome
		// reaches the screen only through handler or the internet_failed broadcast.
		String url = "http://backend.example:8090/WebService/RM_Interface.asmx/AddUser";
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", username);
			params.addBodyParameter("psw", password);
			params.addBodyParameter("type", type);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialog.dismiss();
							context.sendBroadcast(new Intent("internet_failed"));
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							if (com.zalrinix.http.HttpRequest.subresult(result).equals("1")) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
