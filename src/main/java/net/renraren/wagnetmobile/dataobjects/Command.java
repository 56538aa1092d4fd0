/*
 * Holds one command's text, name, time, identifier and status, and offers a field-by-field copy
 * and a mapping from status to an icon resource.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

import net.renraren.wagnetmobile.R;

public class Command {
    public String text;
    public String name;
    public Date time;
    public int identifier;

    public RenraRenApplication.commandStatus status = RenraRenApplication.commandStatus.COMMAND_UNKNOWN;

    public Command() {

    }

    public Command copy() {
        Command copyCommand = new Command();
        copyCommand.text = this.text;
        copyCommand.name = this.name;
        // The Date is assigned by reference, so both commands share one mutable Date instance.
        copyCommand.time = this.time;
        copyCommand.identifier = this.identifier;
        copyCommand.status = this.status;

        return copyCommand;
    }
    
    public int getStatusResource() {
    	switch(status) {
    		case COMMAND_NOT_ACKNOWLEDGED:
    			return R.drawable.red_x;
    		case COMMAND_PENDING:
    			return R.drawable.presence_invisible;
    		case COMMAND_UNKNOWN:
    		// Unknown status and any status not listed here fall through to the green checkmark.
    		default:
    			return R.drawable.green_checkmark;
    	}
    }
}
