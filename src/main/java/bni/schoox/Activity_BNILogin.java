/*
 * Shows the login screen or skips it. On create it clears the file cache once, guarded by a stored
 * marker. When a JWT token, a stored last-login time and a non-zero user id all exist, it sends
 * the user straight to the home screen, or to the logging-in screen if that login is over two
 * hours old. Otherwise it inflates the form and wires listeners that enable the button only for a
 * non-empty email with a password of at least six characters. On submit by button or keyboard Done
 * it saves email and password in the "schooxAuth" preferences, hands off to Activity_LoggingIn and
 * finishes itself.
 */
package bni.schoox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import core.schoox.Activity_Home;
import core.schoox.HomeNavigator;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.settings.Activity_Help;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Login Activity
 */
public class Activity_BNILogin extends FragmentActivity{

	/**
	 * Handle on the "schooxAuth" preferences, which carry email, password, last login time and
	 * user id between this screen and the logging-in flow.
	 */
	private SharedPreferences prefs;
	private EditText emailField;
	private EditText passwordField;
	/**
	 * Holds this activity so the anonymous listeners below, where this means the listener, can
	 * start intents and finish the screen.
	 */
	private Activity activity;
	private Button loginButton;

	/**
	 * The button is dimmed to 70% opacity while disabled, so its state is visible as well as
	 * enforced.
	 */
	private void setLoginEnabled(boolean enabled) {
		loginButton.setEnabled(enabled);
		loginButton.setAlpha(enabled ? 1f : 0.7f);
	}


	@Override
	public void onBackPressed() 
	{
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registers LoginIntentFactory so HomeNavigator builds its activity intents for this
		// screen; Application_BNI does the same when the app starts.
		HomeNavigator.setIntentProvider(new LoginIntentFactory());
		activity = this;
		prefs = getSharedPreferences("schooxAuth", 0);

		//if user has logged in within the past two hours go directly to home view

		SchooxUtils.enabled = true;
		
		// This local shadows the field but reads the same store. A missing or empty "clear_cache"
		// value triggers a one-off cache wipe, and writing the app's version name afterwards stops
		// it on later launches.
		SharedPreferences prefs = getSharedPreferences("schooxAuth",0);
		if (prefs.getString("clear_cache", "").equals("")){
			FileCache cache = new FileCache(this);
			cache.clearCache();
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("clear_cache", pinfo.versionName);
				editor.apply();
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			}

		}

		// Auto-navigation needs all three: a JWT token, a stored "lastlogin" other than "0", and a
		// non-zero "userid"; if any is missing, the form is shown instead.
		if(SchooxUtils.hasJwtToken(this)){
			String lastlogin = prefs.getString("lastlogin", "0");
			if (!lastlogin.equals("0") && Long.parseLong(prefs.getString("userid", "0")) != 0){
				// The stored time is parsed with kk (hours 1 to 24) and no explicit zone, so the
				// formatter's default zone applies.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
				Calendar cal = null;
				try {
					Date date = sdf.parse(lastlogin);
					cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					cal.setTimeInMillis(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
					cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					cal.setTimeInMillis(0);
				}
				Calendar cal2 = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

				// Example: a last login at 10:00 gives a limit of 12:00; at 11:30 the user goes
				// home, while at 12:01, or whenever loggingOn is set, the user goes to the
				// logging-in screen.
				cal.add(Calendar.HOUR_OF_DAY, 2);

				if (cal2.compareTo(cal)>0 || SchooxUtils.loggingOn){
					//User needs to re-login
					SchooxUtils.loggingOn = false;
					Intent intent = new Intent(getApplicationContext(), Activity_LoggingIn.class);

					Bundle extras = new Bundle();
					extras.putBoolean("light", true);
					intent.putExtras(extras);

					startActivity(intent);
					finish();
					return ;
				}

				Intent i = new Intent(getApplicationContext(),Activity_Home.class);
				startActivity(i);
				finish();
				return ;
			}
		}

		// This must run before setContentView, as Android requires for window features, and it
		// comes after the redirects so those paths never inflate the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.new_login);

		loginButton = findViewById(R.id.login);
		loginButton.setTypeface(SchooxUtils.typeface);
		loginButton.setOnClickListener(loginClickListener);

		emailField = findViewById(R.id.email);
		emailField.setVisibility(View.VISIBLE);
		emailField.setTypeface(SchooxUtils.typeface);

		passwordField = findViewById(R.id.password);
		// The autofill setting exists only from API 26, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			passwordField.setImportantForAutofill(2);
		}
		passwordField.setVisibility(View.VISIBLE);
		passwordField.setTypeface(SchooxUtils.typeface);
		// A TextView holds a single editor-action listener, so passwordEditorListener, set further
		// down, replaces this one.
		passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String email = emailField.getText().toString();
					String password = passwordField.getText().toString().trim();


					if (email.equalsIgnoreCase("email")) {
						return false;
					}

					if (TextUtils.isEmpty(password)) {
						return false;
					}

					SharedPreferences.Editor editor = getSharedPreferences("schooxAuth", 0).edit();

					editor.putString("email", email);
					editor.putString("password", password);
					SchooxUtils.setLoginWay(activity, 0);
					editor.apply();

					Intent intent = new Intent(activity, Activity_LoggingIn.class);
					startActivity(intent);
					overridePendingTransition(0,0);
					activity.finish();
				}
				return false;
			}
		});


		passwordField.setVisibility(View.VISIBLE);
		emailField.setVisibility(View.VISIBLE);
		passwordField.setOnFocusChangeListener(passwordFocusListener);
		passwordField.setOnEditorActionListener(passwordEditorListener);
		passwordField.addTextChangedListener(passwordWatcher);

		emailField.setOnFocusChangeListener(emailFocusListener);
		emailField.setOnEditorActionListener(emailEditorListener);
		emailField.addTextChangedListener(emailWatcher);
		emailField.requestFocus();

		TextView forgot = findViewById(R.id.forgot);
		forgot.setTypeface(SchooxUtils.typeface);
		forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "https://www.elearning.example/recover.php?acadId=8723";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		TextView help = findViewById(R.id.help);
		help.setTypeface(SchooxUtils.typeface);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,Activity_Help.class));

			}
		});
		
		// Pre-fills the last saved email; setText fires emailWatcher, which disables the button
		// until the password reaches six characters.
		if(prefs.getString("email", "") != ""){
			emailField.setText(prefs.getString("email", ""));	
			emailField.setTextColor(Color.BLACK);
		}


		boolean openlogin = false;
		try{
			// getExtras() returns null when no extras were sent; the resulting exception is
			// swallowed and the flag stays false.
			openlogin = getIntent().getExtras().getBoolean("openlogin");
		}catch(Exception e){}
		if(openlogin){
			// Submits at once through loginClickListener, using whatever the fields hold, such as
			// the pre-filled email.
			loginButton.performClick();
		}

		boolean showloginfailed = false;
		try{
			showloginfailed = getIntent().getExtras().getBoolean("showloginfailed");
		}catch(Exception e){}
		if(showloginfailed){
			Toast.makeText(activity, getResources().getString(R.string.message_login_expired), Toast.LENGTH_LONG).show();
		}

	}



	/*****
	 * Auto Login Listeners
	 ****/

	TextView.OnEditorActionListener emailEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Next moves focus to the password field; returning false lets the default action
			// handling continue as well.
			if (actionId == EditorInfo.IME_ACTION_NEXT){
				passwordField.requestFocus();
			}
			return false;
		}
	};

	TextView.OnEditorActionListener passwordEditorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Done submits the same way the button does, except that the email is not trimmed
			// here; the literal "email" in any case, or a blank password, stops submission.
			if (actionId == EditorInfo.IME_ACTION_DONE){
				String email = emailField.getText().toString();
				String password = passwordField.getText().toString().trim();

				if (email.equalsIgnoreCase("email") || TextUtils.isEmpty(password)) {
					return false;
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("email", email);
				editor.putString("password", password);
				SchooxUtils.setLoginWay(activity, 0);
				editor.apply();

				Intent intent = new Intent(activity,Activity_LoggingIn.class);
				startActivity(intent);
				// Passing 0 for both animations removes the transition, so the hand-off to the
				// logging-in screen is not animated.
				overridePendingTransition(0, 0);
				activity.finish();
			}
			return false;
		}
	};

	View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// This runs on both gaining and losing focus: a password under six characters is
			// wiped, so five typed characters vanish when the user moves back to the email field.
			EditText et = (EditText)v;
			if (et != null && et.getText().toString().length() < 6) {
				et.setText("");
			}
		}
	};

	View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText)v;
			// Clears email text beginning with "hs!" whenever the field gains or loses focus.
			if (et != null  && et.getText().toString().startsWith("hs!")) {
				et.setText("");

			}

		}
	};

	private TextWatcher emailWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {


			if (s.length() > 0 && passwordField.getText().length() > 5) {
				setLoginEnabled(true);
			} else {
				setLoginEnabled(false);
			}
		}
	};
	private TextWatcher passwordWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// This applies the same rule as emailWatcher from the password side, so an edit to
			// either field re-evaluates the button.
			if (s.length() > 5 && emailField.getText().length() > 0) {
				setLoginEnabled(true);
			} else {
				setLoginEnabled(false);
			}
		}
	};

	/*****
	 * Login Button Listener
	 ****/

	private View.OnClickListener loginClickListener =  new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			// Disabling first blocks repeat taps. If the email is empty the method returns with
			// the button still disabled, and only the next text change re-enables it.
			setLoginEnabled(false);
			String email = emailField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();

			if(email.equals("")){
				return;
			}

			// The analytics label is "email" when the identifier contains @ and "username"
			// otherwise.
			if (email.contains("@")) {

				SchooxUtils.trackEvent(Application_Schoox.getInstance(), "login", "email", "");

			}else{

				SchooxUtils.trackEvent(Application_Schoox.getInstance(), "login", "username", "");

			}

			SharedPreferences prefs = getSharedPreferences("schooxAuth",0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("email", email);
			editor.putString("password", password);
			SchooxUtils.setLoginWay(activity, 0);
			editor.apply();

			// The logging-in screen performs the actual authentication with the values just
			// stored; this screen finishes so back does not return to it.
			Intent intent = new Intent(activity, Activity_LoggingIn.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			activity.finish();


		}
	};
}
