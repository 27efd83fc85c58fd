/*
 * Holds one SMS row. The constructor sets every field and starts read and locked at 0, and only
 * id, body, date and status have getters; SmsListAdapter uses the status for row styling.
 */
package com.drarilor.blockcall.blocksms.content;

public final class SmsMessage2 {
	private int id;
	private String number;
	private String body;
	private String type;
	private String date;
	private int read;
	private String status;
	private int locked;
	
	public SmsMessage2(int id,String number,String body,String type,String date,String status) {
		this.id=id;
		this.number=number;
		this.body=body;
		this.type=type;
		this.date=date;
		this.read=0;
		this.status = status;
		this.locked = 0;
	}

	public final int getId() {
		return id;
	}

	public final String getBody() {
		return body;
	}
	public final String getDate() {
		return date;
	}
	
	public final String getStatus() {
		return status;
	}

}
