package net.brileno.kds.key.plugin;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

/** Encodes keys */
public class KeyEncoder {

  // Encoded key
  private static final String PUBLIC_KEY =
      "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnmTYcr2oxKIpEYhWZmF7k19GFGfE9pQp0i"
          + "1JVxdId6qSebDmRYJM7ofKc2943vAnLTpp7KbzBZbIbJNOHAQNfumRweyvZ1VZLr51F4wp6lie"
          + "Xa3iFbpiklJ1NC29KxB7sMieiW6K8skeJJ0xHhbY2onFLq30iN9yuyDOp5RyclHrLAPhrh1uwe"
          + "2koogGoX5E4pP9a0yMTXbp9f737xdrkL2TlVFgklxUNH+GCaAM+SKCSTkVlTaZWKOMqEtduQ1P"
          + "w5bSTH+pYGHhsQqCZPSHGgH1AX177qVqPbAX7yWoRe146bkE7a6ACl+CZcjwaYpLkcEnvUGBmo"
          + "TVozJ4nS2gqwIDAQAB";

  /**
   * Encodes a string to a URL encoded String using the RSA public key , RSA Algorithm and PKCS1
   * padding. The encrypted bytes are encoded to base 64 and then URL encoded.
   *
   * @param message string that needs to be encoded
   * @return URL encoded String
   * @throws KeyManagerPluginException if any error occurs
   */
  public String encode(String message) throws KeyManagerPluginException {
    final String encodedString;
    try {
      Cipher cipher = Cipher.getInstance(Constants.RSA_CIPHER);
      cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(PUBLIC_KEY));
      byte[] encodedBytes = cipher.doFinal(message.getBytes());
      String encryptedString = Base64.getEncoder().encodeToString(encodedBytes);
      encodedString = new URLCodec().encode(encryptedString);
    } catch (NoSuchAlgorithmException
        | NoSuchPaddingException
        | IllegalBlockSizeException
        | BadPaddingException
        | EncoderException
        | InvalidKeyException e) {
      throw new KeyManagerPluginException(Constants.ENCODE_EXCEPTION, e.getMessage(), e);
    }
    return encodedString;
  }

  /**
   * Converts {@code encodedPublicKey} recreate the public key with {@code KeyFactory}.
   *
   * @param encodedPublicKey Base64 representation of {@code X509EncodedKeySpec}
   * @return {@code PublicKey} represented by {@code encodedPublicKey}.
   * @throws KeyManagerPluginException If any error occurs
   */
  private PublicKey getPublicKey(String encodedPublicKey) throws KeyManagerPluginException {
    X509EncodedKeySpec X509PublicKeySpec =
        new X509EncodedKeySpec(Base64.getDecoder().decode(encodedPublicKey.getBytes()));
    try {
      return KeyFactory.getInstance(Constants.RSA_ALGORITHM).generatePublic(X509PublicKeySpec);
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      throw new KeyManagerPluginException(
          Constants.PUBLIC_KEY_GENERATION_EXCEPTION, e.getMessage(), e);
    }
  }
}
