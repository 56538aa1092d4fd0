/*
 * Downloads a news feed for the current user in the background and keeps the last valid result.
 * loadNewsfeedData reads the user ID and feed URL through getInfo, then starts an AsyncTask that
 * fetches the URL followed by the ID and parses the result into a Newsfeed. Back on the main
 * thread, that feed replaces the stored one only if it has at least one article. Callers poll
 * hasDataReady and then read getNewsfeed.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

import net.renraren.wagnetmobile.R;

public class NewsDataManager {

    private Context context;
    private String userID;
    /**
     * False from the start of each load until a feed with articles arrives; after a failed reload
     * it stays false while getNewsfeed still returns the earlier feed.
     */
    private boolean dataReady = false;

    private Newsfeed newsfeed;

    private String newsfeedUrl;

    public NewsDataManager(Context context){
        this.context = context;
    }

    public void getInfo(){
        // The context must be the RenraRenApplication instance, or this cast throws
        // ClassCastException.
        userID = ((RenraRenApplication) this.context).userID;
        // The user ID is appended directly to this string to form the request URL.
        newsfeedUrl = context.getString(R.string.newsfeedURL);

    }

    public void loadNewsfeedData(){
        getInfo();
        dataReady = false;

        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {
            Newsfeed downloadedNewsfeed;
            String results = "";
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(newsfeedUrl + userID);
                    System.out.println(url);

                    InputStream in = url.openConnection().getInputStream();
                    try {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in,"utf-8"),8);
                        // Only the first line of the response is kept; on an empty body readLine
                        // returns null and the JSONObject constructor below throws, which is
                        // reported as a parse error.
                        results = bufferedReader.readLine();
                    } finally {
                        in.close();
                    }
                } catch (Exception e){
                    // results stays "" after a failed download, so the parse step below also fails
                    // and downloadedNewsfeed stays null.
                    System.out.println("ERROR: Could not receive newsfeed data");
                }

                try {
                    JSONObject resultsJSON = new JSONObject(results);
                    if(WeatherDataManager.verbose) System.out.println("----- NEWSFEED -----");
                    downloadedNewsfeed = new Newsfeed(resultsJSON, context);
                } catch (Exception e){
                    System.out.println("ERROR: Could not parse newsfeed data");
                }
                return "Done";
            }

            // Runs on the main thread after doInBackground finishes, so newsfeed and dataReady
            // change only there.
            @Override
            protected void onPostExecute(String value){
                //Newsfeed validation check:
                if(downloadedNewsfeed != null && downloadedNewsfeed.getArticles().size() > 0){
                    newsfeed = downloadedNewsfeed;
                    dataReady = true;
                }
            }
        };
        // Each call starts a separate task; AsyncTask expects execute to be called from the main
        // thread.
        task.execute();
    }

    public Newsfeed getNewsfeed(){return newsfeed;}
    public boolean hasDataReady(){return dataReady;}

}
