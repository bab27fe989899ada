/*
 * Runs as a background WorkManager job that re-checks the stored login against a SOAP service and
 * logs the user out when the reply names no company. doWork starts an AsyncTask on the thread pool
 * only when both user name and password are stored. It reports success at once, without waiting
 * for the reply. The task holds the worker weakly and sends the request on a pool thread. On the
 * main thread it parses CompanyID into the worker's companyId field. A value of zero or below
 * clears the saved credentials and restarts the app at the splash screen with a fresh task stack.
 */
package com.galnofen.igps.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galnofen.igps.activity.SplashScreen;

import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

public class CheckLogin extends Worker {

    private final SoapClient webService;
    private final SoapRequestBuilder requestBuilder;
    private final AppPreferences preferences;

    private final Context context;

    /**
     * Starts at 0, so a reply without a parsable CompanyID leaves 0 here, which is treated as no
     * company.
     */
    private int companyId;

    public CheckLogin(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        webService = new SoapClient();
        requestBuilder = new SoapRequestBuilder();
        preferences = new AppPreferences(context);

        this.context = context;
    }


    /**
     * Takes the first CompanyID child of each element named tagName, so the last one that parses
     * wins. For example, a reply holding one element with CompanyID 42 sets companyId to 42. A
     * null document or no matching elements leaves companyId unchanged. A missing child or a
     * non-numeric value is swallowed.
     */
    private void parseCompanyId(String response, String tagName) {

        Document doc = webService.parseXml(response);
        NodeList nodeList = null;
        if (doc != null) {
            nodeList = doc.getElementsByTagName(tagName);
        }
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                if (element != null) {
                    try {
                        companyId = Integer.parseInt(element.getElementsByTagName("CompanyID").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.e("OnStopCalled", "OnStopCalled");
    }

    /**
     * Static, and holding the worker through a weak reference, so a pending task does not keep the
     * worker reachable.
     */
    private static class LoginVerifyTask extends AsyncTask<String, Void, String> {

        private final WeakReference<CheckLogin> workerRef;
        /**
         * Chooses the branch in onPostExecute; only "Verify_DirectBranchLogin" is handled, and any
         * other name does nothing.
         */
        final String taskName;

        LoginVerifyTask(String taskName, CheckLogin worker) {
            this.taskName = taskName;
            workerRef = new WeakReference<>(worker);
        }

        @Override
        protected String doInBackground(String... strings) {
            CheckLogin worker = workerRef.get();
            // Runs on a pool thread; strings[0] is the method name and strings[1] the request
            // body. A collected worker sends nothing, and onPostExecute then does nothing.
            if (worker == null) {
                return null;
            }
            return worker.webService.sendSoapRequest(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            CheckLogin worker = workerRef.get();
            if (worker == null) {
                return;
            }
            switch (taskName) {
                case "Verify_DirectBranchLogin":
                    // No reply (a network failure) tells nothing of the login, so it is kept.
                    if (TextUtils.isEmpty(s)) {
                        break;
                    }
                    worker.parseCompanyId(s, "BranchLoginDetails");
                    // No valid company for this login: clear the session and restart from the splash screen
                    if (worker.companyId <= 0) {
                        worker.preferences.setLoggedIn(false);
                        worker.preferences.setLoginUserName("");
                        worker.preferences.setLoginPassword("");
                        final Intent intent = new Intent(worker.context, SplashScreen.class);
                        // NEW_TASK is needed to start an activity from a non-activity context, and
                        // CLEAR_TASK removes any existing activities so the logged-out screens
                        // cannot be returned to.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        worker.context.startActivity(intent);
                    }
                    break;

            }
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Skipped when either credential is empty, as it is after a previous run cleared them.
        if (!TextUtils.isEmpty(preferences.getLoginPassword()) && !TextUtils.isEmpty(preferences.getLoginUserName())) {
            new LoginVerifyTask("Verify_DirectBranchLogin", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Verify_DirectBranchLogin", requestBuilder.verifyDirectBranchLogin(preferences.getBranchCode(), preferences.getLoginUserName(), preferences.getLoginPassword()));
        }
        // Success is returned before the reply arrives, so the outcome of the check never makes
        // this work fail or retry.
        return Result.success();
    }
}
