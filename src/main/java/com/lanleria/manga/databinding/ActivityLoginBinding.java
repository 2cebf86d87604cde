package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanleria.manga.R;

/** View binding for layout/activity_login.xml, written by hand in the form the binding plugin generates. */
public final class ActivityLoginBinding {
    private final View rootView;
    public final EditText inputUsername;
    public final EditText inputPassword;
    public final Button btnLogin;
    public final ProgressBar progress;

    private ActivityLoginBinding(View rootView) {
        this.rootView = rootView;
        inputUsername = rootView.findViewById(R.id.inputUsername);
        inputPassword = rootView.findViewById(R.id.inputPassword);
        btnLogin = rootView.findViewById(R.id.btnLogin);
        progress = rootView.findViewById(R.id.progress);
    }

    public View getRoot() { return rootView; }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
    }
}
