/*
 * Handles the login screen. onCreate refills remembered fields and wires the controls. A button
 * tap validates the inputs, shows a blocking dialog and runs LoginTask with the typed credentials.
 * LoginTask's onPostExecute dismisses the dialog, then either opens the internet error screen on
 * an empty reply or passes the XML to parseLoginXml. parseLoginXml saves the session, stores the
 * version keys, schedules the background login check and opens Home. The typed branch code, user
 * name and password are kept in fields between the tap and the reply, because parseLoginXml falls
 * back on them and saves them.
 */
package com.galnofen.igps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import com.galnofen.igps.R;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Login screen: branch code, user name and password are verified with Verify_DirectBranchLogin.
 * A reply with CompanyID > 0 saves the session and opens Home on a cleared task.
 */
@SuppressWarnings("deprecation")
public class RegistrationActivity extends Activity {

	private EditText branchCodeInput, userNameInput, passwordInput;
	private CheckBox rememberMeCheck, showPasswordCheck;
	private Button loginButton;
	private ProgressDialog progressDialog;
	private AppPreferences appPreferences;

	private final SoapClient webService = new SoapClient();
	private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

	private String branchCode, userName, password;

	/**
	 * Holds the activity only weakly, so a pending request does not keep a closed screen alive. It
	 * takes the SoapClient at construction, so doInBackground never touches the activity.
	 */
	private static class LoginTask extends AsyncTask<String, Void, String> {
		private final WeakReference<RegistrationActivity> activityRef;
		private final SoapClient webService;

		LoginTask(RegistrationActivity activity) {
			activityRef = new WeakReference<>(activity);
			webService = activity.webService;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the method name and params[1] the request body.
			return webService.sendSoapRequest(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// If the activity was collected while the request ran, the reply is dropped and
			// nothing is shown.
			RegistrationActivity activity = activityRef.get();
			if (activity == null) return;
			// Wrapped because the dialog is created inside a try in onClick and may not exist.
			try { activity.progressDialog.dismiss(); }
			catch (Exception e) {}
			// An empty reply is taken as a network failure; the "caller" extra tells the error
			// screen where it came from.
			if (result.equals("")) {
				Intent intent = new Intent(activity, InternetErrorActivity.class);
				intent.putExtra("caller", "Error");
				activity.startActivity(intent);
			} else {
				activity.parseLoginXml(result, "BranchLoginDetails");
			}
		}
	}

	/**
	 * Reads only the first element named mainTextNode. Each tag is read in its own try, so a
	 * missing tag or a non-numeric value keeps its default. The numbers stay 0 and the names stay
	 * "". The branch code and login name fall back to what the user typed. For example, a reply
	 * whose CompanyID is absent or "abc" leaves companyId at 0, and the login is refused below.
	 */
	private void parseLoginXml(String xml, String mainTextNode) {
		int companyId = 0, branchId = 0, cityId = 0, agentId = 0, branchUserId = 0;
		String companyName = "", branchName = "", savedBranchCode = branchCode, cityName = "", loginName = userName;
		Document doc = webService.parseXml(xml);
		NodeList nodeList = null;
		if (doc != null) {
			nodeList = doc.getElementsByTagName(mainTextNode);
		}
		if (nodeList != null && nodeList.getLength() > 0) {
			Element element = (Element) nodeList.item(0);
			try {
				companyId = Integer.parseInt(element.getElementsByTagName("CompanyID").item(0).getTextContent());
			} catch (Exception e) {
			}
			try {
				companyName = element.getElementsByTagName("CompanyName").item(0).getTextContent();
			} catch (Exception e) {
			}
			try {
				branchId = Integer.parseInt(element.getElementsByTagName("BranchID").item(0).getTextContent());
			} catch (Exception e) {
			}
			try {
				branchName = element.getElementsByTagName("BranchName").item(0).getTextContent();
			} catch (Exception e) {
			}
			try {
				savedBranchCode = element.getElementsByTagName("BranchCode").item(0).getTextContent();
			} catch (Exception e) {
			}
			try {
				cityId = Integer.parseInt(element.getElementsByTagName("CityID").item(0).getTextContent());
			} catch (Exception e) {
			}
			try {
				cityName = element.getElementsByTagName("CityName").item(0).getTextContent();
			} catch (Exception e) {
			}
			try {
				agentId = Integer.parseInt(element.getElementsByTagName("AgentID").item(0).getTextContent());
			} catch (Exception e) {
			}
			try {
				branchUserId = Integer.parseInt(element.getElementsByTagName("BranchUserID").item(0).getTextContent());
			} catch (Exception e) {
			}
			try {
				loginName = element.getElementsByTagName("UserName").item(0).getTextContent();
			} catch (Exception e) {
			}
		}
		// This one check decides success. Unparsable XML, a missing element and a zero or negative
		// CompanyID all end here with the same message, and nothing is saved.
		if (companyId <= 0) {
			Toast.makeText(this, "Invalid Branch Code, User Name or Password", Toast.LENGTH_LONG).show();
			return;
		}
		// The remember-me state is stored with the company details; onCreate reads it back through
		// isSavePassword to refill the fields.
		appPreferences.saveCompanyDetails(companyId, companyName, branchId, branchName, savedBranchCode, cityId,
				cityName, agentId, branchUserId, loginName, rememberMeCheck.isChecked());
		// CheckLogin verifies these again in the background.
		appPreferences.setLoginUserName(userName);
		// This is the password exactly as typed, untrimmed, not a value from the reply.
		appPreferences.setLoginPassword(password);
		appPreferences.setLoggedIn(true);
		// Logout wipes every key, the version ones too, so they are saved again here.
		SplashScreen.saveVersion(this);
		// Uses the KEEP policy, so a check already scheduled by an earlier login keeps its timing.
		SplashScreen.scheduleLoginCheck(this);

		Intent intent = new Intent(RegistrationActivity.this, HomeActivity.class);
		// Clearing the task removes this screen from the back stack, so Back from Home exits
		// instead of returning to login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns true and marks the field when it holds only whitespace. Because the callers chain it
	 * with ||, only the first empty field gets its error and focus.
	 */
	private boolean isEmpty(EditText input, String message) {
		if (input.getText().toString().trim().length() == 0) {
			input.setError(message);
			input.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		appPreferences = new AppPreferences(this);

		branchCodeInput = findViewById(R.id.rg_et_branchcode);
		userNameInput = findViewById(R.id.rg_et_username);
		passwordInput = findViewById(R.id.rg_et_password);
		rememberMeCheck = findViewById(R.id.chkRememberMe);
		showPasswordCheck = findViewById(R.id.chk_show_password);
		loginButton = findViewById(R.id.btn_login);

		// "Remember me" from an earlier login fills the branch code and user name again.
		if (appPreferences.isSavePassword()) {
			rememberMeCheck.setChecked(true);
			branchCodeInput.setText(appPreferences.getBranchCode());
			userNameInput.setText(appPreferences.getUserName());
		}

		showPasswordCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
			passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
			// Puts the cursor back at the end of the text after the transformation is switched.
			passwordInput.setSelection(passwordInput.getText().length());
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEmpty(branchCodeInput, "Please enter branch code")
						|| isEmpty(userNameInput, "Please enter user name")
						|| isEmpty(passwordInput, "Please enter password")) {
					return;
				}
				branchCode = branchCodeInput.getText().toString().trim();
				userName = userNameInput.getText().toString().trim();
				// Unlike the other two fields, the password is not trimmed, so leading and
				// trailing spaces are sent.
				password = passwordInput.getText().toString();
				try {
					progressDialog = new ProgressDialog(RegistrationActivity.this);
					progressDialog.setMessage("Loading...");
					// Not cancelable, so the user cannot start a second login while one is
					// pending.
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				} catch (Exception e) {
				}
				// Runs on the thread pool rather than the default serial executor, so it does not
				// wait behind other AsyncTasks.
				new LoginTask(RegistrationActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"Verify_DirectBranchLogin",
						requestBuilder.verifyDirectBranchLogin(branchCode, userName, password));
			}
		});
	}
}
