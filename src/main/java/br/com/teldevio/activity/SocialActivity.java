package br.com.teldevio.activity;

import androidx.fragment.app.Fragment;

import br.com.teldevio.activity.fragment.Dweller;
import br.com.teldevio.activity.fragment.Post;
import br.com.teldevio.activity.fragment.SocialNetwork;

// "post": uma publicação com seus comentários; "dweller": o perfil de um usuário e suas publicações;
// "noticias": o feed da rede social.
public class SocialActivity extends SecundaryActivity {

    @Override
    protected Fragment getFragment(String service) {
        if ("post".equals(service)) return new Post();
        if ("dweller".equals(service)) return new Dweller();
        if ("noticias".equals(service)) return new SocialNetwork();
        return null;
    }
}
