// Stand-in for the USB pass-through adapter (0403:CC4D): its text commands and CAN messages over bulk transfers, in front of the vehicle.
package stubs.device;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Commands end in CR LF, some followed by binary data: "ati" (identification), "ata", "ato<ch> <flags>
 * <baud> <x>" (open a channel), "atf<ch> <type> <flags> <n>" plus mask, pattern and flow-control id
 * of n bytes each (a receive filter), "att<ch> <length> <flags>" plus the message (4-byte CAN id,
 * then the data: the adapter does the ISO-TP framing), "atc<ch>" (close). Each is answered by a line
 * starting with "ar" ("are …" refuses). A received message is "ar<ch>", a length byte, then status
 * (1), timestamp (4, ms), CAN id (4) and the data; only messages that pass a filter of the channel
 * are passed on.
 */
final class OpenPortAdapter {
    private final Vehicle vehicle;
    private final long start = System.currentTimeMillis();
    private byte[] inbound = new byte[0];
    private byte[] outbound = new byte[0];
    /** Open channels: protocol id → baud rate; their filters: protocol id → {mask, pattern}. */
    private final Map<Integer, Integer> channels = new HashMap<>();
    private final Map<Integer, int[]> filters = new HashMap<>();

    OpenPortAdapter(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /** A bulk OUT transfer. */
    synchronized void write(byte[] data, int offset, int length) {
        inbound = Vehicle.concat(inbound, Arrays.copyOfRange(data, offset, offset + length));
        while (true) {
            int end = indexOfCrLf(inbound);
            if (end < 0) return;
            String line = new String(inbound, 0, end, StandardCharsets.US_ASCII).trim();
            String[] fields = line.length() > 3 ? line.substring(3).trim().split("\\s+") : new String[0];
            int tail = 0;
            if (line.startsWith("att") && fields.length >= 2) tail = Integer.parseInt(fields[1]);
            if (line.startsWith("atf") && fields.length >= 4) tail = 3 * Integer.parseInt(fields[3]);
            if (inbound.length < end + 2 + tail) return;
            byte[] payload = Arrays.copyOfRange(inbound, end + 2, end + 2 + tail);
            inbound = Arrays.copyOfRange(inbound, end + 2 + tail, inbound.length);
            command(line, fields, payload);
            notifyAll();
        }
    }

    /** A bulk IN transfer: waits up to [timeoutMs] for bytes; -1 when none came. */
    synchronized int read(byte[] buffer, int offset, int length, int timeoutMs) {
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 1);
        while (outbound.length == 0) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) return -1;
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        int n = Math.min(length, outbound.length);
        System.arraycopy(outbound, 0, buffer, offset, n);
        outbound = Arrays.copyOfRange(outbound, n, outbound.length);
        return n;
    }

    private void command(String line, String[] fields, byte[] payload) {
        try {
            if (line.equals("ati")) {
                reply("ari " + vehicle.adapter.optString("usbIdentification", "main code version : 1.17"));
            } else if (line.equals("ata")) {
                reply("aro");
            } else if (line.startsWith("ato")) {
                int channel = Integer.parseInt(fields[0]);
                if (channel < 3 || channel > 6) {
                    reply("are invalid protocol id");
                } else {
                    channels.put(channel, Integer.parseInt(fields[2]));
                    reply("aro");
                }
            } else if (line.startsWith("atf")) {
                int channel = Integer.parseInt(fields[0]);
                int n = Integer.parseInt(fields[3]);
                filters.put(channel, new int[]{readInt(payload, 0, n), readInt(payload, n, n)});
                reply(channels.containsKey(channel) ? "arf" + channel + " 0" : "are channel not open");
            } else if (line.startsWith("att")) {
                int channel = Integer.parseInt(fields[0]);
                if (!channels.containsKey(channel) || payload.length < 5) {
                    reply("are invalid message");
                    return;
                }
                reply("aro");
                transmit(channel, readInt(payload, 0, 4), Arrays.copyOfRange(payload, 4, payload.length));
            } else if (line.startsWith("atc")) {
                int channel = Integer.parseInt(fields[0]);
                channels.remove(channel);
                filters.remove(channel);
                reply("aro");
            } else {
                reply("are unknown command");
            }
        } catch (RuntimeException e) {
            reply("are " + e.getClass().getSimpleName());
        }
    }

    /** The message goes on the bus; the ECU answers when the channel's speed is the vehicle's. */
    private void transmit(int channel, int canId, byte[] data) {
        int vehicleBaud = vehicle.protocol == 6 || vehicle.protocol == 7 ? 500_000 : vehicle.protocol >= 8 ? 250_000 : 10_400;
        if (channels.get(channel) != vehicleBaud || (channel >= 5) != vehicle.isCan()) return;
        List<byte[]> answers = vehicle.answer(canId, data);
        int[] filter = filters.get(channel);
        for (byte[] answer : answers) {
            int id = vehicle.responseId;
            if (filter == null || (id & filter[0]) != (filter[1] & filter[0])) continue;
            int stamp = (int) (System.currentTimeMillis() - start);
            byte[] body = Vehicle.concat(Vehicle.bytes(0, stamp >>> 24, stamp >> 16, stamp >> 8, stamp,
                    id >>> 24, id >> 16, id >> 8, id), answer);
            outbound = Vehicle.concat(outbound, ("ar" + channel).getBytes(StandardCharsets.US_ASCII), Vehicle.bytes(body.length), body);
        }
    }

    private void reply(String line) {
        outbound = Vehicle.concat(outbound, (line + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static int readInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length; i++) value = (value << 8) | (data[i] & 0xFF);
        return value;
    }

    private static int indexOfCrLf(byte[] data) {
        for (int i = 0; i + 1 < data.length; i++) if (data[i] == '\r' && data[i + 1] == '\n') return i;
        return -1;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "OpenPortAdapter(%s)", vehicle.file);
    }
}
