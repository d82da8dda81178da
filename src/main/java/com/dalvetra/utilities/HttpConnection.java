/*
 * Downloads a URL's body with HttpURLConnection on the calling thread and returns it as UTF-8
 * text.
 */
package com.dalvetra.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of a URL (the route lookups run it on a background task).
 */
public class HttpConnection {

    public String readUrl(String mapsApiDirectionsUrl) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(mapsApiDirectionsUrl).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so each line is given back a '\n'.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } finally {
            // Runs on success and on failure alike; an HTTP error status reaches the caller as the
            // IOException from getInputStream.
            urlConnection.disconnect();
        }
    }
}
