/*
 * Exercises the KeyManager plugin over the bridge: creating a random key, storing server keys that
 * are decrypted with it, reading keys by name, and the codes and messages of its errors. Each test
 * launches the app anew, and AppLauncher installs the in-memory AndroidKeyStoreProvider before
 * anything else.
 */
package net.brileno.kds.key.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brileno.kds.AppLauncher;
import com.brileno.kds.WebLayer;
import com.getcapacitor.JSObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyManagerPluginTest {

  private WebLayer web;

  @Before
  public void startApp() {
    web = new WebLayer(AppLauncher.start());
  }

  private JSObject call(String methodName, JSObject options) {
    return web.call("KeyManager", methodName, options);
  }

  private JSObject getKey(String name) {
    return call("getKey", new JSObject().put("name", name));
  }

  private String randomKey() {
    // The random key is read back through getKey under the name RANDOM_KEY.
    return getKey("RANDOM_KEY").getJSObject("data").getString("key");
  }

  private static void assertRejected(String code, JSObject answer) {
    assertFalse(answer.getBool("success"));
    assertEquals(code, answer.getJSObject("error").getString("code"));
  }

  /** What the server sends: the keys' JSON, AES-encrypted with the random key, Base64, URL-encoded. */
  private static String serverKeys(String json, String randomKey) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    // The random key has 32 alphanumeric characters, so it gives 32 bytes and this is AES-256; ECB
    // with PKCS5 padding is what storeKeys is expected to decrypt.
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(randomKey.getBytes(), "AES"));
    String base64 = Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    return URLEncoder.encode(base64, "UTF-8");
  }

  private static byte[] rsaBlock(JSObject answer) throws Exception {
    String key = answer.getJSObject("data").getString("key");
    // Undoes the URL encoding and then the Base64, leaving the raw encrypted bytes.
    return Base64.getDecoder().decode(URLDecoder.decode(key, "UTF-8"));
  }

  @Test
  public void getOrCreateRandomKeyEncryptsOneStoredKey() throws Exception {
    // The answer holds the key encrypted, 256 bytes once decoded; the plain key is then read
    // through getKey.
    assertEquals(256, rsaBlock(call("getOrCreateRandomKey", new JSObject())).length);
    String randomKey = randomKey();
    assertTrue(randomKey.matches("[A-Za-z0-9]{32}"));

    // A second call must reuse the stored key, not make a new one.
    assertEquals(256, rsaBlock(call("getOrCreateRandomKey", new JSObject())).length);
    assertEquals(randomKey, randomKey());
  }

  @Test
  public void storeKeysKeepsEachKeyByItsIdentifierAndDropsTheRandomKey() throws Exception {
    call("getOrCreateRandomKey", new JSObject());
    String keys = serverKeys("{\"printer\":\"p-key\",\"kitchen\":\"k-key\"}", randomKey());

    assertTrue(call("storeKeys", new JSObject().put("keys", keys)).getBool("success"));
    assertEquals("p-key", getKey("printer").getJSObject("data").getString("key"));
    assertEquals("k-key", getKey("kitchen").getJSObject("data").getString("key"));
    // Storing the server keys is expected to delete RANDOM_KEY.
    assertRejected("KEY_NOT_FOUND_EXCEPTION", getKey("RANDOM_KEY"));
  }

  @Test
  public void getKeyRejectsMissingAndUnknownNames() {
    assertEquals("Key name is null", call("getKey", new JSObject()).getJSObject("error").getString("message"));
    assertRejected("KEY_NOT_FOUND_EXCEPTION", getKey("printer"));
  }

  @Test
  public void removeRandomKeyStartsOver() throws Exception {
    call("getOrCreateRandomKey", new JSObject());
    String oldKey = randomKey();

    assertTrue(call("removeRandomKey", new JSObject()).getBool("success"));
    String keys = serverKeys("{\"printer\":\"p-key\"}", oldKey);
    // With the random key removed, keys sealed with the old one can no longer be stored.
    assertRejected("RANDOM_KEY_NOT_FOUND_EXCEPTION", call("storeKeys", new JSObject().put("keys", keys)));
    call("getOrCreateRandomKey", new JSObject());
    assertNotEquals(oldKey, randomKey());
  }

  @Test
  public void storeKeysRejectsWhatItCannotDecode() throws Exception {
    call("getOrCreateRandomKey", new JSObject());
    String randomKey = randomKey();

    assertEquals("Key is null", call("storeKeys", new JSObject()).getJSObject("error").getString("message"));
    // Fifteen bytes are not a whole 16-byte AES block, so decryption fails and DECODE_EXCEPTION is
    // expected.
    String notWholeBlock = Base64.getEncoder().encodeToString(new byte[15]);
    assertRejected("DECODE_EXCEPTION", call("storeKeys", new JSObject().put("keys", notWholeBlock)));
    // This decrypts correctly but is not JSON, which gives the JSON error code.
    String notJson = serverKeys("printer=p-key", randomKey);
    assertRejected("DECODE_JSON_PARE_EXCEPTION", call("storeKeys", new JSObject().put("keys", notJson)));
  }
}
