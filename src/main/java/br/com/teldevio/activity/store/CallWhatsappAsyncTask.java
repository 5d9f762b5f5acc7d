/*
 * Reports a phone view to the server in the background, then opens a chat with the given number in
 * a messaging app. doInBackground posts the parameters to the session's website plus
 * "/ver-telefone". onPostExecute then calls the static sendWhatsappMessage, which other code can
 * also call directly without the report.
 */
package br.com.teldevio.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import br.com.teldevio.R;
import br.com.privemex.util.ConnectHttpURL;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.net.URLEncoder;
import java.util.HashMap;

public class CallWhatsappAsyncTask extends AsyncTask<Void, Void, Void> {
    HashMap<String, String> parameters; Activity activity; SessionManager session; String phone; String link;
    public CallWhatsappAsyncTask(Activity activity, String phone, String link, HashMap<String, String> parameters, SessionManager session){
        this.parameters=parameters;
        this.activity=activity;
        this.session=session;
        this.phone=phone;
        this.link=link;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        String url = session.getWebsite() + "/ver-telefone";
        ConnectHttpURL.postRequest(activity, url, parameters, "API_KEY_PLACEHOLDER");
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        sendWhatsappMessage(activity, phone,link);
    }

    /**
     * Picks the com.whatsapp package if it is installed, otherwise com.whatsapp.w4b, and otherwise
     * shows the whatsapp2 message. It then builds a wa.me link whose text joins the whatsapp1
     * string, the session's getGuia value and its website, and starts that link in the chosen
     * package.
     */
    public static void sendWhatsappMessage(Activity context, String phone, String link) {
        String packageWhatsapp="com.whatsapp";
        boolean installed = Utils.appInstalled(context,"com.whatsapp");
        if (installed) {
            packageWhatsapp = "com.whatsapp";
        }
        else {
            installed = Utils.appInstalled(context,"com.whatsapp.w4b");
            if (installed) {
                packageWhatsapp = "com.whatsapp.w4b";
            }
            else{
                // An empty package name means neither app is installed and sends control to the
                // message branch below.
                packageWhatsapp = "";
            }
        }
        if(!packageWhatsapp.isEmpty()){
        String code = "55";
        // stripSeparators drops spaces, dashes and brackets, so "11 98765-4321" becomes
        // "5511987654321" once the fixed prefix is added.
        String mobile = code + PhoneNumberUtils.stripSeparators(phone);
        SessionManager session = new SessionManager(context.getApplicationContext());
        PackageManager pm=context.getPackageManager();
        Intent waIntent = new Intent(Intent.ACTION_VIEW);
        try {
            String website = session.getWebsite();
            String text = context.getResources().getString(R.string.whatsapp1) + " " + session.getGuia() + " " + website;
            // URLEncoder uses form encoding, so spaces in the text become '+' in the link.
            String toNumber = "https://wa.me/"+mobile+"?text="+URLEncoder.encode(text, "UTF-8");
            // setPackage pins the intent to the app found above instead of letting the system
            // offer a chooser or a browser.
            waIntent.setPackage(packageWhatsapp);
            waIntent.setData(Uri.parse(toNumber));
            // If no activity in that package handles the link, nothing happens and no message is
            // shown.
            if (waIntent.resolveActivity(pm) != null) {
                context.startActivity(waIntent);
            }
        }
        catch (Exception e) {
            // Any failure while building or starting the intent, such as an encoding error, shows
            // the same message as a missing app.
            Toast.makeText(context, context.getResources().getString(R.string.whatsapp2), Toast.LENGTH_SHORT).show();
        }
        }
        else{
            Toast.makeText(context, context.getResources().getString(R.string.whatsapp2), Toast.LENGTH_SHORT).show();
        }
    }
}
