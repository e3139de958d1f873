/*
 * Signs a user in with a name and password through a remote web service and, on success, fetches
 * the user's profile, saves it to the local user table and to shared preferences, then opens
 * MainActivity. Each network call runs from a worker thread, and its callback posts a message code
 * to mHandler, whose handleMessage runs the next step on the UI thread. The password path is
 * Login, then LOGIN_NORMAL_SUCCESS, then getUserInfo, then SELECT_USERINFO_SUCCESS. A failed
 * profile lookup while login is false calls Register with uid instead, and its answer comes back
 * as REGISTER_QQ_SUCCESS or REGISTER_QQ_FAILED.
 */
package com.zalrinix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrinix.bean.Userbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.util.Constants;
import com.zalrinix.util.DataUtil;
import com.zalrinix.xcslidemenu.view.RippleView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地账户登录活动
 */
public class LoginActivity extends Activity {
	
	private EditText et_name,et_pwd;
	private RippleView btn_confirm;
	private TextView tv_register;
	private HttpUtils http=new HttpUtils();
	private ProgressDialog dialog;
	private Intent intent;
	/**
	 * Filled by getUserInfo's success callback and read by the SELECT_USERINFO_SUCCESS and
	 * REGISTER_QQ_SUCCESS branches, so those branches see whatever the last successful profile
	 * lookup stored.
	 */
	private Userbean userbean=new Userbean();
	/**
	 * Becomes true only on LOGIN_NORMAL_SUCCESS; SELECT_USERINFO_FAILED reads it to choose between
	 * showing an error (password path) and registering uid (the path entered through
	 * LOGIN_WEIXIN_SUCCESS, which leaves it false).
	 */
	private boolean login=false;
	/**
	 * Values of Message.what for mHandler; each selects one branch of handleMessage, and code 0,
	 * which is not named here, carries a JSONObject whose nickname is cached.
	 */
	private static final int LOGIN_QQ_SUCCESS=1;
	private static final int REGISTER_QQ_SUCCESS=2;
	private static final int LOGIN_NORMAL_FAILED=3;
	private static final int LOGIN_NORMAL_SUCCESS=4;
	private static final int SELECT_USERINFO_SUCCESS=5;
	private static final int SELECT_USERINFO_FAILED=6;
	private static final int REGISTER_QQ_FAILED=7;
	private static final int LOGIN_WEIXIN_SUCCESS=8;
	private Handler mHandler;
	/**
	 * userInfo caches the nickname from a what==0 message and is written into the user row later;
	 * uid is the account name that the LOGIN_WEIXIN_SUCCESS and registration branches key on.
	 */
	private String userInfo,uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_login_local);
		// init must run first, since initListener attaches to the views that init looks up.
		init();
		initListener();
	}
	
	private void init() {
		et_name=(EditText)findViewById(R.id.et_login_name);
		et_pwd=(EditText)findViewById(R.id.et_login_pwd);
		btn_confirm=(RippleView)findViewById(R.id.btn_login_confirm);
		tv_register=(TextView)findViewById(R.id.tv_login_register);
		// One dialog is shared by every flow, and whichever terminal message or network failure
		// ends a flow dismisses it; touches outside cannot cancel it while requests run.
		dialog=new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		
		// Built inside init on the UI thread, so handleMessage runs on the main thread; it is the
		// only route by which the HTTP callbacks touch views, the database or the dialog.
		mHandler=new Handler(){
			public void handleMessage(Message msg) {
				// A malformed nickname is only printed, so userInfo keeps its previous value.
				if(msg.what==0){
					JSONObject response = (JSONObject)msg.obj;
					if (response.has("nickname")) {
                        try {
                        	userInfo=response.getString("nickname");
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
				}else if(msg.what==LOGIN_QQ_SUCCESS){
					//保存用户的信息
	        		dialog.show();
	        		Bitmap bitmap=(Bitmap)msg.obj;
	        		DatabaseHelper databaseHelper=new DatabaseHelper(LoginActivity.this, null, null, Constants.DB_VERSION);
	        		HashMap<String, String> map =new HashMap<String, String>();
	                map.put("nickname",userInfo);
	                databaseHelper.close();
	        		new Thread(){
	        			public void run() {
	        			};
	        		}.start();
	        		
	        		
				} else if(msg.what==REGISTER_QQ_SUCCESS){
					intent=new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					BaseApplication.getInstance().preferences.edit().putString("username", userbean.getName()).commit();
					// The username comes from userbean, that is, from the last successful
					// getUserInfo, and mac is reset to an empty string rather than left at a
					// previous user's value.
					BaseApplication.getInstance().preferences.edit().putString("mac", "").commit();
					dialog.dismiss();
					finish();
				}else if(msg.what==LOGIN_NORMAL_FAILED){
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
				}else if(msg.what==LOGIN_NORMAL_SUCCESS){
					// Marks the password path so that a later profile lookup failure shows an
					// error rather than starting registration.
					login=true;
					new Thread(){
						public void run() {
							// The typed name is read again on the worker thread and used as the
							// lookup key.
							getUserInfo(et_name.getText().toString(), LoginActivity.this);
						}
					}.start();
				}else if(msg.what==SELECT_USERINFO_FAILED){
					// On the password path a missing profile is reported; otherwise the account is
					// registered, and REGISTER_QQ_SUCCESS or REGISTER_QQ_FAILED follows.
					if(login){
						dialog.dismiss();
						Toast.makeText(LoginActivity.this, "get user data failed", Toast.LENGTH_SHORT).show();
					}else{
						//开启线程为了防止网络线程阻塞主线程
						new Thread(){
							public void run() {
								// With no uid, nothing is sent, so no further message arrives for
								// this flow.
								if(uid!=null && !uid.equals("")){
									Register(uid, "123456", "weixin", LoginActivity.this);
								}
							}
						}.start();
					}
				}else if(msg.what==SELECT_USERINFO_SUCCESS){
					// Copies userbean into a column-to-value map; numeric fields become strings
					// through +"", for example a weight of 65 becomes "65".
					DatabaseHelper databaseHelper=new DatabaseHelper(LoginActivity.this, null, null, Constants.DB_VERSION);
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("name", userbean.getName());
					map.put("nickname", userbean.getNickname());
					map.put("weight", userbean.getWeight()+"");
					map.put("height", userbean.getHeight()+"");
					map.put("footLength", userbean.getFoot()+"");
					map.put("birthday", userbean.getBirthday()+"");
					map.put("type", userbean.getType()+"");
					map.put("sex", userbean.getSex()+"");
					map.put("deviceID", userbean.getDeviceId());
					// Any return value other than exactly 1 leads to an insert of the same map,
					// plus an aim of "10000".
					int i=databaseHelper.update("user_table", "name", userbean.getName(), map);
					if(i!=1){//若本地不存在该用户则需要添加这条记录
						map.put("aim", "10000");
						databaseHelper.insert("user_table", map);
					}
					databaseHelper.close();
					//将得到设备ID和用户名存入到preference中
					BaseApplication.getInstance().preferences.edit().putString("mac", userbean.getDeviceId()).commit();
					BaseApplication.getInstance().preferences.edit().putString("username", userbean.getName()).commit();
					final Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}else if(msg.what==REGISTER_QQ_FAILED){
					//注册失败
					Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}else if(msg.what==LOGIN_WEIXIN_SUCCESS){
					//保存用户的信息
	        		dialog.show();
	        		Bitmap bitmap=(Bitmap)msg.obj;
	        		DatabaseHelper databaseHelper=new DatabaseHelper(LoginActivity.this, null, null, Constants.DB_VERSION);
	        		HashMap<String, String> map =new HashMap<String, String>();
	                map.put("nickname",userInfo);
	                map.put("name", uid);
	                int i=databaseHelper.update("user_table", "name", uid, map);
	                Log.e("test", "返回值"+i+"userinfo----"+userInfo);
	                if(i==1){
	                	databaseHelper.updateImage("user_table", "name",uid, DataUtil.Bitmap2Bytes(bitmap));
	                }else{
	                	map.put("sex", "0");
	                	map.put("type", "weixin");
	                	map.put("aim", "10000");
	                	databaseHelper.insert("user_table", map);
	                	databaseHelper.updateImage("user_table", "name",uid, DataUtil.Bitmap2Bytes(bitmap));
	                }
	                databaseHelper.close();
					// The profile lookup follows, with login still false, so a missing server
					// profile triggers registration of uid.
					new Thread(){
	        			public void run() {
	        				getUserInfo(uid, LoginActivity.this);
	        			};
	        		}.start();
					
				}
			}
		};
	}
	
	private void initListener() {
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the name is checked here, so an empty password is sent as it is and left to
				// the server to reject.
				if(et_name.getText()==null || et_name.getText().toString().equals("")){
					Toast.makeText(LoginActivity.this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
					// The request starts off the UI thread, and its outcome reaches the screen
					// only through mHandler or the internet_failed broadcast.
					new Thread(){
						@Override
						public void run() {
							//尝试登陆，若没有该用户就返回失败，若有就尝试拉取相关信息（身高，体重，步长...）若没有则自动设置初始化数据
							Login(et_name.getText().toString(),et_pwd.getText().toString(),LoginActivity.this);
						};
					}.start();
				}
			}
		});
	}
	
    private void updateUserInfo() {
    }
	
    private void onClickLogin() {
        updateUserInfo();
    }
    
	public static void initOpenidAndToken(JSONObject jsonObject) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    /**
     * @方法 Login
	 * @返回值 服务器返回1为登陆成功，否则为登陆失败
	 */
	
	public void Login(String username,String password,final Context context) {
		
		// Posts username and psw as form body fields; subresult extracts the reply value, and only
		// an exact "1" counts as success. A network failure dismisses the dialog and broadcasts
		// internet_failed instead of posting to mHandler.
		String url = "http://backend.example:8090/WebService/RM_Interface.asmx/UserLogin";
		try{
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", username);
			params.addBodyParameter("psw", password);
			http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialog.dismiss();
							context.sendBroadcast(new Intent("internet_failed"));
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result=arg0.result;
							if(com.zalrinix.http.HttpRequest.subresult(result).equals("1")){
								mHandler.sendEmptyMessage(LOGIN_NORMAL_SUCCESS);
							}else{
								mHandler.sendEmptyMessage(LOGIN_NORMAL_FAILED);
							}
						}
			});
		}catch (Exception e) {
			// An exception while building or sending is only printed, so no message reaches
			// mHandler.
			e.printStackTrace();
		}
	}
	
	/**
	 * @方法 Register
	 * @返回值  服务器返回1表示添加成功，否则表示添加失败
	 */	
	public void Register(String username,String password,String type,final Context context){
		// Same form as Login plus a type field; "1" posts REGISTER_QQ_SUCCESS and any other reply
		// posts REGISTER_QQ_FAILED.
		String url="http://backend.example:8090/WebService/RM_Interface.asmx/AddUser";
		try{
			RequestParams params=new RequestParams();
			params.addBodyParameter("username", username);
			params.addBodyParameter("psw", password);
			params.addBodyParameter("type", type);
			http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.dismiss();
					context.sendBroadcast(new Intent("internet_failed"));
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					if(com.zalrinix.http.HttpRequest.subresult(result).equals("1")){
						mHandler.sendEmptyMessage(REGISTER_QQ_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(REGISTER_QQ_FAILED);
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法：getUserInfo
	 * 功能：根据用户名从服务器查询该用户的信息
	 *  (用到的字段：用户名，密码，性别，出生日期，身高 ，体重，步长，设备ID，类型)
	 *  其中性别，出生日期，身高，体重，步长若为空则自动设置初始化
	 * @param user_name
	 */
	public void getUserInfo(String user_name,final Context context){
		// A reply equal to the localized user_no_exit string means no such user. Any other reply
		// is parsed as an object whose "data" array supplies the first record, and empty numeric
		// fields get defaults: sex 0, weight 65, height 175, buchang 75. For example, weight ""
		// with height "180" yields 65 and 180.
		String url="http://backend.example:8090/WebService/RM_Interface.asmx/GetUserByUsername";
		try {
		RequestParams params=new RequestParams();
		params.addBodyParameter("username", user_name);
			http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.dismiss();
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					if(com.zalrinix.http.HttpRequest.subresult(result).equals(getString(R.string.user_no_exit))){
						mHandler.sendEmptyMessage(SELECT_USERINFO_FAILED);
					}else{
						try {
							// A missing "data" key or an empty array throws JSONException, which
							// lands in the catch that posts SELECT_USERINFO_FAILED.
							JSONArray jsonObject_array = new JSONObject(com.zalrinix.http.HttpRequest.subresult(result)).getJSONArray("data");
							JSONObject jsonObject_data =	jsonObject_array.getJSONObject(0);
							String username=jsonObject_data.getString("username");
							// The value is discarded, but getString still throws when the key is
							// absent, which sends the lookup to the failure branch.
							jsonObject_data.getString("password");
							String name=jsonObject_data.getString("name");
							String sexString=jsonObject_data.getString("sex");
							int sex;
							if (sexString.equals("")) {
								sex=0;
							}else {
								sex=Integer.parseInt(sexString);
							}
							String birthday=jsonObject_data.getString("birthday");
							if (birthday.equals("")) {
								birthday="1987-02-14";
							}
							String weightstring=jsonObject_data.getString("weight");
							int weight;
							if (weightstring.equals("")) {
								weight=65;
							}else {
								weight=Integer.parseInt(weightstring); 
							}
							String heightString=jsonObject_data.getString("height");
							int height;
							if (heightString.equals("")) {
								height=175;
							}else {
								height=Integer.parseInt(heightString);
							}
							String footString=jsonObject_data.getString("buchang");
							int foot;
							if (footString.equals("")) {
								foot=75;
							}else {
								foot=Integer.parseInt(footString);
							}
							String mac=jsonObject_data.getString("deviceid");
							String type=jsonObject_data.getString("type");
							
							userbean.setBirthday(birthday);
							userbean.setDeviceId(mac);
							userbean.setFoot(foot);
							userbean.setHeight(height);
							userbean.setWeight(weight);
							// The server's "name" field becomes the nickname and "username"
							// becomes the account name used as the local row key.
							userbean.setNickname(name);
							userbean.setName(username);
							userbean.setSex(sex);
							userbean.setType(type);
							
							Log.e("asd", userbean.toString());
							// Posted only after every userbean field is set, so the handler's map
							// copies a complete record.
							mHandler.sendEmptyMessage(SELECT_USERINFO_SUCCESS);
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(SELECT_USERINFO_FAILED);
							e.printStackTrace();
						}
					}
				}
				
			});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}
	}
}
