// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.stream;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Setters only store values; custom parameters keep insertion order and the getter returns the
 * live map.
 */
public class ProgramData {
    public enum ProgramType { AUDIO, VIDEO }

    private String name;
    private Integer duration;
    private ProgramType programType;
    private String series;
    private final Map<String, String> customParameters = new LinkedHashMap<>();

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Integer getDuration() { return duration; }

    public void setDuration(Integer duration) { this.duration = duration; }

    public ProgramType getProgramType() { return programType; }

    public void setProgramType(ProgramType programType) { this.programType = programType; }

    public String getSeries() { return series; }

    public void setSeries(String series) { this.series = series; }

    public void addCustomParameter(String key, String value) { customParameters.put(key, value); }

    public Map<String, String> getCustomParameters() { return customParameters; }
}
