/*
 * A title-less confirmation dialog. Its bar text, icon, message and two buttons are set through
 * setters before it is shown and applied to the views in onCreate. A button whose setter was never
 * called stays hidden, and a button with no listener falls back to this dialog's onClick, which
 * dismisses it. After layout, the dialog body's height is set to the message's measured height
 * plus a fixed margin.
 */
package com.drarilor.blockcall.blocksms.utils.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilor.blockcall.blocksms.R;

public final class DeleteConfirmDialog extends Dialog implements View.OnClickListener {

    private Button barButton;
    private Button okButton;
    private Button cancelButton;
    private Context context;
    private TextView messageView;
    private String messageText;
    private String barText;
    private int iconResId;
    private View.OnClickListener positiveListener;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private boolean positiveVisible;
    private boolean negativeVisible;

    public DeleteConfirmDialog(Context context) {
        super(context);
        // -1 means no icon. onCreate sets an icon only after setBarIcon has replaced this value.
        iconResId = -1;
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_delete);

        barButton = (Button) this.findViewById(R.id.btn_bar);
        okButton = (Button) this.findViewById(R.id.btn_ok);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        messageView = (TextView) this.findViewById(R.id.tv_message_dialog);

        // The message is parsed as HTML, so any markup in it is rendered rather than shown as
        // text.
        if (this.messageText != null && !this.messageText.isEmpty()) {
            this.messageView.setText(Html.fromHtml(this.messageText));
        }
        if (this.barText != null && !this.barText.isEmpty()) {
            this.barButton.setText(this.barText);
        }
        if (this.iconResId != -1) {
            Drawable img = this.getContext().getResources().getDrawable(this.iconResId);
            this.barButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }

        // A supplied listener replaces the dismiss fallback completely, so it has to dismiss the
        // dialog itself if that is wanted.
        if (this.positiveListener != null) {
            this.okButton.setOnClickListener(this.positiveListener);
        } else {
            this.okButton.setOnClickListener(this);
        }
        if (this.negativeListener != null) {
            this.cancelButton.setOnClickListener(this.negativeListener);
        } else {
            this.cancelButton.setOnClickListener(this);
        }
        if (this.positiveText != null) {
            this.okButton.setText(this.positiveText);
        }
        if (this.negativeText != null) {
            this.cancelButton.setText(this.negativeText);
        }
        // Only setOkButton sets positiveVisible, so without that call the dialog has no OK button;
        // the cancel button works the same way.
        if (this.positiveVisible) {
            this.okButton.setVisibility(View.VISIBLE);
        } else {
            this.okButton.setVisibility(View.GONE);
        }
        if (this.negativeVisible) {
            this.cancelButton.setVisibility(View.VISIBLE);
        } else {
            this.cancelButton.setVisibility(View.GONE);
        }


        // Posted so it runs after the message is laid out, because before that getHeight returns
        // 0. For example, at density 2.0 the 135dp margin is 270px, and a 90px message gives a
        // 360px body.
        messageView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout dialogLayout = (RelativeLayout) findViewById(R.id.laylout_dialog_coming);
                int dpValue = 135; // margin in dips
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()); // margin in pixels
                int height = margin + messageView.getHeight();
                dialogLayout.getLayoutParams().height = height;
                dialogLayout.requestLayout();
            }
        });
    }

    /**
     * Before onCreate this only stores the text. Once the view exists it sets the text directly as
     * plain text, without the HTML parsing that onCreate applies, and the body height is not
     * recomputed.
     */
    public final void setMessage(String messageText) {
        this.messageText = messageText;
        if (this.messageView != null) {
            this.messageView.setText(this.messageText);
        }
    }

    public final void setBarText(String barText) {
        this.barText = barText;
    }

    /**
     * Sets the only icon this dialog can show.
     */
    public final void setBarIcon() {
        this.iconResId = R.drawable.new_ic_delete_white_24dp;
    }

    public final void setOkButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        this.positiveVisible = true;
    }

    public final void setCancelButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        this.negativeVisible = true;
    }

    /**
     * Each case, and any other view routed here, ends in dismiss.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok: {
                this.dismiss();
                break;
            }
            case R.id.btn_cancel: {
                this.dismiss();
            }

        }
        this.dismiss();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}
