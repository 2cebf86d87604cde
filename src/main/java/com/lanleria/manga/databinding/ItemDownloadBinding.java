package com.lanleria.manga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import com.lanleria.manga.R;

/** View binding for layout/item_download.xml, written by hand in the form the binding plugin generates. */
public final class ItemDownloadBinding {
    private final View rootView;
    public final TextView title;
    public final TextView meta;
    public final SwitchMaterial switchAuto;
    public final LinearLayout rowText;
    public final Button btnManage;

    private ItemDownloadBinding(View rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        meta = rootView.findViewById(R.id.meta);
        switchAuto = rootView.findViewById(R.id.switchAuto);
        rowText = rootView.findViewById(R.id.rowText);
        btnManage = rootView.findViewById(R.id.btnManage);
    }

    public View getRoot() { return rootView; }

    public static ItemDownloadBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemDownloadBinding(inflater.inflate(R.layout.item_download, parent, attachToParent));
    }
}
