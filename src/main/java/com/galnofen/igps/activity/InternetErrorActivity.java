/*
 * Shows a connection error screen and routes the user onward according to the "caller" extra.
 * onCreate reads caller once, using "other" when the intent carries no extras. Back sends
 * "SplashScreen" to SplashScreen and "Error" to RegistrationActivity. Retry first checks the
 * network and then sends both of those callers to SplashScreen. Any other caller just finishes,
 * returning to the screen below.
 */
package com.galnofen.igps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.igps.R;
import com.galnofen.igps.util.ConnectivityChecker;

public class InternetErrorActivity extends Activity {

	private String caller = "";
	private Bundle extras;
	private TextView statusView;
	private ImageButton retryButton;

	private ConnectivityChecker networkChecker;

	/**
	 * Each route starts its screen in a cleared task before this activity finishes, so the error
	 * screen is never left in the back stack.
	 */
	@Override
	public void onBackPressed() {
		if (caller.equals("SplashScreen")) {
			Intent intent = new Intent(InternetErrorActivity.this,
					SplashScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			InternetErrorActivity.this.startActivity(intent);
		} else if (caller.equals("Error")) {
			Intent intent = new Intent(InternetErrorActivity.this,
					RegistrationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			InternetErrorActivity.this.startActivity(intent);

		}

		InternetErrorActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_error);
		statusView = (TextView) findViewById(R.id.tv_ErrorMsg);
		retryButton = (ImageButton) findViewById(R.id.btn_Retry);

		extras = getIntent().getExtras();
		if (extras != null) {
			caller = extras.getString("caller");

			// Only the "Error" caller changes the message; other callers keep the layout's default
			// text.
			if (caller.equals("Error")) {
				statusView.setText("Error Occurred, Please try again");
			}
		} else {
			caller = "other";
		}

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				networkChecker = new ConnectivityChecker(
						InternetErrorActivity.this);
				// While still offline the user gets a toast and stays here; nothing is finished.
				if (!networkChecker.isNetworkConnected()) {
					Toast.makeText(InternetErrorActivity.this,
							"You Still Do Not Have Internet Connection",
							Toast.LENGTH_LONG).show();
				} else {
					if (caller.equals("SplashScreen")) {
						Intent intent = new Intent(InternetErrorActivity.this,
								SplashScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						InternetErrorActivity.this.startActivity(intent);
					} else if (caller.equals("Error")) {
						Intent intent = new Intent(InternetErrorActivity.this,
								SplashScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						InternetErrorActivity.this.startActivity(intent);

					}

					// Runs for every caller once the network is up, including "other", which
					// simply returns to the previous screen.
					InternetErrorActivity.this.finish();

				}

			}
		});

	}

}
