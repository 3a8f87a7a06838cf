// Stand-in for an ELM327 adapter: AT commands and the OBD/UDS requests it passes to the vehicle, in the ELM327's text format.
package stubs.device;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One adapter: bytes in (commands ending in CR), bytes out (echo, answer lines, the ">" prompt).
 * Settings follow the ELM327 data sheet: echo, linefeeds, spaces, headers, CAN auto formatting,
 * the protocol (0 = automatic search), the request header (ATSH).
 */
final class Elm327 {
    private static final String[] PROTOCOLS = {
        "AUTO", "SAE J1850 PWM", "SAE J1850 VPW", "ISO 9141-2", "ISO 14230-4 (KWP 5BAUD)", "ISO 14230-4 (KWP FAST)",
        "ISO 15765-4 (CAN 11/500)", "ISO 15765-4 (CAN 29/500)", "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)",
        "SAE J1939 (CAN 29/250)",
    };

    private final Vehicle vehicle;
    private final StringBuilder pending = new StringBuilder();
    private String lastCommand = "";
    private boolean echo;
    private boolean linefeeds;
    private boolean spaces;
    private boolean headers;
    private boolean autoFormat;
    private int header;
    /** The protocol set by ATSP/ATTP (0 = search), whether a search is allowed, and the one found (-1: none yet). */
    private int protocol;
    private boolean automatic = true;
    private int active = -1;
    /** ATMA: the adapter prints the bus traffic (none comes from this vehicle) until any character arrives. */
    private boolean monitoring;

    Elm327(Vehicle vehicle) {
        this.vehicle = vehicle;
        reset();
    }

    private void reset() {
        echo = true;
        linefeeds = true;
        spaces = true;
        headers = false;
        autoFormat = true;
        header = -1;
        active = protocol != 0 && !automatic ? protocol : -1;
    }

    /** Takes bytes from the host; returns what the adapter sends back for every complete command. */
    synchronized byte[] receive(byte[] data, int offset, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            char c = (char) (data[i] & 0xFF);
            if (monitoring) {
                monitoring = false;
                String eol = linefeeds ? "\r\n" : "\r";
                out.append("STOPPED").append(eol).append(eol).append('>');
            } else if (c == '\r') {
                String line = pending.toString();
                pending.setLength(0);
                out.append(respond(line));
            } else if (c >= ' ' && c < 0x7F) {
                pending.append(c);
            }
        }
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private String respond(String line) {
        String command = line.replace(" ", "").toUpperCase(Locale.ROOT);
        // A bare CR repeats the last command.
        if (command.isEmpty()) command = lastCommand;
        else lastCommand = command;
        StringBuilder out = new StringBuilder();
        if (echo) out.append(line).append('\r');
        String eol = linefeeds ? "\r\n" : "\r";
        List<String> lines = command.startsWith("AT") ? at(command.substring(2)) : request(command);
        if (monitoring) return out.toString();
        out.append(String.join(eol, lines)).append(eol).append(eol).append('>');
        return out.toString();
    }

    private List<String> at(String c) {
        if (vehicle.adapter.optBoolean("refuseInit", false)) return List.of("?");
        String id = vehicle.adapter.optString("identification", "ELM327 v1.5");
        if (c.equals("Z")) {
            reset();
            return List.of("", "", id);
        }
        if (c.equals("WS")) {
            reset();
            return List.of("", id);
        }
        if (c.equals("I")) return List.of(id);
        if (c.equals("@1")) return List.of(vehicle.adapter.optString("description", "OBDII to RS232 Interpreter"));
        if (c.equals("RV")) return List.of(String.format(Locale.ROOT, "%.1fV", vehicle.adapter.optDouble("voltage", 12.6)));
        if (c.equals("DP")) return List.of(activeOrSet() < 0 ? "AUTO" : (automatic ? "AUTO, " : "") + PROTOCOLS[activeOrSet()]);
        if (c.equals("DPN")) return List.of((automatic ? "A" : "") + Integer.toHexString(Math.max(activeOrSet(), 0)).toUpperCase(Locale.ROOT));
        if (c.equals("MA")) {
            monitoring = true;
            return List.of();
        }
        if (c.equals("D")) {
            reset();
            return List.of("OK");
        }
        if (c.matches("E[01]")) echo = c.endsWith("1");
        else if (c.matches("L[01]")) linefeeds = c.endsWith("1");
        else if (c.matches("S[01]")) spaces = c.endsWith("1");
        else if (c.matches("H[01]")) headers = c.endsWith("1");
        else if (c.matches("CAF[01]")) autoFormat = c.endsWith("1");
        else if (c.matches("(SP|TP)A?[0-9A-C]")) setProtocol(Integer.parseInt(c.substring(c.length() - 1), 16), c.length() == 4 || c.endsWith("0"));
        else if (c.matches("SH([0-9A-F]{3}|[0-9A-F]{6}|[0-9A-F]{8})")) header = Integer.parseInt(c.substring(2), 16);
        else if (c.equals("FI")) {
            if (activeOrSet() != 5) return List.of("?");
            return List.of("BUS INIT: " + (vehicle.protocol == 5 ? "OK" : "ERROR"));
        } else if (!c.matches("M[01]|AT[0-2]|ST[0-9A-F]{2}|AL|NL|PC|D[01]|CFC[01]|CRA([0-9A-F]{3}|[0-9A-F]{8})?|CF[0-9A-F]{3}|CM[0-9A-F]{3}"
                + "|FCSH[0-9A-F]{3}|FCSD[0-9A-F]{2,10}|FCSM[0-2]|IB(10|48|96)|SW[0-9A-F]{2}|TA[0-9A-F]{2}|SI|KW[01]|V[01]|R[01]|CS|BI|IIA[0-9A-F]{2}|WM[0-9A-F]{2,12}")) {
            return List.of("?");
        }
        return List.of("OK");
    }

    private void setProtocol(int number, boolean auto) {
        protocol = number;
        automatic = auto;
        active = number != 0 && !auto ? number : -1;
    }

    private int activeOrSet() {
        return active >= 0 ? active : protocol != 0 ? protocol : -1;
    }

    /** An OBD/UDS request in hex (an odd last digit is the ELM's "number of responses" and is dropped). */
    private List<String> request(String command) {
        if (vehicle.adapter.optBoolean("refuseInit", false) || !command.matches("[0-9A-F]{2,}")) return List.of("?");
        String digits = command.length() % 2 == 1 ? command.substring(0, command.length() - 1) : command;
        byte[] data = Vehicle.hex(digits);
        List<String> lines = new ArrayList<>();
        if (active < 0) {
            // The search tries the protocols until the vehicle answers.
            if (protocol != 0 && !automatic) active = protocol;
            else {
                lines.add("SEARCHING...");
                active = vehicle.protocol;
            }
        }
        if (active != vehicle.protocol) {
            lines.add(active >= 6 ? "CAN ERROR" : active >= 3 ? "BUS INIT: ...ERROR" : "NO DATA");
            return lines;
        }
        boolean can = vehicle.isCan();
        if (can && !autoFormat && data.length > 1) data = Arrays.copyOfRange(data, 1, 1 + Math.min(data[0] & 0x0F, data.length - 1));
        // The K-line has one ECU here; on CAN the header picks the receiver (7DF: every OBD ECU).
        List<byte[]> messages = vehicle.answer(!can ? vehicle.requestId : header >= 0 ? header : 0x7DF, data);
        if (messages.isEmpty()) {
            lines.add("NO DATA");
            return lines;
        }
        for (byte[] message : messages) {
            if (can) canLines(message, lines);
            else lines.add(kLine(message));
        }
        return lines;
    }

    /** A CAN answer as the ELM327 shows it: one line for a single frame; a length line and numbered frames for more. */
    private void canLines(byte[] message, List<String> lines) {
        boolean extended = vehicle.protocol == 7 || vehicle.protocol == 9;
        String id = extended ? text(Vehicle.bytes(vehicle.responseId >>> 24, vehicle.responseId >> 16, vehicle.responseId >> 8, vehicle.responseId))
                : String.format(Locale.ROOT, "%03X", vehicle.responseId);
        boolean raw = headers || !autoFormat;
        String prefix = headers ? id + (spaces ? " " : "") : "";
        if (message.length <= 7) {
            lines.add(prefix + text(raw ? frame(Vehicle.concat(Vehicle.bytes(message.length), message)) : message));
            return;
        }
        int length = message.length;
        if (!raw) lines.add(String.format(Locale.ROOT, "%03X", length));
        int offset = 6;
        lines.add(raw ? prefix + text(Vehicle.concat(Vehicle.bytes(0x10 | (length >> 8), length & 0xFF), Arrays.copyOf(message, 6)))
                : "0:" + (spaces ? " " : "") + text(Arrays.copyOf(message, 6)));
        for (int n = 1; offset < length; n++, offset += 7) {
            byte[] data = Arrays.copyOfRange(message, offset, offset + 7);
            lines.add(raw ? prefix + text(Vehicle.concat(Vehicle.bytes(0x20 | (n & 0x0F)), data))
                    : Integer.toHexString(n & 0x0F).toUpperCase(Locale.ROOT) + ":" + (spaces ? " " : "") + text(data));
        }
    }

    private static byte[] frame(byte[] data) {
        return Arrays.copyOf(data, 8);
    }

    /** A K-line answer: one line a message; with headers on, the ISO 9141 or ISO 14230 header and the checksum around it. */
    private String kLine(byte[] message) {
        if (!headers) return text(message);
        byte[] head = vehicle.protocol == 3 ? Vehicle.bytes(0x48, 0x6B, vehicle.responseId & 0xFF)
                : Vehicle.bytes(0x80 | message.length, 0xF1, vehicle.responseId & 0xFF);
        byte[] frame = Vehicle.concat(head, message);
        int sum = 0;
        for (byte b : frame) sum += b & 0xFF;
        return text(Vehicle.concat(frame, Vehicle.bytes(sum)));
    }

    private String text(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            if (spaces && out.length() > 0) out.append(' ');
            out.append(Vehicle.hex2(b & 0xFF));
        }
        return out.toString();
    }
}
