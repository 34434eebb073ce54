package net.brileno.kds.key.plugin;

/** Error of the {@link KeyManagerPlugin}; its code is the one the call is rejected with. */
public class KeyManagerPluginException extends Exception {

  private final String code;

  public KeyManagerPluginException(String code, String message) {
    super(message);
    this.code = code;
  }

  public KeyManagerPluginException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
