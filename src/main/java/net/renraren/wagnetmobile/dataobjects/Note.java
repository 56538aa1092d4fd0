/*
 * Holds one timestamped, geolocated text note.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.Date;

public class Note {
	public int identifier;
	public String name;
	public String text;
	public Date time;
	public double latitude;
	public double longitude;

	/**
	 * Copies each field, but time refers to the same Date object, so changing that Date affects
	 * both notes.
	 */
	public Note copy(){
		Note newNote = new Note();
		newNote.text = this.text;
		newNote.name = this.name;
		newNote.time = this.time;
		newNote.identifier = this.identifier;
		newNote.latitude = this.latitude;
		newNote.longitude = this.longitude;
		return newNote;
	}
}
