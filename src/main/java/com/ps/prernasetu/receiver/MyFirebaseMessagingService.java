/*
 * Turns push data messages into stored items and system notifications. onMessageReceived parses
 * the "body" data entry as JSON and sets the "count" pref. An object with "module_name" goes
 * through createNotification2, which saves a row via DatabaseHelper and calls showNotification2 to
 * open that module's screen with id extras. Objects without it reach createNotification2's
 * announcement branch, and arrays go through createNotification; both post through
 * showNotification, which opens AnnouncementParenting. Parsed values reach the builders through
 * instance fields, so parsing must finish before the notification methods run, and a static list
 * drops every second occurrence of the same body.
 */
package com.ps.prernasetu.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.AnnouncementParenting;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.LoginActivityChanged;
import com.ps.prernasetu.activity.PGalleryActivitySlider;
import com.ps.prernasetu.activity.PGharsabhaCategoryActivity;
import com.ps.prernasetu.activity.PInvitationActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.databasehelper.DatabaseHelper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Fetched lazily by showNotification and showNotification2 from the context passed in, then
     * reused by both.
     */
    private NotificationManager notifManager;
    private static final String TAG = "FirebaseMessageService";
    private static final String CHANNEL_ID = "007";
    Bitmap bitmap;
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    /**
     * These and the fields on the next lines are set during parsing and read later by
     * createNotification, createNotification2's fallback branch and showNotification; a message
     * that does not set one leaves the value from an earlier message on this instance.
     */
    String message2,type2,multipleImageArray;
    /**
     * Created in onMessageReceived before any notification method runs, since
     * addAnnouncementToLocal writes through it.
     */
    private DatabaseHelper db;
    /**
     * showNotification and showNotification2 take their collapsed content text from the message
     * field, not from a parameter.
     */
    String title,url,message,type;
    /**
     * Flow: drop a repeated body, parse it, set the "count" pref, then build one notification for
     * the whole message; a JSONException ends the call with nothing shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FCCCCC",String.valueOf(remoteMessage.getData()));
        // The payload is the JSON text under the "body" data key; the other data keys are only
        // logged above.
        String body = remoteMessage.getData().get("body");
        Log.e("BODYY",body);
        db = new DatabaseHelper(this);
        // A body already in the list is dropped here; see isDuplicate for how repeats alternate.
        if (!isDuplicate(body)) {
            Log.e("Time", String.valueOf(remoteMessage.getSentTime()));
            try {
                // nextValue reads only the first value to choose between object and array; a body
                // that is neither, such as a bare string, matches no branch and shows nothing.
                Object json = new JSONTokener(body).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject response = new JSONObject(body);
                    // Objects carrying "module_name" go to a module screen; objects without it are
                    // shown as announcements.
                    if (response.has("module_name")){
                        // This local title shadows the title field, which stays as it was.
                        String title = response.getString("title");
                        String contentType = response.getString("content_type");
                        String module_name = response.getString("module_name");
                        String id = response.getString("id");
                        // The category key is read exactly as spelled here; without it, "100" is
                        // passed as the category id.
                        if (response.has("ctegory_id")){
                            String category_id = response.getString("ctegory_id");
                            message= response.getString("message");
                            // The "count" pref becomes "1" only for content_type
                            // announcement_noti, and "0" for anything else.
                            if (contentType.equals("announcement_noti")){
                                AppController.cc.savePrefStringCount("count","1");
                            }else {
                                AppController.cc.savePrefStringCount("count","0");
                            }
                            createNotification2(title,message,contentType,module_name,this,category_id,id);
                        }else {
                            message= response.getString("message");
                            if (contentType.equals("announcement_noti")){
                                AppController.cc.savePrefStringCount("count","1");
                            }else {
                                AppController.cc.savePrefStringCount("count","0");
                            }
                            createNotification2(title,message,contentType,module_name,this,"100",id);
                        }
                    }else {
                        // url, type2 and message go into fields because createNotification2's
                        // fallback branch and showNotification read them from there; this path
                        // takes the message from the "text" key.
                        url= response.getString("url");
                        String title = response.getString("title");
                        String contentType = response.getString("content_type");
                        type2 = response.getString("type");
                        message= response.getString("text");
                        if (contentType.equals("announcement_noti")){
                            AppController.cc.savePrefStringCount("count","1");
                        }else {
                            AppController.cc.savePrefStringCount("count","0");
                        }
                        // "simplee" matches no module branch, so this path always ends in the
                        // fallback branch that saves the announcement prefs. The item type is
                        // passed on, since showNotification compares it with "image".
                        createNotification2(title,message,type2,"simplee",this,"","");
                    }
                } else if (json instanceof JSONArray) {
                    Log.e("@@@ArrayImage", ".....");
                    try {
                        JSONArray response = new JSONArray(body);
                        // Each element overwrites title, url, type, type2 and message, so only the
                        // last element's values reach createNotification, and the "count" pref
                        // ends as the last element's. Example: elements titled "A" then "B" give
                        // one notification titled "B".
                        for (int i=0;i<response.length();i++){
                            JSONObject jo = response.getJSONObject(i);
                            title = jo.getString("title");
                            url= jo.getString("url");
                            type= jo.getString("content_type");
                            type2 = jo.getString("type");
                            // For image items the text is also kept as multipleImageArray, which
                            // later goes to the "image_array" pref and the stored row.
                            if (type2.equals("image")) {
                                message2 = "Click here to view image";
                                message= jo.getString("text");
                                multipleImageArray = jo.getString("text");
                            }else {
                                message= jo.getString("text");
                            }
                            if (type.equals("announcement_noti")){
                                AppController.cc.savePrefStringCount("count","1");
                            }else {
                                AppController.cc.savePrefStringCount("count","0");
                            }
                        }
                        // One notification per array, built after the loop.
                        createNotification(title,message,url,type, type2, this);
                    }catch (JSONException jsonException){
                        jsonException.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Static, so it is shared by every instance and lives as long as the process; it holds one
     * entry per body seen an odd number of times.
     */
    private static ArrayList<String> alreadyNotifiedBodies = new ArrayList<>();

    /**
     * First sighting adds the body and returns false; the next equal body removes it and returns
     * true. Example: bodies X, X, X give false, true, false, so the third X is shown again.
     */
    private boolean isDuplicate(String body) {
        if (alreadyNotifiedBodies.contains(body)) {
            alreadyNotifiedBodies.remove(body);
            return true;
        }

        alreadyNotifiedBodies.add(body);
        return false;
    }



    /**
     * Sets the isNoo pref, then matches module_name case-sensitively: each known module stores a
     * row with its module id and "dd" in the four announcement columns, then shows a notification
     * that opens that module's screen. Example: "gallery" stores module id "1" and opens
     * PGalleryActivitySlider; "video" uses id "2" and YoutubeVideoActivity.
     */
    private void createNotification2(String title, String message, String contentType,String module_name, Context context, String category_id, String id) {
        AppController.cc.savePrefBoolean11("isNoo", true);
        if (module_name.equals("gallery")) {
            addAnnouncementToLocal(title, message,module_name,"1","notification",category_id,id,"dd","dd","dd","dd");
            showNotification2(title, message, contentType,context, PGalleryActivitySlider.class,"1",module_name,category_id,id);

        }
        else if (module_name.equals("gharsabha")) {
            addAnnouncementToLocal(title, message,module_name,"2","notification",category_id,id,"dd","dd","dd","dd");
            showNotification2(title, message, contentType,context, PGharsabhaCategoryActivity.class,"2",module_name,category_id,id);

        }
        //youtube video url ..link
        else if (module_name.equals("video")) {
            addAnnouncementToLocal(title, message,module_name,"2","notification",category_id,id,"dd","dd","dd","dd");
            showNotification2(title, message, contentType,context, YoutubeVideoActivity.class,"2",module_name,category_id,id);

        }
        else if (module_name.equals("Invetation") || module_name.equals("events")) {
            addAnnouncementToLocal(title, message,module_name,"7","notification",category_id,id,"dd","dd","dd","dd");
            if (AppController.cc.loadPrefBoolean("isLogin")) {
                showNotification2(title, message, contentType,context, PInvitationActivity.class,"7",module_name,category_id,id);
            } else {
                showNotification2(title, message, contentType,context, LoginActivityChanged.class,"7",module_name,category_id,id);
            }
        }else if (module_name.equals("articles")) {
            addAnnouncementToLocal(title, message,module_name,"6","notification",category_id,id,"dd","dd","dd","dd");
            showNotification2(title, message, contentType,context, ArticleViewActivity.class,"6",module_name,category_id,id);

        }
        else {
            // Any other module_name is stored as an announcement; logoutapp10 runs before the
            // savePrefString10 writes. Example: url "u" and message "m" save "url" as "u/m" and
            // "urlNew" as "u".
            AppController.cc.logoutapp10();
            AppController.cc.savePrefString10("url",url+"/"+message);
            AppController.cc.savePrefString10("urlNew",url);
            AppController.cc.savePrefString10("message",message);
            AppController.cc.savePrefString10("type",type2);
            AppController.cc.savePrefBoolean11("isNoo", true);
            AppController.cc.savePrefString10("image_array",multipleImageArray);
            // The row keeps what the prefs keep; "text" stands in for a type that no message has set.
            addAnnouncementToLocal(title, message,module_name,"2","notification",category_id,id,url+"/"+message,url,type2 == null ? "text" : type2,multipleImageArray);
            // The announcement notification opens AnnouncementParenting with no extras.
            showNotification(title, message, contentType,context, AnnouncementParenting.class);
        }
    }

    /**
     * Callers pass "notification" as isFrom. insertNote receives the values in this same order.
     */
    private void addAnnouncementToLocal(String title, String message,String module_name,String module_id,String isFrom,String category_id,String item_id, String addnew_url, String addnew_urlNew, String addnew_type, String addnew_image_array) {
        // db must already be set by onMessageReceived.
        db.insertNote(title, message,module_name,module_id,isFrom,category_id,item_id,  addnew_url,  addnew_urlNew,  addnew_type,  addnew_image_array);
    }


    /**
     * Only content_type announcement_noti stores anything: the prefs and a row with module
     * "AnnouncementImage", module id "2", category "22" and item "222". The url is joined with the
     * message field, not with ticker; from onMessageReceived both hold the same text.
     */
    public void createNotification(String title, String ticker, String addnew_url, String contentType, String addnew_contentType2, Context context){
        if (contentType.equals("announcement_noti")){
           // Either value of isAnnounce leads to the same writes, row and notification.
           if (AppController.cc.loadPrefBoolean12("isAnnounce")) {
               AppController.cc.logoutapp10();
               AppController.cc.savePrefString10("url",addnew_url+"/"+message);
               AppController.cc.savePrefString10("urlNew",addnew_url);
               AppController.cc.savePrefString10("message",message);
               AppController.cc.savePrefString10("type",addnew_contentType2);
               AppController.cc.savePrefString10("image_array",multipleImageArray);
               AppController.cc.savePrefBoolean11("isNoo", true);
               addAnnouncementToLocal(title, message,"AnnouncementImage","2","notification","22","222",addnew_url+"/"+message, addnew_url, addnew_contentType2, multipleImageArray);
               showNotification(title, ticker, addnew_contentType2,context, AnnouncementParenting.class);
           }else {
               AppController.cc.logoutapp10();
               AppController.cc.savePrefString10("url",addnew_url+"/"+message);
               AppController.cc.savePrefString10("urlNew",addnew_url);
               AppController.cc.savePrefString10("message",message);
               AppController.cc.savePrefString10("type",addnew_contentType2);
               AppController.cc.savePrefBoolean11("isNoo", true);
               AppController.cc.savePrefString10("image_array",multipleImageArray);
               addAnnouncementToLocal(title, message,"AnnouncementImage","2","notification","22","222",addnew_url+"/"+message, addnew_url, addnew_contentType2, multipleImageArray);
               showNotification(title, ticker, addnew_contentType2,context, AnnouncementParenting.class);
           }
        }else {
            // Other content types only reset "count" and show the notification; no prefs or row
            // are stored.
            AppController.cc.savePrefString10("count","0");
            showNotification(title, ticker, addnew_contentType2,context, AnnouncementParenting.class);
        }
    }


    /**
     * Shows an announcement notification: a custom expanded layout with the title and either a
     * fixed image prompt or the message field as HTML, plus the same message as collapsed text.
     * Its intent carries no extras and uses request code 0.
     */
    private void showNotification(String title, String ticker, String addnew_contentType2, Context context, Class localClass) {
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.custom_notification_server);
        remoteView.setTextColor(R.id.tvNotificationMessage, ContextCompat.getColor(this,R.color.black));
        // addnew_contentType2 must not be null, since equals is called on it.
        if (addnew_contentType2.equals("image")) {
            message2 = "Click here to view image";
            remoteView.setTextViewText(R.id.tvNotificationMessage, message2);
        }else {
            remoteView.setTextViewText(R.id.tvNotificationMessage,   Html.fromHtml(message));
        }
        remoteView.setTextColor(R.id.tvNotificationTitle, ContextCompat.getColor(this,R.color.pink));
        remoteView.setTextViewText(R.id.tvNotificationTitle, title);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.t_notification);
        NotificationCompat.Builder builder;
        String NOTIFICATION_CHANNEL_ID = "99999";
        // On Android 8.0 and later the channel "99999" is created only when missing, so its name
        // comes from the title of whichever notification created it first, and later importance or
        // vibration values here do not change it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, importance);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            Intent mainIntent = new Intent(context, localClass);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with no extras; FLAG_ONE_SHOT lets the intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent
                    , PendingIntent.FLAG_ONE_SHOT);
            // The expanded view is the custom layout; the collapsed text is the message field as
            // HTML, and the ticker gets the ticker argument.
            builder.setContentTitle(title)  //Set the title of Notification
                    .setSmallIcon(R.drawable.t_notification)
                    .setContentText(Html.fromHtml(message)) //Provide the content text
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(ticker)
                    .setCustomBigContentView(remoteView)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setSound(soundUri)
                    .setLights(getResources().getColor(R.color.pink), 1000, 1500)
                    .setCustomBigContentView(remoteView)
                    .setPriority(Notification.PRIORITY_HIGH);
        }else {
            // Before Android 8.0 the channel id is ignored, and the priority, sound, vibration and
            // lights set on the builder decide how the notification alerts.
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            Intent mainIntent = new Intent(context, localClass);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent
                    , PendingIntent.FLAG_ONE_SHOT);
            builder.setContentTitle(title)  //Set the title of Notification
                    .setSmallIcon(R.drawable.t_notification)
                    .setContentText(Html.fromHtml(message)) //Provide the content text
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(ticker)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setSound(soundUri)
                    .setLights(getResources().getColor(R.color.pink), 1000, 1500)
                    .setCustomBigContentView(remoteView)
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        //Create the notification
        Notification notification = builder.build();
        //Finally invoke the notification which we have build.
        int m = new Random().nextInt();

        // The id is a random int, so notifications coexist. A repeated id would replace the
        // earlier notification.
        notifManager.notify(m, notification);

    }

    /**
     * The extras: module_name as "head_title", the module id as "cat_id", the category as
     * "parent_cat_id" and the item id as "child_cat_id".
     */
    private void showNotification2(String title, String ticker, String addnew_contentType2, Context context, Class localClass,  String module_id,String module_name,String category_id, String item_id) {
        // The notification's own id is also its PendingIntent's request code, so each notification
        // keeps its own extras.
        int m = new Random().nextInt();
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.custom_notification_server);
        remoteView.setTextColor(R.id.tvNotificationMessage, ContextCompat.getColor(this,R.color.black));
        // The expanded layout shows ticker as HTML, while the collapsed text below uses the
        // message field; onMessageReceived sets both to the same text.
        if (addnew_contentType2.equals("image")) {
            message2 = "Click here to view image";
            remoteView.setTextViewText(R.id.tvNotificationMessage, message2);
        }else {
            remoteView.setTextViewText(R.id.tvNotificationMessage,   Html.fromHtml(ticker));
        }
        remoteView.setTextColor(R.id.tvNotificationTitle, ContextCompat.getColor(this,R.color.pink));
        remoteView.setTextViewText(R.id.tvNotificationTitle, title);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.t_notification);
        NotificationCompat.Builder builder;
        String NOTIFICATION_CHANNEL_ID = "99999";
        // Shares channel "99999" with showNotification, so whichever runs first names the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, importance);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            Intent mainIntent = new Intent(context, localClass);
            mainIntent.putExtra("head_title",module_name);
            mainIntent.putExtra("cat_id",module_id);
            // isFrom matches the "notification" value stored with the row by
            // addAnnouncementToLocal.
            mainIntent.putExtra("isFrom","notification");
            mainIntent.putExtra("parent_cat_id",category_id);
            mainIntent.putExtra("child_cat_id",item_id);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Extras are not part of PendingIntent matching, hence a request code per notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, m, mainIntent
                    , PendingIntent.FLAG_ONE_SHOT);
            builder.setContentTitle(title)  //Set the title of Notification
                    .setSmallIcon(R.drawable.t_notification)
                    .setContentText(Html.fromHtml(message)) //Provide the content text
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLargeIcon(icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(ticker)
                    .setCustomBigContentView(remoteView)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setSound(soundUri)
                    .setLights(getResources().getColor(R.color.pink), 1000, 1500)
                    .setCustomBigContentView(remoteView)
                    .setPriority(Notification.PRIORITY_HIGH);
        }else {
            // Builds the same intent and request code as the branch above; channel setup is the
            // only difference.
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            Intent mainIntent = new Intent(context, localClass);
            mainIntent.putExtra("head_title",module_name);
            mainIntent.putExtra("cat_id",module_id);
            mainIntent.putExtra("parent_cat_id",category_id);
            mainIntent.putExtra("isFrom","notification");
            mainIntent.putExtra("child_cat_id",item_id);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, m, mainIntent
                    , PendingIntent.FLAG_ONE_SHOT);
            builder.setContentTitle(title)  //Set the title of Notification
                    .setSmallIcon(R.drawable.t_notification)
                    .setContentText(Html.fromHtml(message)) //Provide the content text
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setTicker(ticker)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setSound(soundUri)
                    .setLights(getResources().getColor(R.color.pink), 1000, 1500)
                    .setCustomBigContentView(remoteView)
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        //Create the notification
        Notification notification = builder.build();
        //Finally invoke the notification which we have build.
        notifManager.notify(m, notification);

    }

}
