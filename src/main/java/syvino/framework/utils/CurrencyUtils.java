package syvino.framework.utils;

import java.text.DecimalFormat;

public final class CurrencyUtils
{
    /**
     * @param pennies currency amount in pennies
     * @return Dollar amount formatted with a leading "$" and two decimals
     */
    public static String penniesToDollars(final long pennies)
    {
        // Example: 1234 gives "$12.34", and -5 gives "$-0.05".
        final Double dollars = ((double) (pennies)) / 100.0;

        DecimalFormat df = new DecimalFormat("#0.00");

        return "$" + df.format(dollars);
    }
}
