/*
 * Three constants, with ordinals 0 to 2 in the order DEBUG, INFO, ERROR.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

/**
 * Logging levels.
 */
public enum LogLevel {
    DEBUG, INFO, ERROR
}
