package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

/*
    Translates the Opt-Out preferences of allowing a Load  Control for this DeviceID at this time.
 */

public class LoadControlOverride {

    /**
     * Primary key.
     */
    public int identifier;

    /**
     * Type of the override.
     */
    public RenraRenApplication.loadControlOverrideType overrideType = RenraRenApplication.loadControlOverrideType.OVERRIDE_PANEL;

    /**
     * Date to begin the override.
     */
    public Date startDate = new Date();

    /**
     * Date to end the override.
     */
    public Date stopDate = new Date();

    /**
     * Username of the Override.
     */
    public String username;

    /**
     * Whether the override can be removed.
     */
    public boolean removable;

    /**
     * Copy method
     * @return a copy of this override
     */
    public LoadControlOverride copy() {
        // Shallow copy. The copy's default new Date() values are replaced by this override's Date
        // references, so mutating one date affects both objects.
        LoadControlOverride newLoadControlOverride = new LoadControlOverride();
        newLoadControlOverride.identifier = this.identifier;
        newLoadControlOverride.overrideType = this.overrideType;
        newLoadControlOverride.startDate = this.startDate;
        newLoadControlOverride.stopDate = this.stopDate;
        newLoadControlOverride.username = this.username;
        newLoadControlOverride.removable = this.removable;
        return newLoadControlOverride;
    }
}
