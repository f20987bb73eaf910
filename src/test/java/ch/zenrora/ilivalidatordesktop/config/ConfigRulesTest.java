package ch.zenrora.ilivalidatordesktop.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.zenrora.ilivalidatordesktop.Gui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigRulesTest {

    @BeforeEach
    void reset() throws Exception {
        Gui.resetState();
    }

    @Test
    void profileRepositorySanitizesNamesListsLoadsAndDeletes() {
        ValidationProfile profile = new ValidationProfile();
        profile.setName("a/b c");
        profile.setModelNames(List.of("M"));
        ProfileRepository.save(profile);

        assertTrue(Files.exists(Path.of(System.getProperty("user.home"), ".ilivalidator-desktop", "profiles",
                "a_b_c.json")));
        assertEquals(List.of("a_b_c"), ProfileRepository.list());
        assertEquals(List.of("M"), ProfileRepository.load("a/b c").getModelNames());
        assertNull(ProfileRepository.load("missing"));

        ProfileRepository.delete("a_b_c");
        assertEquals(List.of(), ProfileRepository.list());

        ValidationProfile unnamed = new ValidationProfile();
        unnamed.setName(" ");
        assertThrows(IllegalArgumentException.class, () -> ProfileRepository.save(unnamed));
    }

    @Test
    void appPreferencesFallBackToDefaultRepositoriesAndResetKeepsWindowAndLastProfile() {
        AppPreferences.saveRepositories(List.of());
        assertEquals(List.of("%ITF_DIR", "http://models.zenrora.ch/", "%JAR_DIR/ilimodels"),
                AppPreferences.getRepositories());

        AppPreferences.saveWindowBounds(1, 2, 1000, 700);
        AppPreferences.setLastProfile("p");
        AppPreferences.saveProxy("host", "8080");
        AppPreferences.setRememberWindow(false);
        AppPreferences.resetToDefaults();

        assertEquals(1000, AppPreferences.getWindowWidth(0));
        assertEquals("p", AppPreferences.getLastProfile());
        assertEquals("", AppPreferences.getProxyHost());
        assertTrue(AppPreferences.isRememberWindow());
        assertFalse(AppPreferences.isLoadLastProfile());
    }
}
