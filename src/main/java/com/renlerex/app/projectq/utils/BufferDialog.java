/*
 * Wraps one spinner ProgressDialog for a given context: onCreateProgressDialog must run first,
 * since show and close act on the dialog it stores.
 */
package com.renlerex.app.projectq.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.renlerex.app.projectq.R;

public class BufferDialog {

    private static final String TAG = "BufferDialog";
    
    private Context mContext;
    
    private ProgressDialog dialog;
    
    public BufferDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Each call builds a new dialog and replaces the stored one, so close then dismisses only the
     * newest; outside touches don't cancel it, though Back still can.
     */
    public ProgressDialog onCreateProgressDialog(String message) {
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.please_wait));
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 点击对话框外部无响应
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void showProgressDialog() {
        dialog.show();
    }

    public void closeProgressDialog() {
        dialog.dismiss();
    }
}
