package kr.fendenex.voc_sensor;

public class Command {
    public static final int cmd_LOG_ONOFF    = 0x20;  //Log On/Off
    public static final int cmd_STATUS       = 0x10;
    public static final int cmd_DateTime_SET = 0x11;
    public static final int cmd_SN_WRITE     = 0x12;  //SN 쓰기
    public static final int cmd_SN_QUERY     = 0x13;  //SN 반환 요청

    //1. Log Down
    public static final int cmd_LOG_INFOR       = 0x30;  //Log Byte Length
    public static final int cmd_LOG_DATA_CLEAR  = 0x31;  //Log 값 초기화
    public static final int cmd_LOG_DATA_SEND   = 0x40;  //Log Data Send
}
