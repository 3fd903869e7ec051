/*
 * Collects dashboard cards from every installed package whose name starts with the wallet prefix
 * and whose signature matches this app's. For each such package it creates a package context that
 * includes its code and loads that package's DashboardProviderFactory by reflection. It then calls
 * getProviders on the factory and gathers each provider's database rows into one list. Any
 * exception is caught per package, so a failing package is skipped and the scan goes on.
 */
package crystal.mobile.wallet.dashboard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DashboardService {
    private static final String TAG = DashboardService.class.getSimpleName();
    private final static String WALLET_HR_PACKAGE_PREFIX = "crystal.mobile.wallet";
    private static String FIELDTRAC_PACKAGE = "crystal.mobile.wallet.fieldtrac";

    public static List<AbstractDashboardCard> getAllCards(Context context) {
        List<AbstractDashboardCard> cards = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Context c = null;
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            try {
                // The prefix test also matches the prefix package itself, and both packages must
                // have matching signatures with this app.
                if(packageInfo.packageName.startsWith(WALLET_HR_PACKAGE_PREFIX)
                        && pm.checkSignatures(context.getPackageName(), packageInfo.packageName) == PackageManager.SIGNATURE_MATCH) {
                    // Including the package's code lets the class loader of the new context load
                    // that package's classes below.
                    c = context.getApplicationContext().createPackageContext(
                            packageInfo.packageName,
                            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    String packageName = packageInfo.packageName;
                    // The TalentX package carries the wallet's own dashboard factory
                    if (packageInfo.packageName.equals("crystal.mobile.wallet.talentx")) {
                        packageName = WALLET_HR_PACKAGE_PREFIX;
                    }
                    // Only the prefix package, or the TalentX package mapped onto it, gets past
                    // this check; e.g. "crystal.mobile.wallet.fieldtrac" passes the prefix and
                    // signature checks but keeps its own name, so it adds no cards.
                    if (packageName.equals(WALLET_HR_PACKAGE_PREFIX)) {
                        // For TalentX the name is built from the prefix, so it loads
                        // "crystal.mobile.wallet.dashboard.DashboardProviderFactory" through the
                        // TalentX class loader.
                        Class<?> dashboardProviderFactoryClass = c.getClassLoader().loadClass(packageName + ".dashboard.DashboardProviderFactory");
                        Constructor<?> constructor = null;

                        // Requires a public constructor that takes exactly one Context, as
                        // DashboardProviderFactory declares.
                        constructor = dashboardProviderFactoryClass.getConstructor(new Class[]{Context.class});

                        // The factory gets the other package's context, not the caller's, so its
                        // database lookups and providers use that package's context.
                        Object dashboardProviderFactoryObject = constructor.newInstance(c);
                        Method method = dashboardProviderFactoryClass.getMethod("getProviders");

                        List<IDashboardItemProvider> providers = (List<IDashboardItemProvider>) method.invoke(dashboardProviderFactoryObject);
                        if (providers != null) {
                            for (IDashboardItemProvider provider : providers) {
                                // Each provider's database rows are appended in provider order, so
                                // cards keep the order the factory returned.
                                cards.addAll(provider.getDataFromDB());
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ERROR: ", e);
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "ERROR: ", e);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e(TAG, "ERROR: ", e);
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "ERROR: ", e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG,"ERROR: ",e);
            }
        }
        // Empty when no installed package passes the checks or every matching package failed.
        return cards;
    }
}
