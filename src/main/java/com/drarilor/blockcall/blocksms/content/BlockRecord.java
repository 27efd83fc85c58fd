package com.drarilor.blockcall.blocksms.content;

import android.telephony.PhoneNumberUtils;

import java.io.Serializable;
import java.util.Random;

/**
 * Serializable entry that equals matches by name or alias, tag and flags.
 */
public final class BlockRecord implements Serializable {
	private String number;
	private String name;
	private int kind;
    private int enabled;
    private int marked;
    private String alias;
    private String alias2;
    private int hits;
    private int retries;
    private int priority;
    private String extra;
    private int mode;
    private String note;
    private int seed;
    private int position;

    public BlockRecord()
    {
        marked = 0;
        mode=0;
        hits=0;
        retries = 0;

        seed = 0;
        if (seed == 0) {
            // nextInt(5000) gives 0..4999, so the seed falls in 1000..5999.
            seed = new Random().nextInt(5000) + 1000;
        }
    }
	/**
	 * Sets kind 1 and leaves enabled at 0 and seed at 0, so getSeed draws the seed on first use.
	 */
	public BlockRecord(String name, String number, int position) {
		this.number = number;
		this.name=name;
		this.kind=1;
		this.position = position;
	}
	/**
	 * Sets kind 0 and enabled 1.
	 */
	public BlockRecord(String name, String number, int position, String note) {
		this.number = number;
		this.name=name;
		this.kind=0;
        this.enabled=1;
        this.position = position;
        this.note = note;
	}
	
	public final int getPosition() {
		return position;
	}
	
	public final void setPosition(int position) {
		this.position = position;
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
	
	public final String getExtra(){
		return extra;
	}
	
	public final void setExtra(String extra) {
		this.extra = extra;
	}
	
	public final int getMode() {
		return mode;
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final String getNumber() {
		return number;
	}
	
	public final void setNumber(String number) {
		this.number = number;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final int getKind() {
		return kind;
	}
	
	public final void setKind(int kind) {
		this.kind = kind;
	}
 
	public final int getEnabled() {
		return enabled;
	}
	
	public final void setEnabled(int enabled) {
		this.enabled = enabled;
	}
	/**
	 * The tag is stored in alias2, which equals compares ignoring case.
	 */
	public final String getTag() {
		return alias2;
	} 
	
	public final void setTag(String value) {
		alias2 = value;
	}
	public final int getPriority() {
		return priority;
	}
	
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	
	public final String getNote() {
		return note;
	}
	
	public final void setNote(String note) {
		this.note = note;
	}
	
	public final int getRetries() {
		return retries;
	}
	
	public final void setRetries(int retries) {
		this.retries = retries;
	}
	
	public final String getAlias() {
		return alias;
	}
	
	public final void setAlias(String alias) {
		this.alias = alias;
	}
	
	public final int getHits() {
        return hits;
    }
	
	public final void setHits(int hits) {
        this.hits = hits;
    }
	
	/**
	 * Draws a seed in 1000..5999 when none is set, so after setSeed(0) the next call returns a new
	 * random value.
	 */
	public final int getSeed() {
        if (seed == 0) {
            seed = new Random().nextInt(5000) + 1000;
        }

        return seed;
    }

	public final void setSeed(int seed) {
        this.seed = seed;
    }
	
	/**
	 * Names are compared with PhoneNumberUtils.compare, falling back to alias when names do not
	 * match. When both tags are set, they must match ignoring case, and both records must also
	 * share kind 1, enabled 1 or marked 1. When either tag is null, a name match counts only if
	 * this record's tag is null. A null argument goes to super.equals.
	 */
	@Override
	public final boolean equals(Object myObject) {
		boolean toCompare = false;
		BlockRecord record = (BlockRecord)myObject;
	
		if (record != null) {
		
			boolean nameMatch = 
				(this.name != null && record.name != null) ?  
				PhoneNumberUtils.compare(this.name, record.name) :
				false;
			
			if (!nameMatch)
				nameMatch = 
					(this.alias != null && record.alias != null) ?
					PhoneNumberUtils.compare(this.alias, record.alias) :
					false;

					if(this.alias2 != null && record.alias2 != null)
					{
						toCompare = nameMatch ? (this.alias2.equalsIgnoreCase(record.alias2) && this.kind == 1 && record.kind == 1) : false;
						toCompare = toCompare ? toCompare : nameMatch ? (this.alias2.equalsIgnoreCase(record.alias2) && this.enabled == 1 && record.enabled == 1) : false;
						toCompare = toCompare ? toCompare : nameMatch ? (this.alias2.equalsIgnoreCase(record.alias2) && this.marked == 1 && record.marked == 1) : false;
					} 
					else 
					{
						toCompare = nameMatch ? this.alias2 == null : false;
					} 

			} else {
			toCompare = super.equals(myObject);
		}
		
		return toCompare;
	}

	/**
	 * equals matches numbers loosely, by name or by alias, so no field can feed the hash: every
	 * record hashes alike, which keeps equal records in one bucket.
	 */
	@Override
	public final int hashCode() {
		return 0;
	}
	
	
}
