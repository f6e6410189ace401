/*
 * Saves videos sent by broadcast into external storage. Each broadcast makes the receiver start a
 * new DownloadFile task. The task shows a blocking progress dialog on the UI thread, copies the
 * bytes on a background thread while publishing percentages, and then dismisses the dialog and
 * toasts either the saved path or a failure text. The Activity passed in supplies the window for
 * the dialog, so the downloader lives only as long as that screen.
 */
package com.ps.prernasetu.comman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The download of the videos whose links arrive in "custom-event-video" broadcasts, moved out of
 * PGarbhsabhaActivity so that PInvitationActivity saves them the same way. The screen registers
 * mMessageReceiver for that action and unregisters it in onDestroy.
 */
public class VideoDownloader {

    /**
     * Used for the progress dialog, which needs an Activity window rather than the application
     * context, and for the toast.
     */
    private final Activity activity;

    public VideoDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Public so that the screen passes this same instance to both the register call and the
     * unregister call.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String link = intent.getStringExtra("videolink");

            Log.e("LINKKKK", link);
            // Every broadcast starts its own task. execute() runs onPreExecute at once, so every
            // link gets its own dialog.
            new DownloadFile().execute(link);
        }
    };

    /**
     * Downloads one URL into GarbhsanskarVideo under external storage. A horizontal progress
     * dialog is shown while the bytes are copied.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private boolean isDownloaded;
        /**
         * Set in doInBackground and read only there, to build the success text.
         */
        private String fileName;
        private String folder;


        /**
         * Runs on the thread that called execute, here the receiver's main thread, before any
         * background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading Started");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Holds the byte count of each read. A value of -1 ends the copy loop.
            int count;
            try {
                // The length is read from this first connection. The bytes come from a second
                // request opened by url.openStream() below, so the two can differ if the server
                // changes the file in between.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The timestamp prefix, down to the second, keeps repeated downloads of the same
                // URL from overwriting each other. For example, "yyyy.MM.dd.HH.mm.ss_clip.mp4".
                String timestamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
                //Extract file name from URL
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
                //Append timestamp to file name
                fileName = timestamp + "_" + fileName;
                //External directory path to save file
                folder = Environment.getExternalStorageDirectory() + File.separator + "GarbhsanskarVideo/";
                //Create the folder if it does not exist
                File directory = new File(folder);
                // If mkdirs cannot create the folder, the FileOutputStream opened next throws, and
                // the catch returns the failure text.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Output stream to write file
                OutputStream output = new FileOutputStream(folder + fileName);
                // Bytes are copied in 1 KB chunks from the 8 KB buffered stream, with one progress
                // update per chunk.
                byte data[] = new byte[1024];
                long total = 0;

                // read returns up to 1024 bytes per call and -1 at the end of the stream. The
                // percentage comes from the running total, so with a length of 4096 the first
                // chunk reports 25 and the fourth reports 100.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // The text is the full saved path. For a URL ending in "/clip.mp4" it ends in
                // "GarbhsanskarVideo/<timestamp>_clip.mp4". A URL with no '/' keeps its whole text
                // as the name, because lastIndexOf returns -1.
                return "Downloaded at: " + folder + fileName;
            } catch (Exception e) {
                // Any failure (bad URL, I/O, storage) ends here, and the generic text below is
                // shown through the same toast as a success.
                Log.e("Error: ", e.getMessage());
            }
            // Reached only when the try block throws, because the success path returns inside it.
            return "Something went wrong";
        }

        /**
         * Runs on the UI thread with the strings passed to publishProgress. Each one is a whole
         * percentage that parseInt turns back into the bar's value.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread with whichever text doInBackground returned, either the path or
         * the failure text.
         */
        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog after the file was downloaded
            progressDialog.dismiss();
            // Display File path after downloading
            Toasty.success(activity.getApplicationContext(), message).show();
        }
    }
}
