package com.galnofen.igps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.util.CheckLogin;
import com.galnofen.igps.util.ConnectivityChecker;

import java.util.concurrent.TimeUnit;

/**
 * The launcher. It saves the version and the Android id, then after a short pause opens the
 * internet error screen when offline, Home for a logged-in user (scheduling the background login
 * check), or the login screen.
 */
public class SplashScreen extends Activity {

	/**
	 * Milliseconds the splash stays before openNextScreen runs.
	 */
	private static final int SPLASH_TIME_OUT = 1500;

	private AppPreferences appPreferences;
	private ConnectivityChecker connectivityChecker;

	/** Stores versionCode, versionName and ANDROID_ID, which the requests of many screens send. */
	static void saveVersion(Context context) {
		int versionCode = 0;
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the lookup fails, the values stay 0 and "" and are still saved.
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		new AppPreferences(context).saveVersion(versionCode, versionName, androidId);
	}

	/** Runs CheckLogin every 15 minutes while a network is connected; an existing schedule is kept. */
	static void scheduleLoginCheck(Context context) {
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
		PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CheckLogin.class, 15, TimeUnit.MINUTES)
				.setConstraints(constraints).build();
		// KEEP with one fixed unique name means repeated calls from every launch and login leave a
		// single schedule. 15 minutes is WorkManager's shortest period.
		WorkManager.getInstance(context).enqueueUniquePeriodicWork("CheckLogin", ExistingPeriodicWorkPolicy.KEEP, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		appPreferences = new AppPreferences(this);
		connectivityChecker = new ConnectivityChecker(this);
		// Saved on every launch, so the stored version follows app updates.
		saveVersion(this);

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				openNextScreen();
			}
		}, SPLASH_TIME_OUT);
	}

	private void openNextScreen() {
		// The delayed post still fires after Back, and a finishing splash must not open another
		// screen.
		if (isFinishing()) {
			return;
		}
		Intent intent;
		// Connectivity is checked first, so even a logged-in user goes to the error screen when
		// offline.
		if (!connectivityChecker.isNetworkConnected()) {
			intent = new Intent(SplashScreen.this, InternetErrorActivity.class);
			intent.putExtra("caller", "SplashScreen");
		} else if (appPreferences.isLoggedIn()) {
			scheduleLoginCheck(this);
			intent = new Intent(SplashScreen.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent = new Intent(SplashScreen.this, RegistrationActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
