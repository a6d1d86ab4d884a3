package my.com.elnefen.SSMobileAndroidUtilEngine.js.engine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

/**
 * A value a script evaluated to.
 */
public final class ScriptValue {

    private final Object value;

    public ScriptValue(Object value) {
        this.value = value;
    }

    /**
     * The value as JavaScript converts it to a boolean.
     */
    public boolean booleanValue() {
        return Context.toBoolean(value);
    }

    /**
     * The value as JavaScript converts it to a string; null for null and undefined.
     */
    @Override
    public String toString() {
        return (value == null || Undefined.isUndefined(value)) ? null : Context.toString(value);
    }
}
