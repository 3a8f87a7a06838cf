/*
 * Reversible per-byte transform for MIU4 data: each byte gets an add or subtract step and an 8-bit
 * rotation, both chosen by its position modulo 8. decode and encode walk the input once, return a
 * fresh array of the same length and do not write to the input. positionOffset lets a caller
 * process a slice that starts mid-cycle and still line up with the 8-position pattern. selfTest
 * checks that the two per-byte steps invert each other for every value and position.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.miu4;

public final class Miu4Dfi02Codec {

    public static final Miu4Dfi02Codec INSTANCE = new Miu4Dfi02Codec();

    public static final int $stable = 0;

    private Miu4Dfi02Codec() {}

    /**
     * Byte i uses position (positionOffset + i) & 7, so offset 3 starts at case 3 and wraps to
     * case 0 at i = 5; the mask keeps the position in 0..7 even for negative offsets. An empty
     * array yields an empty array.
     */
    public final byte[] decode(byte[] data, int positionOffset) {
        byte[] output = new byte[data.length];
        int index = 0;
        int length = data.length;
        while (true) {
            if (index < length) {
                int byteIndex = index + 1;
                // Masking with 255 turns the signed byte into 0..255 before the arithmetic, e.g.
                // byte -1 becomes 255.
                output[index] = (byte) decodeByte(data[index] & 255, (positionOffset + index) & 7);
                index = byteIndex;
            } else {
                return output;
            }
        }
    }

    public final byte[] encode(byte[] data, int positionOffset) {
        byte[] output = new byte[data.length];
        int index = 0;
        int length = data.length;
        while (true) {
            if (index < length) {
                int byteIndex = index + 1;
                output[index] = (byte) encodeByte(data[index] & 255, (positionOffset + index) & 7);
                index = byteIndex;
            } else {
                return output;
            }
        }
    }

    /**
     * Tries all 8 positions with all 256 values and returns false at the first value that does not
     * round-trip, so 2048 checks must pass before it returns true.
     */
    public final boolean selfTest() {
        for (int position = 0; position <= 7; position++) {
            for (int value = 0; value <= 255; value++) {
                if (decodeByte(encodeByte(value, position), position) != value) {
                    return false;
                }
            }
        }
        return true;
    }

    // each of the 8 byte positions uses its own rotation and offset
    private final int decodeByte(int value, int position) {
        int decoded;
        // The intermediate result can fall below 0 or rise above 255, and the final mask wraps it
        // into one byte; e.g. case 1 with a rotated value of 0 gives -199, masked to 57.
        switch (position) {
            case 0: decoded = 119 - ror8(value, 7); break;
            case 1: decoded = ror8(value, 7) - 199; break;
            case 2: decoded = 217 - ror8(value, 5); break;
            case 3: decoded = 90 - ror8(value, 3); break;
            case 4: decoded = ror8(value, 6) - 108; break;
            case 5: decoded = ror8(value, 2) - 235; break;
            case 6: decoded = 245 - ror8(value, 2); break;
            default: decoded = 102 - ror8(value, 4);
        }
        return decoded & 255;
    }

    private final int encodeByte(int value, int position) {
        int encoded;
        // Each case undoes its decode case in reverse order, offset first and then a left rotation
        // by the same count. Example, position 0, value 0: 119 - 0 = 119, rotated left by 7 gives
        // 187; decode rotates 187 right by 7 back to 119, and 119 - 119 = 0.
        switch (position) {
            case 0: encoded = (119 - value) & 255; return rol8(encoded, 7);
            case 1: encoded = (value + 199) & 255; return rol8(encoded, 7);
            case 2: encoded = (217 - value) & 255; return rol8(encoded, 5);
            case 3: encoded = (90 - value) & 255; return rol8(encoded, 3);
            case 4: encoded = (value + 108) & 255; return rol8(encoded, 6);
            case 5: encoded = (value + 235) & 255; return rol8(encoded, 2);
            case 6: encoded = (245 - value) & 255; return rol8(encoded, 2);
            default: encoded = (102 - value) & 255; return rol8(encoded, 4);
        }
    }

    /**
     * Rotation within 8 bits for shifts 1..7; the final mask drops the bits that the left shift
     * pushes above bit 7.
     */
    private final int ror8(int value, int shift) {
        int byteValue = value & 255;
        return ((byteValue << (8 - shift)) | (byteValue >>> shift)) & 255;
    }

    private final int rol8(int value, int shift) {
        int byteValue = value & 255;
        return ((byteValue << shift) | (byteValue >>> (8 - shift))) & 255;
    }
}
