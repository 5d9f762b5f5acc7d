package br.com.teldevio.activity;

import androidx.fragment.app.Fragment;

import br.com.teldevio.activity.fragment.Curriculum;
import br.com.teldevio.activity.fragment.Job;

// Detalhe de uma vaga ("id"); "curriculum" mostra os profissionais cadastrados.
public class JobActivity extends SecundaryActivity {

    @Override
    protected Fragment getFragment(String service) {
        return "curriculum".equals(service) ? new Curriculum() : new Job();
    }
}
