/*
 * Builds a list of news articles from a JSON feed whose "posts" array holds objects with postedby,
 * title, body and date strings. The Newsfeed constructor walks the posts in array order and stops
 * at the first one whose valid date is not recent, so only the posts before it are kept. Each
 * NewsArticle parses its own fields, splits its HTML body into plain-text paragraphs, and collects
 * image and link URLs using the enclosing feed's context for the news site path. It also starts
 * one background download per image, which adds the finished bitmap to that article later. Dates
 * are read by fixed character positions as MM?DD?YY.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import net.renraren.wagnetmobile.R;

public class Newsfeed {
    /**
     * Articles kept by the constructor, in the order they appear in the posts array.
     */
    private ArrayList<NewsArticle> articles     = new ArrayList<>();
    private ArrayList<NewsArticle> announcements = new ArrayList<>();
    /**
     * Reached by every NewsArticle through the enclosing instance, and used only to resolve the
     * newsSitePath string resource.
     */
    private Context context;

    /**
     * Inner (non-static) class, so each article can use the enclosing feed's context and isValid.
     * Every field starts as "--" and keeps that value when its JSON string is missing, empty or
     * "null", or when parsing stops before it.
     */
    public class NewsArticle {
        private String postedBy     = "--";
        private String title        = "--";
        private String body         = "--";
        private String date         = "--";

        /**
         * Filled by getDateValues from date and left as "--" when the date is not valid. The month
         * names also stay "--" for a month outside 01 to 12.
         */
        private String monthShort = "--";
        private String monthFull = "--";
        private String day = "--";
        private String year = "--";
        private String formattedDate = "--";

        private ArrayList<String> bodyParagraphs = new ArrayList<>();
        /**
         * images fills as downloads finish and leaves out failed ones, so it can be shorter than
         * imageStrings and its indexes need not match.
         */
        private ArrayList<Bitmap> images = new ArrayList<>();
        private ArrayList<String> imageStrings = new ArrayList<>();
        private ArrayList<String> links = new ArrayList<>();

        /**
         * Each getString throws if its key is missing. That jumps to the catch and leaves every
         * later field at its default, including the paragraph, image and link lists, because
         * splitIntoElements is then never reached.
         */
        public NewsArticle(JSONObject articleData) {
            try {
                String curLineValue = articleData.getString("postedby");
                if (isValid(curLineValue)) {
                    postedBy = curLineValue;
                }

                curLineValue = articleData.getString("title");
                if (isValid(curLineValue)) {
                    title = curLineValue.trim();
                }

                curLineValue = articleData.getString("body");
                if (isValid(curLineValue)) {
                    body = curLineValue;
                }

                curLineValue = articleData.getString("date");
                if (isValid(curLineValue)) {
                    date = curLineValue;
                    // Runs only for a valid date. A date shorter than eight characters makes
                    // getDateValues throw, which ends parsing here.
                    getDateValues(this);
                }

                // Runs even when body stayed "--", which gives a single paragraph "--" and no
                // images or links.
                splitIntoElements(this);

                if (WeatherDataManager.verbose) {
                    System.out.format(WeatherDataManager.verboseFormat, "Posted by: ", postedBy);
                    System.out.format(WeatherDataManager.verboseFormat, "Title: ", title);
                    int index = 0;
                    for (String paragraph : bodyParagraphs){
                        System.out.format(WeatherDataManager.verboseFormat, "Paragraph #" + index + ": ", paragraph);
                        index++;
                    }
                    System.out.format(WeatherDataManager.verboseFormat, "Date: ", date);
                    System.out.format(WeatherDataManager.verboseFormat, "Images: ", imageStrings);
                    System.out.format(WeatherDataManager.verboseFormat, "Links: ", links);
                }

            } catch (Exception e) {
                // title can still be "--" here if the failure came at or before the title key.
                System.out.println("ERROR: Could not parse data for article - " + title);
            }
        }

        /**
         * Reads date, monthFull and year from this instance but writes into curArticle, so it is
         * only consistent when called with this, as the constructor does. The separators at
         * positions 2 and 5 are not checked. For example, "07/04/19" gives day "04", year "19",
         * monthFull "July", monthShort "Jul" and formattedDate "July 04, 2019".
         */
        public void getDateValues(NewsArticle curArticle) {
            String curDay = "" + date.charAt(3) + date.charAt(4);
            curArticle.day = curDay;

            String curYear = "" + date.charAt(6) + date.charAt(7);
            curArticle.year = curYear;

            String curMonth = "" + date.charAt(0) + date.charAt(1);
            if (curMonth.equals("01")){
                curArticle.monthFull = "January";
                curArticle.monthShort = "Jan";
            } else if (curMonth.equals("02")){
                curArticle.monthFull = "February";
                curArticle.monthShort = "Feb";
            } else if (curMonth.equals("03")){
                curArticle.monthFull = "March";
                curArticle.monthShort = "Mar";
            } else if (curMonth.equals("04")){
                curArticle.monthFull = "April";
                curArticle.monthShort = "Apr";
            } else if (curMonth.equals("05")){
                curArticle.monthFull = "May";
                curArticle.monthShort = "May";
            } else if (curMonth.equals("06")){
                curArticle.monthFull = "June";
                curArticle.monthShort = "Jun";
            } else if (curMonth.equals("07")){
                curArticle.monthFull = "July";
                curArticle.monthShort = "Jul";
            } else if (curMonth.equals("08")){
                curArticle.monthFull = "August";
                curArticle.monthShort = "Aug";
            } else if (curMonth.equals("09")){
                curArticle.monthFull = "September";
                curArticle.monthShort = "Sep";
            } else if (curMonth.equals("10")){
                curArticle.monthFull = "October";
                curArticle.monthShort = "Oct";
            } else if (curMonth.equals("11")){
                curArticle.monthFull = "November";
                curArticle.monthShort = "Nov";
            } else if (curMonth.equals("12")){
                curArticle.monthFull = "December";
                curArticle.monthShort = "Dec";
            }

            // The century is fixed as 20, and the day keeps its leading zero.
            curArticle.formattedDate = monthFull + " " + curArticle.day + ", 20" + year;
        }

        /**
         * Splits body at each "<p>" and cleans each piece, dropping any piece that is empty after
         * cleaning, so "<p>Hi</p><p>Bye</p>" gives ["Hi", "Bye"]. Each "<p>" is cut out of
         * fullBody as it is found. The image and link searches below therefore run on a body
         * without opening paragraph tags, while other tags and their attributes remain.
         */
        public void splitIntoElements(NewsArticle curArticle) {
            String fullBody = curArticle.getBody();
            ArrayList<String> paragraphs = new ArrayList<>();

            String currentParagraph = "";
            for (int i = 0; i < fullBody.length(); i++) {
                if (fullBody.charAt(i) == '<' && fullBody.charAt(i+1) == 'p' && fullBody.charAt(i+2) == '>'){
                    // Removing the tag shifts the next character to index i, so the append below
                    // picks it up without skipping a character.
                    fullBody = fullBody.substring(0, i) + fullBody.substring(i+3);
                    currentParagraph = clean(currentParagraph);
                    if (currentParagraph.length() > 0) {
                        paragraphs.add(currentParagraph);
                        currentParagraph = "";
                    }
                }
                // Covers a "<p>" at the very end: after removal, i equals the shortened length.
                // For "ab<p>", i is 2 and the length drops to 2.
                if (i < fullBody.length()) {
                    currentParagraph += fullBody.charAt(i);
                }
            }
            currentParagraph = clean(currentParagraph);
            if (currentParagraph.length() > 0) {
                paragraphs.add(currentParagraph);
            }
            curArticle.setBodyParagraphs(paragraphs);

            // Matches each src="..." attribute lazily up to the next quote. The substring below
            // cuts the five characters of src=" and the closing quote, so src="img/a.png" yields
            // img/a.png.
            String imagePattern = "src=\\\"(.*?)\"";
            Pattern imagePatternObject = Pattern.compile(imagePattern);
            Matcher imageMatcherObject = imagePatternObject.matcher(fullBody);
            while (imageMatcherObject.find()) {
                String currentImageUrl = imageMatcherObject.group().substring(5, imageMatcherObject.group().length() - 1);
                // A URL not starting with 'h' is treated as relative and becomes newsSitePath +
                // "/img/a.png". An empty match stays empty and is still downloaded and recorded.
                if (currentImageUrl.length() > 0 && currentImageUrl.charAt(0) != 'h'){
                    currentImageUrl = context.getString(R.string.newsSitePath) + "/" + currentImageUrl;
                }
                // imageStrings records every URL, whether or not its download later succeeds.
                downloadImage(currentImageUrl);
                curArticle.imageStrings.add(currentImageUrl);
            }

            String linkPattern = "href=\\\"(.*?)\"";
            Pattern linkPatternObject = Pattern.compile(linkPattern);
            Matcher linkMatcherObject = linkPatternObject.matcher(fullBody);
            while (linkMatcherObject.find()) {
                // Cuts the six characters of href=" and the closing quote, then replaces the
                // {$http_path} placeholder with the newsSitePath resource. Links are not otherwise
                // made absolute.
                String currentLinkUrl = linkMatcherObject.group().substring(6, linkMatcherObject.group().length() - 1).replace("{$http_path}", context.getString(R.string.newsSitePath));
                curArticle.links.add(currentLinkUrl);
            }
        }

        /**
         * The flag turns off before the add check and back on after it, so both brackets are
         * dropped along with everything between them. "a<b>c" becomes "ac", and an unclosed '<'
         * drops the rest of the string. A fixed set of entities is then decoded and the result
         * trimmed.
         */
        public String clean(String dirtyString) {
            String cleanedString = "";

            char[] stringArray = dirtyString.toCharArray();

            boolean doAdd = true;
            for (char stringChar : stringArray){
                if (stringChar == '<') {
                    doAdd = false;
                }
                if (doAdd){
                    cleanedString += stringChar;
                }
                if (stringChar == '>'){
                    doAdd = true;
                }
            }

            // "&amp;" is replaced first, so "&amp;nbsp;" becomes "&nbsp;" and is then turned into
            // a space by the rules below.
            cleanedString = cleanedString.replace("&amp;"           , "&");
            cleanedString = cleanedString.replace("&rdquo;"         , "\"");
            cleanedString = cleanedString.replace("&ldquo;"         , "\"");
            cleanedString = cleanedString.replace("&rsquo;"         , "'");
            cleanedString = cleanedString.replace("&lsquo;"         , "'");
            // The spaced forms must come before the bare "&nbsp;" rule so that "a &nbsp; b"
            // collapses to "a b" instead of three spaces.
            cleanedString = cleanedString.replace(" &nbsp; "        , " ");
            cleanedString = cleanedString.replace(" &nbsp;"         , " ");
            cleanedString = cleanedString.replace("&nbsp; "         , " ");
            cleanedString = cleanedString.replace("&nbsp;"          , " ");
            cleanedString = cleanedString.replace("&ndash;"         , "-");
            cleanedString = cleanedString.replace("&reg;"            , "\u00ae");

            return cleanedString.trim();
        }

        public String getPostedBy() {
            return postedBy;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getDate() {
            return date;
        }

        public String getMonthShort() {
            return monthShort;
        }

        public String getMonthFull() {
            return monthFull;
        }

        public String getDay() {
            return day;
        }

        public String getYear() {
            return year;
        }

        public String getFormattedDate() {
            return formattedDate;
        }

        /**
         * Returns the live list; setBodyParagraphs stores the given list itself rather than a
         * copy.
         */
        public ArrayList<String> getBodyParagraphs() {
            return bodyParagraphs;
        }

        public void setBodyParagraphs(ArrayList<String> bodyParagraphs) {
            this.bodyParagraphs = bodyParagraphs;
        }

        public ArrayList<String> getLinks() {
            return links;
        }

        /**
         * Can still grow after construction, as downloads finish in later main-thread callbacks.
         */
        public ArrayList<Bitmap> getImages() {
            return images;
        }

        /**
         * Fetches url with HttpURLConnection in AsyncTask's background method and decodes it with
         * BitmapFactory. Any failure, such as a malformed URL, a network error or an undecodable
         * stream, returns null and adds nothing. The finally blocks close the stream and
         * disconnect the connection.
         */
        public void downloadImage(final String url) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground( final Void ... params ) {
                    Bitmap downloadedImage = null;
                    HttpURLConnection connection = null;

                    try {
                        URL url1 = new URL(url);
                        connection = (HttpURLConnection) url1.openConnection();
                        InputStream inputStream = connection.getInputStream();
                        try {
                            downloadedImage = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        System.out.println("ERROR: Could not load image from " + url);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                    return downloadedImage;
                }

                @Override
                protected void onPostExecute( Bitmap downloadedImage ) {
                    // onPostExecute runs on the main thread, so images is appended there and not
                    // from the background thread.
                    if (downloadedImage != null){
                        images.add(downloadedImage);
                    }
                }
            }.execute();
        }
    }

    /**
     * A date that is valid but not recent returns at once, so later posts are skipped even if they
     * are recent. An empty or "null" date is not checked and the article is kept. A post without a
     * "date" key ends the loop through the empty catch, keeping the articles added so far.
     */
    public Newsfeed(JSONObject feedData, Context context) {
        // Assigned before any NewsArticle is created, because article parsing reads the site path
        // through it.
        this.context = context;
        // One snapshot of the current time serves every date check in this pass.
        Calendar rightNow = Calendar.getInstance();
        try {
            JSONArray articlesData = feedData.getJSONArray("posts");
            for (int i = 0; i < articlesData.length(); i++) {
                JSONObject curArticleData = articlesData.getJSONObject(i);
                String curArticleDate = curArticleData.getString("date");
                if (isValid(curArticleDate) && !isRecentDate(rightNow, curArticleDate)) {
                    return;
                }
                articles.add(new NewsArticle(articlesData.getJSONObject(i)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the article date falls after the same calendar day one year earlier. With
     * today March 10, 2024, "04/01/23" is recent (year 23 equals 24 - 1 and month 4 > 3), and
     * "03/10/23" is not (same month, day 10 is not > 10). Any year-24 or later date is recent,
     * including future ones. A date that cannot be parsed counts as recent, so the constructor
     * keeps that article.
     */
    public boolean isRecentDate(Calendar rightNow, String curArticleDate) {
        int curDay, curArticleDay, curMonth, curArticleMonth, curYear, curArticleYear;

        try {
            curDay = rightNow.get(Calendar.DAY_OF_MONTH);
            String curArticleDayString = "" + curArticleDate.charAt(3) + curArticleDate.charAt(4);
            curArticleDay = Integer.parseInt(curArticleDayString);

            // Calendar months are zero-based, article months start at 1
            curMonth = rightNow.get(Calendar.MONTH) + 1;
            String curArticleMonthString = "" + curArticleDate.charAt(0) + curArticleDate.charAt(1);
            curArticleMonth = Integer.parseInt(curArticleMonthString);

            // Both sides use two-digit years counted from 2000.
            curYear = rightNow.get(Calendar.YEAR) - 2000;
            String curArticleYearString = "" + curArticleDate.charAt(6) + curArticleDate.charAt(7);
            curArticleYear = Integer.parseInt(curArticleYearString);
        } catch (Exception e) {
            System.out.println("Could not parse date for article - " + curArticleDate);
            return true;
        }

        if (curArticleYear > (curYear - 1)){
            return true;
        } else if (curArticleYear == (curYear - 1)){
            if (curArticleMonth > curMonth){
                return true;
            } else if (curArticleMonth == curMonth){
                if (curArticleDay > curDay){
                    return true;
                }
            }
        }

        return false;
    }

    public ArrayList<NewsArticle> getArticles() {
        return articles;
    }

    /**
     * Rejects null, the empty string and the literal text "null".
     */
    public boolean isValid(String parsedData) {
        return (parsedData != null) && (!parsedData.equals("")) && (!parsedData.equals("null"));
    }
}
