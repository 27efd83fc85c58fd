package com.drarilor.blockcall.blocksms.content;

/**
 * One message row. read and locked always start at 0, and status selects the row style in
 * SmsListAdapter.
 */
public final class SmsMessage2 {
	private int id;
	private String date;
	private String number;
	private String type;
	private String body;
	private int read;
	private String status;
	private int locked;
	
	public SmsMessage2(int id,String date,String number,String type,String body,String status) {
		this.id=id;
		this.date=date;
		this.number=number;
		this.type=type;
		this.body=body;
		this.read=0;
		this.status = status;
		this.locked = 0;
	}

	public final int getId() {
		return id;
	}

	public final String getNumber() {
		return number;
	}
	public final String getBody() {
		return body;
	}
	
	public final String getStatus() {
		return status;
	}

}
