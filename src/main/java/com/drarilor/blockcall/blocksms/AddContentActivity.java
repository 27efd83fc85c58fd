/*
 * Shows a form for one text entry with a notify checkbox and saves it as a BlockRecord through the
 * store from BlockStoreHolder. It inserts a new record, or updates one passed in the intent bundle
 * "DATA3" under "CONTENT". It shares static flags with HomeTabLayoutActivity: onStart sets
 * contentScreenActive, the cancel, save and back-key paths clear it, and onPause turns its value
 * into formPausedExternally. Every finish sends an update broadcast through Utils. A banner ad
 * loads only when ads are enabled and a feature gate allows it, and it follows the activity
 * lifecycle.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.banana.lib.FeatureGate;
import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.utils.settings.MyTextView;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AddContentActivity extends Activity {
    EditText contentText;
    Button addButton, cancelButton, deleteButton;
    CheckBox notifyCheckBox;
    int contentId;
    /**
     * Set to this activity in onCreate; the click listeners and finish use it for the store and
     * the update broadcast.
     */
    Context context;
    /**
     * Stays null when onCreate returns before the ad setup, so the lifecycle methods check it
     * before use.
     */
    AdView adView;
    /**
     * Starts as a fresh record (id 0), so saving inserts unless the intent supplies an existing
     * record.
     */
    BlockRecord content = new BlockRecord();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or the call
        // throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.add_content_sms);
        // Applies the custom title layout that was requested before the content view was set.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout3);

        ((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.new_ic_addcontent_navi);
        ((MyTextView) this.findViewById(R.id.txtlabel)).setText(R.string.add_content_title);
        contentText = (EditText) findViewById(R.id.edit_display_content_sms);
        addButton = (Button) findViewById(R.id.btn_add_content);
        cancelButton = (Button) findViewById(R.id.btn_send_cancel_content);
        deleteButton = (Button) findViewById(R.id.btn_delete_content);
        notifyCheckBox = (CheckBox) findViewById(R.id.ck_notifile_content);
        context = this;
        // Only empties the text field; nothing is removed from the store.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentText.setText("");

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cleared before finish so onPause does not record this exit as leaving the app.
                HomeTabLayoutActivity.contentScreenActive = false;
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentSimple = contentText.getText().toString();
                // Rejects only an empty string or exactly one space; "  " with two spaces passes
                // and is saved.
                if (contentSimple.equalsIgnoreCase(" ") || contentSimple.equalsIgnoreCase(""))
                    Toast.makeText(AddContentActivity.this, "Enter your content", Toast.LENGTH_LONG).show();
                else {
                    // A non-zero id means the record already exists and is updated
                    if (content.getId() != 0) {
                        // The checkbox is stored in notify as 1 (checked) or 0; onCreate reads
                        // it back the same way.
                        if (notifyCheckBox.isChecked()) {
                            content.setNotify(1);
                        } else {
                            content.setNotify(0);
                        }
                        content.setPhone("09XXX");
                        content.setContent(contentSimple);
                        // The update branch keeps the record's existing id, so the store changes
                        // that record instead of adding one.
                        BlockStoreHolder.getInstance(context).getStore().updateContactContent(content);
                    } else {
                        if (notifyCheckBox.isChecked()) {
                            content.setNotify(1);
                        } else {
                            content.setNotify(0);
                        }
                        content.setContent(contentSimple);
                        content.setPhone("09XXX");
                        BlockStoreHolder.getInstance(context).getStore().insertContact(content);
                    }
                    // Cleared before finish so onPause records this as a normal exit.
                    HomeTabLayoutActivity.contentScreenActive = false;
                    finish();
                }
            }
        });

        // Any exception while reading the extras is only printed, and the form keeps whatever
        // content held at that point.
        try {
            Bundle b = this.getIntent().getBundleExtra("DATA3");
            if (b != null) {
                // Replaces the default record, so the save handler's id check later sees the
                // stored id and updates.
                content = (BlockRecord) b.getSerializable("CONTENT");
                if (content != null) {
                    addButton.setText("Update Contact");
                    contentId = content.getId();
                    contentText.setText(content.getContent());
                    // Only a notify of exactly 1 ticks the box; any other value leaves it
                    // unchecked.
                    if (content.getNotify() == 1) {
                        notifyCheckBox.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning here skips the ad setup, so adView stays null.
        if (!HomeTabLayoutActivity.adsEnabled) {
            return;
        }
        // Ads are also skipped when this feature gate reports the key as not enabled.
        if (!FeatureGate.isEnabled(this, "KEY_NUMBER_UNLOCK_PATTERN_APPEAR", "2016-06-30T09:27:37Z")) {
            return;
        }
        adView = (AdView) findViewById(R.id.adView);
        // Hidden until onAdLoaded shows it, so no blank space appears before an ad arrives.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // onStart sets contentScreenActive to true; only the cancel, save and back paths clear it
        // before pausing.
        if (HomeTabLayoutActivity.contentScreenActive) {
            // The flag is still true, for example after the Home key branch in onKeyDown, which
            // does not clear it.
            HomeTabLayoutActivity.formPausedExternally = true;
        } else {
            HomeTabLayoutActivity.formPausedExternally = false;
        }
        if (adView != null) {
            // Pauses ad activity along with the screen.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the ad view after the activity is torn down.
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            // Resumes the ad paused in onPause.
            adView.resume();
        }
        super.onResume();

    }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from the background, so a later pause is treated
        // as external until an exit path clears it.
        HomeTabLayoutActivity.contentScreenActive = true;
        super.onStart();
    }

    @Override
    public void finish() {
        // Because finish is overridden, the cancel, save and back-key paths all send this
        // broadcast before closing.
        Utils.sendUpdateBroadcast(context);
        super.finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Sets homeKeyPressed and opens the home screen; contentScreenActive stays true, so
            // the following onPause sets formPausedExternally.
            case KeyEvent.KEYCODE_HOME:
                HomeTabLayoutActivity.homeKeyPressed = true;
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Cleared before finish so onPause sees a normal exit.
                HomeTabLayoutActivity.contentScreenActive = false;
                finish();
                break;
        }
        // Returns false for every key, including the two handled ones, which reports the event as
        // not consumed.
        return false;
    }
}
