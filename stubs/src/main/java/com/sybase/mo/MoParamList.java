// Replacement of the messaging client (stubs/): the parameters of a remote call, in order.
package com.sybase.mo;

import java.util.ArrayList;
import java.util.List;

public class MoParamList {
    final List<MoParam> params = new ArrayList<MoParam>();

    /** The parameter of that name, or null. */
    public MoParam getParamByName(String name) {
        for (MoParam param : params) {
            if (param.name.equals(name)) {
                return param;
            }
        }
        return null;
    }
}
