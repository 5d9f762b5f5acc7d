package br.com.teldevio.activity;

import androidx.fragment.app.Fragment;

import br.com.teldevio.activity.fragment.Job;

// Detalhe de uma vaga ("id").
public class JobActivity extends SecundaryActivity {

    @Override
    protected Fragment getFragment(String service) {
        return new Job();
    }
}
