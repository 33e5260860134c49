// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.math.BigDecimal;

/**
 * An exact decimal value of a given precision and scale.
 */
public class DecimalNumber {
    final BigDecimal value;

    DecimalNumber(BigDecimal value) {
        this.value = value;
    }

    public String getString() {
        return value.toPlainString();
    }
}
