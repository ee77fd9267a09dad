/*
 * Holds one immutable candidate in a search for the shortest bit encoding of a byte array: the
 * current mode, the length of an open binary run, the bits spent so far, and a ClientActionRequest
 * chain of what was emitted. TextEncoder grows candidates with latchTo, shiftTo, appendChar and
 * closeBinaryShift, each of which returns a new state. It drops candidates that dominates shows
 * are no better, and turns the cheapest one into output with toBits. Mode numbers index
 * TextEncoder's tables and MODE_NAMES.
 */
package textencoding;

import java.util.Deque;
import java.util.LinkedList;

final class EncodingState {
    static final EncodingState INITIAL = new EncodingState(ClientActionRequest.EMPTY, 0, 0, 0);

    private final ClientActionRequest bits;
    private final int mode;
    private final int binaryLength;
    private final int bitCount;

    private EncodingState(ClientActionRequest bits, int mode, int binaryLength, int bitCount) {
        this.bits = bits;
        this.mode = mode;
        this.binaryLength = binaryLength;
        this.bitCount = bitCount;
    }

    EncodingState appendChar(int index) {
        ClientActionRequest newBits = bits;
        int newMode = mode;
        int newBitCount = bitCount;
        // A binary byte is never added straight from mode 2 or 4. The state first pays the
        // TRANSITION_COSTS entry back to mode 0 and records its code.
        if (newMode == 4 || newMode == 2) {
            int maxBits = TextEncoder.TRANSITION_COSTS[newMode][0];
            newBitCount += (maxBits >> 16);
            newBits = newBits.append(maxBits & 0xffff, maxBits >> 16);
            newMode = 0;
        }

        int newBinaryLength = binaryLength;
        // One more byte costs 18 bits when the run so far is 0 or 31 long, 9 bits at 62, and 8
        // bits otherwise. For example, three bytes from an empty run cost 18 + 8 + 8 = 34.
        if (binaryLength == 0 || binaryLength == 31) {
            newBitCount += 18;
        } else if (newBinaryLength == 62) {
            newBitCount += 9;
        } else {
            newBitCount += 8;
        }
        newBinaryLength += 1;

        EncodingState retval = new EncodingState(newBits, newMode, newBinaryLength, newBitCount);

        // A run that reaches 2078 bytes is closed at once, ending just after this byte, so the
        // next binary byte opens a new run.
        if (retval.binaryLength == 2078) {
            retval = retval.closeBinaryShift(index + 1);
        }

        return retval;
    }

    EncodingState closeBinaryShift(int index) {
        if (binaryLength == 0) {
            return this;
        }

        // The run covers the binaryLength bytes before index, so index 10 with a run of 3 records
        // bytes 7 to 9. Those bits were counted as the bytes were added, which is why bitCount is
        // unchanged.
        ClientActionRequest newBits = bits.appendBinaryShift(index - binaryLength, binaryLength);
        return new EncodingState(newBits, mode, 0, bitCount);
    }

    int getBinaryLength() {
        return binaryLength;
    }

    int getBitCount() {
        return bitCount;
    }

    int getMode() {
        return mode;
    }

    boolean dominates(EncodingState other) {
        // This state is charged the cost of switching to the other's mode, plus 10 bits when the
        // other has an open run that this one lacks or exceeds. It dominates when it still spends
        // no more bits, so two equal states dominate each other.
        int thisBitCount = bitCount + (TextEncoder.TRANSITION_COSTS[mode][other.mode] >> 16);

        if (other.binaryLength > 0 && (binaryLength == 0 || binaryLength > other.binaryLength)) {
            thisBitCount += 10;
        }

        return (thisBitCount <= other.bitCount);
    }

    EncodingState latchTo(int newMode, int value) {
        int newBitCount = bitCount;
        ClientActionRequest newBits = bits;
        int thisMode = mode;
        if (newMode != thisMode) {
            int latch = TextEncoder.TRANSITION_COSTS[thisMode][newMode];
            newBitCount += (latch >> 16);
            newBits = newBits.append(latch & 0xffff, latch >> 16);
        }

        // The value takes 4 bits in mode 2 and 5 bits in every other mode. Callers close any
        // binary run first, because the new state records a run length of 0.
        int latch = newMode == 2 ? 4 : 5;
        newBits = newBits.append(value, latch);
        newBitCount += latch;

        return new EncodingState(newBits, newMode, 0, newBitCount);
    }

    EncodingState shiftTo(int newMode, int value) {
        ClientActionRequest newBits = bits;
        int thisMode = mode;
        int newBitCount = bitCount;

        // A shift emits the LATCH_CODES entry for the target mode (4 bits from mode 2, otherwise
        // 5), then the value in 5 bits. The current mode stays in effect for the next character.
        int shift = (thisMode == 2) ? 4 : 5;
        newBits = newBits.append(TextEncoder.LATCH_CODES[thisMode][newMode], shift);
        newBitCount += shift;

        shift = 5;
        newBits = newBits.append(value, shift);
        newBitCount += shift;

        return new EncodingState(newBits, mode, 0, newBitCount);
    }

    nc.a_2 toBits(byte[] text) {
        // Any still-open run is first closed at the end of the text. The chain links from newest
        // to oldest, so addFirst reverses it into emission order before each entry writes itself.
        EncodingState endState = closeBinaryShift(text.length);

        Deque<ClientActionRequest> deque = new LinkedList<ClientActionRequest>();

        for (ClientActionRequest current = endState.bits; current != null; current = current.getPrevious()) {
            deque.addFirst(current);
        }

        nc.a_2 result = new nc.a_2();
        for (ClientActionRequest current : deque) {
            current.writeTo(result, text);
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("%s bits=%d bytes=%d", TextEncoder.MODE_NAMES[mode], bitCount, binaryLength);
    }
}
