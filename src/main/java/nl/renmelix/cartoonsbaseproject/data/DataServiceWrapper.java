/*
 * Fetches a JSON list of cartoons over HTTP and downloads, optionally watermarks and stores
 * cartoon images on external storage. getCartoons sends a GET to a URL held in string resources
 * and parses the reply, returning null when the request throws IOException or the parse fails. The
 * two AsyncTask subclasses show a progress dialog in onPreExecute, run downloadImageFromUri or
 * MyCustomUtils.saveImage in the background, then dismiss the dialog in onPostExecute.
 * ShareAsyncTask then hands the cartoon to a share helper, while SaveImageAsyncTask shows a toast
 * saying whether the image was saved. The static parser and HTTP helper are shared by every
 * getCartoons call.
 */
package nl.renmelix.cartoonsbaseproject.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.renmelix.cartoonsbaseproject.MyCustomUtils;
import nl.renmelix.cartoonsbaseproject.R;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DataServiceWrapper {

    static JSONParser jsonParser = new JSONParser();
    static HTTPRequest httpRequest = new HTTPRequest();

    public static JSONArray getCartoons(Context context) {
        String response = null;
        JSONArray cartoonsResult = null;
        if (httpRequest != null) {
            try {
                response = httpRequest.sendGet(context.getString(R.string.cartoons_url));
            } catch (IOException e) {
                e.printStackTrace();
                // cartoonsResult is still null here, so a network failure yields null without
                // attempting to parse.
                return cartoonsResult;
            }
        }
        if (response != null) {
            try {
                // The cast requires the top-level JSON value to be an array; any other value
                // throws ClassCastException, which this catch does not handle.
                cartoonsResult = (JSONArray) jsonParser.parse(response);
            } catch (ParseException e) {
                Log.e("KahielUtils.getCartoons(): ", "error" + e.getMessage());
            }
        }
        return cartoonsResult;
    }

    static public class ShareAsyncTask extends AsyncTask<String, Void, String> {
        private boolean shareOnTwitter;
        private ProgressDialog loadingDialog;
        private boolean shareOnFacebook;
        private Context context;
        private Cartoon cartoon;

        public ShareAsyncTask(Context context, Cartoon cartoon) {
            this.context = context;
            this.cartoon = cartoon;
        }

        /**
         * An AsyncTask instance can be executed only once, so each task object can share to only
         * one target; the flag decides which branch onPostExecute takes.
         */
        public void shareOnTwitter() {
            this.shareOnTwitter = true;
            execute("");
        }

        public void shareOnFaceBook() {
            this.shareOnFacebook = true;
            execute("");
        }


        @Override
        protected String doInBackground(String... params) {
            // Only "img" cartoons are downloaded first. onPostExecute ignores the returned string,
            // so the share helper is still called after a download error.
            if (cartoon.getType().equals("img")) {
                try {
                    // Passing false stores the image under a name taken from its URL rather than
                    // as the temporary file.
                    cartoon.setSavedUri(downloadImageFromUri(context, cartoon.getSource(), false));
                } catch (IOException e) {
                    e.printStackTrace();
                    return "error";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is created in onPreExecute, so it normally exists by the time this runs
            // on the UI thread.
            if (loadingDialog != null)
                loadingDialog.dismiss();
            try {
                if (shareOnTwitter) {
                    MyCustomUtils.twitterShare("twi", cartoon, context);
                } else if (shareOnFacebook) {
                    MyCustomUtils.facebookShare("com.facebook.katana", cartoon, context);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressDialog.show(context, "", "Laden...", true);
        }
    }

    static public class SaveImageAsyncTask extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;
        private String filename;
        private Context context;
        private String imageUrl;
        private ProgressDialog loadingDialog;

        public SaveImageAsyncTask(Context context, String imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
        }

        public SaveImageAsyncTask(Context context, Bitmap bitmap, String filename) {
            this.context = context;
            this.bitmap = bitmap;
            this.filename = filename;
        }

        @Override
        protected String doInBackground(String... params) {
            // The URL constructor path takes precedence. If neither a URL nor a bitmap was given,
            // nothing is done and null is returned, which onPostExecute reports as saved.
            if (imageUrl != null) {
                try {
                    if (downloadImageFromUri(context, imageUrl, false) == null)
                        return "error";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "error";
                }
            } else if (bitmap != null) {
                try {
                    MyCustomUtils.saveImage(context, bitmap, filename, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "error";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // A null result means success; any non-null result, such as "error", selects the
            // not-saved text.
            Toast.makeText(context, context.getText(s == null ? R.string.image_saved_text : R.string.image_not_saved_text), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressDialog.show(context, "", "Laden...", true);
        }
    }

    public static Uri downloadImageFromUri(Context context, String imagePath, boolean tempFile) throws IOException {
        URL url;
        Bitmap bitmap = null;
        // Returns null without any network access when the path is null or external storage is not
        // mounted.
        if (imagePath != null &&
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            url = new URL(imagePath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            // decodeStream yields null for data it cannot decode, and then no file is written.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            httpURLConnection.disconnect();
            // The watermark is applied only when the hasFooter string resource reads exactly
            // "true".
            if (context.getText(R.string.hasFooter).equals("true"))
                bitmap = MyCustomUtils.addWatermark(context.getResources(), bitmap);
            if (bitmap != null)
                return Uri.fromFile(MyCustomUtils.saveImage(context, bitmap, tempFile ? "tempPhoto.jpg" : MyCustomUtils.getFileName(url), !tempFile));
        }

        return null;
    }

}
