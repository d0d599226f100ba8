package tfc;

import net.tinyos.message.Message;

/**
 * New period of the motes' read timer, AM type 11. Payload of 4 bytes: timerVal, an unsigned
 * 32-bit big-endian integer in milliseconds.
 */
public class TimerReadMsg extends Message {

  public TimerReadMsg() {
    super(11, 4);
  }

  public void set_timerVal(long value) {
    setUIntBE(0, 4, value);
  }
}
