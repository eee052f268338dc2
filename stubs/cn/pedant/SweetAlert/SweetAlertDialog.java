/*
 * Stand-in for the modified copy of the SweetAlert dialog library that the app was built with (no
 * registry serves that copy). A plain Dialog holding what the app calls: a title, a content text,
 * a progress indicator in the progress mode and in mode 11 (until setProgramListAndHideProgress
 * fills in the text), and confirm and cancel buttons that call their listeners, or close the
 * dialog when none is set.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int PROGRESS_TYPE = 5;
    private static final int PROGRAM_LIST_TYPE = 11;

    private final TextView titleView;
    private final TextView contentView;
    private final ProgressBar progressBar;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(alertType == PROGRESS_TYPE || alertType == PROGRAM_LIST_TYPE ? View.VISIBLE : View.GONE);
        contentView = new TextView(context);
        contentView.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        confirmButton.setOnClickListener(this);
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);

        layout.addView(titleView);
        layout.addView(progressBar);
        layout.addView(contentView);
        layout.addView(confirmButton);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        OnSweetClickListener listener = view == confirmButton ? confirmListener : cancelListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
    }

    public void setProgramListAndHideProgress(String text) {
        setContentText(text);
        progressBar.setVisibility(View.GONE);
    }
}
