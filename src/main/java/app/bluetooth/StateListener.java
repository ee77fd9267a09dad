/*
 * Readiness callback; BluetoothManager implements it with an empty body.
 */
package app.bluetooth;

interface StateListener {

    void onReady();

}
