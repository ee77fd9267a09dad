/*
 * Encrypts and decrypts byte arrays with OpenPGP passphrase encryption through Bouncy Castle.
 * encryptBytes wraps the plaintext in a literal packet inside a compressed packet, then encrypts
 * that with a passphrase-derived key and an integrity packet. decryptBytes reverses the steps: it
 * takes the first encrypted entry, decrypts it with the passphrase, removes an optional
 * compression layer, and copies out the literal content. Only then does it check integrity.
 */
package app.pgp;

import org.pgpainless.util.Passphrase;
import org.pgpainless.provider.ProviderFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcePBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.util.io.Streams;
import org.pgpainless.algorithm.CompressionAlgorithm;
import org.pgpainless.algorithm.SymmetricKeyAlgorithm;

public class PgpCrypto {

    /**
     * The literal packet is nested in the compressed stream and records the full input length and
     * the current time. Closing pOut ends the literal packet and comdGen.close finishes the
     * compressed packet, so both must run before out is read.
     */
    private static byte[] compressBytes(byte[] decompressed, int compressionAlgorithm) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PGPCompressedDataGenerator comdGen = new PGPCompressedDataGenerator(compressionAlgorithm);
        PGPLiteralDataGenerator lData = new PGPLiteralDataGenerator();
        OutputStream comOut = comdGen.open(out);
        OutputStream pOut = lData.open(comOut, PGPLiteralData.BINARY, PGPLiteralData.CONSOLE, decompressed.length, new Date());
        pOut.write(decompressed);
        pOut.close();
        comdGen.close();
        return out.toByteArray();
    }


    public static byte[] decryptBytes(byte[] srcBytes, Passphrase key) throws IOException, PGPException {
        // getDecoderStream accepts both ASCII-armored and binary input.
        InputStream in = new BufferedInputStream(new ByteArrayInputStream(srcBytes));
        in = PGPUtil.getDecoderStream(in);

        PGPPBEEncryptedData edData;
        ByteArrayOutputStream out = null;

        try {
            PGPObjectFactory pgpF = new BcPGPObjectFactory(in);

            Object o = pgpF.nextObject();

            // the encrypted data list is either the first object or the one right after it
            if (o instanceof PGPEncryptedDataList) {
                // Only the first entry of the list is used, and it must be a passphrase-encrypted
                // entry or the cast throws.
                edData = (PGPPBEEncryptedData) ((PGPEncryptedDataList) o).get(0);
            } else {
                edData = (PGPPBEEncryptedData) ((PGPEncryptedDataList) pgpF.nextObject()).get(0);
            }

            // The decryption key is derived from the passphrase characters.
            InputStream clear = edData.getDataStream(new BcPBEDataDecryptorFactory(key.getChars(),
                    new BcPGPDigestCalculatorProvider()));
            pgpF = new BcPGPObjectFactory(clear);
            o = pgpF.nextObject();

            // Compression is optional; when it is present, the inner stream is parsed again so
            // that o becomes the literal packet.
            if (o instanceof PGPCompressedData) {
                PGPCompressedData cData = (PGPCompressedData) o;
                pgpF = new BcPGPObjectFactory(cData.getDataStream());
                o = pgpF.nextObject();
            }
            // Any object other than a literal packet at this point fails the cast.
            PGPLiteralData ld = (PGPLiteralData) o;
            InputStream unc = ld.getInputStream();
            try {
                out = new ByteArrayOutputStream();
                Streams.pipeAll(unc, out);
            } finally {
                if(out!=null)
                    out.close();
            }
        } finally {
            in.close();
        }

        // verify can only be checked after the whole content has been read, which is why it
        // follows the copy. Data without integrity protection is rejected even if it decrypted.
        if (edData.isIntegrityProtected()) {
            if (!edData.verify()) {
                throw new PGPException("Integrity check failed.");
            }
        } else {
            throw new PGPException("Symmetrically encrypted data is not integrity protected.");
        }
        return out.toByteArray();
    }


    ///////////////////////
    //SYMMETRIC-ecryption//
    ///////////////////////

    public static byte[] encryptBytes(byte[] literalData, Passphrase key,
                              SymmetricKeyAlgorithm symmetricKeyAlgorithm,
                              CompressionAlgorithm compressionAlgorithm)
            throws IOException, PGPException {
        byte[] compressedData = compressBytes(literalData, compressionAlgorithm.getAlgorithmId());//not armored
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // setWithIntegrityPacket(true) adds the protection that decryptBytes insists on; output
        // without it would be refused on decryption.
        PGPEncryptedDataGenerator encGen = new PGPEncryptedDataGenerator(
                new JcePGPDataEncryptorBuilder(symmetricKeyAlgorithm.getAlgorithmId())
                        .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom())
                        .setProvider(ProviderFactory.getProvider()));
        // The session key is protected by this single passphrase method, which matches the
        // passphrase path taken in decryptBytes.
        encGen.addMethod(new JcePBEKeyEncryptionMethodGenerator(key.getChars()).setProvider(ProviderFactory.getProvider()));

        // The packet length is fixed to compressedData.length up front. Closing cOut finishes the packet, and
        // the output is binary, not armored.
        OutputStream cOut = encGen.open(out, compressedData.length);
        cOut.write(compressedData);
        cOut.close();
        return out.toByteArray();
    }
}
