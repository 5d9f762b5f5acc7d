/*
 * Lists comments, each row showing the author, the text, a formatted registration date and an
 * optional photo. Rows are recycled: a row view is inflated only when none is passed in, so every
 * field and visibility is set on each call.
 */
package br.com.teldevio.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.teldevio.R;
import br.com.privemex.store.loja.classes.CommentaryClass;
import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import java.util.List;

public class AdapterCommentary extends BaseAdapter {

    /**
     * Static, so every instance shares one inflater, which the most recent constructor call
     * replaces.
     */
    private static LayoutInflater inflater;
    private SessionManager session;
    private List<CommentaryClass> list;

    public AdapterCommentary(Activity activity, SessionManager session, List<CommentaryClass> list) {

        this.list = list;
        this.session = session;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself, not the comment; callers needing the comment must index the
     * list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.item_commentary, null);
        }

        TextView author = view.findViewById(R.id.author);
        author.setText(list.get(position).getName());

        TextView commentary = view.findViewById(R.id.commentary);
        commentary.setText(list.get(position).getCommentary());

        TextView registration = view.findViewById(R.id.registration);
        registration.setText(Utils.getPortugueDate(list.get(position).getRegistration()));

        ImageView photo = view.findViewById(R.id.photo);

        // The photo is hidden when the comment has no bitmap.
        if (list.get(position).getFile() != null) {
            photo.setVisibility(View.VISIBLE);
            photo.setImageBitmap(list.get(position).getFile());
        } else {
            photo.setVisibility(View.GONE);
        }

        // o botao de remover so aparece nos comentarios do usuario logado
        ImageView remove = view.findViewById(R.id.remove);

        // Because rows are reused, both branches must set visibility, so a recycled row does not
        // keep another comment's remove icon.
        if (list.get(position).getLogin() == session.getLogin()) {
            remove.setVisibility(View.VISIBLE);
        } else {
            remove.setVisibility(View.GONE);
        }

        return view;

    }

}
