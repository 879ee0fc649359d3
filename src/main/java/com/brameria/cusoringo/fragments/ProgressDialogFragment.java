package com.brameria.cusoringo.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class ProgressDialogFragment extends SherlockDialogFragment
{

    public ProgressDialog dialog;
    
    @Override
    public ProgressDialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = new ProgressDialog(getActivity());

        dialog.setMessage("Cargando puntos...");
        // The dialog cannot be dismissed by the user; whoever shows it must dismiss it.
        dialog.setCancelable(false);
        
        return dialog;
    }    
}
