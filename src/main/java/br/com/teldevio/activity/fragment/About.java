/*
 * Shows the "Sobre" screen. It sets the action bar title and fills the title from the session and
 * the description from a string resource. It then builds two bulleted lists from string resources,
 * one for the guide and one for the app. The helpers write into the inflated view, so onCreateView
 * runs them only after inflation.
 */
package br.com.teldevio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.privemex.util.session.SessionManager;

import java.io.UnsupportedEncodingException;

public class About extends Fragment {

    Activity activity;
    View view;
    SessionManager session;

    /**
     * Keeps the host activity. onCreateView needs it for the session, the resources and the action
     * bar.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.sobre, container, false);

        session = new SessionManager(activity.getApplicationContext());

        ((AppCompatActivity) activity).getSupportActionBar().setTitle("Sobre");

        // getBytes() encodes with the platform default charset and the bytes are then decoded as
        // UTF-8. The text comes back unchanged when that default is UTF-8. The try exists only
        // because naming the charset throws a checked exception.
        try {
            ((TextView) view.findViewById(R.id.title)).setText(new String(session.getGuia().getBytes(), "UTF-8"));
            String s = activity.getResources().getString(R.string.about_description);
            ((TextView) view.findViewById(R.id.description)).setText(new String(s.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If the charset name were rejected, the description line would be skipped as well,
            // since it follows in the same try.
            e.printStackTrace();
        }

        // Both helpers call view.findViewById, so they must run after view is assigned above.
        setGuia();

        setApp();

        return view;
    }

    /**
     * Wraps each of the six guide strings in its own SpannableString carrying a BulletSpan with a
     * 15-pixel gap over its full length. TextUtils.concat joins them and keeps the spans.
     */
    public void setGuia() {
        CharSequence text0 = getText(R.string.about_guia0);
        SpannableString string0 = new SpannableString(text0);
        // The span covers the whole string, and flags 0 sets no extra span behaviour.
        string0.setSpan(new BulletSpan(15), 0, text0.length(), 0);

        CharSequence text1 = getText(R.string.about_guia1);
        SpannableString string1 = new SpannableString(text1);
        string1.setSpan(new BulletSpan(15), 0, text1.length(), 0);

        CharSequence text2 = getText(R.string.about_guia2);
        SpannableString string2 = new SpannableString(text2);
        string2.setSpan(new BulletSpan(15), 0, text2.length(), 0);

        CharSequence text3 = getText(R.string.about_guia3);
        SpannableString string3 = new SpannableString(text3);
        string3.setSpan(new BulletSpan(15), 0, text3.length(), 0);

        CharSequence text4 = getText(R.string.about_guia4);
        SpannableString string4 = new SpannableString(text4);
        string4.setSpan(new BulletSpan(15), 0, text4.length(), 0);

        CharSequence text5 = getText(R.string.about_guia5);
        SpannableString string5 = new SpannableString(text5);
        string5.setSpan(new BulletSpan(15), 0, text5.length(), 0);

        ((TextView) view.findViewById(R.id.guia)).setText(TextUtils.concat(string0, string1, string2, string3, string4, string5));
    }

    /**
     * Builds the same kind of bulleted text from the five app strings and sets it on the app view.
     */
    public void setApp() {
        CharSequence text0 = getText(R.string.about_app0);
        SpannableString string0 = new SpannableString(text0);
        string0.setSpan(new BulletSpan(15), 0, text0.length(), 0);

        CharSequence text1 = getText(R.string.about_app1);
        SpannableString string1 = new SpannableString(text1);
        string1.setSpan(new BulletSpan(15), 0, text1.length(), 0);

        CharSequence text2 = getText(R.string.about_app2);
        SpannableString string2 = new SpannableString(text2);
        string2.setSpan(new BulletSpan(15), 0, text2.length(), 0);

        CharSequence text3 = getText(R.string.about_app3);
        SpannableString string3 = new SpannableString(text3);
        string3.setSpan(new BulletSpan(15), 0, text3.length(), 0);

        CharSequence text4 = getText(R.string.about_app4);
        SpannableString string4 = new SpannableString(text4);
        string4.setSpan(new BulletSpan(15), 0, text4.length(), 0);

        ((TextView) view.findViewById(R.id.app)).setText(TextUtils.concat(string0, string1, string2, string3, string4));
    }
}
