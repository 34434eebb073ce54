package net.brileno.kds.key.plugin;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.net.URLCodec;
import org.json.JSONException;
import org.json.JSONObject;

/** Takes encoded keys and decode them. */
public class KeyDecoder {

  /**
   * Decodes a URL encoded key set using the 32-length AES key. Keys are decrypted using AES ECB
   * with PKCS5 padding and parsed as JSON.
   *
   * @param encodedKeys URL encoded base 64 JSON string representing the mapping of keys and their
   *     values.
   * @param aesKey 32 character alpha numeric string that will be used to decrypt keys.
   * @return A map containing key identifier and the key pairs.
   * @throws KeyManagerPluginException If any error occurred.
   */
  public Map<String, String> decode(String encodedKeys, String aesKey)
      throws KeyManagerPluginException {
    final Map<String, String> decodedKeys;
    try {
      String decodeBase64Encoded = new URLCodec().decode(encodedKeys);
      Cipher cipher = Cipher.getInstance(Constants.AES_CIPHER);
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), Constants.AES_ALGORITHM));
      String decryptedKeys =
          new String(cipher.doFinal(Base64.decodeBase64(decodeBase64Encoded)), StandardCharsets.UTF_8);
      decodedKeys = parseKeysJson(decryptedKeys);
    } catch (NoSuchAlgorithmException
        | BadPaddingException
        | NoSuchPaddingException
        | InvalidKeyException
        | IllegalBlockSizeException
        | DecoderException e) {
      throw new KeyManagerPluginException(Constants.DECODE_EXCEPTION, e.getMessage(), e);
    }
    return decodedKeys;
  }

  /**
   * Converts all keys as map where key is the identifier and value as the key
   *
   * @param keysJsonString string representation of a JSON String
   * @return Returns mapping of key identifier and key
   * @throws KeyManagerPluginException If any parsing error occurs
   */
  private Map<String, String> parseKeysJson(String keysJsonString)
      throws KeyManagerPluginException {
    try {
      Map<String, String> keysMap = new HashMap<>();
      JSONObject keysJSONObject = new JSONObject(keysJsonString);
      Iterator<String> keyIterator = keysJSONObject.keys();
      while (keyIterator.hasNext()) {
        String key = keyIterator.next();
        keysMap.put(key, keysJSONObject.getString(key));
      }
      return keysMap;
    } catch (JSONException e) {
      throw new KeyManagerPluginException(Constants.DECODE_JSON_PARE_EXCEPTION, e.getMessage(), e);
    }
  }
}
