package com.pelberen.sdk.models.location;

/**
 * A private indoor map of one floor of one building. MapVector and MapImage add what is drawn.
 */
public abstract class IndoorMap {

    private String title;
    private Integer building;
    private Integer floor;

    public String getTitle() {
        return title;
    }

    public Integer getBuilding() {
        return building;
    }

    public Integer getFloor() {
        return floor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBuilding(Integer building) {
        this.building = building;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }
}
