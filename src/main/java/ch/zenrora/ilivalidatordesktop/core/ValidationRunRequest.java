/*
 * The data files to validate together with their options; the facade passes the files to the
 * validator as one array.
 */
package ch.zenrora.ilivalidatordesktop.core;

import java.util.List;

public record ValidationRunRequest(
        List<String> dataFiles,
        ValidationOptions options) {
}
