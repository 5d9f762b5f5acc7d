/*
 * Pairs a Login with its NoticiaClass items. There are no setters, so the values come from code
 * that fills fields directly; the list starts empty rather than null.
 */
package br.com.teldevio.activity.classes;

import java.util.ArrayList;
import java.util.List;

import br.com.privemex.store.loja.classes.Login;
import br.com.privemex.store.loja.classes.NoticiaClass;

public class DwellerClass {

    private Login login;
    private List<NoticiaClass> list = new ArrayList<>();

    public Login getLogin() {
        return login;
    }

    public List<NoticiaClass> getList() {
        return list;
    }
}
