package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanleria.manga.R;

/** View binding for layout/fragment_profile.xml, written by hand in the form the binding plugin generates. */
public final class FragmentProfileBinding {
    private final View rootView;
    public final TextView name;
    public final TextView role;
    public final Button btnTheme;
    public final Button btnChangePassword;
    public final Button btnRequest;
    public final Button btnLogout;

    private FragmentProfileBinding(View rootView) {
        this.rootView = rootView;
        name = rootView.findViewById(R.id.name);
        role = rootView.findViewById(R.id.role);
        btnTheme = rootView.findViewById(R.id.btnTheme);
        btnChangePassword = rootView.findViewById(R.id.btnChangePassword);
        btnRequest = rootView.findViewById(R.id.btnRequest);
        btnLogout = rootView.findViewById(R.id.btnLogout);
    }

    public View getRoot() { return rootView; }

    public static FragmentProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentProfileBinding(inflater.inflate(R.layout.fragment_profile, parent, attachToParent));
    }
}
