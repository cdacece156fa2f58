/*
 * On any broadcast with connectivity and a stored token other than "0", creates the chat messages
 * helper if it does not exist, or otherwise asks the existing helper to send a messages request.
 */
package com.ralnoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.utils.NetworkUtil;

public class UpdateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        if (NetworkUtil.getConnectivity(context)) {

            if (RalnoRiaPreferences.getToken(context).equalsIgnoreCase("0")) {
                return;
            }
            // Creating the helper does not send a request here; only an existing helper is asked
            // to send one.
            if(ChatMessagesHelper.getInstance()==null){
                ChatMessagesHelper.getInstance(context);
            }else{

            ChatMessagesHelper.getInstance().sendMessagesRequest();
            }

        }
    }
}
