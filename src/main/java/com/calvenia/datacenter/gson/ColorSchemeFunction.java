/*
 * Implements a raw Function whose behavior is picked by the caseId fixed at construction; apply
 * switches on that id. ProxyBeanAdapterFactory uses case 0 as the computeIfAbsent mapper for its
 * field-name cache, while the other cases cast the argument to DynamicScheme.
 */
package com.calvenia.datacenter.gson;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class ColorSchemeFunction implements Function {
    public final int caseId;

    public ColorSchemeFunction(int caseId) {
        this.caseId = caseId;
    }

    /**
     * Ignores the MaterialDynamicColors argument; only caseId is kept, so this acts like the
     * one-argument constructor.
     */
    public ColorSchemeFunction(MaterialDynamicColors colors, int caseId) {
        this.caseId = caseId;
    }

    @Override
    public Object apply(Object dynamicScheme) {
        switch (caseId) {
            case 0:
                // Expects a Class and returns its collected serialized field names, which
                // ProxyBeanAdapterFactory then caches per type.
                return ProxyBeanAdapterFactory.getKnownNames((Class) dynamicScheme);
            case 2:
            case 4:
            case 20: {
                ((DynamicScheme) dynamicScheme).getClass();
                throw null;
            }
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
            case 18:
            case 22:
            case 25:
            case 27: {
                DynamicScheme scheme = (DynamicScheme) dynamicScheme;
                throw null;
            }
            case 28: {
                DynamicScheme scheme = (DynamicScheme) dynamicScheme;
                // Builds a DynamicColor named background whose two function arguments are new
                // instances with cases 21 and 22.
                return new DynamicColor("background", new ColorSchemeFunction(21), new ColorSchemeFunction(22), true, null, null, null, null);
            }
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 16:
            case 19:
            case 21:
            case 23:
            case 24:
            case 26:
            default: {
                ((DynamicScheme) dynamicScheme).getClass();
                return null;
            }
        }
    }
}
