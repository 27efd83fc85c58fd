/*
 * Declares an activity with no behavior beyond the Activity base class.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;

public class AddNumberFromCallLog extends Activity {
}
