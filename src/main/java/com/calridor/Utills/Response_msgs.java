/*
 * Maps a server status code to a string resource and shows it as a long toast; any code without a
 * case returns before a toast is built.
 */
package com.calridor.Utills;

import android.content.Context;
import android.widget.Toast;

import com.calridor.R;

/**
 * Shows the message for a server code. Only the codes the app names get one: 116 (no more
 * history), 122 (activation code expired), 313 (e-mail not verified); the callers handle the rest.
 */
public class Response_msgs {

    public static void responce(int code, Context context) {
        int message;
        switch (code) {
            case 116: message = R.string.str_code_116; break;
            case 122: message = R.string.str_code_122; break;
            case 313: message = R.string.str_code_313; break;
            default: return;
        }
        Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
    }
}
