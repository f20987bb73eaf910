/*
 * Persists ValidationProfile objects as pretty-printed JSON files, one per profile, in a profiles
 * folder under the user's home directory. save, load and delete turn a profile name into a file
 * path through toFilePath, which creates the folder on demand. toFilePath also replaces every
 * character other than a letter, digit, '-', '_' or '.' with '_'. save stamps updatedAt before
 * writing, load returns null when the file is missing, and list derives names from the file names.
 * I/O failures are rethrown as RuntimeException, except in list, which returns an empty list.
 */
package ch.zenrora.ilivalidatordesktop.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ProfileRepository {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Fixed folder under the user's home; it is created on first use by getProfilesDir, not when
     * the class loads.
     */
    private static final Path PROFILES_DIR = Path.of(System.getProperty("user.home"), ".ilivalidator-desktop",
            "profiles");

    private ProfileRepository() {
        // utility
    }

    /**
     * Runs on every access; createDirectories does nothing if the folder already exists, and a
     * failure is rethrown unchecked.
     */
    private static Path getProfilesDir() {
        try {
            Files.createDirectories(PROFILES_DIR);
        } catch (IOException e) {
            throw new RuntimeException("Cannot create profiles directory: " + PROFILES_DIR, e);
        }
        return PROFILES_DIR;
    }

    private static Path toFilePath(String profileName) {
        // Sanitieren: nur alphanumerisch, bindestrich, underscore, punkt
        String safeName = profileName.replaceAll("[^a-zA-Z0-9\\-_.]", "_");
        // Names that sanitize alike share one file, e.g. "a b" and "a_b" both map to a_b.json, so
        // the later save overwrites the earlier one.
        return getProfilesDir().resolve(safeName + ".json");
    }

    // --------------------
    // Speichern
    // --------------------

    public static void save(ValidationProfile profile) {
        // Rejects null or blank names before any file is touched.
        if (profile.getName() == null || profile.getName().isBlank()) {
            throw new IllegalArgumentException("Profile name required");
        }

        // Sets the time on the caller's own object before serializing, so both the caller and the
        // written JSON carry the new updatedAt.
        profile.setUpdatedAt(System.currentTimeMillis());
        Path file = toFilePath(profile.getName());

        try {
            String json = GSON.toJson(profile);
            // writeString with no options creates the file or truncates an existing one, so saving
            // under an existing name replaces it.
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save profile: " + file, e);
        }
    }

    // --------------------
    // Laden
    // --------------------

    public static ValidationProfile load(String profileName) {
        Path file = toFilePath(profileName);
        // A missing profile yields null instead of an exception, so callers must check for it.
        if (!Files.exists(file)) {
            return null;
        }

        try {
            String json = Files.readString(file);
            return GSON.fromJson(json, ValidationProfile.class);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load profile: " + file, e);
        }
    }

    // --------------------
    // Liste
    // --------------------

    public static List<String> list() {
        Path dir = getProfilesDir();

        try (Stream<Path> stream = Files.list(dir)) {
            // Names come from file names, so they show the sanitized form ("my profile" lists as
            // "my_profile"). replace strips every ".json" occurrence, not only the suffix. sorted
            // uses case-sensitive String order.
            return stream.filter(p -> p.toString().endsWith(".json"))
                    .map(p -> p.getFileName().toString().replace(".json", ""))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            // Read failures are swallowed and reported as an empty list.
            return new ArrayList<>();
        }
    }

    // --------------------
    // Löschen
    // --------------------

    public static void delete(String profileName) {
        Path file = toFilePath(profileName);
        try {
            // Deleting a profile that does not exist is not an error.
            Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new RuntimeException("Failed to delete profile: " + file, e);
        }
    }
}
