/*
 * Callback for LE connection failure; BluetoothManager implements it by logging.
 */
package app.bluetooth;

interface LeConnectionListener {

    void onLeConnectionFailed();

}
