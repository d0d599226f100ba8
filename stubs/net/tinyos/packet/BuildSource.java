// Stands in for the TinyOS Java SDK (not served by any registry): makes packet sources.
package net.tinyos.packet;

import net.tinyos.util.PrintStreamMessenger;

/** Makes SerialForwarder sources; making one connects nothing. */
public class BuildSource {

  /** @param source "sf@HOST:PORT" */
  public static PhoenixSource makePhoenix(String source, PrintStreamMessenger messenger) {
    String address = source.substring(source.indexOf('@') + 1);
    int colon = address.lastIndexOf(':');
    return new PhoenixSource(address.substring(0, colon),
        Integer.parseInt(address.substring(colon + 1)), messenger);
  }
}
