/*
 * Carries an event from sender to receivers. The type is fixed at construction, object is set only
 * through the two-argument constructor, and object1 only through setObject1, so receivers check
 * getType before casting either one.
 */
package io.dcloud.H57C6F73B.been;

/**
 * Event posted on the EventBus between the download code and the course/task screens: a type
 * number saying what happened, the object it concerns, and an optional second object.
 */
public class BaseEvent {
    private int type;
    private Object object;
    /**
     * Stays null unless setObject1 is called after construction.
     */
    private Object object1;

    public BaseEvent(int type) {
        this.type = type;
    }

    public BaseEvent(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public Object getObject1() {
        return object1;
    }

    public void setObject1(Object object1) {
        this.object1 = object1;
    }
}
