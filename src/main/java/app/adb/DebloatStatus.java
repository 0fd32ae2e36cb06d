/*
 * Three fixed status values; declaration order gives ordinals 0, 1 and 2.
 */
package app.adb;

public enum DebloatStatus {
    SUCCESS,
    NO_TARGETS,
    FAILED
}
