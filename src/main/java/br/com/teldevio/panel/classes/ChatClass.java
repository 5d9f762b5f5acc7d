/*
 * One conversation: a Login, a viewed flag and its messages, with the list starting empty. The
 * bitmap is transient, so it is never serialized and only holds what setBitmap stores at run time.
 */
package br.com.teldevio.panel.classes;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import br.com.privemex.store.loja.classes.Login;

public class ChatClass {

    private Login login;
    private boolean viewed;
    private List<Message> list = new ArrayList<>();
    private transient Bitmap bitmap;

    public Login getLogin() {
        return login;
    }

    public boolean getViewed() {
        return viewed;
    }

    public List<Message> getList() {
        return list;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
