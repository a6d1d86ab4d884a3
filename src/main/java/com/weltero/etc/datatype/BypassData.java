package com.weltero.etc.datatype;

/**
 * Pairs a command string with a class name in two public, mutable fields set by the constructor.
 */
public class BypassData {
    public String m_strCmd;
    public String m_strClassName;

    public BypassData(final String aStrCmd, final String aClassName) {
        m_strCmd        = aStrCmd;
        m_strClassName  = aClassName;
    }
}
