/*
 * Holds one Helper instance shared through a static field.
 */
package app.locale;

import common.Helper;

public abstract class SharedHelpers {
    public static final Helper helper = new Helper();
}
