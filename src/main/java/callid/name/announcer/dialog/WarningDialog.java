/*
 * Shows a message in a dialog built from the warning_dialog layout, with optional cancel and OK
 * buttons. The constructor only stores its arguments; onCreate inflates the layout, fills in the
 * body and wires up the buttons. Cancel just dismisses the dialog, while OK calls the
 * ConfirmListener first and then dismisses.
 */
package callid.name.announcer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callid.name.announcer.R;

public class WarningDialog extends Dialog {
    private String message;
    private Context context;
    private TextView cancelButton;
    private TextView okButton;
    private TextView bodyView;
    private boolean hideButtons;
    private ConfirmListener listener;

    public WarningDialog(Context ctx, String message, boolean hideButtons, ConfirmListener listener) {
        super(ctx);
        this.context = ctx;
        this.message = message;
        this.hideButtons = hideButtons;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.warning_dialog);

        bodyView = (TextView) findViewById(R.id.warning_body);
        bodyView.setText(this.message);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_ok);

        // With hideButtons set, no click handlers are attached, so the listener is never called
        // and may be null in that case.
        if (hideButtons) {
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before dismiss, so it sees the dialog still showing.
                    listener.onConfirm();
                    dismiss();
                }
            });
        }

    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
