/*
 * Translates ValidationOptions into validator Settings keyed by property name. List options are
 * filtered and joined with ";". String options are written only when they contain non-whitespace,
 * and boolean flags only when they are true. An untouched option therefore leaves its key absent
 * rather than set to a default. Runtime parameters are written as key=value pairs.
 */
package ch.zenrora.ilivalidatordesktop.core;

import ch.ehi.basics.settings.Settings;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class SettingsMapper {
    private SettingsMapper() {}

    public static Settings toSettings(ValidationOptions opts) {
        Settings s = new Settings();
        // joinSemicolon returns "" for a null, empty or all-blank list, and setIfNotEmpty then
        // skips the key. For example, ["A", " ", "B"] is stored as "A;B".
        setIfNotEmpty(s, "org.zenrora2.validator.models", joinSemicolon(opts.modelNames));
        setIfNotEmpty(s, "org.zenrora2.validator.ilidirs", joinSemicolon(opts.modelDirectories));
        setIfNotEmpty(s, "org.zenrora2.validator.refData", joinSemicolon(opts.referenceData));
        setIfNotEmpty(s, "org.zenrora2.validator.refMappingData", joinSemicolon(opts.referenceMappings));
        setIfNotBlank(s, "org.zenrora2.validator.validationScope", opts.validationScope);
        // A false flag is never written as "false"; the key simply stays unset.
        if (opts.allObjectsAccessible) {
            s.setValue("org.zenrora2.validator.allObjectsAccessible", "true");
        }
        setIfNotBlank(s, "org.zenrora2.validator.config", opts.configFile);
        setIfNotBlank(s, "org.zenrora2.validator.metaConfig", opts.metaConfigFile);

        if (opts.forceTypeValidation) {
            s.setValue("org.zenrora2.validator.forceTypeValidation", "true");
        }
        if (opts.disableAreaValidation) {
            s.setValue("org.zenrora2.validator.disableAreaValidation", "true");
        }
        if (opts.disableConstraintValidation) {
            s.setValue("org.zenrora2.validator.disableConstraintValidation", "true");
        }
        // This flag writes the value "off" rather than "true".
        if (opts.multiplicityOff) {
            s.setValue("org.zenrora2.validator.multiplicity", "off");
        }
        if (opts.singlePass) {
            s.setValue("org.zenrora2.validator.singlePass", "true");
        }
        if (opts.allowItfAreaHoles) {
            s.setValue("org.zenrora2.validator.allowItfAreaHoles", "true");
        }
        if (opts.simpleBoundary) {
            s.setValue("org.zenrora2.validator.simpleBoundary", "true");
        }
        if (opts.skipPolygonBuilding) {
            // The skipPolygonBuilding flag is written under an iox_j validator key with the value
            // "do", not under an org.zenrora2.validator key.
            s.setValue("ch.zenrora.iox_j.validator.doItfLineTables", "do");
        }

        setIfNotEmpty(s, "org.zenrora2.validator.mandatoryBaskets", joinSemicolon(opts.mandatoryBaskets));
        setIfNotEmpty(s, "org.zenrora2.validator.optionalBaskets", joinSemicolon(opts.optionalBaskets));
        setIfNotEmpty(s, "org.zenrora2.validator.bannedBaskets", joinSemicolon(opts.bannedBaskets));

        // The null check lets a caller assign null to runtimeParameters without failing here. For
        // example, {a=1, b=2} is written as "a=1;b=2", with the pair order following the map's
        // iteration order.
        if (opts.runtimeParameters != null && !opts.runtimeParameters.isEmpty()) {
            s.setValue("org.zenrora2.validator.runtimeParams", toRuntimeParameterString(opts.runtimeParameters));
        }

        setIfNotBlank(s, "org.zenrora2.validator.logfile", opts.textLogFile);
        if (opts.logTime) {
            s.setValue("org.zenrora2.validator.logtime", "true");
        }
        setIfNotBlank(s, "org.zenrora2.validator.xtflog", opts.xtfLogFile);
        setIfNotBlank(s, "org.zenrora2.validator.csvlog", opts.csvLogFile);

        if (opts.verbose) {
            s.setValue("org.zenrora2.validator.verbose", "true");
        }
        if (opts.trace) {
            s.setValue("org.zenrora2.validator.trace", "true");
        }

        setIfNotBlank(s, "org.zenrora2.validator.pluginDir", opts.pluginFolder);
        setIfNotBlank(s, "org.zenrora2.validator.proxy", opts.proxyHost);
        // The port is passed on as text without any numeric check.
        setIfNotBlank(s, "org.zenrora2.validator.proxyPort", opts.proxyPort);
        return s;
    }

    /**
     * Null and whitespace-only entries are dropped before joining, so the result contains only
     * non-blank pieces, though surrounding spaces inside a piece are kept.
     */
    private static String joinSemicolon(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return list.stream().filter(s -> s != null && !s.isBlank()).collect(Collectors.joining(";"));
    }

    private static String toRuntimeParameterString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        // Keys and values are concatenated as they are. A ";" or "=" inside a value stays inside
        // the joined string, and a null value becomes the text "null".
        return map.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(";"));
    }

    /**
     * Used for single text options, where a whitespace-only value counts as unset.
     */
    private static void setIfNotBlank(Settings s, String key, String value) {
        if (value != null && !value.isBlank()) {
            s.setValue(key, value);
        }
    }

    /**
     * Used for joined lists, which are already blank-filtered, so only the empty string needs
     * rejecting.
     */
    private static void setIfNotEmpty(Settings s, String key, String value) {
        if (value != null && !value.isEmpty()) {
            s.setValue(key, value);
        }
    }
}
