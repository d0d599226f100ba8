// Stands in for the TinyOS Java SDK (not served by any registry): receiver of a MoteIF's messages.
package net.tinyos.message;

/** Gets each message of a registered type that arrives. */
public interface MessageListener {

  /**
   * @param to the destination address of the packet
   * @param m a message of the registered template's class, carrying the packet's payload
   */
  void messageReceived(int to, Message m);
}
