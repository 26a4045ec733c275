package com.obnevel.paperrace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a page of the game's web server. The system property paperrace.server (for example
 * http://127.0.0.1:8080), when set, takes the place of the scheme and host of every URL.
 */
public class Connessione {

    public String ScaricaTesto(String indirizzo) {
        try {
            String server = System.getProperty("paperrace.server");
            if (server != null)
                indirizzo = server + indirizzo.replaceFirst("^[a-zA-Z]+://[^/]+", "");
            // The query carries raw SQL, with spaces and quotes: the URI constructor encodes them
            int inizioQuery = indirizzo.indexOf('?');
            URL pagina = new URL(inizioQuery < 0 ? indirizzo : indirizzo.substring(0, inizioQuery));
            String query = inizioQuery < 0 ? null : indirizzo.substring(inizioQuery + 1);
            URL url = new URI(pagina.getProtocol(), pagina.getAuthority(), pagina.getPath(), query, null).toURL();

            HttpURLConnection connessione = (HttpURLConnection) url.openConnection();
            try (InputStream in = connessione.getInputStream()) {
                ByteArrayOutputStream testo = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int letti; (letti = in.read(buffer)) != -1; )
                    testo.write(buffer, 0, letti);
                return testo.toString(StandardCharsets.UTF_8.name());
            } finally {
                connessione.disconnect();
            }
        } catch (Exception e) {
            // Server not reachable: an empty text, which the callers' JSONException catch takes
            e.printStackTrace();
            return "";
        }
    }
}
