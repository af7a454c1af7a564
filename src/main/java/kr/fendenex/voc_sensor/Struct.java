/*
 * Shared constants: two device name strings and integer codes that identify the kinds of message
 * passed to a main callback, such as measurement updates, log download completion and
 * serial-number results.
 */
package kr.fendenex.voc_sensor;

public class Struct {
    public static final String BLE_NAME = "FT VOC:";
    public static final String DFU_NAME = "DfuTarg";


    public static class MainCallBackFactor {
        public final static int MEAS_DATA_UPDATE = 0;
        public final static int LOG_DATA_DOWNLOAD_FINISH = 1;
        public final static int DEVICE_LOG_QUERY = 2;
        public final static int SN_VIEW = 3;
        public final static int SN_SETTING_RESULT = 4;
    }
}
