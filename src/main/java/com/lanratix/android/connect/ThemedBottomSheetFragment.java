package com.lanratix.android.connect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanratix.android.dialog.BillingMethodDialog;
import com.lanratix.ss.lite.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ThemedBottomSheetFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackground(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context != null) {
            BillingMethodDialog rootDialog = new BillingMethodDialog(context);
            rootDialog.withArguments(getArguments());
            return rootDialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }
}
