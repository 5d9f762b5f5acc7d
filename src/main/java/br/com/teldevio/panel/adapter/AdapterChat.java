/*
 * Renders a chat conversation as a list of message bubbles. A message whose sender equals the
 * userId given to the constructor is placed on the right with a right-rounded background, and any
 * other message is placed on the left. Each row shows the message text and its registration time
 * formatted by Utils.getDate.
 */
package br.com.teldevio.panel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.teldevio.R;
import br.com.teldevio.panel.classes.Message;
import br.com.privemex.util.Utils;

import java.util.List;

public class AdapterChat extends BaseAdapter {

    /**
     * The inflater is static, so constructing another adapter replaces the inflater that every
     * instance uses.
     */
    private static LayoutInflater inflater = null;

    private Activity activity;
    private List<Message> list;
    private long userId;

    public AdapterChat(Activity activity, long userId, List<Message> list) {
        this.activity = activity;
        this.list = list;
        this.userId = userId;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself rather than the Message; getView reads messages
        // straight from the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so each branch below
        // styles a new view.
        View item = inflater.inflate(R.layout.item_message, null);

        RelativeLayout line = (RelativeLayout) item.findViewById(R.id.line);
        RelativeLayout textline = (RelativeLayout) item.findViewById(R.id.text);

        TextView message = (TextView) item.findViewById(R.id.message);
        TextView registration = (TextView) item.findViewById(R.id.registration);

        if (list.get(position).getSender() == userId){
            line.setGravity(Gravity.RIGHT);
            textline.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_right));
            registration.setGravity(Gravity.RIGHT);
        }else{
            line.setGravity(Gravity.LEFT);
            textline.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_left));
            registration.setGravity(Gravity.LEFT);
        }

        message.setText(list.get(position).getMessage());
        registration.setText(Utils.getDate(list.get(position).getRegistration()));

        return item;
    }
}
