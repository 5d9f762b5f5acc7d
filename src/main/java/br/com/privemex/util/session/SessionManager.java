/*
 * Persists small settings, login details, tokens and cached JSON lists in a single private
 * SharedPreferences file named "guiapreferences". The constructor opens that file and creates one
 * Editor that every setter reuses. Each setter puts a single value and flushes it at once, so no
 * edit is left pending for a later call. Most setters flush with commit(), which writes to disk on
 * the calling thread. The cached lists and the job and bus flags use apply(), which updates memory
 * immediately and writes to disk in the background. Getters fall back to an empty string, 0 or
 * false when a key has never been written.
 */
package br.com.privemex.util.session;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    /**
     * Because each setter calls commit() or apply() right after its put, this shared editor never
     * carries changes from one setter into another.
     */
    SharedPreferences.Editor editor;
    /**
     * Used only in the constructor to open the preferences file.
     */
    Context _context;

    // Shared pref mode
    private static int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "guiapreferences";

    /**
     * Each constant's value is the key under which the data is stored on disk. Changing a value
     * strands data already saved under the old key, and users then read the default instead.
     */
    private static final String LOGIN = "login";
    private static final String SPLASH = "splash";
    private static final String LAUNCHER = "launcher";
    private static final String DATABASEUPDATE = "databaseupdate";
    private static final String GUIA = "guia";
    private static final String WEBSITE = "website";
    private static final String NEIGHBORHOOD = "neighborhood";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String DATABASE = "database";
    private static final String NEXTDATABASE = "nextdatabase";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String STORE = "store";
    private static final String GROUP = "group";
    private static final String GROUPWEBSITE = "groupwebsite";
    private static final String CITYDATABASE = "citydatabase";
    private static final String TOKEN = "token";
    private static final String AUTHENTICATIONTOKEN = "authenticationtoken";
    private static final String NOTIFICATION = "notification";
    private static final String JOBNOTIFICATION = "jobnotification";
    private static final String FAVORITECOMPANIES = "favoritecompanies";
    /**
     * BUS serves two purposes. It is the key of the boolean written by setBus(boolean), and it is
     * the prefix of the per-line keys built by getBus(String) and setBus(String, String).
     */
    public static final String BUS = "bus";
    public static final String JOB = "job";
    private static final String LOCATION = "location";
    public static final String COMPANYLIST = "companylist";
    public static final String OFFERLIST = "offerlist";
    public static final String JOBLIST = "joblist";
    public static final String BUSLIST = "buslist";
    public static final String PAGENAME = "pagename";
    public static final String NEXTPAGENAME = "nextpagename";
    private static final String LOGINNAME = "loginname";
    private static final String LOGINPHONE = "loginphone";
    private static final String LOGINEMAIL = "loginemail";
    private static final String COMPANY = "company";

    //Constructor
    public SessionManager(Context context) {
        this._context = context;
        // MODE_PRIVATE restricts the file to this app. Within one process, opening the same file
        // name again yields the same preferences data, so separate SessionManager instances see
        // each other's writes.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Returns a constant 0 without reading the preferences file.
     */
    public long getApp(){
        return 0;
    }

    public long getLogin() {
        return pref.getLong(LOGIN, 0);
    }

    public void setLogin(long login) {
        // commit() returns whether the write succeeded, but that result is discarded, so a failed
        // disk write goes unreported to the caller.
        editor.putLong(LOGIN, login).commit();
    }

    public String getPagename() {
        return pref.getString(PAGENAME, "");
    }

    public void setPagename(String pagename) {
        editor.putString(PAGENAME, pagename).commit();
    }

    public String getNextpagename() {
        return pref.getString(NEXTPAGENAME, "");
    }

    public void setNextpagename(String pagename) {
        editor.putString(NEXTPAGENAME, pagename).commit();
    }

    public String getLoginname() {
        return pref.getString(LOGINNAME, "");
    }

    public void setLoginname(String login) {
        editor.putString(LOGINNAME, login).commit();
    }

    public String getLoginphone() {
        return pref.getString(LOGINPHONE, "");
    }

    public void setLoginphone(String login) {
        editor.putString(LOGINPHONE, login).commit();
    }

    public String getLoginemail() {
        return pref.getString(LOGINEMAIL, "");
    }

    public void setLoginemail(String login) {
        editor.putString(LOGINEMAIL, login).commit();
    }

    /**
     * Reads false when no company flag has been stored yet.
     */
    public boolean getCompany() {
        return pref.getBoolean(COMPANY, false);
    }

    public void setCompany(boolean company) {
        editor.putBoolean(COMPANY, company).commit();
    }

    /**
     * Launcher and splash values are stored as ints and read as 0 when absent.
     */
    public int getLauncher() {
        return pref.getInt(LAUNCHER, 0);
    }

    public void setLauncher(int Launcher) {
        editor.putInt(LAUNCHER, Launcher).commit();
    }

    public int getSplash() {
        return pref.getInt(SPLASH, 0);
    }

    public void setSplash(int Splash) {
        editor.putInt(SPLASH, Splash).commit();
    }

    public String getDatabaseupdate() {
        return pref.getString(DATABASEUPDATE, "");
    }

    public void setDatabaseupdate(String databaseupdate) {
        editor.putString(DATABASEUPDATE, databaseupdate).commit();
    }

    public String getGuia() {
        return pref.getString(GUIA, "");
    }

    public void setGuia(String guia) {
        editor.putString(GUIA, guia).commit();
    }

    public String getWebsite() {
        return pref.getString(WEBSITE, "");
    }

    public void setWebsite(String website) {
        editor.putString(WEBSITE, website).commit();
    }

    public String getNeighborhood() {
        return pref.getString(NEIGHBORHOOD, "");
    }

    public void setNeighborhood(String neighborhood) {
        editor.putString(NEIGHBORHOOD, neighborhood).commit();
    }

    public String getCity() {
        return pref.getString(CITY, "");
    }

    public void setCity(String city) {
        editor.putString(CITY, city).commit();
    }

    public String getState() {
        return pref.getString(STATE, "");
    }

    public void setState(String state) {
        editor.putString(STATE, state).commit();
    }

    public String getDatabase() {
        return pref.getString(DATABASE, "");
    }

    public void setDatabase(String database) {
        editor.putString(DATABASE, database).commit();
    }

    public String getNextdatabase() {
        return pref.getString(NEXTDATABASE, "");
    }

    public void setNextdatabase(String nextdatabase) {
        editor.putString(NEXTDATABASE, nextdatabase).commit();
    }

    public String getEmail() {
        return pref.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        editor.putString(EMAIL, email).commit();
    }

    public String getPhone() {
        return pref.getString(PHONE, "");
    }

    public void setPhone(String phone) {
        editor.putString(PHONE, phone).commit();
    }

    public String getStore() {
        return pref.getString(STORE, "");
    }

    public void setStore(String store) {
        editor.putString(STORE, store).commit();
    }

    public String getGroup() {
        return pref.getString(GROUP, "");
    }

    public void setGroup(String group) {
        editor.putString(GROUP, group).commit();
    }

    public String getGroupwebsite() {
        return pref.getString(GROUPWEBSITE, "");
    }

    public void setGroupwebsite(String groupwebsite) {
        editor.putString(GROUPWEBSITE, groupwebsite).commit();
    }

    public String getCitydatabase() {
        return pref.getString(CITYDATABASE, "");
    }

    public void setCitydatabase(String citydatabase) {
        editor.putString(CITYDATABASE, citydatabase).commit();
    }

    public String getToken() {
        return pref.getString(TOKEN, "");
    }

    public void setToken(String token) {
        editor.putString(TOKEN, token).commit();
    }

    public String getAuthenticationtoken() {
        return pref.getString(AUTHENTICATIONTOKEN, "");
    }

    public void setAuthenticationtoken(String token) {
        editor.putString(AUTHENTICATIONTOKEN, token).commit();
    }

    public String getNotification() {
        return pref.getString(NOTIFICATION, "");
    }

    public void setNotification(String notification) {
        editor.putString(NOTIFICATION, notification).commit();
    }

    public String getJobnotification() {
        return pref.getString(JOBNOTIFICATION, "");
    }

    public void setJobnotification(String notification) {
        editor.putString(JOBNOTIFICATION, notification).commit();
    }

    /**
     * The key is BUS followed by the argument; for example, "12" gives the key "bus12". An empty
     * argument gives plain "bus", which is where setBus(boolean) stores a boolean.
     * SharedPreferences.getString throws ClassCastException when the stored value under a key is
     * not a String.
     */
    public String getBus(String bus) {
        return pref.getString(BUS + bus, "");
    }

    /**
     * Each distinct argument gets its own key, so the values for different arguments are kept side
     * by side. Writing the same argument again replaces the earlier value.
     */
    public void setBus(String bus, String time) {
        editor.putString(BUS + bus, time).commit();
    }

    public String getFavoritecompanies() {
        return pref.getString(FAVORITECOMPANIES, "");
    }

    public void setFavoritecompanies(String favoritecompanies) {
        editor.putString(FAVORITECOMPANIES, favoritecompanies).commit();
    }

    public String getLocation() {
        return pref.getString(LOCATION, "");
    }

    /**
     * The JSON text is stored exactly as given; nothing here parses or validates it.
     */
    public void setLocation(String jsonlocation) {
        editor.putString(LOCATION, jsonlocation).commit();
    }

    public String getCompanyList() {
        return pref.getString(COMPANYLIST, "");
    }

    public void setCompanyList(String jsoncompanylist) {
        // apply() makes the new value visible to getCompanyList() at once in this process, but the
        // disk write finishes later. A process killed before that write completes can lose the
        // value.
        editor.putString(COMPANYLIST, jsoncompanylist).apply();
    }

    public String getOfferList() {
        return pref.getString(OFFERLIST, "");
    }

    public void setOfferList(String jsonofferlist) {
        editor.putString(OFFERLIST, jsonofferlist).apply();
    }

    public String getJobList() {
        return pref.getString(JOBLIST, "");
    }

    public void setJobList(String jsonjoblist) {
        editor.putString(JOBLIST, jsonjoblist).apply();
    }

    public String getBusList() {
        return pref.getString(BUSLIST, "");
    }

    public void setBusList(String jsobuslist) {
        editor.putString(BUSLIST, jsobuslist).apply();
    }

    /**
     * Stored with apply(), unlike most setters here. Reads false when the flag is absent.
     */
    public boolean getJob() {
        return pref.getBoolean(JOB, false);
    }

    public void setJob(boolean job) {
        editor.putBoolean(JOB, job).apply();
    }

    public boolean getBus() {
        return pref.getBoolean(BUS, false);
    }

    /**
     * Writes the boolean under the bare "bus" key, the same key an empty argument to
     * getBus(String) would read as a string.
     */
    public void setBus(boolean bus) {
        editor.putBoolean(BUS, bus).apply();
    }

}
