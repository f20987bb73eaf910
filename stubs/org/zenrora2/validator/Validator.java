// Stand-in for the validator, which no registry serves: a plain check of the transfer files, not
// the real model-based validation. For each file, in order, it sends an info event naming it and
// an error event when the file does not exist, when an .xtf or .xml file is not well-formed XML or
// its root element is not TRANSFER, or when the first line of an .itf file does not start with
// SCNT; a closing info event follows. With org.zenrora2.validator.logfile set, every message is
// also written to that file, one a line.
package org.zenrora2.validator;

import ch.ehi.basics.logging.EhiLogger;
import ch.ehi.basics.logging.LogEvent;
import ch.ehi.basics.settings.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class Validator {

    private Validator() {
    }

    /**
     * Returns true exactly when no error event was sent.
     */
    public static boolean runValidation(String[] dataFiles, Settings settings) {
        List<String> lines = new ArrayList<>();
        int errors = 0;
        for (String dataFile : dataFiles) {
            log(LogEvent.INFO, "Info: validate data " + dataFile, lines);
            String error = check(Path.of(dataFile));
            if (error != null) {
                log(LogEvent.ERROR, "Error: " + dataFile + ": " + error, lines);
                errors++;
            }
        }
        log(LogEvent.INFO, errors == 0 ? "Info: ...validation done" : "Info: ...validation failed", lines);

        String logFile = settings.getValue("org.zenrora2.validator.logfile");
        if (logFile != null) {
            try {
                Files.write(Path.of(logFile), lines);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return errors == 0;
    }

    private static void log(int kind, String message, List<String> lines) {
        lines.add(message);
        EhiLogger.getInstance().logEvent(new LogEvent(kind, message));
    }

    /**
     * Returns the error found in the file, or null when there is none.
     */
    private static String check(Path file) {
        if (!Files.exists(file)) {
            return "file not found";
        }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        try {
            if (name.endsWith(".xtf") || name.endsWith(".xml")) {
                return checkXml(file);
            }
            if (name.endsWith(".itf")) {
                try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.ISO_8859_1)) {
                    String firstLine = reader.readLine();
                    return firstLine != null && firstLine.startsWith("SCNT")
                            ? null : "first line does not start with SCNT";
                }
            }
        } catch (IOException e) {
            return "cannot be read: " + e.getMessage();
        }
        return null;
    }

    private static String checkXml(Path file) throws IOException {
        String[] root = new String[1];
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(file.toFile(), new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (root[0] == null) {
                        root[0] = localName;
                    }
                }
            });
        } catch (SAXParseException e) {
            return "line " + e.getLineNumber() + ": not well-formed XML: " + e.getMessage();
        } catch (SAXException | ParserConfigurationException e) {
            return "not well-formed XML: " + e.getMessage();
        }
        return "TRANSFER".equals(root[0]) ? null : "root element is " + root[0] + ", not TRANSFER";
    }
}
