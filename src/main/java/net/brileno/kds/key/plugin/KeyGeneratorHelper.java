package net.brileno.kds.key.plugin;

import java.security.SecureRandom;

/** Generates random key */
public class KeyGeneratorHelper {

  /**
   * Generates an alpha numeric string of {@code length} characters. Strings are generated using
   * {@code SecureRandom} and the {@code Constants#ALPHA_NUMERIC}
   *
   * @param length the number of character that will be present in generated string
   * @return an alpha numeric string of {@code length} characters
   */
  public String generateRandomKey(int length) {
    SecureRandom random = new SecureRandom();
    StringBuilder aesKeyStringBuilder = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      aesKeyStringBuilder.append(Constants.ALPHA_NUMERIC.charAt(random.nextInt(Constants.ALPHA_NUMERIC.length())));
    }
    return aesKeyStringBuilder.toString();
  }
}
