package br.com.teldevio.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.teldevio.R;
import br.com.teldevio.activity.fragment.Dweller;
import br.com.teldevio.activity.fragment.Post;
import br.com.teldevio.activity.fragment.SocialNetwork;

// "post": uma publicação com seus comentários; "dweller": o perfil de um usuário e suas publicações;
// "noticias": o feed da rede social, que traz a própria barra no lugar da barra da atividade.
public class SocialActivity extends SecundaryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("noticias".equals(getIntent().getStringExtra("service"))) findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    // A barra que um fragment instala também leva a seta de voltar.
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment getFragment(String service) {
        if ("post".equals(service)) return new Post();
        if ("dweller".equals(service)) return new Dweller();
        if ("noticias".equals(service)) return new SocialNetwork();
        return null;
    }
}
