package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

/**
 * Model RENRAREN's Load Curtailment Event.
 */

public class LoadControlEvent {

    /**
     * Primary key.
     */
    public int identifier;


    /**
     * Date to begin the Load Event.
     */
    public Date startDate;

    /**
     * Date to end the Load Event.
     */
    public Date stopDate;

    /**
     * Name of the Load Control Event.
     */
    public String name;

    /**
     * Define if the Scheduler can set an override for this event.
     */
    public boolean allowsOverride;

    /**
     * Copy method
     * @return a copy of this event
     */
    public LoadControlEvent copy() {
        // Shallow copy. The Date objects are shared, so calling setTime on the copy's dates also
        // changes this event.
        LoadControlEvent newLoadControlEvent = new LoadControlEvent();
        newLoadControlEvent.identifier = this.identifier;
        newLoadControlEvent.startDate = this.startDate;
        newLoadControlEvent.stopDate = this.stopDate;
        newLoadControlEvent.name = this.name;
        newLoadControlEvent.allowsOverride = this.allowsOverride;

        return newLoadControlEvent;
    }

}
