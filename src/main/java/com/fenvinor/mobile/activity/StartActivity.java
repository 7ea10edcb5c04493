/*
 * Routes a user from the welcome screen into the app by one of three paths. An auto-login runs
 * from stored settings in onCreate; a username/password sign-in or join runs through async tasks
 * whose callbacks close progress dialogs; and there is a Facebook login. The Facebook path chains
 * callbacks: the options menu starts auth, success requests the "me" profile, and onComplete
 * parses it and finds or creates the server account. An avatar fetch then starts while the user is
 * either sent to FormeActivity or shown the invite dialog. Shared preferences carry the username,
 * server user id and login flags between these steps and into later launches.
 */
package com.fenvinor.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.buzzbox.mob.android.scheduler.SchedulerManager;
import com.buzzbox.mob.android.scheduler.analytics.AnalyticsManager;
import com.fenvinor.m.android.PushManager;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.StartAdapter;
import com.fenvinor.mobile.asynctask.AsyncFacebookAvatar;
import com.fenvinor.mobile.asynctask.AsyncJoin;
import com.fenvinor.mobile.asynctask.AsyncSendProfileAvatar;
import com.fenvinor.mobile.asynctask.AsyncSignin;
import com.fenvinor.mobile.database.model.ServerResponse;
import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.facebook.FacebookConnector;
import com.fenvinor.mobile.facebook.SessionEvents;
import com.fenvinor.mobile.utils.Constants;
import com.fenvinor.mobile.utils.ReminderTask;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AbstractActivity implements  
												AsyncSignin.SigninCallback,
												AsyncJoin.JoinCallback, 
												AsyncFacebookRunner.RequestListener,
												AsyncFacebookAvatar.FacebookAvatarCallback,
												AsyncSendProfileAvatar.SendProfileAvatarCallback{

	private static final String TAG = StartActivity.class.getName();

	/**
	 * Built at the end of onCreate; every Facebook step, including onActivityResult and the
	 * failure handler, reaches the session through it, so it must exist before any of them run.
	 */
	protected FacebookConnector facebookConnector;
	
	/**
	 * Replaced with a new runner on each profile request in getFBUserInfo.
	 */
	private AsyncFacebookRunner mAsyncRunner;

	private User currentUser;
	
	/**
	 * Bound only by initStepThree, when the pager lands on page 2; onSigninBtnClick and
	 * onSigninSuccess read their text.
	 */
	private EditText usernameEditText;
	private EditText passwordEditText;
	
	StartAdapter startAdapter;
	ViewPager startVP;
	
	/**
	 * Bound only by initStepOne, when page 0 is selected; onJoinBtnClick reads their text.
	 */
	private EditText usernameJoinEditText;
	private EditText emailJoinEditText;
	private EditText passwordJoinEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("WELCOME TO FENVINOR");
		setContentView(R.layout.start_pager);
		
		initViewPager();
		initDailyNotification();

		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setTypeface(fontCondensedBebas);
		
		Button signupBtn = (Button) findViewById(R.id.signupBtn);
		signupBtn.setTypeface(fontCondensedBebas);

		// Auto-login needs both a stored username and a loginable flag equal to the string "true";
		// a null flag or any other value leaves the welcome pager showing.
		SharedPreferences settings = getSharedPreferences("FENVINOR_SETTINGS", MODE_PRIVATE);
		String username = settings.getString("FENVINOR_USERNAME", null);
		String loginable = settings.getString("FENVINOR_USER_LOGINABLE", null);

		
		if(username != null && "true".equals(loginable)) {
			Log.d(TAG, "already logged");
			
			// The server id is read from the activity's sharedPreferences, and push registration
			// is skipped when that value is empty.
			String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
			if(!userId.equals("")){
				PushManager.registerDevice(this, userId);
			}
			FormeActivity.FormeIntent intent = new FormeActivity.FormeIntent(getApplicationContext());
			startActivity(intent);
			// finish takes the welcome screen off the back stack, so Back from FormeActivity does
			// not return here.
			finish();
		} else{
			Log.d(TAG, "show loginscreen");
		}
		
		facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this, getApplicationContext(), 
				Constants.FACEBOOK_PERMISSION);

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home: {
	        	// Relaunches this activity through StartIntent rather than navigating back.
	        	StartIntent startIntent = new StartIntent(getApplicationContext());
	            startActivity(startIntent);
	            break;
	        }
	        case R.id.facebookStart:
	        {	
	        	mGaTracker.sendEvent("ui_action", 
						"button_press", "Start_LoginByFacebookBtn", null);
				
				Log.d(TAG, "onFacebookBtnClick");
								
				// remove old facebook session
				if(facebookConnector.getFacebook().isSessionValid()){
					Log.d(TAG, "Facebook session was valid, try remove it");
					facebookConnector.logout();
				}
				
				// The outcome arrives through the auth listener added in loginByFacebook, with
				// onActivityResult handing the SDK its authorization result.
				loginByFacebook(true);
				
	            break;
	        }
	        default: {
	            return super.onOptionsItemSelected(item);
	        }
        }
        return true;
    }
	
	private void initViewPager(){    	
		startVP = (ViewPager) findViewById(R.id.startPagerVP);
    	
    	startAdapter = new StartAdapter(this);
    	startVP.setAdapter(startAdapter);
    	// Page 1 is the middle welcome page, so the join page (0) and the sign-in page (2) sit on
    	// either side of it.
    	startVP.setCurrentItem(1);
    	
    	// Each selection rebinds that page's edit texts and sends an analytics event; because the
    	// listener is attached only after setCurrentItem(1), the starting page never fires it.
    	ViewPager.SimpleOnPageChangeListener ViewPagerOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {  
            @Override  
            public void onPageSelected(int position) {  
                switch (position) {  
                    case 0: {
                    	
                    	initStepOne();
                    	mGaTracker.sendEvent("ui_action", 
    							"swipe_page", "Start_toExploreScreen", null);
                    }
                    break;

                    case 1: {
                    	
                    	initStepTwo();
                    	mGaTracker.sendEvent("ui_action", 
    							"swipe_page", "Start_toStartScreen", null);
                    }
                    break;  
                    
                    case 2: {
                    	
                    	initStepThree();
                    	mGaTracker.sendEvent("ui_action", 
    							"swipe_page", "Start_toMotivateScreen", null);
                    }
                    break; 

                    default: 
                    break;  
                }
                super.onPageSelected(position);
            }  
        };
        
        startVP.setOnPageChangeListener(ViewPagerOnPageChangeListener);
	}
	
	private void initDailyNotification(){
		// 1: first launch, 2: first launch after an update
		int openAppStatus = AnalyticsManager.onOpenApp(this);
        // Only a first launch saves the reminder schedule; after an update the already saved tasks
        // are restarted, and any other status leaves scheduling untouched.
        if(openAppStatus == 1){
            // daily reminder at 8:00
            SchedulerManager.getInstance().saveTask(this, "0 8 * * 1,2,3,4,5,6,7", ReminderTask.class);
            SchedulerManager.getInstance().restart(this, ReminderTask.class);
        }else if(openAppStatus == 2){
            SchedulerManager.getInstance().restartAll(this);
        }
	}
	
	/**
	 * Lookups go through the activity's view tree, so they find these ids once the adapter has
	 * attached the sign-in page.
	 */
	protected void initStepThree() {
		usernameEditText = (EditText) findViewById(R.id.usernameEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
	}

	protected void initStepTwo() {
		
		Log.d(TAG, "Fenvinor Start Screen");
	}

	protected void initStepOne() {
		usernameJoinEditText = (EditText) findViewById(R.id.usernameJoinEditText);
		emailJoinEditText = (EditText) findViewById(R.id.emailJoinEditText);
		passwordJoinEditText = (EditText) findViewById(R.id.passwordJoinEditText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.start, menu);
		return true;
	}
	
	public void onLoginActivityBtnClicked(View btn) {
		mGaTracker.sendEvent("ui_action", 
				"button_press", "Start_LoginActivityBtn", null);
		
		LoginActivity.LoginIntent loginIntent = new LoginActivity.LoginIntent(getApplicationContext());
		startActivity(loginIntent);
	}
	
	public void onSignupActivityBtnClicked(View btn) {
		mGaTracker.sendEvent("ui_action", 
				"button_press", "Start_SignupActivityBtn", null);
		
		SignupActivity.SignupIntent signupIntent = new SignupActivity.SignupIntent(getApplicationContext());
		startActivity(signupIntent);
	}
	
	public void onJoinBtnClick(View v){
		
		// A blank field shows a toast and starts no request; otherwise the non-cancelable progress
		// dialog is shown right after execute and stays up until one of the join callbacks
		// dismisses it.
		if(!TextUtils.isEmpty(usernameJoinEditText.getText().toString())
			&& !TextUtils.isEmpty(emailJoinEditText.getText().toString())
			&& !TextUtils.isEmpty(passwordJoinEditText.getText().toString())) {
			AsyncJoin join = new AsyncJoin(this, usernameJoinEditText.getText().toString(),
					emailJoinEditText.getText().toString(), 
					passwordJoinEditText.getText().toString(), this);
			join.execute();
			showDialog(JOIN_LOADING_DIALOG);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.join_blank_field), 
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onJoinCancelled() {
		// Every join callback dismisses this dialog, since the user cannot cancel it.
		dismissDialog(JOIN_LOADING_DIALOG);
	}

	@Override
	public void onJoinFailure(Exception e) {
		Log.d(TAG, "onJoinFailure", e);
		dismissDialog(JOIN_LOADING_DIALOG);
		Toast.makeText(getApplicationContext(), getString(R.string.join_failure), 
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onJoinSuccess(ServerResponse serverResponse) {
		dismissDialog(JOIN_LOADING_DIALOG);
		// Only a response whose result is exactly "success" counts; a null response or any other
		// result shows the failure toast and keeps the screen open.
		if(serverResponse != null 
				&& "success".equals(serverResponse.getResult())) {
			Toast.makeText(getApplicationContext(), getString(R.string.join_success), 
					Toast.LENGTH_LONG).show();
			// A successful join closes this screen without signing the user in or storing
			// anything.
			finish();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.join_failure), 
					Toast.LENGTH_LONG).show();
		}
	}

	public void onSigninBtnClick(View v) {
		
		// Both fields must be non-empty before the sign-in task starts; its callbacks close the
		// progress dialog shown here.
		if(!TextUtils.isEmpty(usernameEditText.getText().toString())
			&& !TextUtils.isEmpty(passwordEditText.getText().toString())) {
			AsyncSignin signin = new AsyncSignin(this, usernameEditText.getText().toString(),
					passwordEditText.getText().toString(), this);
			signin.execute();
			showDialog(SIGNIN_LOADING_DIALOG);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.signin_blank_field), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onSigninCancelled() {
		dismissDialog(SIGNIN_LOADING_DIALOG);
	}

	@Override
	public void onSigninFailure(Exception e) {
		Log.d(TAG, "onSigninFailure", e);
		dismissDialog(SIGNIN_LOADING_DIALOG);
		Toast.makeText(getApplicationContext(), getString(R.string.signin_failure), 
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSigninSuccess(User user) {
		dismissDialog(SIGNIN_LOADING_DIALOG);
		// A null user, a null id or id 0 all mean a rejected sign-in. Any other id, for example
		// 42, is saved as "42" with the typed username and password, is used for push
		// registration, and leads to FormeActivity.
		if(user != null) {
			if(user.getId() != null) {
				if(user.getId() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.signin_failure), 
							Toast.LENGTH_LONG).show();
				} else {
					SharedPreferences settings = getSharedPreferences("FENVINOR_SETTINGS", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("FENVINOR_USERNAME", usernameEditText.getText().toString()); 
					editor.putString("FENVINOR_USERNAME_ID", user.getId().toString());
			        editor.putString("FENVINOR_PASSWORD", passwordEditText.getText().toString());
			        editor.commit();
			        
					finish();				
					
					// The id is read back from the activity's sharedPreferences rather than from
					// the FENVINOR_SETTINGS editor just committed, and registration is skipped
					// when that value is empty.
					String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
					if(!userId.equals("")){
						PushManager.registerDevice(this, userId);
					}
					FormeActivity.FormeIntent intent = new FormeActivity.FormeIntent(getApplicationContext());
					startActivity(intent);
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.signin_failure), 
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.signin_failure), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
	 		
	 		case JOIN_LOADING_DIALOG:
				ProgressDialog joinLoadingDialog = new ProgressDialog(this);
				// The progress dialogs are not cancelable, so only the dismissDialog calls in the
				// task callbacks close them.
				joinLoadingDialog.setCancelable(false);
				joinLoadingDialog.setTitle(R.string.join_loading_dialog_title);
				joinLoadingDialog.setMessage(getText(R.string.join_loading_dialog_message));
				dialog = joinLoadingDialog;
			break;
			
			case SIGNIN_LOADING_DIALOG:
				ProgressDialog signinLoadingDialog = new ProgressDialog(this);
				dialog = signinLoadingDialog;
				signinLoadingDialog.setCancelable(false);
				signinLoadingDialog.setTitle(R.string.signin_loading_dialog_title);
				signinLoadingDialog.setMessage(getText(R.string.signin_loading_dialog_message));
			break;
			
			case INVITE_DIALOG:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle("Fenvinor BETA");
			    builder.setMessage("Only users who get INVITE can login in Fenvinor. \n" +
			    				   "When we activate your account we would send email to you.");
			    // The button's listener does nothing, so pressing it only closes the dialog;
			    // because the dialog is cancelable, Back closes it too.
			    builder.setPositiveButton("THANKS", new InviteOnClickListener());
			    builder.setCancelable(true);
			    dialog = builder.create();
			break;
	 	
			default:
				dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private final class InviteOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
		
	}
	
	/**
	 * Intent fixed to this activity, used by the home menu item.
	 */
	public static class StartIntent extends Intent {
		public StartIntent(Context context) { 
			super(context, StartActivity.class); 
		}
	}	
	
	////////////FACEBOOK AUTH START
	protected void loginByFacebook(Boolean showInviteDialog) {
		
		// Success moves on to fetching the Facebook profile; failure only shows the error text,
		// and any retry is left to the user.
		SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
			@Override
			public void onAuthSucceed() {
				Log.d(TAG, "onAuthSucceed AccessToken(): "
						+ (facebookConnector.getFacebook().getAccessToken() != null ? "received" : "null"));
				Log.d(TAG, "onAuthSucceed AccessExpires(): " + facebookConnector.getFacebook().getAccessExpires());
		    	
				getFBUserInfo();
			}

			@Override
			public void onAuthFail(String error) {
				Log.d(TAG, "Facebook Login Fail: " + "onAuthFail: " + error);
				Toast t = Toast.makeText(StartActivity.this, error, Toast.LENGTH_LONG);
				t.show();
			}
		};
		SessionEvents.addAuthListener(listener);
		facebookConnector.login();
	}
	
	public void getFBUserInfo() {
		// The "me" request runs asynchronously and reports back through this activity's
		// RequestListener methods, with onComplete handling a response.
		mAsyncRunner = new AsyncFacebookRunner(facebookConnector.getFacebook());
		mAsyncRunner.request("me", this);
	}
	
	@Override
	public void onComplete(String response, Object state) {
		// These defaults never reach the account lookup, because any parse error goes to
		// loginByFacebookFailure before findOrCreateFacebookAccount is called.
		String fbName = "",  fbEmail = "", fbId = "";
		
		try {
			Log.d(TAG, "Login Facebook Response: " + response.toString());
			JSONObject json = Util.parseJson(response);
			Log.d(TAG, "Login Facebook Response json: " + json.toString());
			// getString throws JSONException when a key is absent, so name, email and id are all
			// required for the login to continue.
			fbName = json.getString("name");
			fbEmail = json.getString("email");
			fbId = json.getString("id");
			
			// The lowercased name is stored as the username and is also the key used to look up
			// the server account.
			fbName = fbName.toLowerCase();
			sharedPreferences.edit().putString("FENVINOR_USERNAME", fbName).commit();
			sharedPreferences.edit().putBoolean("FAILURE_FB_LOGIN", true).commit();
			 
			Log.d(TAG, "Facebook username: " + fbName);
			
			// Called from the request callback, which is why the method below posts its UI work
			// through runOnUiThread.
			findOrCreateFacebookAccount(fbName, fbEmail, fbId);
			
		} catch (JSONException e) {
			Log.d(TAG, "Login Facebook JSONException: ", e);
			loginByFacebookFailure();
		} catch (FacebookError e) {
			Log.d(TAG, "Login FacebookError: " + e + "");
			loginByFacebookFailure();
		}
	}

	@Override
	public void onIOException(IOException e, Object state) {
		// These transport errors are only logged, so no toast or logout follows, unlike errors
		// raised inside onComplete.
		Log.d(TAG, "Facebook onIOException: ", e);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.d(TAG, "onFacebookError: ", e);
	}
	
	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.d(TAG, "Facebook onFileNotFoundException: ", e);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.d(TAG, "Facebook onMalformedURLException: ", e);
	}
	
	// Looks up the Fenvinor account for the Facebook user, creating it when missing
	public void findOrCreateFacebookAccount(final String fbName, final String fbEmail, final String fbId) {
		
		// The account is looked up by the lowercased Facebook name, not by the Facebook id.
		String url = com.fenvinor.mobile.utils.Util.getUserByNamePath(fbName);
		String fenvinorUsername = null;
		String loginable = null;
		
		try {
			String r = com.fenvinor.mobile.utils.Util.makeGetRequest(url);
			JSONObject responseJsonObject = new JSONObject(r);
			Log.i(TAG, "responseJsonObject: " + responseJsonObject);
			String username = responseJsonObject.getString("username");
			String usernameId = responseJsonObject.getString("id");
			 loginable = responseJsonObject.getString("loginable");
			 sharedPreferences.edit().putString("FENVINOR_USER_LOGINABLE", loginable).commit();
			 
			sharedPreferences.edit().putString("FACEBOOK_USERNAME_ID", fbId).commit();
			
			Log.d(TAG, "username: " + username);
			
			// The server marks a missing account with the literal string "null" as username; a new
			// account is then posted with a generated password, the string "facebook" and the
			// Facebook id.
			if(!"null".equals(username)){
				fenvinorUsername = username;
				sharedPreferences.edit().putString("FENVINOR_USERNAME_ID", usernameId).commit();
				
			} else {
				Log.d(TAG, "No account for facebook login, try to create");
				
				String url2 = com.fenvinor.mobile.utils.Util.getCreateUserPath();
				
				String r2 = com.fenvinor.mobile.utils.Util.makePostRequest(url2, com.fenvinor.mobile.utils.Util.getCreateUserForm(
						fbName, fbEmail, com.fenvinor.mobile.utils.Util.newAccountPassword(), "facebook", fbId));
				JSONObject responseJsonObject2 = new JSONObject(r2);
				Log.i(TAG, "responseJsonObject2: " + responseJsonObject2);
				String id = responseJsonObject2.getString("id");
				String username2 = responseJsonObject2.getString("username");
				
				// An id of "null" in the creation reply means no account was made, leaving
				// fenvinorUsername null.
				if(!"null".equals(id)){
					fenvinorUsername = username2;
					sharedPreferences.edit().putString("FENVINOR_USERNAME_ID", id).commit();			
				}else{
					Log.d(TAG, "Cant create account");
				}								
			}
			
		} catch (Exception e) {
			// Any network or JSON error is logged and leaves fenvinorUsername null, so the flow
			// ends in loginByFacebookFailure below.
			Log.e(TAG, e.getMessage(), e);
		} 
		
		if(fenvinorUsername == null) {
			loginByFacebookFailure();
			return;
		}
		
		// The avatar fetch starts for every found or created account, before and regardless of the
		// loginable check.
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {

		    	AsyncFacebookAvatar asyncFacebookAvatar = new AsyncFacebookAvatar(StartActivity.this, fbId, StartActivity.this);
        		asyncFacebookAvatar.execute();

		    }
		});
		
		// Only a loginable value of "true" completes the login; anything else shows the invite
		// dialog. For a newly created account the flag still comes from the lookup response.
		if(loginable != null && "true".equals(loginable)){
			loginByFenvinorSuccess(fenvinorUsername);
		}else{
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	showDialog(INVITE_DIALOG);
			    }
			});
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the Facebook authorization result to the SDK so a login started with
		// facebookConnector.login can complete.
		facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
	}
	
	public void loginByFenvinorSuccess(String username) {
		Log.d(TAG, "loginByFenvinorSuccess, username: " + username);
    	
    	// The token, its expiry and the "signed" flag are saved before leaving for FormeActivity.
    	String access_token = facebookConnector.getFacebook().getAccessToken();
	    long expires = facebookConnector.getFacebook().getAccessExpires();
	    sharedPreferences.edit().putString("access_token", access_token).commit();
	    sharedPreferences.edit().putLong("expires", expires).commit();
	    sharedPreferences.edit().putBoolean("signed", true).commit();
	    
	    
	    String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
		if(!userId.equals("")){
			PushManager.registerDevice(this, userId);
		}
	    FormeActivity.FormeIntent intent = new FormeActivity.FormeIntent(getApplicationContext());
	    startActivity(intent);
	    finish();
	}
	
	public void loginByFacebookFailure() {
		Log.d(TAG, "loginByFenvinorFailure");
		
		// One fixed message covers every Facebook failure, whether it came from parsing, the
		// account lookup or account creation.
		final String message = "Login failure, please try on web page";
		
		// Clearing a still-valid session means the next menu login starts a fresh authorization.
		if(facebookConnector.getFacebook().isSessionValid()){
			facebookConnector.logout();
		}
		
		Log.d(TAG, message);
		// Posted to the UI thread because this method is reached from onComplete and
		// findOrCreateFacebookAccount, outside the UI thread.
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		    }
		});
	}
	////////////FACEBOOK AUTH END
	
	@Override
	public void onFacebookAvatarCancelled() {
		// Avatar problems are only logged; the login has already moved on without waiting for
		// them.
		Log.i(TAG, "onFacebookAvatarCancelled");
	}

	@Override
	public void onFacebookAvatarFailure(Exception e) {
		Log.e(TAG, "onFacebookAvatarFailure: ", e);
	}

	@Override
	public void onFacebookAvatarSuccess(String facebookAvatarUrl) {
		
    	// The user id comes from FENVINOR_SETTINGS and new Long parses it as a decimal number; the
    	// fetched URL itself is only logged, and the upload task receives just this activity and
    	// that id.
    	SharedPreferences settings = getSharedPreferences("FENVINOR_SETTINGS", MODE_PRIVATE);
    	String userId = settings.getString("FENVINOR_USERNAME_ID", null);
		
		AsyncSendProfileAvatar asyncSendProfileAvatar = new AsyncSendProfileAvatar(this, this, new Long(userId));
		asyncSendProfileAvatar.execute();
		
		Log.d(TAG, facebookAvatarUrl + "");
	}

	@Override
	public void onSendProfileAvatarCancelled() {
		Log.i(TAG, "onSendProfileAvatarCancelled: ");		
	}

	@Override
	public void onSendProfileAvatarFailure(Exception e) {
		Log.e(TAG, "onSendProfileAvatarFailure: ", e);		
	}

	@Override
	public void onSendProfileAvatarSuccess(User validUser) {
		// The upload result is only logged; the returned user is not used.
		Log.i(TAG, "onSendProfileAvatarSuccess: ");	
	}
	
}
