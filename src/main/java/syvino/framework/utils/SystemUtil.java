/*
 * Gathers device and platform facts for the app: a one-line phone description, the platform API
 * level, whether the device looks rooted, free space on the data partition and whether an
 * importance value counts as background, and it also sets up StrictMode and exits the process. The
 * description, API level and root status are computed once under the shared SYNC_OBJECT lock and
 * then served from static fields. The manufacturer is cached the same way. getPhoneString pulls in
 * the manufacturer, root status and app version. Root detection runs three probes in order, and
 * the last one starts a process through the nested ExecShell helper.
 */
package syvino.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.util.Log;

import com.google.common.base.Strings;

import syvino.framework.configurations.EnvironmentType;
import syvino.framework.configurations.FrameworkConfig;
import syvino.framework.diagnostics.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

/*
===============================================================================
 Class
===============================================================================
*/

public final class SystemUtil
{

    // ===========================================================================
    // Constants
    // ===========================================================================

    private static final Object SYNC_OBJECT = new Object();


    // ===========================================================================
    // Members
    // ===========================================================================

    private static String phoneString = null;
    /**
     * Cached by getManufacturer; it is set to "N/A" rather than left empty when the lookup fails.
     */
    private static String manufacturer = null;
    /**
     * Boxed so that null can mean "not yet computed". It becomes non-null on the first call to
     * getAndroidSdkVersion.
     */
    private static Integer androidSdkVersion = null;
    private static Integer appTargetSdkVersion = null;
    /**
     * Null until isDeviceRooted runs once. After that it holds the first verdict for the life of
     * the process.
     */
    private static Boolean isDeviceRooted = null;


    // ===========================================================================
    // Methods
    // ===========================================================================

    /**
     * Run finalizers and kill app's process
     */
    public static void terminate() 
    {
        // Exit status 0 reports a normal exit. The call does not return to the caller.
        System.exit(0);
    }
    
    /**
     * Returns a string of phone specifications
     */
    public static String getPhoneString(Context context)
    {
        // Java monitors are reentrant, so the nested isDeviceRooted call can take the same lock
        // again without deadlocking. The lock is held through that call's disk check and process
        // start, so other callers wait meanwhile.
        synchronized (SYNC_OBJECT) 
        {
            if (Strings.isNullOrEmpty(phoneString))
            {
                try
                {
                    phoneString = StringUtil.format("Manuf: %s | Model: %s | OS: %s | App Version: %s | Rooted: %s", 
                                                SystemUtil.getManufacturer(), 
                                                Build.MODEL, 
                                                Build.VERSION.RELEASE, 
                                                AppUtil.getInstalledAppVersionName(context), 
                                                SystemUtil.isDeviceRooted());
                }
                catch (Throwable thr)
                {
                    // Any failure, for example in the app version lookup, lands here and leaves
                    // phoneString empty for the finally block to fill.
                    if (LogManager.getVerboseLogging()) Log.d(LogManager.logTag, "Failed to get phone string.", thr);
                }
                finally
                {
                    // "N/A" is non-empty, so a failed build is cached too, and later calls return
                    // "N/A" without retrying.
                    if (Strings.isNullOrEmpty(phoneString)) phoneString = "N/A";
                }
            }
        }

        return phoneString;
    }
    
    public static int getAndroidSdkVersion()
    {
        synchronized (SYNC_OBJECT) 
        { 
            if (androidSdkVersion == null)
            {
                try
                {
                    // The SDK_INT field is read by reflection. If it is missing, the code falls
                    // back to parsing the string Build.VERSION.SDK.
                    Field sdkVersionField = Build.VERSION.class.getDeclaredField("SDK_INT");
        
                    if (sdkVersionField != null) androidSdkVersion = (Integer)sdkVersionField.getInt(null);
                }
                catch (NoSuchFieldException nsfEx)
                {
                    // Ignored; falls back to Build.VERSION.SDK below
                }
                catch (Throwable thr)
                {
                    if (LogManager.getVerboseLogging()) Log.d(LogManager.logTag, "Failed to get sdk integer field.", thr);
                }
    
                // This fallback runs only when reflection produced nothing, whether the field was
                // absent or reading it threw.
                if (androidSdkVersion == null)
                {
                    try
                    {
                        androidSdkVersion = Integer.parseInt(Build.VERSION.SDK);
                    }
                    catch (Throwable thr)
                    {
                        if (LogManager.getVerboseLogging()) Log.d(LogManager.logTag, "Failed to get android sdk version " + Build.VERSION.SDK, thr);
                    }
                    finally
                    {
                        // Because of this finally, the method never returns null, even when
                        // Build.VERSION.SDK does not parse as an integer.
                        if (androidSdkVersion == null) androidSdkVersion = 4; // default = 4
                    }
                }
            }
        }

        return androidSdkVersion;    
    }
    
    /**
     * The caller's assignment decides T. Generics are erased, so a wrong T fails with
     * ClassCastException at the caller's assignment, not inside this try. A null context or an
     * empty name returns null without a lookup.
     */
    public static <T> T getSystemService(Context context, String serviceName)
    {
        @SuppressWarnings("unchecked")
        T object = null;

        if ((context != null) && 
            !Strings.isNullOrEmpty(serviceName))
        {
            try
            {
                object = (T)context.getSystemService(serviceName);
            }
            catch (Throwable e)
            {
                // Failures are logged as warnings and the method returns null, so callers must
                // check for null.
                LogManager.logWarning(e, "Failed to get system service %s.", serviceName);
            }
        }

        return object;
    }

    /**
     * Only IMPORTANCE_FOREGROUND and IMPORTANCE_VISIBLE return false. Every other importance
     * value, including unknown ones, returns true.
     */
    public static boolean isAppImportanceBackground(int appImportance)
    {
        boolean result = true;

        switch (appImportance)
        {
            case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
            case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
            {
                result = false;

                break;
            }
            default:
            {
                result = true;
            }
        }

        return result;
    }

    public static void strictModeSetup(FrameworkConfig config)
    {
        // Policies are installed only for a LOCAL environment with a non-null config and an API
        // level of at least 9. In all other cases the method does nothing.
        if (SystemUtil.hasDonut() && (Build.VERSION.SDK_INT >= 9) && 
            (config != null) && (EnvironmentType.LOCAL == config.getEnvironmentType()))
        {
            try
            {
                // All thread violations are detected except disk reads and writes, which are
                // permitted, and each violation is logged.
                StrictMode.ThreadPolicy.Builder policyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll().
                                                                                                      permitDiskReads().
                                                                                                      permitDiskWrites().
                                                                                                      penaltyLog();

                // The screen flash is added only from API level 11 upward.
                if (SystemUtil.hasHoneycomb())
                {
                    policyBuilder.penaltyFlashScreen();
                } // if

                StrictMode.setThreadPolicy(policyBuilder.build());
            }
            catch (Throwable e)
            {
                LogManager.logVerbose(e, "Failed to setup thread policy for strict mode.");
            } // try/catch

            // Each policy has its own try block, so a failure setting the thread policy still lets
            // the VM policy be installed.
            try
            {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
            }
            catch (Throwable e)
            {
                LogManager.logVerbose(e, "Failed to setup vm policy for strict mode.");
            } // try/catch
        } // if
    }

    public static boolean deviceHasEnoughStorage()
    {
        ///////////////////////////////////////////////////////////////////////
        // Local
        ///////////////////////////////////////////////////////////////////////

        final long DEVICE_STORAGE_THRESHOLD_BYTES = 1024 * 1024 * 4; // 4 MB in bytes
        // Defaults to true, so the result stays true if the check is skipped.
        boolean status = true;

        long blockSize = 0;
        long numAvailBlocks = 0;
        long numBytesAvail = 0;

        ///////////////////////////////////////////////////////////////////////
        // Work
        ///////////////////////////////////////////////////////////////////////

        if (0 < DEVICE_STORAGE_THRESHOLD_BYTES)
        {
            try
            {
                File path = Environment.getDataDirectory();

                StatFs stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
                numAvailBlocks = stat.getAvailableBlocks();

                // Example: a block size of 4096 with 1024 free blocks gives 4,194,304 bytes.
                numBytesAvail = numAvailBlocks * blockSize;
            }
            catch (Throwable thr)
            {
                if (LogManager.getVerboseLogging())
                {
                    LogManager.logVerbose(thr, "Failed to check if device has enough storage.");
                }
            } // try/catch

            // The comparison is strictly greater than. In the example above, 4,194,304 equals the
            // threshold, so the result is false. If StatFs threw, numBytesAvail is still 0 and the
            // result is also false.
            status = (numBytesAvail > DEVICE_STORAGE_THRESHOLD_BYTES);

            if (!status && LogManager.getVerboseLogging())
            {
                LogManager.logDebug("Device doesn't have enough storage. Threshold=" + DEVICE_STORAGE_THRESHOLD_BYTES + ", BlockSize=" + blockSize + ", AvailBlocks=" + numAvailBlocks + ", NumBytesAvail=" + numBytesAvail);
            }
        } // if

        return status;
    }

    private static boolean hasDonut()
    {
        boolean result = false;

        try
        {
            // The level comes from parsing the string form of the SDK version. A parse failure is
            // logged as an error and gives false.
            result = (Integer.parseInt(Build.VERSION.SDK) >= 4);
        }
        catch (Throwable e)
        {
            LogManager.logError(e, "Failed to determine if device is running at least donut");
        } // try/catch

        return result;
    }

    public static boolean hasHoneycomb()
    {
        // hasDonut is evaluated first and short-circuits, so SDK_INT is read only after that check
        // passes.
        return (SystemUtil.hasDonut() && (Build.VERSION.SDK_INT >= 11));
    }

    /**
     * Note: this function is not instant and involves disk IO!!!
     */
    public static boolean isDeviceRooted()
    {
        synchronized (SYNC_OBJECT)
        {
            // The probes run from cheapest to most expensive: a field read, then a file check,
            // then a process start. The first probe that returns true stops the rest.
            if (isDeviceRooted == null)
            {
                // Check method 1
                if (checkRootMethod1()) isDeviceRooted = true;
                // Else check method 2
                else if (checkRootMethod2()) isDeviceRooted = true;
                // Else check method 3
                else if (checkRootMethod3()) isDeviceRooted = true;
                // Else default
                else isDeviceRooted = false;
            }
        }

        return isDeviceRooted;
    }

    private static boolean checkRootMethod1()
    {
        boolean result = false;

        try
        {
            String buildTags = Build.TAGS;

            // The device counts as rooted when the build tags contain "test-keys".
            if (!Strings.isNullOrEmpty(buildTags) && buildTags.contains("test-keys")) result = true;
        }
        catch (Throwable e) {}

        return result;
    }

    private static boolean checkRootMethod2()
    {
        boolean result = false;

        try
        {
            // This probe checks only whether a file exists at this fixed path. It does not read
            // the file.
            File file = new File("/system/app/Superuser.apk");

            if (file.exists()) result = true;
        }
        catch (Throwable t) {}

        return result;
    }

    private static boolean checkRootMethod3()
    {
        boolean result = false;

        try
        {
            ExecShell shell = new ExecShell();
            // executeCommand is static, so the call does not depend on the shell instance created
            // above.
            ArrayList<String> response = shell.executeCommand(ExecShell.SHELL_CMD.check_su_binary);

            // Only a non-empty list counts, because the lookup utility prints a path only when
            // the binary is found. Null is returned only when the process could not be started.
            if ((response != null) && !response.isEmpty()) result = true;
        }
        catch (Throwable t) {}

        return result;
    }

    private static String getManufacturer()
    {
        String result = null;

        // A cached non-empty value is returned without reflection. The method takes no lock of its
        // own.
        if (!Strings.isNullOrEmpty(SystemUtil.manufacturer)) result = SystemUtil.manufacturer;
        else
        {
            try
            {
                Field manufacturerField = Build.class.getDeclaredField("MANUFACTURER");

                // Build.MANUFACTURER is read by reflection, so a missing field falls through to
                // the "N/A" default instead of failing.
                if (manufacturerField != null) SystemUtil.manufacturer = (String)manufacturerField.get(null);
            }
            catch (NoSuchFieldException nsfEx)
            {
                // Ignored; defaults to N/A below
            }
            catch (Throwable thr)
            {
                if (LogManager.getVerboseLogging()) Log.d(LogManager.logTag, "Failed to get manufacturer. Exception " + thr.toString());
            }
            finally
            {
                if (Strings.isNullOrEmpty(SystemUtil.manufacturer)) SystemUtil.manufacturer = "N/A"; // default = N/A
            }

            result = SystemUtil.manufacturer;
        } // if

        return result;
    }

    // ===========================================================================
    // Private class
    // ===========================================================================

    private static final class ExecShell 
    {

        public static enum SHELL_CMD 
        {
            /**
             * The command is a program path plus one argument. It is passed to exec as an array,
             * so no shell parses it.
             */
            check_su_binary(new String[] { "/system/xbin/which", "su" });

            String[] command;

            /**
             * Stores the argument array as given. executeCommand passes it to exec unchanged.
             */
            SHELL_CMD(String[] command)
            {
              this.command = command;
            }
        }
 
        public ExecShell()
        {
        }
 
        /**
         * Returns null only if the process fails to start. Otherwise it returns the lines read
         * from standard output, which may be a partial list if reading failed. Standard error is
         * not read.
         */
        public static ArrayList<String> executeCommand(SHELL_CMD shellCmd)
        {
            ArrayList<String> fullResponse = new ArrayList<String>();
            BufferedReader r = null;
            InputStream inputStream = null;

            Process process = null;

            try
            {
              // Exec failure is caught as Exception and turned into null, which callers read as
              // "could not run".
              process = Runtime.getRuntime().exec(shellCmd.command);
            }
            catch (Exception e) 
            {
                return null;
            }

            try
            {
                inputStream = process.getInputStream();

                r = new BufferedReader(new InputStreamReader(inputStream));
 
                String line = "";

                // Reading ends when readLine returns null, which happens once the process closes
                // its output.
                while ((line = r.readLine()) != null) 
                {
                    if (LogManager.getVerboseLogging()) LogManager.logVerbose("--> Line received: " + line);
                    fullResponse.add(line);
                } // while
            }
            catch (Throwable thr)
            {
                if (LogManager.getVerboseLogging()) LogManager.logVerbose(thr, "Failed to read response from shell command.");
            }
            finally
            {
                // Both the stream and the reader are closed, each in its own try, so a failure on
                // one close does not skip the other.
                if (inputStream != null) try { inputStream.close(); } catch (Throwable thr) { }
                if (r != null) try { r.close(); } catch (Throwable thr) { }
            }
 
            // This is logged after the streams close, so it shows the final list even when reading
            // stopped early.
            if (LogManager.getVerboseLogging()) LogManager.logVerbose("--> Full response was: "+fullResponse);

            return fullResponse;
        }
    }

} // class
