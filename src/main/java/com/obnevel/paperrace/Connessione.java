package com.obnevel.paperrace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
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
            // The query carries raw SQL, with spaces and quotes: each byte that a URL can't carry is
            // encoded, and an escape that the caller made (Setup's user text) stays as it is
            StringBuilder codificato = new StringBuilder();
            for (byte b : indirizzo.getBytes(StandardCharsets.UTF_8))
                codificato.append(b > ' ' && b < 127 && "\"#<>\\^`{|}".indexOf(b) < 0 ? String.valueOf((char) b) : String.format("%%%02X", b));
            URL url = new URL(codificato.toString());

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
