/*
 * Lists chat threads, one row per Chat, with its name, its registration time and a circular
 * avatar. The logged-in user's id given to the constructor is checked against the chat's two user
 * ids and their viewed flags, and the result decides whether the row is drawn bold and black as
 * unread. Rows are recycled, so each call resets the style, using the layout's original text
 * colours that are stored in the row's tag.
 */
package br.com.teldevio.panel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import br.com.teldevio.R;
import br.com.privemex.informative.Chat;
import br.com.privemex.util.Utils;

public class AdapterChats extends ArrayAdapter<Chat> {

    Activity activity;
    LayoutInflater inflater = null;
    long login;

    public AdapterChats(Activity activity, long login) {
        // No list is given, so the adapter starts empty and rows appear only after items are added
        // through ArrayAdapter's add methods.
        super(activity.getApplicationContext(), 0);

        this.activity = activity;
        this.login = login;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Chat v = getItem(position);

        // A new row keeps the layout's text colours in its tag, so a reused row can get them back.
        if (view == null) {
            view = inflater.inflate(R.layout.item_chats, null);
            view.setTag(((TextView) view.findViewById(R.id.name)).getTextColors());
        }

        TextView registration = (TextView) view.findViewById(R.id.registration);
        registration.setText(Utils.getDate(v.getRegistration()));

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(v.getName());
        
        // Highlight chats not yet viewed by the logged-in user
        if((login == v.getUser1() && !v.getViewed1()) || (login == v.getUser2() && !v.getViewed2())) {
            // For example, with login 7, user1 7 and viewed1 false this branch runs; with viewed1
            // true and user2 not 7 the else branch restores the plain style.
            name.setTypeface(null, Typeface.BOLD);
            registration.setTypeface(null, Typeface.BOLD);
            name.setTextColor(Color.BLACK);
            registration.setTextColor(Color.BLACK);
        } else {
            // A reused row that showed an unread chat goes back to the layout's plain style.
            name.setTypeface(null, Typeface.NORMAL);
            registration.setTypeface(null, Typeface.NORMAL);
            name.setTextColor((ColorStateList) view.getTag());
            registration.setTextColor((ColorStateList) view.getTag());
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        Bitmap bitmap;

        if(v.getBitmap() != null){
            bitmap = v.getBitmap();
        }else{
            // A chat without a bitmap shows the person_gray drawable, which is decoded again on
            // every call.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_gray);
        }
        
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        dr.setCircular(true);
        // The radius is half of the larger bitmap side, e.g. 50 for a 100 by 80 bitmap.
        dr.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
        
        imageView.setImageDrawable(dr);

        return view;
    }
}
