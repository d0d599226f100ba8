package tfc;

import net.tinyos.message.Message;

/**
 * New period of the motes' send timer, AM type 12. Payload of 4 bytes: timerVal, an unsigned
 * 32-bit big-endian integer in milliseconds.
 */
public class TimerSendMsg extends Message {

  public TimerSendMsg() {
    super(12, 4);
  }

  public void set_timerVal(long value) {
    setUIntBE(0, 4, value);
  }
}
