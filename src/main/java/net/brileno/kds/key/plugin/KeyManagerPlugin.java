package net.brileno.kds.key.plugin;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Capacitor plugin to maintain keys. This plugin provides methods to get an encrypted random key,
 * persist keys on the device and later use these keys by their identifiers.
 */
@CapacitorPlugin(name = "KeyManager")
public class KeyManagerPlugin extends Plugin {

  private KeyManager keyManager;

  @Override
  public void load() {
    super.load();
    keyManager = new KeyManager(getContext());
  }

  /**
   * Returns the random key, generating a 32 character key and persisting it to an {@code
   * EncryptedSharedPreferences} if none exists. The returned key is RSA encrypted with PKCS1
   * padding and URL encoded.
   *
   * @param call The call the plugin as methods and arguments which it looks like this:
   *     <ul>
   *       <li><strong>call.data</strong>—<em>Object?</em> A map of data passed into the plugin
   *           call.
   *       <li><strong>call.options</strong>—<em>Object?</em> The methods options passed in the
   *           TypeScript interface or `undefined`.
   *     </ul>
   */
  @PluginMethod
  public void getOrCreateRandomKey(PluginCall call) {
    JSObject result = new JSObject();
    try {
      String encodedRandomKey = keyManager.getOrCreateRandomKey();
      result.put("key", encodedRandomKey);
      call.resolve(result); // Returns result with encoded key
    } catch (KeyManagerPluginException e) {
      call.reject(e.getMessage(), e.getCode(), e);
    }
  }

  /**
   * Decrypts the encoded keys with the previously generated random key and stores them in the
   * {@code EncryptedSharedPreferences}. The decrypted keys are a JSON map where key is the key
   * identifier and value is the key.
   *
   * @param call The call the plugin as methods and arguments which it looks like this:
   *     <ul>
   *       <li><strong>call.data</strong>—<em>Object?</em> A map of data passed into the plugin
   *           call.
   *       <li><strong>call.options</strong>—<em>Object?</em> The methods options passed in the
   *           TypeScript interface or `undefined`.
   *     </ul>
   */
  @PluginMethod(returnType = "none")
  public void storeKeys(PluginCall call) {
    String encodedKeys = call.getString("keys");
    if (encodedKeys == null) {
      call.reject("Key is null");
    } else {
      try {
        keyManager.storeKeys(encodedKeys);
        call.resolve();
      } catch (KeyManagerPluginException e) {
        call.reject(e.getMessage(), e.getCode(), e);
      }
    }
  }

  /**
   * Returns the key for the identifier provided in {@code call}. The call is rejected if the
   * identifier is missing or the key could not be found.
   *
   * @param call The call the plugin as methods and arguments which it looks like this:
   *     <ul>
   *       <li><strong>call.data</strong>—<em>Object?</em> A map of data passed into the plugin
   *           call.
   *       <li><strong>call.options</strong>—<em>Object?</em> The methods options passed in the
   *           TypeScript interface or `undefined`.
   *     </ul>
   */
  @PluginMethod
  public void getKey(PluginCall call) {
    String keyIdentifier = call.getString("name");
    if (keyIdentifier == null) {
      call.reject("Key name is null");
    } else {
      try {
        JSObject result = new JSObject();
        String key = keyManager.getKey(keyIdentifier);
        result.put("key", key);
        call.resolve(result);
      } catch (KeyManagerPluginException e) {
        call.reject(e.getMessage(), e.getCode(), e);
      }
    }
  }

  /**
   * Method to reset the plugin by removing the Random Key.
   *
   * @param call The call the plugin as methods and arguments which it looks like this:
   *     <ul>
   *       <li><strong>call.data</strong>—<em>Object?</em> A map of data passed into the plugin
   *           call.
   *       <li><strong>call.options</strong>—<em>Object?</em> The methods options passed in the
   *           TypeScript interface or `undefined`.
   *     </ul>
   */
  @PluginMethod(returnType = "none")
  public void removeRandomKey(PluginCall call) {
    keyManager.removeRandomKey();
    call.resolve();
  }
}
