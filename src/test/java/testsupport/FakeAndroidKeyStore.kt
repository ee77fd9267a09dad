/*
 * Registers an in-memory provider named "AndroidKeyStore" ahead of all others, so requests for
 * that key store type and for AES key generators reach Store and AesGenerator. Both read and write
 * the one synchronized keys map: the generator files each new key under the alias taken from its
 * init spec, and the store hands it back by that alias. Keys live only in this process's memory,
 * since load and store do nothing. install must run before code asks for the provider.
 */
package testsupport

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's "AndroidKeyStore", which Robolectric lacks: an in-memory key store plus an AES key
 * generator that files each key under the KeyGenParameterSpec's alias. SqlCipherHelper's
 * encrypted preferences (and so the SDK's database passphrase) need it.
 */
object FakeAndroidKeyStore {
    /**
     * Shared by Store and AesGenerator; synchronized because keys may be made and read from
     * different threads.
     */
    private val keys = Collections.synchronizedMap(HashMap<String, Key>())

    fun install() {
        // insertProviderAt does nothing when a provider of that name is already installed, so
        // removing first makes a repeated install take effect.
        Security.removeProvider("AndroidKeyStore")
        // Position 1 wins over every other provider, which is also why AesGenerator asks SunJCE by
        // name for its real AES generator.
        Security.insertProviderAt(object : Provider("AndroidKeyStore", "1.0", "test key store") {
            init {
                put("KeyStore.AndroidKeyStore", Store::class.java.name)
                put("KeyGenerator.AES", AesGenerator::class.java.name)
            }
        }, 1)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = key
        }
        /**
         * Only Key objects are kept; raw-byte and certificate entries are refused.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * Enumerates a copy, so later changes to the map don't disturb a caller walking the
         * aliases.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Loading and storing are no-ops, so load(null) succeeds and nothing reaches disk.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesGenerator : KeyGeneratorSpi() {
        private val aes = KeyGenerator.getInstance("AES", "SunJCE")
        /**
         * Set only by the spec form of init; other inits keep whatever alias was there.
         */
        private var alias = ""

        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keySize: Int, random: SecureRandom?) = aes.init(keySize)
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // android.security.keystore.KeyGenParameterSpec, read by name: it comes from the sandbox's class loader.
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            aes.init(params.javaClass.getMethod("getKeySize").invoke(params) as Int)
        }
        /**
         * A key made under an alias already in the map replaces the earlier key.
         */
        override fun engineGenerateKey(): SecretKey = aes.generateKey().also { keys[alias] = it }
    }
}
