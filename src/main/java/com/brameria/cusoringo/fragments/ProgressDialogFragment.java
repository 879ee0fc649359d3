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
        // The dialog cannot be dismissed by the user; whoever shows it must dismiss it. The
        // fragment's own flag is set too, as DialogFragment applies it to the dialog.
        dialog.setCancelable(false);
        setCancelable(false);
        
        return dialog;
    }    
}
