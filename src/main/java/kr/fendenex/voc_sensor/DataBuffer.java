/*
 * Serializable holder for the state of one Bluetooth sensor connection. It keeps mode flags for
 * serial-number setup, log download and initialisation, the latest battery and TVOC readings,
 * serial numbers sent and received, and a nested record that tracks a log download's progress,
 * checksum and decoded entries.
 */
package kr.fendenex.voc_sensor;

import java.io.Serializable;
import java.util.Date;

public final class DataBuffer implements Serializable {
    private static final long serialVersionUID = 21L;
    

    //0. Start Open.
    boolean InitFlag = false;


    //1.Bluetooth Connection Info
    public _Conn_Device_Info Conn_Device = new _Conn_Device_Info();
    public static class _Conn_Device_Info implements Serializable {
        byte RecSize=0;
        String deviceSN;
        boolean status;

        boolean flagSNSettingMode = false;  //SN 설정 모드 : 블루투스 연결시 SN을 기기에 등록.
        boolean flagLogDown = false;        //Log 다운 Flag
        boolean flagInit = false;           //블루투스 연결시 Flag 초기화.

        boolean flagRecData = false;

        int logStatus;

        int batValue;
        int batPercent;
        float tvocValue;

        byte sendLogStatus;     //보내는 값


        public static class _LogData implements Serializable {
            boolean flagStart = false;
            int DataNo;

            int LogRecByte;
            int LogRecByte_Old;
            int RecByteSize;
            float RecBytePercent;
            int RecPacketSize;

            int recCheckSum;

            int[] dateTime = new int[6];
            /**
             * Capacity is fixed at 110000 bytes, allocated up front with every record.
             */
            byte[] LogRawData = new byte[110000];

            /**
             * Left null until assigned; only dateTime and LogRawData are allocated when the record
             * is created.
             */
            Date startDT;
            Date[] logDT;
            String[] dt;
            float[] tvocValue;
        }
        public _LogData LogData = new _LogData();

        int recLogDataNoOld;
        int recLogDataNo;

        String sendSN;
        String recSN;
    }
}
