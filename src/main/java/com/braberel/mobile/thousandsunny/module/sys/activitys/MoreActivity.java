/*
 * Runs a settings screen whose rows, dispatched by view id in onClick, open login, order history,
 * the guide, feedback, the update check and the dialer, toggle the high-quality image preference,
 * and log out. Login state decides what shows: refreshAccountState shows the account rows and
 * email, while the logged-out layout hides them and puts an arrow on the login row. needsRefresh
 * is raised by a login return or by logout. The back button and back key then set result 664304
 * before finishing, so the caller receives that code.
 */
package com.braberel.mobile.thousandsunny.module.sys.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.my.activitys.OrderHistoryActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppConfig;
import unnamed.CacheUtils;
import unnamed.RequestCodes;
import unnamed.StringUtil;
import unnamed.UpdateDialogTask;
import unnamed.UserAccount;
import unnamed.UserService;

@ContentView(R.layout.my_more_layout)
public class MoreActivity extends BaseActionBarActivity implements View.OnClickListener {
	@InjectView(R.id.login_text) private TextView loginText;
	@InjectView(R.id.view_history_order) private TextView historyOrderText;
	@InjectView(R.id.feedback) private TextView feedbackText;
	@InjectView(R.id.help) private TextView helpText;
	@InjectView(R.id.version_update) private TextView versionText;
	@InjectView(R.id.support_tel) private TextView supportTelText;
	@InjectView(R.id.logout_btn) private Button logoutButton;
	
	@Inject private UserService accountManager;
	@InjectView(R.id.title_go_back_btn) private Button backButton;
	@InjectView(R.id.is_show_img) private CheckBox showImageCheckBox;
	/**
	 * The right arrow for the login row. Its bounds are set once in onCreate because
	 * setCompoundDrawables draws nothing without bounds.
	 */
	private Drawable arrowIcon;
	
	/**
	 * Set once the account has changed on this screen, and read only when leaving it.
	 */
	private boolean needsRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(activity);
		this.setupBackButton(backButton);	
		
		arrowIcon = getResources().getDrawable(R.drawable.item_right_icon);
		arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
		
		if (this.accountManager.isLoggedIn()) {
			this.refreshAccountState();
		} else {
			this.historyOrderText.setVisibility(View.GONE);
			this.logoutButton.setVisibility(View.GONE);
			this.loginText.setCompoundDrawables(null, null, arrowIcon, null);
		}
		
		showImageCheckBox.setOnClickListener(this);
		// The checkbox mirrors the stored preference and defaults to unchecked when the key was
		// never written.
		if(App.getPreferences().getBoolean("is_show_hi_q_img", false)){
			showImageCheckBox.setChecked(true);
		}else{
			showImageCheckBox.setChecked(false);
		}
		
		loginText.setOnClickListener(this);
		historyOrderText.setOnClickListener(this);
		helpText.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
		versionText.setOnClickListener(this);
		versionText.setText(StringUtil.join(new Object[]{"版本更新 （", CacheUtils.getVersionName(this), "）"}));
		supportTelText.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}
	
	private void refreshAccountState() {
		this.logoutButton.setVisibility(View.VISIBLE);
		this.historyOrderText.setVisibility(View.VISIBLE);
		UserAccount user = this.accountManager.getSavedUser();
		// A logged-in account with no saved user keeps the arrow and shows an error label instead
		// of an email.
		if (user != null) {
			loginText.setText(StringUtil.join(new Object[]{"账户：", user.getEmail()}));
			loginText.setCompoundDrawables(null, null, null, null);
		} else {
			loginText.setText(StringUtil.join(new Object[]{"账户：", "错误获取"}));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// This switches on resultCode, not requestCode. Only 664317 is handled, and only when the
		// account service now reports a login.
		switch (resultCode) {
		case 664317:
			if (this.accountManager.isLoggedIn()) {
				this.needsRefresh = true;
				this.refreshAccountState();
			}
			break;
		}
	}
	
	
	@Override
	protected void setupBackButton(Button back) {
		  // Overrides the base wiring so the title back button takes the same exit path as the
		  // back key in onKeyDown.
		  if (back != null) {
			  back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MoreActivity.this.needsRefresh)
							MoreActivity.this.setResult(664304);
				        MoreActivity.this.finish();
					}
			  });
		  }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without needsRefresh no result is set, so the caller gets the default result.
			if (this.needsRefresh)
				this.setResult(664304);
	        finish();
	        return true;
		}else{
			return false;
		}
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//点击登录
			case R.id.login_text:
				// Ignored when already logged in. The login screen's answer arrives in
				// onActivityResult.
				if (!accountManager.isLoggedIn()) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_123466);
				}
				break;
			//查看历史订单
			case R.id.view_history_order:
				Intent intent = new Intent(activity, OrderHistoryActivity.class);
				activity.startActivity(intent);
				break;
				
			case R.id.is_show_img:
				// The listener runs after the checkbox toggles, so isChecked is the new state. It
				// is both stored and copied into AppConfig.SHOW_HI_Q_IMG for the running process.
				if(showImageCheckBox.isChecked()){
					App.getPreferences().edit().putBoolean("is_show_hi_q_img", true).commit();
					AppConfig.SHOW_HI_Q_IMG = true;
				}else{
					App.getPreferences().edit().putBoolean("is_show_hi_q_img", false).commit();
					AppConfig.SHOW_HI_Q_IMG = false;
				}
				break;
			case R.id.help:
				Intent helpInent = new Intent(activity, GuideActivity.class);
				activity.startActivity(helpInent);
				break;
			case R.id.feedback:
				UMFeedbackService.openUmengFeedbackSDK(activity);
				break;
			case R.id.version_update:
				UpdateDialogTask updateBySettingTask = RoboGuice.getInjector(activity).getInstance(UpdateDialogTask.class);
				// The task comes from the injector and is executed with this activity as its only
				// parameter.
				updateBySettingTask.execute((Object[]) new Activity[]{activity});
				break;
			case R.id.support_tel:
				// ACTION_DIAL only fills in the dialer, so the user still has to place the call.
				Intent phoneIntent =  new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
				startActivity(phoneIntent);
				break;
			case R.id.logout_btn:
				 // Logout runs only after the user confirms. The negative button does nothing
				 // beyond closing the dialog.
				 AlertDialog.Builder tDialog=new AlertDialog.Builder(activity);
				 tDialog.setIcon(R.drawable.info);
				 tDialog.setTitle("提示");
				 tDialog.setMessage("确定退出账户吗？");
				 tDialog.setPositiveButton(R.string.Ensure,new DialogInterface.OnClickListener()
				 { 
					  public void onClick(DialogInterface dialog, int whichButton)
					  {
						  accountManager.logout();
						  // v is the clicked logout button, so it is hidden along with the history
						  // row. The login row goes back to the logged-out look set in onCreate.
						  v.setVisibility(View.GONE);
						  
						  loginText.setText("登录/注册");
						  historyOrderText.setVisibility(View.GONE);
						  loginText.setCompoundDrawables(null, null, arrowIcon, null);
						  
						  // needsRefresh makes leaving this screen report 664304. App.loggedOut is
						  // set for code outside this class.
						  needsRefresh = true;
						  App.loggedOut = true;
					  }
				 });
				 tDialog.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener()
				 {
				  	public void onClick(DialogInterface dialog, int which)
				 	{
				  	}
				});
				 tDialog.show();				

				
				break;
		}
		
	}
}
