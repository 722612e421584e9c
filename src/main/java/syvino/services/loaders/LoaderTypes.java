/*
 * Lists the loader kinds, each with a fixed integer code from 0 to 6. isMatch converts any object
 * with TypeUtil.toInt and compares it to that code.
 */
package syvino.services.loaders;

import syvino.framework.AbstractBaseEnum;
import syvino.framework.utils.TypeUtil;

/**
 * Loader types.
 */
public enum LoaderTypes implements AbstractBaseEnum<Integer>
{
    APPLIST(0),
    APPSWRAPPER(1),
    RECOMMENDED(2),
    LIST_OF_APP(3),
    SEARCH(4),
    APP_DETAIL(5),
    APP_USER_DETAIL(6);

    private int value;

    private LoaderTypes(final int value)
    {
        this.value = value;
    }

    public final Integer getValue()
    {
        return this.value;
    }

    public final boolean isMatch(final Object value)
    {
        return this.value == TypeUtil.toInt(value);
    }

}
