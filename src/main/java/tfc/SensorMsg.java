package tfc;

import net.tinyos.message.Message;

/**
 * A mote's reading, AM type 10. Payload of 6 bytes, each field an unsigned 16-bit big-endian
 * integer: cBat (battery ADC count), vRef (reference in millivolts), cTemp (temperature ADC count).
 */
public class SensorMsg extends Message {

  public SensorMsg() {
    super(10, 6);
  }

  public int get_cBat() {
    return (int) getUIntBE(0, 2);
  }

  public int get_vRef() {
    return (int) getUIntBE(2, 2);
  }

  public int get_cTemp() {
    return (int) getUIntBE(4, 2);
  }
}
