package com.norsavia.core;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ParameterList {
    private int count;
    public Object[] values;

    /**
     * Every value costs 8 bytes plus its payload: an Integer is 12, the UTF-8 string "ab" is 10.
     * Unlisted types count only the 8.
     */
    private static int sizeOfObject(Object o) throws UnsupportedEncodingException {
        int size = 8;

        if (o instanceof Integer)
            size += 4;
        if (o instanceof Boolean)
            size += 4;
        if (o instanceof Long)
            size += 8;
        if (o instanceof Byte)
            size += 1;
        if (o instanceof Character)
            size += 2;
        if (o instanceof Short)
            size += 2;
        if (o instanceof Double)
            size += 8;
        if (o instanceof Float)
            size += 4;
        if (o instanceof String) {
            size += ((String) o).getBytes("UTF-8").length;
        }
        if (o instanceof ObjectHandle) {
            size += 8;
        }
        if (o instanceof Vector) {
            size += sizeOfVector((Vector) o);
        }
        if (o instanceof ParameterList) {
            size += ((ParameterList) o).getSize();
        }

        return size;
    }

    /**
     * A vector adds 4 of its own, so an empty vector counts 12 as an element.
     */
    private static int sizeOfVector(Vector<?> v) throws UnsupportedEncodingException {
        int result = 4;
        for (int i = 0; i < v.size(); ++i)
            result += sizeOfObject(v.elementAt(i));
        return result;
    }

    public int getCount() {
        return count;
    }

    /**
     * Base of 4 plus the first count values only; an empty list is 4, and nested lists recurse.
     */
    public int getSize() throws UnsupportedEncodingException {
        int count = 4;
        for (int i = 0; i < this.count; ++i)
            count += sizeOfObject(values[i]);

        return count;
    }
}
