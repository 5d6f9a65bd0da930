package com.sonyericsson.soundenhancement;

/**
 * Logging settings for Sound Enhancement.
 */
public class SoundEnhancementLogging {
    /**
     * Debug mode
     */
    public static final boolean DOLOGGING = false;
}
