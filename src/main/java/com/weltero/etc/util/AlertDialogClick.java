/*
 * Adapts a dialog button listener to a three-argument callback that also receives an object fixed
 * at construction, so one listener can see which object each dialog was shown for. A null listener
 * makes clicks do nothing, and the one-argument constructor stores a null object.
 */
package com.weltero.etc.util;

import android.content.DialogInterface;

public class AlertDialogClick implements DialogInterface.OnClickListener
{
    public interface AlertDialogClickListener
    {
        void onClick(DialogInterface dialog, int which, Object obj);
    }

    public AlertDialogClick(AlertDialogClickListener listener)
    {
        this(listener, null);
    }
    public AlertDialogClick(AlertDialogClickListener listener, Object obj)
    {
        m_listener = listener;
        m_object = obj;
    }

    public Object getObject()
    {
        return m_object;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if ( m_listener != null )
            m_listener.onClick(dialog, which, m_object);
    }

    private AlertDialogClickListener m_listener;
    private Object m_object;
}
