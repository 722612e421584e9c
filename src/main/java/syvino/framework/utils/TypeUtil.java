package syvino.framework.utils;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
===============================================================================
 Class
===============================================================================
*/

public final class TypeUtil
{

    // ===========================================================================
    // Methods
    // ===========================================================================

    public static Boolean toBoolean(Object data)
    {
        // Values of the target type pass through. Anything else is parsed from toString(), so null
        // input throws NullPointerException. Boolean.valueOf never throws and gives false for any
        // text other than "true" in any case.
        return (data instanceof Boolean) ? (Boolean)data : Boolean.valueOf(data.toString());
    } // toBoolean

    public static Byte toByte(Object data)
    {
        // Unparsable or out-of-range text throws NumberFormatException. For example, "300" fails
        // for Byte.
        return (data instanceof Byte) ? (Byte)data : Byte.valueOf(data.toString());
    } // toByte

    public static Short toShort(Object data)
    {
        return (data instanceof Short) ? (Short)data : Short.valueOf(data.toString());
    } // toShort

    public static Integer toInt(Object data)
    {
        return (data instanceof Integer) ? (Integer)data : Integer.valueOf(data.toString());
    } // toInt

    public static Long toLong(Object data)
    {
        return (data instanceof Long) ? (Long)data : Long.valueOf(data.toString());
    } // toLong

    public static Float toFloat(Object data)
    {
        return (data instanceof Float) ? (Float)data : Float.valueOf(data.toString());
    } // toFloat

    public static Double toDouble(Object data)
    {
        return (data instanceof Double) ? (Double)data : Double.valueOf(data.toString());
    } // toDouble

    public static BigDecimal toDecimal(Object data)
    {
        // Parsing from the string keeps the exact decimal digits given.
        return (data instanceof BigDecimal) ? (BigDecimal)data : new BigDecimal(data.toString());
    } // toDecimal

    public static Date toDate(Object date) throws ClassCastException, ParseException
    {
        return (date instanceof Date) ? (Date)date : DateUtil.toDate(date);
    }

    public static Date toWebUTCDate(Object date) throws ClassCastException, ParseException
    {
        return (date instanceof Date) ? (Date)date : DateUtil.toWebUTCDate(date);
    }

    /**
     * Returns a List<Integer>, not an array. "1,2,3" gives [1, 2, 3]. "1, 2" or "" throws
     * NumberFormatException because parts are not trimmed. Non-String input throws
     * ClassCastException.
     */
    public static Object toArrayOfInt(Object objArray)
    {
        List<Integer> arrayList = new ArrayList<Integer>();
        String[] strSplit = ((String)objArray).split(",");

        if (strSplit == null) return arrayList;

        for (String str : strSplit)
        {
            Integer i = TypeUtil.toInt((Object)str);
            arrayList.add(i);
        }

        return arrayList;
    }

    public static Object toArrayOfLong(Object objArray)
    {
        List<Long> arrayList = new ArrayList<Long>();
        String[] strSplit = ((String)objArray).split(",");

        if (strSplit == null) return arrayList;

        for (String str : strSplit)
        {
            Long l = TypeUtil.toLong((Object)str);
            arrayList.add(l);
        }

        return arrayList;
    }

    /**
     * Returns String[]. split drops trailing empty parts, so "a,b,," gives ["a", "b"].
     */
    public static Object toArrayOfString(Object objArray)
    {
        return ((String)objArray).split(",");
    }

    /// <summary>
    /// Construct a Type using the specified name.
    /// </summary>
    /// <param name="typeName">The name of the type to return.</param>
    /// <param name="classLoader">A class loader to use to resolve the type.  This should be the instance used within dynamically loaded jar for types from those jars.</param>
    /// <returns>The type that was loaded upon success, null otherwise.</returns>
    public static Type getTypeFromString(String typeName, ClassLoader classLoader)
    {
        Class<?> classType = null;

        // The literal "null" is treated like an empty name, and null is returned.
        if (!Strings.isNullOrEmpty(typeName) && !typeName.equals("null"))
        {
            try
            {
                // initialize=true runs static initializers. Only ClassNotFoundException is caught,
                // so initializer errors propagate.
                classType = Class.forName(typeName, true, classLoader);
            }
            catch (ClassNotFoundException e)
            {
                LogManager.logError(e, "Exception while attempting to get type for name: %s", typeName);
            }
        }

        return classType;
    }

    /// <summary>
    /// Get the class name of the specified object.
    /// </summary>
    /// <param name="obj">The object whose class name to return.</param>
    /// <returns>The class name, or "null" if the object or its name is null or empty.</returns>
    public static String getClassName(Object obj)
    {
        String objectClassName = null;

        if (obj == null) objectClassName = "null";
        else
        {
            Class objClass = obj.getClass();

            objectClassName = objClass.getName();

            if (Strings.isNullOrEmpty(objectClassName))
            {
                objectClassName = "null";
            }
        }

        return objectClassName;
    }

} // TypeUtil
