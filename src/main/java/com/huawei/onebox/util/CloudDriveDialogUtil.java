/*
 * Builds a two-button prompt dialog from the dialog_filedelete layout and sets its text. Each
 * given listener is wrapped in a dynamic proxy whose handler dismisses the dialog before
 * forwarding the call, so a click closes the dialog first; a null listener hides its button
 * instead.
 */
package com.huawei.onebox.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.view.dialog.ClouddriveDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CloudDriveDialogUtil {
    /**
     * Resolves the string resource with the context, then builds the same dialog as the String
     * overload.
     */
    public static ClouddriveDialog getCloudDriveDialog(Context context, int resourceID,
            OnClickListener Prc, OnClickListener Neg) {

        return getCloudDriveDialog(context, context.getString(resourceID), Prc, Neg);
    }

    public static ClouddriveDialog getCloudDriveDialog(Context context, String text,
            OnClickListener Prc, OnClickListener Neg) {

        ClouddriveDialog dialog = new ClouddriveDialog(context, R.style.dialog_upload,
                R.layout.dialog_filedelete);
        // A system alert window can show outside an activity but needs the SYSTEM_ALERT_WINDOW
        // permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        View conventView = dialog.getConventView();
        Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
        Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
        TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
        dialog_prompt_tv.setText(text);

        // GONE also removes the button's space from the layout.
        if (Neg == null) {
            dialog_cancal.setVisibility(View.GONE);
        } else {
            MyInvocationHandler myInvocationHandler =
                    new MyInvocationHandler(Neg, dialog);
            // The proxy implements OnClickListener itself, so the cast holds whether the
            // listener's class declares the interface directly or inherits it from a
            // superclass.
            dialog_cancal
                    .setOnClickListener((OnClickListener) Proxy.newProxyInstance(Neg.getClass()
                                    .getClassLoader(), new Class<?>[]{OnClickListener.class},
                            myInvocationHandler));
        }

        if (Prc == null) {
            dialog_OK.setVisibility(View.GONE);
        } else {
            MyInvocationHandler myInvocationHandler =
                    new MyInvocationHandler(Prc, dialog);
            dialog_OK
                    .setOnClickListener((OnClickListener) Proxy.newProxyInstance(Prc.getClass()
                                    .getClassLoader(), new Class<?>[]{OnClickListener.class},
                            myInvocationHandler));
        }

        return dialog;
    }

    //实现动态代理
    private static class MyInvocationHandler implements InvocationHandler {

        /**
         * Listener that receives each forwarded call; the dialog is dismissed before it runs.
         */
        private Object target;
        private Dialog dialog;

        public MyInvocationHandler(Object target, Dialog dialog) {
            super();
            this.target = target;
            this.dialog = dialog;
        }

        public void setTarget(Object target) {
            this.target = target;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Every method reaching the proxy passes here, including hashCode, equals and
            // toString, so any of them dismisses the dialog too.
            dialog.dismiss();
            // Passes the original arguments, the clicked View for onClick; the null result suits
            // the void onClick, and an exception from the listener comes back wrapped in
            // InvocationTargetException.
            method.invoke(target, args);
            return null;
        }

    }
}
