/*
 * Declares the callback that receives each decoded measurement packet and its packet number.
 */
package kr.fendenex.voc_sensor.BLE_CONN;

public interface RD200BleCallbacks {
    void DataCallBack(int[] inData, int inCnt);
}
