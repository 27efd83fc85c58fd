package com.drarilor.blockcall.blocksms.content;

import android.telephony.PhoneNumberUtils;

import java.io.Serializable;
import java.util.Random;

/**
 * Serializable entry that equals matches by phone or content phone, date and flags.
 */
public final class BlockRecord implements Serializable {
	private String name;
	private String phone;
	private int blockCall;
    private int blockSms;
    private int marked;
    private String contentPhone;
    private String date;
    private int seen;
    private int unread;
    private int data;
    private String photoUri;
    private int id;
    private String content;
    private int historyId;
    private int notify;

    public BlockRecord()
    {
        marked = 0;
        id=0;
        seen=0;
        unread = 0;

        historyId = 0;
        if (historyId == 0) {
            // nextInt(5000) gives 0..4999, so the history id falls in 1000..5999.
            historyId = new Random().nextInt(5000) + 1000;
        }
    }
	/**
	 * Sets blockCall 1 and leaves blockSms at 0 and historyId at 0, so getHistoryId draws the id
	 * on first use.
	 */
	public BlockRecord(String phone, String name, int notify) {
		this.name = name;
		this.phone=phone;
		this.blockCall=1;
		this.notify = notify;
	}
	/**
	 * Sets blockCall 0 and blockSms 1.
	 */
	public BlockRecord(String phone, String name, int notify, String content) {
		this.name = name;
		this.phone=phone;
		this.blockCall=0;
        this.blockSms=1;
        this.notify = notify;
        this.content = content;
	}
	
	public final int getNotify() {
		return notify;
	}
	
	public final void setNotify(int notify) {
		this.notify = notify;
	}
	
	public final int getMarked() {
		return marked;
	} 
	
	/**
	 * Only sets the flag to 1. Nothing here clears it back to 0.
	 */
	public final void mark() {
		this.marked = 1;
	}
	
	public final String getPhotoUri(){
		return photoUri;
	}
	
	public final void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}
	
	public final int getId() {
		return id;
	}
	
	public final void setId(int id) {
		this.id = id;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	public final String getPhone() {
		return phone;
	}
	public final void setPhone(String phone) {
		this.phone = phone;
	}
	public final int getBlockCall() {
		return blockCall;
	}
	
	public final void setBlockCall(int blockCall) {
		this.blockCall = blockCall;
	}
 
	public final int getBlockSms() {
		return blockSms;
	}
	
	public final void setBlockSms(int blockSms) {
		this.blockSms = blockSms;
	}
	/**
	 * equals compares the date ignoring case.
	 */
	public final String getDate() {
		return date;
	} 
	
	public final void setDate(String value) {
		date = value;
	}
	public final int getData() {
		return data;
	}
	
	public final void setData(int data) {
		this.data = data;
	}
	
	public final String getContent() {
		return content;
	}
	
	public final void setContent(String content) {
		this.content = content;
	}
	
	public final int getUnread() {
		return unread;
	}
	
	public final void setUnread(int unread) {
		this.unread = unread;
	}
	
	public final String getContentPhone() {
		return contentPhone;
	}
	
	public final void setContentPhone(String contentPhone) {
		this.contentPhone = contentPhone;
	}
	
	public final int getSeen() {
        return seen;
    }
	
	public final void setSeen(int seen) {
        this.seen = seen;
    }
	
	/**
	 * Draws an id in 1000..5999 when none is set, so after setHistoryId(0) the next call returns a
	 * new random value.
	 */
	public final int getHistoryId() {
        if (historyId == 0) {
            historyId = new Random().nextInt(5000) + 1000;
        }

        return historyId;
    }

	public final void setHistoryId(int historyId) {
        this.historyId = historyId;
    }
	
	/**
	 * Phones are compared with PhoneNumberUtils.compare, falling back to the content phone when
	 * phones do not match. When both dates are set, they must match ignoring case, and both records
	 * must also share blockCall 1, blockSms 1 or marked 1. When either date is null, a phone match
	 * counts only if this record's date is null. A null argument goes to super.equals.
	 */
	@Override
	public final boolean equals(Object myObject) {
		boolean toCompare = false;
		BlockRecord record = (BlockRecord)myObject;
	
		if (record != null) {
		
			boolean phoneMatch = 
				(this.phone != null && record.phone != null) ?  
				PhoneNumberUtils.compare(this.phone, record.phone) :
				false;
			
			if (!phoneMatch)
				phoneMatch = 
					(this.contentPhone != null && record.contentPhone != null) ?
					PhoneNumberUtils.compare(this.contentPhone, record.contentPhone) :
					false;

					if(this.date != null && record.date != null)
					{
						toCompare = phoneMatch ? (this.date.equalsIgnoreCase(record.date) && this.blockCall == 1 && record.blockCall == 1) : false;
						toCompare = toCompare ? toCompare : phoneMatch ? (this.date.equalsIgnoreCase(record.date) && this.blockSms == 1 && record.blockSms == 1) : false;
						toCompare = toCompare ? toCompare : phoneMatch ? (this.date.equalsIgnoreCase(record.date) && this.marked == 1 && record.marked == 1) : false;
					} 
					else 
					{
						toCompare = phoneMatch ? this.date == null : false;
					} 

			} else {
			toCompare = super.equals(myObject);
		}
		
		return toCompare;
	}

	/**
	 * equals matches numbers loosely, by phone or by content phone, so no field can feed the hash:
	 * every record hashes alike, which keeps equal records in one bucket.
	 */
	@Override
	public final int hashCode() {
		return 0;
	}
	
	
}
