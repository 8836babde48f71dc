/*
 * Starts and stops external SDKs bundled with the host app. It covers InsightCore, the Tutela SDK
 * reached through SDKFactory, and the Cuebiq and Tenjin SDKs, which are reached only by
 * reflection. Each one is gated on a ClientConfig enable flag plus
 * ConsentUtils.areConditionsAccepted against that SDK's own condition set, and a failed gate
 * switches a running SDK off rather than just skipping it. The Tutela result arrives
 * asynchronously: initTutela stores the advertising ID in aaid and registers
 * deploymentKeyReceiver, which later hands that ID to the SDK and unregisters itself. Cuebiq calls
 * share cuebiqClass, which only initCuebiq assigns. The private static helpers rebuild class
 * names, method names and keys from the keyBytes table and the mix state, and the static block
 * fills these before any method runs.
 */
package com.calldorado.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.callerid.ArrayMixer;
import app.callerid.PayloadTable;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.analytics.AnalyticsEvents;
import com.calldorado.tutela.sdk.framework.SDKFactory;
import com.qualityinfo.InsightCore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class ThirdPartyLibraries {
    /**
     * Assigned once in the static block to the simple class name and used as the logging tag by
     * every method.
     */
    private static final String TAG;

    /**
     * Used as the argument to the reflective SDK calls and for PackageManager lookups. InsightCore
     * and Tutela are given its application context instead.
     */
    private final Context context;
    /**
     * Supplies the enable flags and the accepted and required condition sets. The Tenjin callback
     * also writes back into it through setTenjinRun and setTenjinCampaignId.
     */
    private ClientConfig clientConfig;
    /**
     * Stays null until initCuebiq finds an API key and the class. While it is null,
     * invokeCuebiqCallback and disableCuebiq do nothing.
     */
    private Class cuebiqClass;
    /**
     * Overwritten by every initTutela call. The receiver reads it only when the broadcast arrives,
     * so the most recent initTutela value is the one that is used.
     */
    private String aaid = "";
    /**
     * Registered through the Tutela SDK by initTutela with the "SdkDeploymentKeyBroadcast" filter.
     * It handles one broadcast per registration and then unregisters itself.
     */
    private final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context receiverContext, Intent intent) {
            try {
                SDKFactory.getTheSDK();
                // The extra defaults to false, so a broadcast that lacks it is handled as a failed
                // initialization.
                if (intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false)) {
                    CalldoradoLogger.info(ThirdPartyLibraries.TAG, "Tutela SDK successfully initialized. Setting ID");
                    // With no stored ID, the ID is fetched asynchronously, and setAaid runs in the
                    // fetcher callback, possibly after onReceive has returned.
                    if (aaid == null) {
                        new AdvertisingIdFetcher(receiverContext, new AdvertisingIdFetcher.AdvertisingIdCallback() {
                            @Override
                            public final void onAdvertisingIdReceived(String advertisingId) {
                                // The callback passes receiverContext itself to setAaid, while the
                                // stored-ID branch below passes its application context.
                                if (receiverContext != null) {
                                    SDKFactory.getTheSDK().setAaid(advertisingId, receiverContext);
                                }
                            }
                        }).execute();
                    } else {
                        SDKFactory.getTheSDK().setAaid(aaid, receiverContext.getApplicationContext());
                    }
                } else {
                    CalldoradoLogger.info(ThirdPartyLibraries.TAG, "Tutela SDK not successfully initialized.");
                }
            } catch (Exception e) {
                // SDK errors are printed and swallowed here so that the unregister call after the
                // try still runs.
                e.printStackTrace();
            }
            // This sits outside the try, so it runs after both success and failure. An exception
            // thrown by this call itself is not caught.
            SDKFactory.getTheSDK().unRegisterReceiver(receiverContext, ThirdPartyLibraries.this.deploymentKeyReceiver);
        }
    };


    /**
     * Only stores its arguments. No SDK is touched until one of the init methods is called.
     */
    public ThirdPartyLibraries(Context context, ClientConfig configuration) {
        this.context = context;
        clientConfig = configuration;
    }

    /**
     * The answer depends only on whether ConsentUtils finds the named class in the app, not on
     * configuration or consent.
     */
    public static boolean isCuebiqAvailable() {
        return ConsentUtils.isClassPresent("");
    }

    /**
     * Method to start P3
     */
    public final void initP3() {
        // Both the P3 flag and acceptance of the P3 conditions are required.
        boolean conditionsMet = clientConfig.isP3Enabled() && ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getP3Conditions());
        if (!conditionsMet) {
            // When the gate fails but InsightCore is already running, each of the five services is
            // switched off one by one. InsightCore itself stays initialized.
            if (InsightCore.isInitialized()) {
                InsightCore.setConnectivityTestEnabled(false);
                InsightCore.setCoverageMapperServiceEnabled(false);
                InsightCore.setVoiceServiceEnabled(false);
                InsightCore.setAppUsageServiceEnabled(false);
                InsightCore.setTrafficAnalyzerEnabled(false);
                CalldoradoLogger.info(TAG, "Deactivating P3");
                return;
            }
            // The condition check is evaluated again here only to build the log message.
            CalldoradoLogger.debug(TAG, "P3 not initialized. Here are the conditions: isP3Enabled = " + clientConfig.isP3Enabled() + ", conditionsAccepted = " + ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getP3Conditions()) + ", P3 isInitialized = " + InsightCore.isInitialized());
            return;
        }
        try {
            // This runs on every call that passes the gate, so calling initP3 repeatedly re-runs
            // InsightCore.init with the application context and PayloadTable.payload.
            InsightCore.init(context.getApplicationContext(), PayloadTable.payload);
            CalldoradoLogger.info(TAG, "P3 GUID: " + InsightCore.getGUID());
            AnalyticsEvents.trackEvent(context, "");
            // Services are enabled only if init actually left the SDK initialized. Each setter
            // runs only when its getter reports the service as off, so services that are already
            // on are left untouched.
            if (InsightCore.isInitialized()) {
                CalldoradoLogger.info(TAG, "P3 is initialized!");
                if (!InsightCore.getConnectivityTestEnabled()) {
                    InsightCore.setConnectivityTestEnabled(true);
                }
                if (!InsightCore.getCoverageMapperServiceEnabled()) {
                    InsightCore.setCoverageMapperServiceEnabled(true);
                }
                if (!InsightCore.getVoiceServiceEnabled()) {
                    InsightCore.setVoiceServiceEnabled(true);
                }
                if (!InsightCore.getAppUsageServiceEnabled()) {
                    InsightCore.setAppUsageServiceEnabled(true);
                }
                if (!InsightCore.getTrafficAnalyzerEnabled()) {
                    InsightCore.setTrafficAnalyzerEnabled(true);
                }
            }
        } catch (Exception e) {
            // An exception partway through can leave some services enabled and others not.
            e.printStackTrace();
        }
    }

    public final void initTutela(String advertisingId) {
        // The ID is stored before the gate is checked, so it is kept even when Tutela ends up
        // disabled.
        aaid = advertisingId;
        // Requires the Tutela flag, acceptance of the Tutela conditions and API level 17 or
        // higher.
        if (clientConfig.isTutelaEnabled() && ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTutelaConditions()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            SDKFactory.getTheSDK();
            IntentFilter intentFilter = new IntentFilter("SdkDeploymentKeyBroadcast");
            // Registering before the initialize call puts the receiver in place for any
            // deployment-key broadcast that initialization triggers.
            SDKFactory.getTheSDK().registerReceiver(context, deploymentKeyReceiver, intentFilter);
            try {
                // The API key comes from decryptString and is interned. If decryption or
                // initialization throws, the catch below logs the error and the receiver stays
                // registered.
                SDKFactory.getTheSDK().initializeWithApiKey(decryptString("", '\ue186', "", "", 0).intern(), context.getApplicationContext());
                CalldoradoLogger.info(TAG, "Tutela is initialized!");
                AnalyticsEvents.trackEvent(context, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Failing the gate stops the service when it is active. Otherwise the method only logs
            // why nothing started.
            if (SDKFactory.getTheSDK().isAnaServiceActive(context)) {
                CalldoradoLogger.info(TAG, "Tutela stopped!");
                SDKFactory.getTheSDK().stopAnaService();
                return;
            }
            CalldoradoLogger.debug(TAG, "Tutela not initialized. Here are the conditions: isTutelaEnabled = " + clientConfig.isTutelaEnabled() + ", conditionsAccepted = " + ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTutelaConditions()) + ", Build SDK " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Invokes Cuebiq's onRequestPermissionsResult reflectively.
     */
    public final void invokeCuebiqCallback() {
        try {
            // Does nothing when initCuebiq has not assigned cuebiqClass.
            if (cuebiqClass != null) {
                // Looks up a one-parameter method whose parameter type is loaded by a name built
                // from decodeBytes. It is invoked statically (null receiver) with the context.
                Method declaredMethod = cuebiqClass.getDeclaredMethod("onRequestPermissionsResult", new Class[]{
                        Class.forName(decodeBytes(keyBytes[38], keyBytes[38], (byte) (keyBytes[38] + 1)))
                });
                declaredMethod.invoke(null, new Object[]{context});
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            CalldoradoLogger.error(TAG, "Cuebiq reflection check failed with: " + exception.toString());
            return;
        }
    }

    /**
     * Follows the same reflective pattern as invokeCuebiqCallback but calls disableSDKCollection.
     * initCuebiq calls it whenever Cuebiq is disabled or its conditions fail.
     */
    public final void disableCuebiq() {
        try {
            if (cuebiqClass != null) {
                Method declaredMethod = cuebiqClass.getDeclaredMethod("disableSDKCollection", new Class[]{
                        Class.forName(decodeBytes(keyBytes[38], keyBytes[38], (byte) (keyBytes[38] + 1)))
                });
                declaredMethod.invoke(null, new Object[]{context});
                CalldoradoLogger.debug(TAG, "Disabling cuebiq sdk");
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            CalldoradoLogger.error(TAG, "Cuebiq reflection check failed with: " + exception.toString());
            return;
        }
    }

    /**
     * Initialises cuebiq in a reflective way if found in app's code and if conditions are correct
     */
    @SuppressWarnings("unchecked")
    public final void initCuebiq() {
        // Works as a flag: 1 while the class, ad-personalization and API-level checks pass, and
        // set to 0 by the first of them that fails.
        int versionCheck = 1;
        String apiKey = null;


        // In the disabled branch, Cuebiq is switched off (a no-op while cuebiqClass is null) and
        // the reasons are logged.
        if (!clientConfig.isCuebiqEnabled()) {
            CalldoradoLogger.info(TAG, "");
            try {
                // disableCuebiq catches its own reflection exceptions, so this try only sees
                // exceptions that escape it.
                disableCuebiq();
            } catch (Exception exception) {
                exception.printStackTrace();
                CalldoradoLogger.error(TAG, "Cuebiq disable reflection check failed with: " + exception.toString());
            }
            CalldoradoLogger.debug(TAG, "Cuebiq not initialized. Here are the conditions: isCuebiqEnabled = " + clientConfig.isCuebiqEnabled() + ", conditionsAccepted = " + ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getCuebiqConditions()) + ", Build SDK " + Build.VERSION.SDK_INT + " is < 17 isAdPersonalizationEnabled: " + ConsentUtils.isAdPersonalizationEnabled(context));
        } else {
            // Any one of these failing checks zeroes the flag.
            if ((!ConsentUtils.isClassPresent("")) || (!ConsentUtils.isAdPersonalizationEnabled(context)) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                versionCheck = 0;
            }

            // Both the flag and consent are needed. Otherwise control falls through to the disable
            // path at the end of the method.
            if (versionCheck != 0 && ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getCuebiqConditions())) {
                ApplicationInfo applicationInfo = null;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    String packageName;
                    // the package name is read through a reflective call on the context
                    try {
                        // The same keyBytes entry supplies both decodeBytes arguments, and one
                        // more than it supplies the third.
                        byte keyByte = keyBytes[38];
                        Class<?> contextClass = Class.forName(decodeBytes(keyByte, keyByte, (byte) (keyByte + 1)));
                        // This is the low bit of keySeed, so it is 0 or 1. With keySeed at 167
                        // from initKeyTables, 167 & 1 gives 1.
                        byte seedBit = (byte) (keySeed & 1);
                        // The method is looked up with no parameter types, invoked on context with
                        // no arguments, and its result is cast to String.
                        packageName = (String) contextClass.getMethod(decodeBytes(seedBit, seedBit, keyBytes[38]), (Class<?>[]) null).invoke(context, (Object[]) null);
                    } catch (Throwable failure) {
                        // Reflective invoke wraps the callee's exception in
                        // InvocationTargetException. Unwrapping with getCause rethrows the
                        // original exception instead of the wrapper.
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            // rethrow lets a checked throwable leave without a throws clause. The
                            // catch (Exception) below then ignores it, leaving applicationInfo
                            // null.
                            throw rethrow(cause);
                        }
                        throw rethrow(failure);
                    }
                    // GET_META_DATA is required, or applicationInfo.metaData is not filled in.
                    applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package is printed, while every other exception is dropped
                    // silently. Both leave applicationInfo null.
                    e.printStackTrace();
                } catch (Exception e) {
                }
                Bundle metaData = null;

                if (applicationInfo != null) {
                    metaData = applicationInfo.metaData;
                } else {
                    CalldoradoLogger.debug(TAG, "ApplicationInfo is null");
                }


                // Without metadata, apiKey stays null, and the block below treats that as having
                // no key.
                if (metaData != null) {
                    apiKey = metaData.getString("");
                } else {
                    CalldoradoLogger.debug(TAG, "Cuebiq metadata is null");
                }

                try {

                    if (apiKey == null) {
                        CalldoradoLogger.debug(TAG, "");
                    } else if (ConsentUtils.isClassPresent("")) {
                        CalldoradoLogger.info(TAG, "Cuebiq detected in the app");
                        // cuebiqClass is assigned before the reflective calls, so it remains set
                        // for disableCuebiq and invokeCuebiqCallback even if initialize throws.
                        cuebiqClass = ConsentUtils.getClassByName("");
                        try {
                            // initialize is invoked first, then an analytics event is tracked, and
                            // enableSDKCollection is invoked last. A failure in initialize skips
                            // the enable step.
                            Method method = cuebiqClass.getDeclaredMethod("initialize", new Class[]{
                                    Class.forName(decodeBytes(keyBytes[38], keyBytes[38], (byte) (keyBytes[38] + 1)))
                            });
                            method.invoke(null, new Object[]{context});
                            CalldoradoLogger.debug(TAG, "");
                            AnalyticsEvents.trackEvent(context, "");
                            Method declaredMethod = cuebiqClass.getDeclaredMethod("enableSDKCollection", new Class[]{
                                    Class.forName(decodeBytes(keyBytes[38], keyBytes[38], (byte) (keyBytes[38] + 1)))
                            });
                            declaredMethod.invoke(null, new Object[]{context});
                            CalldoradoLogger.debug(TAG, "Enabling cuebiq sdk");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            CalldoradoLogger.error(TAG, "Cuebiq reflection check failed with: " + exception.toString());
                        }
                    } else {
                        CalldoradoLogger.debug(TAG, "No Cuebiq SDK class detected");
                    }
                } catch (Exception exception) {
                    CalldoradoLogger.debug(TAG, "Cuebiq exception occurred");
                }
                // Returning here keeps the successful path out of the disable block below.
                return;
            }

            // if conditions weren't met
            CalldoradoLogger.info(TAG, "");
            try {
                // This conditions-failed path mirrors the disabled branch: a reflective disable
                // followed by the same diagnostic log.
                disableCuebiq();
            } catch (Exception exception) {
                exception.printStackTrace();
                CalldoradoLogger.error(TAG, "Cuebiq disable reflection check failed with: " + exception.toString());
            }
            CalldoradoLogger.debug(TAG, "Cuebiq not initialized. Here are the conditions: isCuebiqEnabled = " + clientConfig.isCuebiqEnabled() + ", conditionsAccepted = " + ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getCuebiqConditions()) + ", Build SDK " + Build.VERSION.SDK_INT + " is < 17 isAdPersonalizationEnabled: " + ConsentUtils.isAdPersonalizationEnabled(context));
        }

    }

    /**
     * Initializes Tenjin sdk in a reflective way if found in app and conditions are correct
     */
    @SuppressWarnings("unchecked")
    public final void initTenjin() {
        ApplicationInfo applicationInfo = null;
        // hasTenjinRun is part of the gate, so once a callback has called setTenjinRun, later
        // calls to initTenjin only log.
        if (clientConfig.isTenjinEnabled() && ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTenjinConditions()) && !clientConfig.hasTenjinRun()) {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName;
                // the package name is read through a reflective call on the context
                try {
                    byte keyByte = keyBytes[38];
                    Class<?> contextClass = Class.forName(decodeBytes(keyByte, keyByte, (byte) (keyByte + 1)));
                    byte seedBit = (byte) (keySeed & 1);
                    packageName = (String) contextClass.getMethod(decodeBytes(seedBit, seedBit, keyBytes[38]), (Class<?>[]) null).invoke(this.context, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(failure);
                }
                applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            Bundle metaData = null;
            if (applicationInfo != null) {
                metaData = applicationInfo.metaData;
            } else {
                CalldoradoLogger.debug(TAG, "ApplicationInfo is null");
            }
            String key = null;

            if (metaData != null) {
                // The Tenjin API key is read from the app's manifest meta-data. A missing key is
                // logged below and nothing else happens.
                key = metaData.getString("com.calldorado.TenjinAPIKey");
            } else {
                CalldoradoLogger.debug(TAG, "Tenjin metadata is null");
            }

            try {
                if (key != null) {

                    // Both classes must be present, because the proxy built below implements the
                    // Callback interface.
                    if (ConsentUtils.isClassPresent("com.tenjin.android.TenjinSDK")) {

                        if (ConsentUtils.isClassPresent("com.tenjin.android.Callback")) {
                            CalldoradoLogger.info(TAG, "Tenjin detected in the app");

                            Class tenjinClass = ConsentUtils.getClassByName("com.tenjin.android.TenjinSDK");
                            try {
                                Method method = tenjinClass.getDeclaredMethod("getInstance", new Class[]{
                                        Class.forName(decodeBytes(keyBytes[38], keyBytes[38], (byte) (keyBytes[38] + 1))),
                                        String.class
                                });
                                // The static getInstance takes the context and the key and returns
                                // the SDK instance that the later calls use.
                                Object tenjin = method.invoke(null, new Object[]{context, key});
                                // The field is looked up on the runtime class of the instance, and
                                // get(null) reads it as a static field.
                                Field sdkVersionField = tenjin.getClass().getDeclaredField("sdkVersion");
                                sdkVersionField.setAccessible(true);
                                CalldoradoLogger.info(TAG, "Tenjin version = " + sdkVersionField.get(null));
                                // Create proxy instance for Callback
                                Object callbackObject = Proxy.newProxyInstance(Class.forName("com.tenjin.android.Callback").getClassLoader(),
                                        new Class[]{Class.forName("com.tenjin.android.Callback")}, new InvocationHandler() {
                                            // Every call on the proxy lands here. Only onSuccess
                                            // does any work, and any other method logs and returns
                                            // null.
                                            @Override
                                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                                String methodName = method.getName();
                                                if ("onSuccess".equals(methodName)) {
                                                    // The run flag is set before the arguments are
                                                    // examined, so any onSuccess call, even one without
                                                    // arguments, blocks future initTenjin runs.
                                                    clientConfig.setTenjinRun();
                                                    if (args != null) {
                                                        // Arguments are read by position: 0 is the
                                                        // clicked-link flag, 1 is the first-session flag and
                                                        // 2 is the attribution map.
                                                        boolean clickedTenjinLink = (boolean) args[0];
                                                        boolean isFirstSession = (boolean) args[1];
                                                        Map<String, String> attributionProperties = (Map<String, String>) args[2];
                                                        StringBuilder result = new StringBuilder();
                                                        // Builds log text and keeps campaign_id. For a map
                                                        // {campaign_id=42}, it appends
                                                        // "key=campaign_id;value=42" plus a newline and
                                                        // stores "42" in clientConfig.
                                                        for (String key : attributionProperties.keySet()) {
                                                            result.append("key=").append(key).append(";").append("value=")
                                                                    .append(attributionProperties.get(key)).append("\n");
                                                            if ("campaign_id".equals(key))
                                                                clientConfig.setTenjinCampaignId(attributionProperties.get(key));
                                                        }
                                                        result.append("clickedTenjinLink=").append(clickedTenjinLink).append("\n")
                                                                .append("isFirstSession=").append(isFirstSession).append("\n");
                                                        CalldoradoLogger.info(TAG, "Tenjin callback = \n" + result.toString());
                                                        // Returns text such as "true tenjin is back!", built
                                                        // from the clicked-link flag.
                                                        return args[0] + " tenjin is back!";
                                                    } else {
                                                        CalldoradoLogger.info(TAG, "No arguments in the callback");
                                                        return null;
                                                    }
                                                } else {
                                                    CalldoradoLogger.debug(TAG, "No callback with overriding method called onSuccess");
                                                    return null;
                                                }
                                            }
                                        });

                                // Call .getDeeplink(Callback callback) method in Tenjin SDK
                                method = tenjin.getClass().getDeclaredMethod("getDeeplink", new Class[]{
                                        Class.forName("com.tenjin.android.Callback")
                                });
                                // The deeplink request with the proxy callback is issued before
                                // optIn and connect.
                                method.invoke(tenjin, new Object[]{callbackObject});


                                // Call optIn() and connect() tenjin tracking methods
                                method = tenjinClass.getMethod("optIn");
                                // getMethod finds public methods, inherited ones included, whereas
                                // the earlier lookups used getDeclaredMethod on the class itself.
                                method.invoke(tenjin);
                                method = tenjinClass.getMethod("connect");
                                method.invoke(tenjin);
                            } catch (Exception exception) {
                                // Any reflective failure here stops the remaining calls, so optIn
                                // or connect may never run.
                                exception.printStackTrace();
                                CalldoradoLogger.error(TAG, "Tenjin reflection check failed with: " + exception.toString());
                            }
                        } else {
                            CalldoradoLogger.debug(TAG, "No Tenjin callback interface detected");
                        }
                    } else {
                        CalldoradoLogger.debug(TAG, "No Tenjin SDK class detected");
                    }
                } else {
                    CalldoradoLogger.debug(TAG, "Tenjin key is null");
                }
            } catch (Exception exception) {
                // Exceptions from the outer checks are only logged, without a stack trace.
                CalldoradoLogger.debug(TAG, "Tenjin exception occurred");
            }
            return;
        } else {
            CalldoradoLogger.debug(TAG, "Tenjin not running. Here are the conditions: getTenjinEnabled = " + clientConfig.isTenjinEnabled() + ", conditionsAccepted = " + ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTenjinConditions()) + ", Has Tenjin run already " + clientConfig.hasTenjinRun());
            return;
        }
    }

    /**
     * Sends a Tenjin impression event when the app's metadata asks for it
     */
    @SuppressWarnings("unchecked")
    public final void sendTenjinEvent() {
        // Unlike initTenjin, this does not check hasTenjinRun, so an event is sent on every call
        // that passes the gates.
        if (clientConfig.isTenjinEnabled()) {
            if (ConsentUtils.areConditionsAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTenjinConditions())) {
                Bundle metaData = null;
                ApplicationInfo applicationInfo = null;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    String packageName;
                    // the package name is read through a reflective call on the context
                    try {
                        byte keyByte = keyBytes[38];
                        Class<?> contextClass = Class.forName(decodeBytes(keyByte, keyByte, (byte) (keyByte + 1)));
                        byte seedBit = (byte) (keySeed & 1);
                        packageName = (String) contextClass.getMethod(decodeBytes(seedBit, seedBit, keyBytes[38]), (Class<?>[]) null).invoke(this.context, (Object[]) null);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw rethrow(cause);
                        }
                        throw rethrow(failure);
                    }
                    applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                if (applicationInfo != null) {
                    metaData = applicationInfo.metaData;
                } else {
                    CalldoradoLogger.debug(TAG, "ApplicationInfo is null");
                    // Each missing piece (application info, metadata, key, opt-in flag) ends the
                    // method early.
                    return;
                }
                String key = null;
                if (metaData != null) {
                    key = metaData.getString("com.calldorado.TenjinAPIKey");
                } else {
                    CalldoradoLogger.debug(TAG, "Tenjin metadata bundle is null");
                    return;
                }
                if (key == null) {
                    CalldoradoLogger.debug(TAG, "Tenjin key is null");
                    return;
                }
                // The meta-data flag defaults to false, so the app must set it explicitly for any
                // event to be sent.
                if (!metaData.getBoolean("com.calldorado.SendTenjinEvent", false)) {
                    CalldoradoLogger.debug(TAG, "Not sending tenjin event");
                    return;
                }

                try {
                    // Only the SDK class is checked, because no Callback proxy is needed here.
                    if (ConsentUtils.isClassPresent(
                            "com.tenjin.android.TenjinSDK")) {
                        Class tenjinClass = ConsentUtils.getClassByName("com.tenjin.android.TenjinSDK");
                        Method method = tenjinClass.getDeclaredMethod("getInstance", new Class[]{
                                Class.forName(decodeBytes(keyBytes[38],
                                        keyBytes[38],(byte) (keyBytes[38] + 1))), String.class});
                        Object tenjin = method.invoke(null, new Object[]{context, key});
                        method = tenjinClass.getMethod("eventWithName", new Class[]{String.class});
                        // Sends the fixed event name "calldorado_impression" through the instance
                        // obtained with the app's key.
                        method.invoke(tenjin, new Object[]{"calldorado_impression"});
                        CalldoradoLogger.info(TAG, "Tenjin event dispatched");
                    } else {
                        CalldoradoLogger.debug(TAG, "No Tenjin SDK class detected");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when ConsentUtils reports the named class absent, ad personalization is
     * enabled and the API level is 17 or higher.
     */
    public final boolean isAdsSupported() {
        if (!ConsentUtils.isClassPresent("")) {
            if (ConsentUtils.isAdPersonalizationEnabled(context)) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
            }
            return false;
        } else {
            return false;
        }
    }




    /**
     * Decodes a string by mixing two key arrays for every character
     */
    private static String decryptString(String input, char keyMask, String counterKey, String baseKey, int counterOffset) {
        // Copies both keys, XORs the first key character with keyMask and adds counterOffset to
        // counter slot 2. For each position, it lets ArrayMixer.mix advance the key and counter
        // arrays, then XORs the input character with one key character and the three static mix
        // values.
        char[] baseChars;
        if (baseKey != null) {
            baseChars = baseKey.toCharArray();
        } else {
            baseChars = null;
        }
        char[] counterChars = counterKey != null ? counterKey.toCharArray() : null;
        char[] inputChars;
        if (input != null) {
            inputChars = input.toCharArray();
        } else {
            inputChars = null;
        }
        char[] keyChars = baseChars.clone();
        char[] counters = counterChars.clone();
        keyChars[0] = (char) (keyChars[0] ^ keyMask);
        counters[2] = (char) (counters[2] + counterOffset);
        //initialize the string size
        char[] output = new char[inputChars.length];

        //create decrypted string
        for (int encrPos = 0; encrPos < output.length; encrPos++) {
            ArrayMixer.mix(keyChars, counters, encrPos);
            // The key index cycles through (i+3)%4, so position 0 uses key slot 3, position 1 uses
            // slot 0, and so on. Because XOR with mixLong widens the result to long, the char cast
            // keeps only the low 16 bits.
            output[encrPos] = (char) (inputChars[encrPos]
                    ^ keyChars[(encrPos + 3) % 4]
                    ^ mixLong
                    ^ mixInt
                    ^ mixChar);

        }
        return new String(output);
    }

    private static String decodeBytes(short offset, int keyLength, byte byteOffset) {
        // The start index, length and first byte are derived from the arguments. For example,
        // offset 1, keyLength 1 and byteOffset 2 give start index 26, length 14 and a first value
        // of 91.
        int keyArrIndex = keyLength * 22 + 4;
        int length = 23 - offset * 9;
        int value = 103 - byteOffset * 6;
        byte[] keyArray = keyBytes;
        byte[] result = new byte[length];
        int lastIdx = length - 1;
        int resultIdx;
        int keyByte;

        // Without a table, resultIdx starts at -1 so that the first loop pass writes slot 0.
        if (keyArray == null) {
            // without a key table the loop starts from the raw index values
            value = lastIdx;
            keyByte = keyArrIndex;
            resultIdx = -1;
        } else {
            resultIdx = 0;
            result[resultIdx] = (byte) value;
            if (resultIdx == lastIdx) {
                // The String(byte[], hibyte) constructor with a high byte of 0 maps each byte to a
                // character from 0 to 255.
                return new String(result, 0);
            }
            keyByte = keyArray[keyArrIndex];
        }

        while (true) {
            // Each byte after the first is the previous value minus the table byte minus 8,
            // wrapped by the cast to byte. For example, 91 with a table byte of 10 gives 73.
            value = value - keyByte - 8;
            keyArrIndex += 1;
            resultIdx += 1;
            result[resultIdx] = (byte) value;
            if (resultIdx == lastIdx) {
                return new String(result, 0);
            }
            keyByte = keyArray[keyArrIndex];
        }
    }

    /**
     * Rethrows any throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure, the cast does nothing at runtime and the original throwable is
        // thrown unchanged. The return type lets callers write "throw rethrow(x)" so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * These three values are XORed into every character decryptString produces, so its output
     * depends on them holding their reset values.
     */
    private static long mixLong = 0L;
    private static char mixChar = 44940;
    private static int mixInt = 0;

    /**
     * Restores the initial mix values. The static block calls it before any decoding happens.
     */
    static void resetMixState() {
        mixChar = 44940;
        mixLong = 0L;
        mixInt = 0;
    }

    private static void initKeyTables() {
        // keyBytes becomes an empty table, and keySeed is set to 167, whose low bit is 1.
        keyBytes = new byte[]{};
        keySeed = 167;
    }
    /**
     * These initializers appear before the static block, so they run first and initKeyTables then
     * overwrites them. Moving the block above them would let the null and 0 values win.
     */
    private static byte[] keyBytes = null;
    private static int keySeed = 0;

    static {
        // The mix state and key tables are set before TAG, and before any instance exists to call
        // the decoding helpers.
        resetMixState();
        initKeyTables();
        TAG = ThirdPartyLibraries.class.getSimpleName();
    }

}
