package kr.fendenex.voc_sensor.BLE_CONN;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface RD200ManagerCallbacks extends BleManagerCallbacks {

    /**
     * 블루투스에서 전송된 데이터 처리
     *
     * @param CMD    명령어
     * @param Packet 패킷 정보
     * @param size   데이터 길이
     * @param data   수신된 데이터.
     */
    void onDataReceived(int CMD, int Packet, int size, int[] data);

    /**
     * 블루투스에서 전송된 로그 데이터 처리
     *
     * @param response 수신된 데이터.
     */
    void onLogDataReceived(byte[] response);

    void onLogDataReceivePercent(float inPercent);
}
