/*
 * Mutable holder of every validation option, which SettingsMapper reads field by field. The
 * defaults are empty lists, empty strings and false, and SettingsMapper treats all of these as
 * unset, so those keys are left out of Settings. Fields are public and assigned directly, so a
 * request shares this object with whoever filled it.
 */
package ch.zenrora.ilivalidatordesktop.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ValidationOptions {
    public List<String> modelNames = new ArrayList<>();
    public List<String> modelDirectories = new ArrayList<>();
    public List<String> referenceData = new ArrayList<>();
    public List<String> referenceMappings = new ArrayList<>();
    public String validationScope = "";
    public boolean allObjectsAccessible = false;
    public String configFile = "";
    public String metaConfigFile = "";

    public boolean forceTypeValidation = false;
    public boolean disableAreaValidation = false;
    public boolean disableConstraintValidation = false;
    public boolean multiplicityOff = false;
    public boolean singlePass = false;
    public boolean allowItfAreaHoles = false;
    public boolean simpleBoundary = false;
    public boolean skipPolygonBuilding = false;

    public List<String> mandatoryBaskets = new ArrayList<>();
    public List<String> optionalBaskets = new ArrayList<>();
    public List<String> bannedBaskets = new ArrayList<>();

    /**
     * Map.of() is immutable, so callers must assign a new map rather than put entries into this
     * default.
     */
    public Map<String, String> runtimeParameters = Map.of();
    public String textLogFile = "";
    public boolean logTime = false;
    public String xtfLogFile = "";
    public String csvLogFile = "";
    public boolean verbose = false;
    public boolean trace = false;
    public String pluginFolder = "";
    public String proxyHost = "";
    public String proxyPort = "";
}
