/*
 * Fetches text from the theme server over HTTP. read returns the body of a 200 response as UTF-8.
 * loadThemes builds the previews URL of one pack, parses the JSON array that read returns and
 * turns each entry into a full URL.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jack.martin.network.util.AppSettings;

/**
 * Reads lists from the theme server, whose base URL is the string theme_server_url.
 */
public class ThemeListLoader {

    /** The preview image URLs of one theme pack; any failure is thrown to the caller. */
    public String[] loadThemes(String packageName, String sourcePackage) throws Exception {
        // The source and app packages are URL-encoded because they go into the query string.
        URL list = new URL(MainActivity.instance.getString(R.string.theme_server_url) + "previews/"
                + packageName + ".json?source=" + URLEncoder.encode(sourcePackage, "UTF-8")
                + "&app=" + URLEncoder.encode(AppSettings.appPackage, "UTF-8"));
        JSONArray previews = new JSONArray(read(list));
        String[] urls = new String[previews.length()];
        for (int i = 0; i < urls.length; i++) {
            // Entries are resolved against the list's URL, so a relative entry such as a.png
            // becomes the previews folder plus a.png, while an absolute URL stays as it is.
            urls[i] = new URL(list, previews.getString(i)).toString();
        }
        return urls;
    }

    static String read(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
