/*
 * Public-field holder pairing a tag with a login and a post, all null until assigned.
 */
package br.com.teldevio.activity.classes;

import br.com.privemex.store.loja.classes.Login;
import br.com.privemex.store.loja.classes.NoticiaClass;

public class DwellerIndex {

    public String tag;
    public Login login;
    public NoticiaClass post;

}
