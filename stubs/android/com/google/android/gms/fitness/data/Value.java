// Stand-in for Google Fit's Value: the value of one field of a data point, an int or a float by the field's
// format.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private boolean set;
    private int intValue;
    private float floatValue;

    Value(int format) {
        this.format = format;
    }

    void setInt(int value) {
        intValue = value;
        set = true;
    }

    void setFloat(float value) {
        floatValue = value;
        set = true;
    }

    public int asInt() {
        return intValue;
    }

    public float asFloat() {
        return floatValue;
    }

    public String asString() {
        return toString();
    }

    @Override
    public String toString() {
        if (!set) {
            return "unset";
        }
        return format == Field.FORMAT_INT32 ? Integer.toString(intValue) : Float.toString(floatValue);
    }
}
