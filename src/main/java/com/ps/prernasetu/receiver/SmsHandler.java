/*
 * Callback receiving one sender's joined SMS text from SmsInterceptor.
 */
package com.ps.prernasetu.receiver;

public interface SmsHandler {

    void handleSms(String sender, String message);
}
