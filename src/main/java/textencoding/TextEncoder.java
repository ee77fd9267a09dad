/*
 * Finds a low-cost bit encoding of a byte array by keeping every non-dominated EncodingState while
 * walking the input. encode sends four two-byte pairs through advanceShift as single steps and
 * every other byte through advanceChar. Each of these builds all successors of every current
 * state, and pruneStates cuts them back to those no other state dominates. After the last byte,
 * the state with the fewest bits is converted with toBits. CHAR_VALUES and LATCH_CODES decide
 * which modes can take a character directly or through a one-character shift.
 */
package textencoding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class TextEncoder {

    static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};
    // each entry holds the bit count in the high 16 bits and the code in the low 16 bits
    static final int[][] TRANSITION_COSTS = new int[][]{
            {0x00000, 0x5001c, 0x5001e, 0x5001d, 0xa03be},
            {0x901ee, 0x00000, 0x5001e, 0x5001d, 0xa03be},
            {0x4000e, 0x901dc, 0x00000, 0x901dd, 0xe3bbe},
            {0x5001d, 0x5001c, 0xa03be, 0x00000, 0x5001e},
            {0x5001f, 0xa03fc, 0xa03fe, 0xa03fd, 0x00000}
    };
    /**
     * Holds each byte's value per mode, where 0 means that mode cannot encode the byte. In mode 0,
     * space is 1 and 'C' is 4.
     */
    private static final int[][] CHAR_VALUES = new int[5][256];

    static {
        CHAR_VALUES[0][' '] = 1;
        for (int c = 'A'; c <= 'Z'; c++) {
            CHAR_VALUES[0][c] = c - 'A' + 2;
        }
        CHAR_VALUES[1][' '] = 1;
        for (int c = 'a'; c <= 'z'; c++) {
            CHAR_VALUES[1][c] = c - 'a' + 2;
        }
        CHAR_VALUES[2][' '] = 1;
        for (int c = '0'; c <= '9'; c++) {
            CHAR_VALUES[2][c] = c - '0' + 2;
        }
        CHAR_VALUES[2][','] = 12;
        CHAR_VALUES[2]['.'] = 13;
        // Each entry's position is its value in mode 3. The first entry, byte 0, maps to value 0
        // and so stays unencodable.
        int[] mixedTable = {
                0, 32, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 27, 28, 29, 30,
                31, '@', '\\', '^', '_', '`', '|', '~', 127
        };
        for (int i = 0; i < mixedTable.length; i++) {
            CHAR_VALUES[3][mixedTable[i]] = i;
        }
        int[] punctTable = {
                0, 13, 0, 0, 0, 0, '!', '\'', '#', '$', '%', '&', '\'', '(', ')',
                '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '[',
                ']', '{', '}'
        };
        // Zero entries are skipped, so only the listed characters get mode-4 values; '\r' (13) at
        // position 1 gets value 1.
        for (int i = 0; i < punctTable.length; i++) {
            if (punctTable[i] > 0) {
                CHAR_VALUES[4][punctTable[i]] = i;
            }
        }
    }

    /**
     * A value of 0 or more allows a one-character shift for that mode pair and is the code shiftTo
     * emits; -1 forbids the shift. Only shifts into modes 4 and 0 are allowed.
     */
    static final int[][] LATCH_CODES = new int[6][6];

    static {
        for (int[] row : LATCH_CODES) {
            Arrays.fill(row, -1);
        }
        LATCH_CODES[0][4] = 0;
        LATCH_CODES[1][4] = 0;
        LATCH_CODES[1][0] = 28;
        LATCH_CODES[3][4] = 0;
        LATCH_CODES[2][4] = 0;
        LATCH_CODES[2][0] = 15;
    }

    private final byte[] input;

    public TextEncoder(byte[] input) {
        this.input = input;
    }

    /**
     * Each incoming state is discarded if a kept state dominates it. Otherwise it removes the kept
     * states it dominates and is added. With equal cost the state seen first survives, and a
     * non-empty input never yields an empty result.
     */
    private static Collection<EncodingState> pruneStates(Iterable<EncodingState> states) {
        List<EncodingState> stateList = new LinkedList<EncodingState>();
        state:
        for (EncodingState state : states) {
            for (Iterator<EncodingState> i = stateList.iterator(); i.hasNext(); ) {
                EncodingState checkState = i.next();
                if (checkState.dominates(state)) {
                    continue state;
                }
                if (state.dominates(checkState)) {
                    i.remove();
                }
            }
            stateList.add(state);
        }
        return stateList;
    }

    private void addCharStates(EncodingState state, int index, Collection<EncodingState> result) {
        // Masking to 0..255 keeps bytes above 127 from indexing CHAR_VALUES with a negative value.
        char c = (char) (input[index] & 0xff);
        // True when the current mode can encode c directly.
        boolean isDigit = CHAR_VALUES[state.getMode()][c] > 0;
        EncodingState temp = null;
        for (int mode = 0; mode <= 4; mode++) {
            int charValue = CHAR_VALUES[mode][c];
            if (charValue > 0) {
                // An open binary run is closed once, and only if some mode can take c.
                if (temp == null) {
                    temp = state.closeBinaryShift(index);
                }
                // When the current mode can encode c, a latch is offered only to that same mode or
                // to mode 2, and no shift is tried.
                if (!isDigit || mode == state.getMode() || mode == 2) {
                    result.add(temp.latchTo(mode, charValue));
                }
                if (!isDigit && LATCH_CODES[state.getMode()][mode] >= 0) {
                    result.add(temp.shiftTo(mode, charValue));
                }
            }
        }
        // Continues an open binary run, or starts one when the current mode cannot encode c. A
        // byte that no mode encodes takes only this path, so every state has at least one
        // successor.
        if (state.getBinaryLength() > 0 || CHAR_VALUES[state.getMode()][c] == 0) {
            result.add(state.appendChar(index));
        }
    }

    private static void addShiftStates(EncodingState state, int index, int shiftCode, Collection<EncodingState> result) {
        // The pair is tried as one mode-4 value, by latch or, unless the state is already in mode
        // 4, by shift.
        EncodingState temp = state.closeBinaryShift(index);
        result.add(temp.latchTo(4, shiftCode));
        if (state.getMode() != 4) {
            result.add(temp.shiftTo(4, shiftCode));
        }
        // For codes 3 and 4, this also latches to mode 2 and emits 16 - code, which is 13 for '.'
        // and 12 for ',' in CHAR_VALUES[2], then 1 for the space. The second latch stays in mode
        // 2, so it costs only the 4 value bits.
        if (shiftCode == 3 || shiftCode == 4) {
            result.add(temp.latchTo(2, 16 - shiftCode)
                    .latchTo(2, 1));
        }
        // An open run takes both bytes of the pair as binary.
        if (state.getBinaryLength() > 0) {
            result.add(state.appendChar(index).appendChar(index + 1));
        }
    }

    private Collection<EncodingState> advanceChar(Iterable<EncodingState> states, int index) {
        Collection<EncodingState> result = new LinkedList<EncodingState>();
        for (EncodingState state : states) {
            addCharStates(state, index, result);
        }
        return pruneStates(result);
    }

    private static Collection<EncodingState> advanceShift(Iterable<EncodingState> states, int index, int shiftCode) {
        Collection<EncodingState> result = new LinkedList<EncodingState>();
        for (EncodingState state : states) {
            addShiftStates(state, index, shiftCode, result);
        }
        return pruneStates(result);
    }

    public nc.a_2 encode() {

        Collection<EncodingState> states = Collections.singletonList(EncodingState.INITIAL);
        for (int index = 0; index < input.length; index++) {
            int pairCode;
            // 0 past the end, so a final '\r', '.', ',' or ':' is encoded alone.
            int nextChar = index + 1 < input.length ? input[index + 1] : 0;
            switch (input[index]) {
                case '\r':
                    pairCode = nextChar == '\n' ? 2 : 0;
                    break;
                case '.':
                    pairCode = nextChar == ' ' ? 3 : 0;
                    break;
                case ',':
                    pairCode = nextChar == ' ' ? 4 : 0;
                    break;
                case ':':
                    pairCode = nextChar == ' ' ? 5 : 0;
                    break;
                default:
                    pairCode = 0;
            }
            // A pair uses up two bytes, from index++ here plus the loop's increment. For "a. b",
            // index 1 handles ". " and the loop resumes at 3.
            if (pairCode > 0) {
                states = advanceShift(states, index, pairCode);
                index++;
            } else {
                states = advanceChar(states, index);
            }
        }

        // The collection is never empty, because every step gives each state a successor and
        // pruning keeps at least one. For empty input, INITIAL is chosen.
        EncodingState min = Collections.min(states, new Comparator<EncodingState>() {
            @Override
            public int compare(EncodingState a, EncodingState b) {
                return a.getBitCount() - b.getBitCount();
            }
        });

        return min.toBits(input);
    }
}
