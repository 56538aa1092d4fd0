/*
 * Holds one scheduled command: what to send, when, how often, from which side, whether to wait for
 * pressure and which relay. copy makes a new object with the same field values, sharing the same
 * Date instance.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.*;

public class TimedCommand 
{
	public int identifier;
	public pendingCommandType type;
	public Date time;
	public int days;
	public commandFrequency frequency;
	public startSideType startSide;
	public boolean waitForPressure;
	public int relayNum;
	
	/**
	 * A new command defaults to starting now, running once, with no start side and relay 0; time
	 * stays null and days stays 0.
	 */
	public TimedCommand()
	{
		identifier = 0;
		type = pendingCommandType.PC_START_NOW;
		frequency = commandFrequency.FREQUENCY_ONCE;
		startSide = startSideType.NONE;
		waitForPressure = false;
		relayNum = 0;
	}


	
	public TimedCommand copy()
	{
		TimedCommand newCommand = new TimedCommand();
		newCommand.identifier = identifier;
		newCommand.type = type;
		newCommand.time = time;
		newCommand.days = days;
		newCommand.frequency = frequency;
		newCommand.startSide = startSide;
		newCommand.waitForPressure = waitForPressure;
		newCommand.relayNum = relayNum;
		
		return newCommand;
	}
}
