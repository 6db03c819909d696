// Stand-in for the device's "AndroidKeyStore" JCA provider: a KeyStore and an AES KeyGenerator
// that takes KeyGenParameterSpec, keeping the keys by alias for the life of the process.
package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
  public static final String NAME = "AndroidKeyStore";
  /**
   * Keys last only for the process; the device keystore keeps them across restarts.
   */
  private static final ConcurrentHashMap<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStoreProvider() {
    super(NAME, "1.0", "AndroidKeyStore stand-in");
    putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null));
    putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null));
  }

  /** Registers the provider, replacing one registered from another class loader. */
  public static void install() {
    Security.removeProvider(NAME);
    Security.addProvider(new AndroidKeyStoreProvider());
  }

  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
      SecretKey key = KEYS.get(alias);
      return key == null ? null : new KeyStore.SecretKeyEntry(key);
    }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    /**
     * Always null; the device keystore gives each key's creation date.
     */
    @Override public Date engineGetCreationDate(String alias) { return null; }
    /**
     * Throws, where the device keystore imports a secret key given with KeyProtection.
     */
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    @Override public void engineLoad(InputStream stream, char[] password) {}
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override protected void engineInit(SecureRandom random) {
      throw new IllegalStateException("needs a KeyGenParameterSpec");
    }
    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
      spec = (KeyGenParameterSpec) params;
    }
    @Override protected void engineInit(int keySize, SecureRandom random) {
      throw new IllegalStateException("needs a KeyGenParameterSpec");
    }
    @Override protected SecretKey engineGenerateKey() {
      try {
        KeyGenerator gen = KeyGenerator.getInstance("AES");
        gen.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
        // Ignores the spec's purposes, block modes and user authentication, and returns a plain
        // key whose getEncoded gives its bytes, where the device's keys give null.
        SecretKey key = gen.generateKey();
        KEYS.put(spec.getKeystoreAlias(), key);
        return key;
      } catch (java.security.NoSuchAlgorithmException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
