/*
 * A contact typed as camera. City and street address start as empty strings and the camera type
 * starts as VOIP.
 */
package com.pelberen.sdk.models.contacts;

import com.pelberen.sdk.models.CameraType;

public class Camera extends Contact {
    private String City = "";
    private String StreetAddress = "";
    private CameraType cameraType = CameraType.VOIP;

    /**
     * Replaces Contact's default type of none with camera, so checks on the contact type treat
     * this object as a camera.
     */
    public Camera() {
        setType(ContactType.camera);
    }

    public String getCity() {
        return City;
    }

    public String getStreetAddress() {
        return StreetAddress;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCity(String city) {
        City = city;
    }
}
