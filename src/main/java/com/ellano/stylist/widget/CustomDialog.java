/*
 * Builds a message dialog with up to two buttons through the nested Builder. The setters only
 * record text and listeners, and create() inflates dialog_custom under the MyDialog style, fills
 * in the message and wires each button through initButton. The private constructor leaves the
 * Builder as the only way to get an instance. Each create() makes a fresh dialog from the
 * Builder's current fields, so one Builder can produce several.
 */
package com.ellano.stylist.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellano.stylist.R;

/**
 * 自定义提示对话框：一条消息，确定/取消两个按钮（未设置文字的按钮不显示）。
 * 点击按钮时先回调监听，再关闭对话框。
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Looks the label up through the Builder's context; calling either overload again replaces
         * both the label and the listener of that button.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(negativeButtonText), listener);
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
            // Inflated with a null parent, so the root's layout_ attributes are not applied and
            // the dialog window decides the size.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            initButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Only a null label hides the button, with GONE so it takes no room; an empty string still
         * shows it. which is handed to the listener so one listener can serve both buttons.
         */
        private void initButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the button still closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Several callers only start another screen in their listener, so the dialog
                    // closes itself; a second dismiss from the listener does nothing.
                    dialog.dismiss();
                }
            });
        }
    }
}
