/*
 * Round-trips a fixed byte array through PgpCrypto's password-based encryption with AES-256 and
 * ZIP compression. It also checks that decrypting with a different password throws PGPException
 * instead of returning wrong bytes.
 */
package app.pgp

import org.bouncycastle.openpgp.PGPException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.pgpainless.algorithm.CompressionAlgorithm
import org.pgpainless.algorithm.SymmetricKeyAlgorithm
import org.pgpainless.util.Passphrase

/** Password-based OpenPGP: what encryptBytes seals, decryptBytes opens with the same password only. */
class PgpCryptoTest {
    private val data = "responder report".toByteArray()

    /**
     * Each call encrypts afresh, so each test works on its own ciphertext.
     */
    private fun seal(password: String) = PgpCrypto.encryptBytes(
        data, Passphrase.fromPassword(password), SymmetricKeyAlgorithm.AES_256, CompressionAlgorithm.ZIP
    )

    @Test
    fun roundTripGivesTheDataBack() {
        assertArrayEquals(data, PgpCrypto.decryptBytes(seal("secret"), Passphrase.fromPassword("secret")))
    }

    @Test
    fun aWrongPasswordIsRefused() {
        assertThrows(PGPException::class.java) {
            PgpCrypto.decryptBytes(seal("secret"), Passphrase.fromPassword("other"))
        }
    }
}
