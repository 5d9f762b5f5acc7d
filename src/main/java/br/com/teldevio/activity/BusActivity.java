package br.com.teldevio.activity;

import androidx.fragment.app.Fragment;

import br.com.teldevio.activity.fragment.HorarioOnibus;

// Horário de uma linha de ônibus ("id", "database", "name").
public class BusActivity extends SecundaryActivity {

    @Override
    protected Fragment getFragment(String service) {
        return new HorarioOnibus();
    }
}
