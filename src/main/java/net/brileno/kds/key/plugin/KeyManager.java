package net.brileno.kds.key.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Maintains and manages security and encryption keys. {@link EncryptedSharedPreferences} is used
 * for storing the keys.
 */
public class KeyManager {

  private static final String LOG_TAG = "KeyManager";
  private static final String SHARED_PREFERENCES_NAME = "kds_keys_prefs";
  private final SharedPreferences sharedPreferences;

  public KeyManager(Context context) {
    try {
      sharedPreferences =
          EncryptedSharedPreferences.create(
              SHARED_PREFERENCES_NAME,
              getMasterKey(),
              context,
              EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
              EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    } catch (GeneralSecurityException | IOException e) {
      String errorMessage = e.getMessage();
      Log.e(LOG_TAG, errorMessage);
      throw new RuntimeException("Unable to instantiate key manager ", e);
    }
  }

  /**
   * Returns the master key name. If the key does not exist, it will be created.
   *
   * @return name of the master key.
   * @throws GeneralSecurityException if the key could not be found or if a StrongBox implementation
   *     can not be located.
   * @throws IOException if an error occurs while creating a new key or keys does not exist
   */
  private String getMasterKey() throws GeneralSecurityException, IOException {
    return MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
  }

  /**
   * If a random key does not exist, then a random key is created and stored in the {@code
   * EncryptedSharedPreferences}. Encodes and returns the random key.
   *
   * @return the encoded random key for encrypting the KDS keys
   * @throws KeyManagerPluginException if any error occurs encoding the random key
   */
  public String getOrCreateRandomKey() throws KeyManagerPluginException {
    Log.i(LOG_TAG, "Preparing to create random key");
    String randomKey = sharedPreferences.getString(Constants.RANDOM_KEY_NAME, null);
    if (randomKey == null) {
      Log.i(LOG_TAG, "Random key dos not exist");
      KeyGeneratorHelper keyGeneratorHelper = new KeyGeneratorHelper();
      Log.i(LOG_TAG, "Generating new random key with KeyGeneratorHelper");
      randomKey = keyGeneratorHelper.generateRandomKey(Constants.RANDOM_KEY_LENGTH);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(Constants.RANDOM_KEY_NAME, randomKey);
      editor.apply();
    }
    return new KeyEncoder().encode(randomKey);
  }

  /**
   * Decodes the URL encoded key list and persists the keys. After the keys are stored the random
   * key is removed.
   *
   * @param encodedKeys URL Encoded map of keys
   * @throws KeyManagerPluginException if any error occurs
   */
  public void storeKeys(String encodedKeys) throws KeyManagerPluginException {
    Log.i(LOG_TAG, "Preparing to create store keys");
    Map<String, String> allDecodedKeys;
    String randomKey = sharedPreferences.getString(Constants.RANDOM_KEY_NAME, null);
    if (randomKey == null) {
      String errorMessage = "Random key not found";
      Log.e(LOG_TAG, errorMessage);
      throw new KeyManagerPluginException(Constants.RANDOM_KEY_NOT_FOUND_EXCEPTION, errorMessage);
    }
    allDecodedKeys = new KeyDecoder().decode(encodedKeys, randomKey);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    Log.i(LOG_TAG, "Adding keys");
    allDecodedKeys.forEach(editor::putString);
    Log.i(LOG_TAG, "Removing random keys");
    editor.remove(Constants.RANDOM_KEY_NAME);
    editor.apply();
  }

  /**
   * Returns the key via its identifier
   *
   * @param identifier the key ID or {@code Constants.RANDOM_KEY_NAME} to get the random key
   * @return the key associated with {@code identifier}
   * @throws KeyManagerPluginException if key was not found
   */
  public String getKey(String identifier) throws KeyManagerPluginException {
    Log.i(LOG_TAG, "Preparing to get key with: " + identifier);
    String key = sharedPreferences.getString(identifier, null);
    if (key == null) {
      Log.e(LOG_TAG, "Key not found for: " + identifier);
      throw new KeyManagerPluginException(
          Constants.KEY_NOT_FOUND_EXCEPTION, "Key not found for name: " + identifier);
    }
    return key;
  }

  /** Method to reset the plugin by removing the Random Key. */
  public void removeRandomKey() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(Constants.RANDOM_KEY_NAME);
    editor.apply();
  }
}
