/*
 * Builds log text about a Bluetooth device and turns its class codes into names and numbers.
 * describeDevice reads the device's BluetoothClass once and passes its major class to
 * getMajorClassName. getDeviceClass returns the raw class code, which BluetoothManager compares
 * against hands-free, car audio and wearable headset constants.
 */
package app.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceUtils {

    public static String describeDevice(BluetoothDevice bluetoothDevice) {
        BluetoothClass bluetoothclass = bluetoothDevice.getBluetoothClass();
        // With no BluetoothClass the value -1 is passed, which matches no major constant and so
        // gives "unknown!".
        String major_class = getMajorClassName(bluetoothclass != null ? bluetoothclass.getMajorDeviceClass() : -1);
        // Keeps only the low eight bits of the device class, so 0x0404 & 0xFF gives 4; -1 marks a
        // missing class.
        int device_class = bluetoothclass != null ? bluetoothclass.getDeviceClass() & 0xFF : -1;

        // The full class prints as "null" when the device reports no BluetoothClass.
        return "Device " + bluetoothDevice.getName() + ": Class " + (bluetoothclass != null ? bluetoothclass.getDeviceClass() : null)
                + ", Major Class " + major_class + ", Minor Class " + device_class + ", toString  " + bluetoothclass;
    }

    public static String getMajorClassName(int theMajorClass) {
        String major_class;
        switch (theMajorClass) {
            case BluetoothClass.Device.Major.COMPUTER:
                major_class = "COMPUTER";
                break;
            case BluetoothClass.Device.Major.PHONE:
                major_class = "PHONE";
                break;
            case BluetoothClass.Device.Major.TOY:
                major_class = "TOY";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                major_class = "PERIPHERAL";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
            // WEARABLE falls through to the same label, so both major classes print "AUDIO_VIDEO".
            case BluetoothClass.Device.Major.WEARABLE:
                major_class = "AUDIO_VIDEO";
                break;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                major_class = "UNCATEGORIZED";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                major_class = "IMAGING";
                break;
            case BluetoothClass.Device.Major.HEALTH:
                major_class = "HEALTH";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                major_class = "NETWORKING";
                break;
            case BluetoothClass.Device.Major.MISC:
                major_class = "MISC";
                break;
            default:
                major_class = "unknown!";
        }

        return major_class;
    }

    public static int getDeviceClass(BluetoothDevice bluetoothDevice) {
        // A null device gives -1, which equals none of the positive device class constants it is
        // compared with.
        if (bluetoothDevice == null) {
            return -1;
        }
        BluetoothClass bluetoothclass = bluetoothDevice.getBluetoothClass();
        return bluetoothclass.getDeviceClass();
    }

}
