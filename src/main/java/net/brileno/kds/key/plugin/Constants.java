/*
 * Shared values for the key manager plugin: the preference name and length of the generated random
 * key, its alphabet, JCA transformation strings for AES and RSA, and error codes attached to
 * rejected calls.
 */
package net.brileno.kds.key.plugin;

/** Constants for {@link KeyManagerPlugin} plugin */
public class Constants {

  private Constants() {}

  public static final String RANDOM_KEY_NAME = "RANDOM_KEY";
  /**
   * The length is in characters; each alphanumeric character encodes to one byte, so 32 characters
   * make a 32-byte AES key.
   */
  public static final int RANDOM_KEY_LENGTH = 32;

  public static final String ALPHA_NUMERIC =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  public static final String AES_ALGORITHM = "AES";
  public static final String AES_CIPHER = "AES/ECB/PKCS5Padding";

  public static final String RSA_ALGORITHM = "RSA";
  public static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";

  public static final String DECODE_EXCEPTION = "DECODE_EXCEPTION";
  public static final String DECODE_JSON_PARE_EXCEPTION = "DECODE_JSON_PARE_EXCEPTION";
  public static final String ENCODE_EXCEPTION = "ENCODE_EXCEPTION";
  public static final String PUBLIC_KEY_GENERATION_EXCEPTION = "PUBLIC_KEY_GENERATION_EXCEPTION";
  public static final String RANDOM_KEY_NOT_FOUND_EXCEPTION = "RANDOM_KEY_NOT_FOUND_EXCEPTION";
  public static final String KEY_NOT_FOUND_EXCEPTION = "KEY_NOT_FOUND_EXCEPTION";
}
