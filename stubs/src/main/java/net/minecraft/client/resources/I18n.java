package net.minecraft.client.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft 1.7.10's I18n, in English only: a key's first part names the domain
 * whose assets/DOMAIN/lang/en_US.lang holds it. A key that no file holds comes back as itself.
 */
public class I18n {
    private static final Map<String, Map<String, String>> domains = new HashMap<>();

    public static String func_135052_a(String key, Object... args) {
        // The game searches every domain's lang files, not only the prefix's.
        String domain = key.substring(0, Math.max(0, key.indexOf('.')));
        String format = domains.computeIfAbsent(domain, I18n::load).get(key);
        // The game answers a bad format with an error text; here String.format throws instead.
        return format == null ? key : String.format(format, args);
    }

    private static Map<String, String> load(String domain) {
        Map<String, String> lines = new HashMap<>();
        InputStream input = I18n.class.getResourceAsStream("/assets/" + domain + "/lang/en_US.lang");
        if (input == null) return lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int separator = line.indexOf('=');
                if (separator > 0 && !line.startsWith("#")) lines.put(line.substring(0, separator), line.substring(separator + 1));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return lines;
    }
}
