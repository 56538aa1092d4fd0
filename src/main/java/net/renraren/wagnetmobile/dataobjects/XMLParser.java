/*
 * Downloads text over HTTP, parses XML text into a DOM and reads text values out of it.
 * getXmlFromUrl fetches a URL through readStream and returns the body, or an empty string after
 * sending a local error broadcast when the request fails. getDomElement turns that string into a
 * Document, or null if parsing fails. getValue and getElementValue then pull the first direct text
 * child of the first element with a given tag, falling back to an empty string.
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
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.renraren.wagnetmobile.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Code for parsing information returned from the RenraRen servers in XML
 */
public class XMLParser {

    /**
     * Blocks until the request ends or a timeout fires. Android refuses network calls on the main
     * thread by default, so this belongs on a worker thread.
     */
    public static String getXmlFromUrl(String url, Context c) {
        String output = "";
        HttpURLConnection con = null;

        boolean noResponse = true;
        long estimatedTime = System.currentTimeMillis();
        String errorMessage = "";

        try {
            con = (HttpURLConnection) new URL(url).openConnection();

            // The connect limit is 5000 ms and the read limit is 25000 ms. The read limit applies
            // to each blocking read, not to the whole download.
            con.setConnectTimeout(5 * 1000);
            con.setReadTimeout(25 * 1000);


                output = readStream(con.getInputStream());
                // Set only after readStream returns. A read that fails partway throws, which
                // leaves noResponse set and sends the error broadcast.
                noResponse = false;

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // A timeout reports a localized title instead of the exception text.
            errorMessage = c.getResources().getString(R.string.timeout_error_title);
        } catch (Exception e) {
            e.printStackTrace();
            // This also catches HTTP error statuses, because getInputStream throws an IOException
            // for codes of 400 and above. The message passed on may be null.
            errorMessage = e.getMessage();
        } finally {
            // con is still null when the URL constructor or openConnection threw.
            if (con != null) {
                con.disconnect();
            }
        }

        // The broadcast carries the message under the "errorMessage" extra and goes out after the
        // connection is closed. Either way the method returns output, which is still "".
        if (noResponse) {
            Intent downloadErrorIntent = new Intent(c.getString(R.string.kDataErrorBroadcast));
            downloadErrorIntent.putExtra("errorMessage", errorMessage);
            LocalBroadcastManager.getInstance(c).sendBroadcast(downloadErrorIntent);
        }

        long newTime = (System.currentTimeMillis() - estimatedTime);
        System.out.println("The time for " + url + " was " + newTime);

        return output;
    }

    /**
     * Returns null on any parse failure, so callers must check the result before using it.
     */
    public static Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        try {
            // Stops the parser from loading external entities named in the XML. A parser that
            // lacks these features throws, and that is ignored so parsing still goes ahead.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // The platform parser does not support these features
        }

        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // The input is already a Java string, so an encoding declared in the XML prolog does
            // not change how characters are read.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }

        return doc;
    }


    /**
     * getElementsByTagName searches every descendant in document order, so a nested element with
     * the same tag can match first. When there is no match, item(0) is null and the result is "".
     */
    public static String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return getElementValue(n.item(0));
    }

    /**
     * Returns only the first TEXT_NODE child. CDATA sections are a different node type and are
     * skipped. Text split by a comment gives just the first piece: <a>x<!--c-->y</a> yields "x".
     */
    public static final String getElementValue(Node elem) {
        Node child;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * readLine drops the line terminators and the lines are joined with nothing between them, so
     * "a\nb" becomes "ab". Bytes are decoded with the platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        r = new BufferedReader(new InputStreamReader(is));
        for (String line = null; (line = r.readLine()) != null; ) {
            sb.append(line);
        }

        return sb.toString();
    }
}
