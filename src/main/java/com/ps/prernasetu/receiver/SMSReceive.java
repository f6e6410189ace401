/*
 * Receives SMS Retriever broadcasts and passes the outcome to an optional listener: the full
 * message text on success, a timeout, or a fixed error string for network, API-not-connected or
 * general errors. Broadcasts with any other action are only logged.
 */
package com.ps.prernasetu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SMSReceive extends BroadcastReceiver {

    /**
     * May stay null; every callback checks it, so results that arrive before setOTPListener is
     * called are dropped.
     */
    private  OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      Log.e("MESAAGE22",intent.getAction());
      if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())){
          Bundle extras = intent.getExtras();
          Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
          // Status codes other than the five listed fall through the switch with no callback.
          switch (status.getStatusCode())
          {
              case CommonStatusCodes.SUCCESS:
                  // The full SMS text is passed as the otp argument; no code is extracted here.
                  String message = (String)extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                  Log.e("MESAAGE",message);
                  if(otpListener != null)
                      otpListener.onOTPReceived(message);
                  break;
              case CommonStatusCodes.NETWORK_ERROR:
                  if(otpListener != null)
                      otpListener.onOTPReceivedError("NETWORK ERROR");
                  break;
              case CommonStatusCodes.TIMEOUT:
                  if(otpListener != null)
                      otpListener.onOTPTimeOut();
                  break;
              case CommonStatusCodes.API_NOT_CONNECTED:
                  if(otpListener != null)
                      otpListener.onOTPReceivedError("API NOT CONNECTED");
                  break;
              case CommonStatusCodes.ERROR:
                  if(otpListener != null)
                      otpListener.onOTPReceivedError("SOME THING WENT WRONG");
                  break;
          }
      }else {
          Log.e("Error","njsjfhsff");
      }
    }

    public interface OTPReceiveListener{
        void onOTPReceived(String otp);
        void onOTPTimeOut();
        void onOTPReceivedError(String error);
    }
}
