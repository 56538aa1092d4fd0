/*
 * Static helpers that fetch JSON over HTTP with GET, POST or PUT, read asset files and parse
 * arrays. Each getJSONFrom method calls its matching download method. That method opens an
 * HttpURLConnection, reads the body (or the error stream when the request fails) through readUrl,
 * and returns the text, which the caller then parses into a JSONObject. On a timeout, I/O or parse
 * failure, the caller broadcasts the message locally under the action named by the
 * kDataErrorBroadcast string resource and returns null. getJSONFromUrl sets the static thisApp and
 * loginUserName that logAppCenterInsights and downloadPutUrl later read, so those hold application
 * values only after it has run.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.AppCenterUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    /**
     * Stays "Demo" until getJSONFromUrl copies the application's name here; downloadPutUrl sends
     * it in the AppInsightsUserId header.
     */
    public static String loginUserName = "Demo"; // For AppCenter
    /**
     * Set on every getJSONFromUrl call and passed to AppCenterUtility by logAppCenterInsights; it
     * is null before the first such call.
     */
    public static RenraRenApplication thisApp;

    /**
     * Returns the parsed object, or null after broadcasting an error; the elapsed time is printed
     * only on success.
     */
    public static JSONObject getJSONFromUrl(final String url, Context context) {
        JSONObject jsonObject;
        String errorString = null;
        long start = System.currentTimeMillis();

        // The cast needs the application context to be a RenraRenApplication; it sits outside the
        // try, so a ClassCastException reaches the caller.
        thisApp = ((RenraRenApplication) context.getApplicationContext());
        loginUserName = thisApp.name;

        try {
            String jsonString = downloadUrl(url);
            jsonObject = new JSONObject(jsonString);
            long stop = System.currentTimeMillis();
            long delta = stop - start;
            System.out.println("The time for " + url + " was " + delta);
            return jsonObject;
        }
        catch (SocketTimeoutException ste) {
            // SocketTimeoutException is a subclass of IOException, so this catch must stay ahead
            // of the IOException one; a timeout reports the localized timeout title instead of the
            // raw exception message.
            ste.printStackTrace();
            errorString = context.getResources().getString(R.string.timeout_error_title);

        }

        catch (IOException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        }

        catch (JSONException e) {
            // An empty body from readUrl also ends here, because new JSONObject("") throws, so a
            // failed request with no error stream still produces a broadcast.
            e.printStackTrace();
            errorString = e.getMessage();
        }
        // Reached only after a catch ran; receivers read the text from the errorMessage extra,
        // which is null when the exception carried no message.
        Intent messageIntent = new Intent(context.getString(R.string.kDataErrorBroadcast));
        System.out.println("URL:" + url + " Error message: " + errorString);
        // Package the error message in the intent
        messageIntent.putExtra("errorMessage", errorString);
        // Broadcast the error
        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
        return null;
    }

    /**
     * Returns the response body, or the error-stream body once a connection object exists. It
     * throws only when building the URL or opening the connection fails, or when reading the error
     * response itself throws.
     */
    public static String downloadUrl(String thisUrl) throws IOException {
        InputStream is = null;
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(thisUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Two minutes for both connecting and reading, so a stalled server surfaces as
            // SocketTimeoutException after 120000 ms.
            connection.setReadTimeout(120000); // milliseconds
            connection.setConnectTimeout(120000); // milliseconds
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();

            int responseCode = connection.getResponseCode();
            // Integer division groups statuses by hundreds: 204/100 = 2 is not logged, while
            // 302/100 = 3 is. Statuses of 400 and above normally throw from getInputStream first
            // and are logged in the catch instead.
            if (responseCode / 100 != 2) {
                logAppCenterInsights(connection);
            }
            // Convert the InputStream into a string
            return readUrl(is);
        } catch (IOException e) {
            // Without a connection there is no status or error stream to read, so the original
            // exception goes to the caller.
            if (connection == null) {
                throw e;
            }
            Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + thisUrl);
            // getResponseCode can throw here as well; that exception then leaves the method after
            // the finally block runs.
            Log.d("JSONParser","IOException (HttpURLConnection): code = " + connection.getResponseCode());
            is  = connection.getErrorStream();
            logAppCenterInsights(connection);
            return readUrl(is);
        } finally {
            // Closes whichever stream was last assigned, the input stream on success or the error
            // stream on failure.
            if(is != null){
                is.close();
            }
        }

    }

    /**
     * Records an event named "ServiceError - " plus the status code, with the URL, the current
     * epoch milliseconds and the status as properties. Any exception, including a failing
     * getResponseCode, is swallowed so that logging never interrupts the download path.
     */
    public static void logAppCenterInsights(HttpURLConnection conn) {
        try {
            int responseCode = conn.getResponseCode();
            HashMap<String, String> props = new HashMap<>();
            String concated = conn.getURL().toString();
            // Cuts everything from the first "&token" onward, e.g. "items?id=5&token=ab&page=2"
            // becomes "items?id=5", so the token and any later parameters are not logged.
            int trimIdx = concated.indexOf("&token");
            if (trimIdx >= 0) {
                concated = concated.replace(concated.substring(trimIdx),"");
            }
            props.put("Url", concated);
            props.put("TimeStamp", String.format("%d", System.currentTimeMillis()));
            props.put("StatusCode", String.format("%d", responseCode));
            AppCenterUtility.logEventWithInfo(thisApp, "ServiceError - "+String.format("%d", responseCode), props);
        } catch (Exception ex2) {
            //Do nothing
        }
    }

    /**
     * Reads the stream as UTF-8 line by line and appends a newline after every line, including the
     * last one. A null stream, as when getErrorStream has nothing, yields "".
     */
    public static String readUrl(InputStream is) throws IOException {
        if (is != null) {
            Reader reader = null;
            reader = new InputStreamReader(is, "UTF-8");
            // The buffer holds 8 characters; readLine still returns whole lines, refilling the
            // buffer from the stream more often.
            BufferedReader bufferReader = new BufferedReader(reader, 8);
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = bufferReader.readLine()) != null) {
                builder.append(line + "\n");
            }
            // Closing the reader also closes the wrapped stream.
            reader.close(); // close the stream
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Same flow as getJSONFromUrl, but it goes through downloadPostUrl and logs the raw response
     * text before parsing; it does not set thisApp or loginUserName.
     */
    public static JSONObject getJSONFromPostUrl(final String url, Context context) {
        JSONObject jsonObject = null;
        String jsonString = "";
        String errorString = null;

        long start = System.currentTimeMillis();
        try {
            jsonString = downloadPostUrl(url);
            Log.d("getJSONFromPostURL",jsonString);
            jsonObject = new JSONObject(jsonString);

            long stop = System.currentTimeMillis();
            long delta = stop - start;
            System.out.println("The time for " + url + " was " + delta);
            return jsonObject;
        }
        catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            errorString = context.getResources().getString(R.string.timeout_error_title);

        }

        catch (IOException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        }

        catch (JSONException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        }
        Intent messageIntent = new Intent(context.getString(R.string.kDataErrorBroadcast));
        System.out.println("URL:" + url + " Error message: " + errorString);
        // Package the error message in the intent
        messageIntent.putExtra("errorMessage", errorString);
        // Broadcast the error
        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
        return null;
    }

    /**
     * Sends a POST with no request body and returns the body or error-stream text; unlike
     * downloadUrl it records no AppCenter event.
     */
    public static String downloadPostUrl(String thisUrl) throws IOException {
        InputStream is = null;
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(thisUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(120000); // milliseconds
            connection.setConnectTimeout(120000); // milliseconds
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            // Convert the InputStream into a string
            return readUrl(is);
        } catch (IOException e) {
            if (connection == null) {
                throw e;
            }
            Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + thisUrl);
            Log.d("JSONParser","IOException (HttpURLConnection): code = " + connection.getResponseCode());
            is  = connection.getErrorStream();
            return readUrl(is);
        } finally {
            if(is != null){
                is.close();
            }
        }

    }
    /**
     * Returns the parsed PUT response, or null after the same error broadcast as the other
     * getters; userName and token travel as request headers.
     */
    public static JSONObject getJSONFromPutUrl(String userName, String token, final String url, String requestBody, Context context) {
        JSONObject jsonObject = null;
        String jsonString = "";
        String errorString = null;

        long start = System.currentTimeMillis();
        try {
            jsonString = downloadPutUrl(userName, token, url, requestBody);
            jsonObject = new JSONObject(jsonString);

            long stop = System.currentTimeMillis();
            long delta = stop - start;
            System.out.println("The time for " + url + " was " + delta);
            return jsonObject;
        }
        catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            errorString = context.getResources().getString(R.string.timeout_error_title);

        }

        catch (IOException e) {
            e.printStackTrace();
            errorString = e.getMessage();
            System.out.println("Exception Caught at getJSONFromPutUrl"+ errorString);
        }

        catch (JSONException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        }
        Intent messageIntent = new Intent(context.getString(R.string.kDataErrorBroadcast));
        System.out.println("URL:" + url + " Error message: " + errorString);
        // Package the error message in the intent
        messageIntent.putExtra("errorMessage", errorString);
        // Broadcast the error
        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
        return null;
    }
    /**
     * Writes requestBody as UTF-8 before reading the response, so requestBody must not be null.
     */
    public static String downloadPutUrl(String userName, String token, String thisUrl, String requestBody) throws IOException {
        InputStream is = null;
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(thisUrl);
            connection = (HttpURLConnection) url.openConnection();
            // From app center insights manual implementation
            Calendar calCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long dateTime = calCal.getTimeInMillis();
            // The value is the user name, then "-Android-", then the epoch milliseconds, which do
            // not depend on the UTC zone chosen; before getJSONFromUrl has run the name part is
            // "Demo".
            connection.setRequestProperty("AppInsightsUserId", loginUserName+"-Android-"+dateTime);
            connection.setReadTimeout(120000); // milliseconds
            connection.setConnectTimeout(120000); // milliseconds
            connection.setRequestMethod("PUT");
            // Then add the request headers when these are passed in.
            connection.setRequestProperty("username",userName);
            connection.setRequestProperty("token", token);
            connection.setDoInput(true);
            // getOutputStream throws unless output is enabled first.
            connection.setDoOutput(true);
            // Add our own write logic
            connection.getOutputStream();
            // The try-with-resources closes the body stream before the response is read.
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = requestBody.getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            // Writing the body has already opened the connection, so this call has no further
            // effect.
            connection.connect();
            is = connection.getInputStream();
            // Convert the InputStream into a string
            return readUrl(is);
        } catch (IOException e) {
            if (connection == null) {
                throw e;
            }
            Log.d("JSONParser","IOException (HttpURLConnection) for URL = " + thisUrl);
            Log.d("JSONParser","IOException (HttpURLConnection): code = " + connection.getResponseCode());
            is  = connection.getErrorStream();
            return readUrl(is);
        } finally {
            if(is != null){
                is.close();
            }
        }
    }
    /**
     * Returns the asset's text decoded as UTF-8, or null when the file cannot be opened or read.
     */
    public static String loadJSONFromAsset(String filename, Context context) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    public static JSONArray getJSONArrayValue(String text, Context context) {
        JSONArray jsonArray = null;
        try {
            // Any text that is not a JSON array, including a JSON object or an empty string, goes
            // to the catch and yields null.
            jsonArray = new JSONArray(text);
            Log.d("thisJSONArray",jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            jsonArray = null;
        }
        return  jsonArray;
    }
}
