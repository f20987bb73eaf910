/*
 * Holds every setting of one validation run as a plain mutable bean. These cover models, reference
 * data, scope, configuration files, validation switches, basket lists, runtime parameters, log
 * targets, and plugin and proxy settings. ProfileRepository turns it into JSON and back with Gson,
 * so the field names form the stored file format. The constructor stamps both timestamps, and
 * ProfileRepository.save refreshes updatedAt. Lists and the map are stored and returned by
 * reference, without copying.
 */
package ch.zenrora.ilivalidatordesktop.config;

import java.util.List;
import java.util.Map;

public class ValidationProfile {
	/**
	 * ProfileRepository derives the file name from this and refuses to save when it is null or
	 * blank.
	 */
	private String name;
	private String description;
	/**
	 * Milliseconds since the epoch, as returned by System.currentTimeMillis.
	 */
	private long createdAt;
	private long updatedAt;

	/**
	 * Collection fields are null in a new profile until set; Gson leaves null fields out when
	 * writing, so they come back as null when loaded, and readers must handle null as well as
	 * empty.
	 */
	private List<String> modelNames;
	private List<String> modelDirectories;
	private List<String> referenceData;
	private List<String> referenceMappings;

	/**
	 * Free text; no value is checked here.
	 */
	private String validationScope;
	private boolean allObjectsAccessible;

	private String configFile;
	private String metaConfigFile;

	/**
	 * Boolean switches are false in a new profile, and also when absent from a loaded JSON file.
	 */
	private boolean forceTypeValidation;
	private boolean disableAreaValidation;
	private boolean disableConstraintValidation;
	private boolean multiplicityOff;
	private boolean singlePass;
	private boolean allowItfAreaHoles;
	private boolean simpleBoundary;
	private boolean skipPolygonBuilding;

	private List<String> mandatoryBaskets;
	private List<String> optionalBaskets;
	private List<String> bannedBaskets;

	// Runtime-Parameter (key=value)
	private Map<String, String> runtimeParameters;

	/**
	 * Log targets are plain path strings, null until set; nothing here checks that the files
	 * exist.
	 */
	private String textLogFile;
	private boolean logTime;
	private String xtfLogFile;
	private String csvLogFile;
	private boolean verbose;
	private boolean trace;

	// Settings
	private String pluginFolder;
	/**
	 * Host and port are kept as strings, so the port is not checked to be numeric.
	 */
	private String proxyHost;
	private String proxyPort;

	/**
	 * Both timestamps get the same instant. Gson uses this no-argument constructor before filling
	 * fields from JSON, so a file without timestamps takes the load time.
	 */
	public ValidationProfile() {
		this.createdAt = System.currentTimeMillis();
		this.updatedAt = this.createdAt;
	}

	// Getters and setters

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		// Accepts any value, with no check against updatedAt.
		this.createdAt = createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		// ProfileRepository.save overwrites this with the current time, so a value set here is
		// replaced on saving.
		this.updatedAt = updatedAt;
	}

	public List<String> getModelNames() {
		// Returns the stored list itself, not a copy, so changes made through it alter the
		// profile; every collection getter behaves this way.
		return modelNames;
	}

	public void setModelNames(List<String> modelNames) {
		// Keeps the caller's reference, so later changes the caller makes to the list show up in
		// the profile; the other collection setters do the same.
		this.modelNames = modelNames;
	}

	public List<String> getModelDirectories() {
		return modelDirectories;
	}

	public void setModelDirectories(List<String> modelDirectories) {
		this.modelDirectories = modelDirectories;
	}

	public List<String> getReferenceData() {
		return referenceData;
	}

	public void setReferenceData(List<String> referenceData) {
		this.referenceData = referenceData;
	}

	public List<String> getReferenceMappings() {
		return referenceMappings;
	}

	public void setReferenceMappings(List<String> referenceMappings) {
		this.referenceMappings = referenceMappings;
	}

	public String getValidationScope() {
		return validationScope;
	}

	public void setValidationScope(String validationScope) {
		this.validationScope = validationScope;
	}

	public boolean isAllObjectsAccessible() {
		return allObjectsAccessible;
	}

	public void setAllObjectsAccessible(boolean allObjectsAccessible) {
		this.allObjectsAccessible = allObjectsAccessible;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public String getMetaConfigFile() {
		return metaConfigFile;
	}

	public void setMetaConfigFile(String metaConfigFile) {
		this.metaConfigFile = metaConfigFile;
	}

	public boolean isForceTypeValidation() {
		return forceTypeValidation;
	}

	public void setForceTypeValidation(boolean forceTypeValidation) {
		this.forceTypeValidation = forceTypeValidation;
	}

	public boolean isDisableAreaValidation() {
		return disableAreaValidation;
	}

	public void setDisableAreaValidation(boolean disableAreaValidation) {
		this.disableAreaValidation = disableAreaValidation;
	}

	public boolean isDisableConstraintValidation() {
		return disableConstraintValidation;
	}

	public void setDisableConstraintValidation(boolean disableConstraintValidation) {
		this.disableConstraintValidation = disableConstraintValidation;
	}

	public boolean isMultiplicityOff() {
		return multiplicityOff;
	}

	public void setMultiplicityOff(boolean multiplicityOff) {
		this.multiplicityOff = multiplicityOff;
	}

	public boolean isSinglePass() {
		return singlePass;
	}

	public void setSinglePass(boolean singlePass) {
		this.singlePass = singlePass;
	}

	public boolean isAllowItfAreaHoles() {
		return allowItfAreaHoles;
	}

	public void setAllowItfAreaHoles(boolean allowItfAreaHoles) {
		this.allowItfAreaHoles = allowItfAreaHoles;
	}

	public boolean isSimpleBoundary() {
		return simpleBoundary;
	}

	public void setSimpleBoundary(boolean simpleBoundary) {
		this.simpleBoundary = simpleBoundary;
	}

	public boolean isSkipPolygonBuilding() {
		return skipPolygonBuilding;
	}

	public void setSkipPolygonBuilding(boolean skipPolygonBuilding) {
		this.skipPolygonBuilding = skipPolygonBuilding;
	}

	public List<String> getMandatoryBaskets() {
		return mandatoryBaskets;
	}

	public void setMandatoryBaskets(List<String> mandatoryBaskets) {
		this.mandatoryBaskets = mandatoryBaskets;
	}

	public List<String> getOptionalBaskets() {
		return optionalBaskets;
	}

	public void setOptionalBaskets(List<String> optionalBaskets) {
		this.optionalBaskets = optionalBaskets;
	}

	public List<String> getBannedBaskets() {
		return bannedBaskets;
	}

	public void setBannedBaskets(List<String> bannedBaskets) {
		this.bannedBaskets = bannedBaskets;
	}

	public Map<String, String> getRuntimeParameters() {
		// Returns the live map, so edits made through it change this profile's parameters
		// directly.
		return runtimeParameters;
	}

	public void setRuntimeParameters(Map<String, String> runtimeParameters) {
		this.runtimeParameters = runtimeParameters;
	}

	public String getTextLogFile() {
		return textLogFile;
	}

	public void setTextLogFile(String textLogFile) {
		this.textLogFile = textLogFile;
	}

	public boolean isLogTime() {
		return logTime;
	}

	public void setLogTime(boolean logTime) {
		this.logTime = logTime;
	}

	public String getXtfLogFile() {
		return xtfLogFile;
	}

	public void setXtfLogFile(String xtfLogFile) {
		this.xtfLogFile = xtfLogFile;
	}

	public String getCsvLogFile() {
		return csvLogFile;
	}

	public void setCsvLogFile(String csvLogFile) {
		this.csvLogFile = csvLogFile;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public boolean isTrace() {
		return trace;
	}

	public void setTrace(boolean trace) {
		this.trace = trace;
	}

	public String getPluginFolder() {
		return pluginFolder;
	}

	public void setPluginFolder(String pluginFolder) {
		this.pluginFolder = pluginFolder;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		// Takes the text as given; empty, null or non-numeric ports are all accepted.
		this.proxyPort = proxyPort;
	}
}
