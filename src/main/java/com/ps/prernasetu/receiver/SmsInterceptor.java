/*
 * Broadcast receiver that reads SMS parts from an incoming intent, joins the bodies per sender in
 * arrival order, and calls the handler once per sender with the joined text.
 */
package com.ps.prernasetu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.HashMap;
import java.util.Map;

public class SmsInterceptor extends BroadcastReceiver {
    private SmsHandler handler;


    /**
     * handler must be non-null, since onReceive calls it for each sender.
     */
    public SmsInterceptor(SmsHandler handler) {

        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages;

        try {
            // If getMessagesFromIntent throws a NullPointerException, the method returns and the
            // handler is not called.
            messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } catch (NullPointerException npe) {

            return;
        }

        // Multipart messages arrive as several parts; join them per sender
        Map<String, StringBuilder> map = new HashMap<>();
        for (SmsMessage msg : messages) {
            if (msg != null) {
                String sender = msg.getDisplayOriginatingAddress();
                String body = msg.getDisplayMessageBody();
                StringBuilder sb;
                if (!map.containsKey(sender)) {
                    sb = new StringBuilder();
                    map.put(sender, sb);
                } else {
                    sb = map.get(sender);
                }

                sb.append(body);
            }
        }


        // The map is a HashMap, so with several senders the order of handler calls is unspecified.
        for (Map.Entry<String, StringBuilder> entry : map.entrySet()) {
            String sender = entry.getKey();
            String body = entry.getValue().toString();
            handler.handleSms(sender, body);
        }
    }
}
