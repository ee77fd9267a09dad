/*
 * Decodes a matrix symbol: CodewordReader reads raw codewords from the BitMatrix, and Reed-Solomon
 * over the MaxiCode 64-element field corrects them in place. The data codewords go to
 * BitStreamDecoder with the mode. Codewords 0–19 are a primary block (10 data, 10
 * error-correction) and are corrected first. The mode is the low 4 bits of corrected codeword 0
 * and chooses the layout of the secondary block from offset 20. That block is corrected as two
 * interleaved halves. Modes other than 2–5 raise FormatException; a block that cannot be corrected
 * raises ChecksumException.
 */
package app.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

public final class QrDataDecoder {
    private final ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

    // dataBlock 0 corrects all codewords; 1 and 2 correct the even and odd interleaved codewords.
    private void correctBlocks(byte[] matrixBytes, int dataBlockOffset, int dataLength, int totalCodewordCount, int dataBlock) throws ChecksumException {
        // Mode 2 example: 84 data + 40 error-correction = 124 codewords starting at offset 20.
        int numCodewords = dataLength + totalCodewordCount;
        // A half gets 124 / 2 = 62 codewords; dataBlock 0 keeps all of them in one array.
        int numDataCodewords = dataBlock == 0 ? numCodewords : numCodewords / 2;
        int[] codewordsInts = new int[numDataCodewords];
        for (int i = 0; i < numCodewords; i++) {
            // dataBlock 1 takes the even positions relative to the offset (20, 22, …), and
            // dataBlock 2 takes the odd ones (21, 23, …).
            if (dataBlock == 0 || i % 2 == dataBlock - 1) {
                codewordsInts[i / (dataBlock == 0 ? 1 : 2)] = matrixBytes[i + dataBlockOffset] & 0xFF;
            }
        }
        try {
            // The error-correction count is halved too, so each half of mode 2 is decoded with 20
            // check symbols.
            decoder.decode(codewordsInts, totalCodewordCount / (dataBlock == 0 ? 1 : 2));
            // Only the data positions are written back; the corrected check codewords are not
            // needed later.
            for (int i2 = 0; i2 < dataLength; i2++) {
                if (dataBlock == 0 || i2 % 2 == dataBlock - 1) {
                    matrixBytes[i2 + dataBlockOffset] = (byte) codewordsInts[i2 / (dataBlock == 0 ? 1 : 2)];
                }
            }
        } catch (ReedSolomonException e) {
            // Reports a Reed-Solomon failure as zxing's checksum exception.
            throw ChecksumException.getChecksumInstance();
        }
    }

    public DecoderResult decode(BitMatrix bitMatrix, Map<DecodeHintType, ?> map) throws FormatException, ChecksumException {
        byte[] matrixBytes = new CodewordReader(bitMatrix).readCodewords();
        // The primary block is corrected before the mode is read, so the mode comes from corrected
        // data.
        correctBlocks(matrixBytes, 0, 10, 10, 0);
        int charTypeIndex = matrixBytes[0] & 15;
        byte[] resultBytes;
        if (charTypeIndex == 2 || charTypeIndex == 3 || charTypeIndex == 4) {
            // 84 + 40 = 124 codewords, covering offsets 20 to 143.
            correctBlocks(matrixBytes, 20, 84, 40, 1);
            correctBlocks(matrixBytes, 20, 84, 40, 2);
            // 94 = 10 primary data codewords + 84 secondary data codewords.
            resultBytes = new byte[94];
        } else if (charTypeIndex == 5) {
            correctBlocks(matrixBytes, 20, 68, 56, 1);
            correctBlocks(matrixBytes, 20, 68, 56, 2);
            // 78 = 10 primary data + 68 secondary data; the secondary block is again 68 + 56 = 124
            // codewords.
            resultBytes = new byte[78];
        } else {
            throw FormatException.getFormatInstance();
        }
        // Copies the primary data, then skips the primary check codewords at 10–19 and appends the
        // secondary data after them.
        System.arraycopy(matrixBytes, 0, resultBytes, 0, 10);
        System.arraycopy(matrixBytes, 20, resultBytes, 10, resultBytes.length - 10);
        return BitStreamDecoder.decode(resultBytes, charTypeIndex);
    }
}
