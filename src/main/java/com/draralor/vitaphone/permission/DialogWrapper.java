/*
 * Builds and shows an alert dialog through one builder interface: the framework AlertDialog on
 * Lollipop and later, and the support-library AlertDialog below that. The static create picks a
 * builder, and each setter forwards to the wrapped AlertDialog.Builder and returns the same
 * builder for chaining. The builder's create both builds and shows the dialog, then returns a
 * wrapper whose show can display it again. Callers never learn which implementation was chosen.
 */
package com.draralor.vitaphone.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public abstract class DialogWrapper {

    /**
     * API 21 (LOLLIPOP) and above gets ModernBuilder; for example, an API 19 device gets
     * LegacyBuilder.
     */
    public static DialogBuilder create(Context ctx) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ModernBuilder(ctx) : new LegacyBuilder(ctx);
    }

    /**
     * Displays the wrapped dialog. The builder's create already calls this once, so callers only
     * need it to show the dialog again.
     */
    public abstract void show();

    /**
     * Chainable setters followed by create; nothing is visible until create is called.
     */
    public interface DialogBuilder {
        DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener);
        DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener);

        DialogBuilder setMessage(CharSequence message);
        DialogBuilder setCancelable(boolean cancelable);
        //创建并显示对话框
        DialogWrapper create();
    }

    private static class ModernBuilder implements DialogBuilder {
        private AlertDialog.Builder builder;

        private ModernBuilder(Context context) {
            // A theme of 0 lets AlertDialog.Builder fall back to the context's default
            // alert-dialog theme.
            this(context, 0);
        }

        private ModernBuilder(Context context, int themeResId) {
            builder = new AlertDialog.Builder(context, themeResId);
        }

        @Override
        public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        @Override
        public DialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Builds the dialog without showing it; the create below is the method that shows it.
         */
        public DialogWrapper createDialog() {
            return new ModernDialog(builder.create());
        }

        @Override
        public DialogWrapper create() {
            // Build first and then show, so a caller that ends its chain with create gets a dialog
            // already on screen.
            DialogWrapper dialog = createDialog();
            dialog.show();
            return dialog;
        }
    }

    private static class LegacyBuilder implements DialogBuilder {
        /**
         * A support-library builder with the same chainable calls as the framework builder, used
         * on devices below Lollipop.
         */
        private android.support.v7.app.AlertDialog.Builder builder;

        private LegacyBuilder(Context context) {
            // The same theme-0 default as ModernBuilder.
            this(context, 0);
        }

        private LegacyBuilder(Context context, int themeResId) {
            builder = new android.support.v7.app.AlertDialog.Builder(context, themeResId);
        }

        @Override
        public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(resId, listener);
            return this;
        }

        @Override
        public DialogBuilder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        @Override
        public DialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public DialogWrapper createDialog() {
            return new LegacyDialog(builder.create());
        }

        @Override
        public DialogWrapper create() {
            // The same build-then-show order as ModernBuilder.create.
            DialogWrapper dialog = createDialog();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Holds a built framework dialog so that show behaves the same for both kinds.
     */
    private static class ModernDialog extends DialogWrapper {
        private AlertDialog dialog;

        private ModernDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void show() {
            dialog.show();
        }
    }

    /**
     * The support-library counterpart of ModernDialog.
     */
    private static class LegacyDialog extends DialogWrapper {
        private android.support.v7.app.AlertDialog dialog;

        private LegacyDialog(android.support.v7.app.AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void show() {
            dialog.show();
        }
    }
}
