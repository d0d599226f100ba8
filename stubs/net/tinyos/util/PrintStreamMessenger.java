// Stands in for the TinyOS Java SDK (not served by any registry): reports of a packet source.
package net.tinyos.util;

import java.io.PrintStream;

/** Writes a packet source's reports to a print stream. */
public class PrintStreamMessenger {

  /** Reports to standard error. */
  public static final PrintStreamMessenger err = new PrintStreamMessenger(System.err);

  private final PrintStream out;

  public PrintStreamMessenger(PrintStream out) {
    this.out = out;
  }

  public void message(String text) {
    out.println(text);
  }
}
