/*
 * Reads and writes app settings in the default shared preferences: company, branch and user
 * details from login, paging, bus type, search mode, version info, tokens, login flag and
 * credentials, and a saved destination. Each method fetches the default preferences afresh, writes
 * through its own editor and ends with apply(), so values land in memory at once and reach disk in
 * the background. Getters return a fixed fallback when a key was never written. Some keys are
 * written by more than one method, so the last writer wins.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {

    /**
     * The only state kept; every read and write goes through this context's default preferences
     * file.
     */
    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Removes every key in the default preferences file, not only the ones written here, so
     * anything else stored there is lost too.
     */
    public void clearAll() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.edit().clear().apply();
    }

    /**
     * Writes eleven values through one editor so they are applied together; agentId is stored
     * under PICKUPID and userId under BRANCHUSERID, which getBranchUserId reads back.
     */
    public void saveCompanyDetails(int companyId, String companyName, int branchId, String branchName, String branchCode, int cityId, String cityName, int agentId, int userId, String userName, boolean isSavePassword) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("COMPANYID", companyId);
        editor.putString("COMPANYNAME", companyName);
        editor.putInt("BRANCHID", branchId);
        editor.putString("BRANCHNAME", branchName);
        editor.putString("BRANCHCODE", branchCode);
        editor.putInt("CITYID", cityId);
        editor.putString("CITYNAME", cityName);
        editor.putInt("PICKUPID", agentId);
        editor.putInt("BRANCHUSERID", userId);
        editor.putString("USERNAME", userName);
        editor.putBoolean("ISSAVEPASSWORD", isSavePassword);
        // apply() updates the in-memory copy at once, so a getter called right after sees the new
        // values even before the disk write finishes.
        editor.apply();
    }


    /**
     * Falls back to the string "0" when no bus type has been saved.
     */
    public String getBusTypeId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("BusTypeID", "0");
    }

    public void setBusTypeId(String stringBusTypeId) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BusTypeID", stringBusTypeId);
        editor.apply();
    }

    /**
     * Stores the search mode: "1" searches by bus number, "2" by trip.
     */
    public void setBusSearchSetting(String busSearchSetting) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BusSearchSetting", busSearchSetting);
        editor.apply();
    }

    /**
     * Defaults to "1", which per setBusSearchSetting means search by bus number.
     */
    public String getBusSearchSetting() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("BusSearchSetting", "1");
    }

    public String getAndroidId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("androidID", "");
    }

    public String getVersionName() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("versionname", "");
    }

    /**
     * Reads 0 until saveVersion has run once.
     */
    public int getVersionCode() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getInt("versioncode", 0);
    }

    /**
     * All three values go through one editor, so they are applied together rather than one by one.
     */
    public void saveVersion(int versionCode, String versionName, String androidID) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("versioncode", versionCode);
        editor.putString("versionname", versionName);
        editor.putString("androidID", androidID);
        editor.apply();
    }

    /**
     * The status is stored as a string under vehicle_status; getVehicleStatus returns "" until
     * this runs.
     */
    public void setVehicleStatus(String status) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("vehicle_status", status);
        editor.apply();
    }

    public String getVehicleStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("vehicle_status", "");
    }

    public void setTotalBusCount(int totalBusCount) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TotalBusCount", totalBusCount);
        editor.apply();
    }

    /**
     * Returns 0 until setTotalBusCount stores a count.
     */
    public int getTotalBusCount() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getInt("TotalBusCount", 0);
    }

    /**
     * Key "Latitude" differs in case from "LATITUDE" written by saveLocationInfo; keys are
     * case-sensitive, so these are two separate values.
     */
    public void setLatitude(String latitude) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Latitude", latitude);
        editor.apply();
    }

    /**
     * Likewise "Longitude" is a different key from the one saveLocationInfo writes.
     */
    public void setLongitude(String longitude) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Longitude", longitude);
        editor.apply();
    }

    /**
     * Returns "" until setFirebaseToken runs.
     */
    public String getFirebaseToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("FirebaseToken", "");
    }

    public void setFirebaseToken(String firebaseToken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FirebaseToken", firebaseToken);
        editor.apply();
    }
    public void setGcmRegistrationId(String gcmRegistrationId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GCMRegistrationId", gcmRegistrationId);
        editor.apply();
    }
    /**
     * Returns whichever of saveCompanyDetails or saveLocationInfo wrote COMPANYID last, or 0 if
     * neither has run.
     */
    public int getCompanyId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getInt("COMPANYID", 0);
    }

    public String getCompanyName() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("COMPANYNAME", "");
    }

    public int getBranchId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getInt("BRANCHID", 0);
    }

    public String getBranchName() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("BRANCHNAME", "");
    }

    public String getBranchCode() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("BRANCHCODE", "");
    }

    /**
     * Reads the userId passed to saveCompanyDetails, stored under BRANCHUSERID; 0 before that.
     */
    public int getBranchUserId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getInt("BRANCHUSERID", 0);
    }

    /**
     * Defaults to 10 rows per page until savePaging stores a size.
     */
    public int getPageSize() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getInt("PAGESIZE", 10);
    }

    /**
     * Writes size and position in one editor; neither is range-checked, so 0 or negative values
     * are stored as given.
     */
    public void savePaging(int pageSize, int pagePosition) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("PAGESIZE", pageSize);
        editor.putInt("PAGEPOSITION", pagePosition);
        editor.apply();
    }
    /**
     * Defaults to 0 until savePaging runs.
     */
    public int getPagePosition() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getInt("PAGEPOSITION", 0);
    }
    /**
     * false until saveCompanyDetails stores the flag.
     */
    public boolean isSavePassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getBoolean("ISSAVEPASSWORD", false);
    }

    public String getUserName() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("USERNAME", "");
    }

    public void setLoggedIn(boolean loggedIn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.edit().putBoolean("ISLOGGEDIN", loggedIn).apply();
    }

    /**
     * false on a fresh install or after clearAll, since the key is then absent.
     */
    public boolean isLoggedIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getBoolean("ISLOGGEDIN", false);
    }

    /**
     * LOGINUSERNAME is separate from USERNAME written by saveCompanyDetails, so the two names can
     * differ.
     */
    public void setLoginUserName(String loginUserName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.edit().putString("LOGINUSERNAME", loginUserName).apply();
    }

    public String getLoginUserName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("LOGINUSERNAME", "");
    }

    public void setLoginPassword(String loginPassword) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.edit().putString("LOGINPASSWORD", loginPassword).apply();
    }

    public String getLoginPassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString("LOGINPASSWORD", "");
    }

   /**
    * Stores a destination and a distance as strings; nothing here converts or checks them.
    */
   public void saveLocationInfo(int companyId,String destinationLatitude, String destinationLongitude,String distanceFromAgentToDestination){
       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
       SharedPreferences.Editor editor = prefs.edit();
       // Overwrites COMPANYID, replacing the value saved by saveCompanyDetails.
       editor.putInt("COMPANYID", companyId);
       editor.putString("LATITUDE", destinationLatitude);
       // Stored under the key LONGOTUDE, so any read must use that exact spelling.
       editor.putString("LONGOTUDE", destinationLongitude);
       editor.putString("DISTANCEKM", distanceFromAgentToDestination);
       editor.apply();

   }


}
