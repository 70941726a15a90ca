/*
 * Static helpers shared by the owner screens: one app-wide Volley queue, a single progress dialog
 * kept in a static field, a network check, and a sign-out or session-expiry alert. showDialog
 * opens the progress dialog, dismissDialog closes it (usually from a request callback), and
 * isDialogShowing reads the same field. On session expiry the alert's OK button starts
 * LoginActivity through openLoginScreen.
 */
package com.fenvetra.dial4242.owner;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class CommonMethods {

    /**
     * Only one progress dialog is tracked at a time, and each showDialog call that creates one
     * overwrites this reference.
     */
    private static ProgressDialog mDialog;
    private static RequestQueue requestQueue;

    /**
     * One Volley queue for the whole app, so its dispatcher threads are started once and not
     * again for each request.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }


    /**
     * Works as a toggle: if the tracked dialog is on screen, this call only dismisses it and shows
     * nothing. Otherwise it builds a new dialog, and sets title and message only when the title is
     * non-blank, so a blank title gives a dialog with neither; flag decides whether back can
     * cancel it.
     */
    public static void showDialog(Context context, String title, String message, boolean flag) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog = new ProgressDialog(context);
            if (title != null && title.trim().length() > 0) {
                mDialog.setTitle(title);
                mDialog.setMessage(message);
            }
            mDialog.setCancelable(flag);
            mDialog.show();
        }
    }

    public static void dismissDialog(){
        try {
            // Exceptions thrown while dismissing are printed and swallowed, so callers never see
            // them.
            if (CommonMethods.mDialog != null && CommonMethods.mDialog.isShowing()) {
                CommonMethods.mDialog.dismiss();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isDialogShowing(){
        boolean flag = false;
        try {
            if(mDialog!=null && mDialog.isShowing())
                flag =true;
        }
        catch (Exception e){

        }
        return flag;
    }

    public static boolean isInternetAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService (Context.CONNECTIVITY_SERVICE);
         // Returns false when there is no connectivity service, no active network, or an active
         // network that is not connected.
         return connectivityManager != null && connectivityManager.getActiveNetworkInfo () != null && connectivityManager.getActiveNetworkInfo ().isConnected();
    }

    public static void openLoginScreen(final Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * dialog_call must not be null, because equalsIgnoreCase is called on it. "signout" keeps both
     * buttons, "session_expire" hides No and relabels Yes to OK, and any other value keeps the
     * layout's own text; back cannot cancel the dialog.
     */
    public static void showSessionExpDialog(final String dialog_call, final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_lay);

        TextView textalert = (TextView)dialog.findViewById(R.id.textalert);
        Button yesButton = (Button)dialog.findViewById(R.id.yesButton);
        Button noButton = (Button)dialog.findViewById(R.id.noButton);

        if(dialog_call.equalsIgnoreCase("signout"))
            textalert.setText(context.getString(R.string.str_signout));
        else if(dialog_call.equalsIgnoreCase("session_expire"))
        {
            textalert.setText(context.getString(R.string.str_session));

            noButton.setVisibility(View.GONE);
            yesButton.setText("OK");
        }

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing())
                    dialog.dismiss();
                // Yes opens the login screen only for "session_expire"; for every other value it
                // just closes the dialog.
                if(!dialog_call.equalsIgnoreCase("signout") && dialog_call.equalsIgnoreCase("session_expire"))
                {
                    openLoginScreen(context);
                }
            }
        });

        dialog.show();
    }
}
