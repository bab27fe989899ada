/*
 * Error screen for a crashed session: it shows a retry message and sends the user back to
 * SplashScreen in a fresh task. When report extras are present it reads the crash report fields,
 * the local IPv4 address, the stored user name, the device id and the network state. Both the
 * Retry button and the back key restart the app the same way.
 */
package com.galnofen.igps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.TextView;

import app.storage.AppPreferences;

import com.galnofen.igps.R;
import com.galnofen.igps.util.ConnectivityChecker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ExceptionHandlerActivity extends Activity {

    private ImageButton retryButton;
    private TextView errorText;
    private Bundle extras;

    private ConnectivityChecker connectivityChecker;

    private AppPreferences appPreferences;

    /**
     * Returns the first non-loopback IPv4 address, scanning interfaces and their addresses in
     * enumeration order; it returns "" when none is found or when the lookup throws.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ExceptionHandlerActivity.this, SplashScreen.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so the splash starts a fresh task and
        // back cannot return to the error screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_error);

        errorText = findViewById(R.id.tv_ErrorMsg);
        retryButton = findViewById(R.id.btn_Retry);
        appPreferences = new AppPreferences(ExceptionHandlerActivity.this);
        connectivityChecker = new ConnectivityChecker(ExceptionHandlerActivity.this);

        extras = getIntent().getExtras();
        if (extras != null) {
            // Set only when extras are present; otherwise the layout's own text stays.
            errorText.setText("Error Occurred, Please try again");

            // The report values are read here but not used further
            extras.getString("DNT_REPORT");
            extras.getString("STACKTRACE_REPORT");
            extras.getString("DEVICEINFO_REPORT");
            extras.getString("ACTIVITY_NAME");
            extras.getString("VERSIONNAME_REPORT");
            getLocalIpAddress();
            appPreferences.getUserName();
            try {
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {}

            connectivityChecker.isNetworkConnected();
        }

        // Does the same as onBackPressed: restarts from SplashScreen in a cleared task and
        // finishes this screen.
        retryButton.setOnClickListener(v -> {
            Intent intent = new Intent(ExceptionHandlerActivity.this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
