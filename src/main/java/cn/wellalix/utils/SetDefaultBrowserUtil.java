/*
 * Helps make this app the device's default browser: the device brand is mapped to a vendor family,
 * a strategy is chosen from that family and the API level, and then either a vendor settings
 * screen is opened or a VIEW intent for a browsable link is fired. getPhoneType feeds both
 * getDefaultSupportType, used by setDefalutBrowser, and getSetBrowserType, which also checks which
 * package currently resolves http links. Settings screens are started with startActivityForResult
 * and RESPONSE_CODE, so the calling activity can re-check with isSetOwnerSuccess or
 * huaweiIsSetDefaultBrowserSuccess once it returns. Other helpers resolve package names, app
 * labels and the system app-details screen.
 */
package cn.wellalix.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.wellalix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetDefaultBrowserUtil {
	public static final String TAG="SetDefaultBrowserUtil";
	/**
	 * Strategy values returned by getDefaultSupportType and getSetBrowserType; the delete value is
	 * produced only by getSetBrowserType.
	 */
	public static final String OPEN_PAGE_TYPE = "openPageType";//应用内开启
	public static final String OPEN_SETTINGS_TYPE = "openSettinggType";//进行设置
	public static final String OPEN_DELETE_FAULT_SETTINGS = "openDeleteFaultSettings";//删除错误的默认浏览器
	/**
	 * Vendor family names; they are compared with the lowercased Build.BRAND and are the values
	 * getPhoneType returns.
	 */
	public static final String OPPO = "oppo";
	public static final String XIAOMI = "xiaomi";
	public static final String SAMSUNG = "samsung";
	public static final String VIVO = "vivo";
	public static final String HUAWEI = "huawei";
	public static final String MEIZU = "meizu";
	public static final String GOOGLE = "google";
	public static final String OTHER = "other";
	
	public static final String OPPO_DEFAULT_BROWSER_PACKAGE = "com.coloros.browser";
	public static final String XIAOMI_DEFAULT_BROWSER_PACKAGE = "com.huawei.android.internal.app";
	public static final String SAMSUNG_DEFAULT_BROWSER_PACKAGE = "android";
	/**
	 * On Huawei, getSetBrowserType returns OPEN_PAGE_TYPE when the current http handler equals
	 * this package.
	 */
	public static final String HUAWEI_DEFAULT_BROWSER_PACKAGE = "com.huawei.android.internal.app";
	public static final String GOOGLE_DEFAULT_BROWSER_PACKAGE = "android";


	public static final String ONEPLUS = "oneplus";
	public static final String NUBIA = "nubia";

	/**
	 * Request code used by every startActivityForResult call in this class, so onActivityResult
	 * can recognise a return from one of these settings screens.
	 */
	public static final int RESPONSE_CODE = 100;

	/**
	 * Maps a vendor family to a strategy: Oppo, Xiaomi, Vivo, Meizu and Samsung get
	 * OPEN_SETTINGS_TYPE, Huawei gets it only on API 24, 27 or 29, and every other family, GOOGLE
	 * and OTHER included, gets OPEN_PAGE_TYPE.
	 */
	public static String getDefaultSupportType(String phoneType) {
		// phoneType must not be null, since a switch on a null String throws NullPointerException;
		// getPhoneType never returns null.
		switch (phoneType) {
			case OPPO:
			case XIAOMI:
			case VIVO:
			case MEIZU:
			case SAMSUNG:
				return OPEN_SETTINGS_TYPE;
			case HUAWEI:
				int apiLevel = Build.VERSION.SDK_INT;
				// Example: a Huawei device on API 28 falls through to OPEN_PAGE_TYPE, while API 29
				// goes to settings via goHuawei.
				if (apiLevel == 27 || apiLevel == 24 || apiLevel == 29) {
					return OPEN_SETTINGS_TYPE;
				}
				return OPEN_PAGE_TYPE;
			default:
				return OPEN_PAGE_TYPE;
		}
	}


	/**
	 * android设置默认浏览器
	 * @param activity context
	 */
	public static void setDefalutBrowser(Activity activity) {
		try {
			// Example: brand "Redmi" maps to XIAOMI, gets OPEN_SETTINGS_TYPE and opens the
			// advanced apps settings page; brand "google" gets OPEN_PAGE_TYPE and fires the
			// mbrowser:home link instead.
			String phoneType = getPhoneType();
			String browserType = getDefaultSupportType(phoneType);
			// OPEN_DELETE_FAULT_SETTINGS cannot reach this branch, because getDefaultSupportType
			// never returns it.
			if (OPEN_SETTINGS_TYPE.equals(browserType)) {
				if (SAMSUNG.equals(phoneType)) {
					openSamsung(activity);
				} else if (OPPO.equals(phoneType) || XIAOMI.equals(phoneType) || VIVO.equals(phoneType)) {
					openXiaomiOrOppo(activity);
				} else if (HUAWEI.equals(phoneType)) {
					goHuawei(activity);
				} else if (MEIZU.equals(phoneType)) {
					openMeizu(activity);
				}
			} else {
				setDefaultBrowserByLink(activity,"mbrowser:home");
			}
		} catch (Exception e){
			e.printStackTrace();
            // Any failure, such as no activity matching the intent, ends in a text dialog rather
            // than a crash.
            DiaUtils.text(activity.getString(R.string.设置默认浏览器失败));
		}
	}


	/**
	 * 获取设置默认浏览器的方式
	 * @param context
	 * @return
	 */
	public static String getSetBrowserType(Context context) {
		// Unlike getDefaultSupportType, this also looks at which package resolves a plain http
		// link; an empty result or the platform "android" package, which Android reports when no
		// single default handler is set, usually selects OPEN_PAGE_TYPE.
		String type = OPEN_PAGE_TYPE;
		if (null == context) {
			return type;
		}
		String phoneType = getPhoneType();
		String packageName = getDefaultActivityPackageName(context);
		Log.i(TAG, "getSetBrowserType packageName is:" + packageName);
		// Oppo, Vivo and Xiaomi go to settings whatever the current handler is.
		if (OPPO.equals(phoneType) || VIVO.equals(phoneType) || XIAOMI.equals(phoneType)) {
			type = OPEN_SETTINGS_TYPE;
		} else if (SAMSUNG.equals(phoneType)) {
			if (TextUtils.isEmpty(packageName) || "android".equals(packageName)) {
				type = OPEN_PAGE_TYPE;
			} else {
				type = OPEN_SETTINGS_TYPE;
			}
		} else if (HUAWEI.equals(phoneType)) {
			int apiLevel = Build.VERSION.SDK_INT;
			if (apiLevel == 27 || apiLevel == 24 || apiLevel == 29) {
				if (TextUtils.isEmpty(packageName) || HUAWEI_DEFAULT_BROWSER_PACKAGE.equals(packageName)) {
					type = OPEN_PAGE_TYPE;
				} else {
					type = OPEN_SETTINGS_TYPE;
				}
			} else {
				// On other Huawei API levels an empty package name is not equal to the constant,
				// so it yields OPEN_DELETE_FAULT_SETTINGS.
				if (HUAWEI_DEFAULT_BROWSER_PACKAGE.equals(packageName)) {
					type = OPEN_PAGE_TYPE;
				} else {
					type = OPEN_DELETE_FAULT_SETTINGS;
				}
			}
		} else if (MEIZU.equals(phoneType)) {
			int apiLevel = Build.VERSION.SDK_INT;
			// Meizu on API 28 or 29 always goes to settings; these are the two levels for which
			// openMeizu sets a component.
			if(apiLevel == 29 || apiLevel == 28){
				type = OPEN_SETTINGS_TYPE;
			}else {
				if (TextUtils.isEmpty(packageName) || "android".equals(packageName)) {
					type = OPEN_PAGE_TYPE;
				} else {
					type = OPEN_DELETE_FAULT_SETTINGS;
				}
			}
		} else if (GOOGLE.equals(phoneType)) {
			if (TextUtils.isEmpty(packageName) || "android".equals(packageName)) {
				type = OPEN_PAGE_TYPE;
			} else {
				type = OPEN_DELETE_FAULT_SETTINGS;
			}
		} else {
			// The GOOGLE branch and this fallback apply the same rule.
			if (TextUtils.isEmpty(packageName) || "android".equals(packageName)) {
				type = OPEN_PAGE_TYPE;
			} else {
				type = OPEN_DELETE_FAULT_SETTINGS;
			}
		}
		return type;
	}

	public static boolean isOppo() {
		// Build.BRAND is lowercased, so "OPPO" and "Oppo" both match; unlike getPhoneType,
		// "realme" does not count here.
		if (OPPO.equals(android.os.Build.BRAND.toLowerCase())) {
			return true;
		}
		return false;
	}

	public static boolean isVivo() {
		if (VIVO.equals(android.os.Build.BRAND.toLowerCase())) {
			return true;
		}
		return false;
	}


	public static String getPhoneType() {

		// Sub-brands fold into a parent family: realme to OPPO, redmi to XIAOMI and honor to
		// HUAWEI; any brand not listed, oneplus included, becomes OTHER.
		switch (android.os.Build.BRAND.toLowerCase()) {
			case OPPO:
			case "realme":
				return OPPO;

			case XIAOMI:
			case "redmi":
				return XIAOMI;

			case HUAWEI:
			case "honor":
				return HUAWEI;

			case VIVO:
				return VIVO;

			case SAMSUNG:
				return SAMSUNG;

			case GOOGLE:
				return GOOGLE;

			case MEIZU:
				return MEIZU;

			default:
				return OTHER;
		}
	}


    private static final String SCHEME               = "package";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
     */
    private static final String APP_PKG_NAME_21      = "com.android.settings.ApplicationPkgName";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
     */
    private static final String APP_PKG_NAME_22      = "pkg";
    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME  = "com.android.settings";
    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME    = "com.android.settings.InstalledAppDetails";

    /**
     * From API 9 the public app-details action with a package: URI is used; below that, the
     * Settings class is targeted directly with the extra name that API 8 or older expects.
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // Nothing catches ActivityNotFoundException here, so it reaches the caller.
        context.startActivity(intent);
    }

	 /*
     * 查看现在设置的默认浏览器
     * @param context
     */

	public static String getDefaultActivityPackageName(Context context) {
		// Resolves a plain http VIEW intent with MATCH_DEFAULT_ONLY, so the result is the chosen
		// default handler or, with none chosen, the system resolver's package; returns "" when
		// nothing resolves.
		PackageManager packageManager = context
				.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.google.com"));
		ResolveInfo info = packageManager.resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (info != null && info.activityInfo != null) {
			Log.i(TAG, "getDefaultActivityPackageName info = " + info + ";pkgName = " + info.activityInfo.packageName);
			return info.activityInfo.packageName;
		} else {
			Log.i(TAG, "getDefaultActivityPackageName info = ''");
			return "";
		}
	}

	public static ArrayList getDefaultBrowserList(
			Context context) {
		// The return value is discarded; this call only logs the current handler.
		getDefaultActivityPackageName(context);
		ArrayList browserList = new ArrayList();
		PackageManager packageManager = context
				.getPackageManager();
		Intent intent = new Intent(
				Intent.ACTION_VIEW);
		// Limits candidates to activities whose filters declare the BROWSABLE category for an http
		// link.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse("http://www.baidu.com"));
		try {
			List resolveInfos = packageManager.queryIntentActivities(
					intent, 0);
			if (resolveInfos != null) {
				Log.i(TAG, "localList2 size is "
						+ resolveInfos.size());
			} else {
				Log.i(TAG, "localList2 == null");
			}
			if (resolveInfos != null) {
				ArrayList activities = new ArrayList();
				ArrayList filters = new ArrayList();
				Iterator iterator = resolveInfos.iterator();
				while (iterator.hasNext()) {
					ResolveInfo resolveInfo = (ResolveInfo) iterator
							.next();
					Log.i(TAG, "localResolveInfo.activityInfo.packageName is " + resolveInfo.activityInfo.packageName);
					String prefer = resolveInfo.activityInfo.packageName;
					// Both lists are reused for every candidate, so they are cleared before
					// getPreferredActivities fills them with that package's preferred filters and
					// activities.
					filters.clear();
					activities.clear();
					packageManager.getPreferredActivities(
							filters, activities, prefer);
					Log.i(TAG, "localArrayList2 size is:" + activities.size());
					Log.i(TAG, "localArrayList3size is:" + filters.size());
					Iterator filterIterator = filters.iterator();
					while (filterIterator.hasNext()) {
						IntentFilter filter = (IntentFilter) filterIterator
								.next();
						// A candidate is added once per qualifying preferred filter, so a package
						// with two such filters appears twice in the list.
						if ((filter
								.hasCategory(Intent.CATEGORY_BROWSABLE) || filter
								.hasCategory(Intent.CATEGORY_DEFAULT))
								&& filter.hasDataScheme("http")) {
							browserList.add(resolveInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception leaves browserList holding whatever was added before it.
			Log.i(TAG, "getDefaultBrowserList has error");
		}
		Log.i(TAG, "localArrayList1 size is:"
                + browserList.size());
		return browserList;
	}


	public static String findPackageNameOfDefaultBrowser(
			Context context) {
		// Only the first entry counts, which is the first queried package that has a preferred
		// http filter; with none, "" is returned.
		Iterator iterator = getDefaultBrowserList(context)
				.iterator();
		if (iterator.hasNext()) {
			ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
			String packageName;
			if (resolveInfo != null) {
				packageName = resolveInfo.activityInfo.packageName;
			} else {
				packageName = "";
			}
			Log.i(TAG, "has find findPackageNameOfDefaultBrowser is:" + packageName);
			return packageName;
		} else {
			Log.i(TAG,
					new StringBuilder().append("has not find findPackageNameOfDefaultBrowser is:")
							.append("").toString());
			return "";
		}
	}

	/**
	 * 设置三星默认浏览器
	 * @param activity
	 */
	public static void openSamsung(Activity activity) {
		if(null == activity){
			return;
		}
		Intent intent = null;
		int apiLevel = Build.VERSION.SDK_INT;
		// The "/" action does not pick the screen; the explicit component set below does.
		intent = new Intent("/");
		ComponentName cnt = null;
		// From API 29 the default apps list lives in Samsung's permission controller, while
		// earlier levels use the advanced apps page of Settings.
		if (apiLevel >= 29) {
			cnt = new ComponentName(
					"com.samsung.android.permissioncontroller",
					"com.android.packageinstaller.role.ui.DefaultAppListActivity");
		} else {
			cnt = new ComponentName(
					"com.android.settings",
					"com.android.settings.Settings$AdvancedAppsActivity");
		}
		intent.setComponent(cnt);
		activity.startActivityForResult(intent, RESPONSE_CODE);
	}


	/**
	 * 设置小米默认浏览器
	 * @param activity
	 */
	public static void openXiaomiOrOppo(Activity activity) {
		if(null == activity){
			return;
		}
		Intent intent = null;
		ComponentName cnt = null;
		intent = new Intent("/");
			// The same Settings screen is used for Xiaomi, Oppo and Vivo at every API level;
			// goHuawei also calls this method on API 24 and 27.
			cnt = new ComponentName("com.android.settings",
					"com.android.settings.Settings$AdvancedAppsActivity");
		intent.setComponent(cnt);
			activity.startActivityForResult(intent, RESPONSE_CODE);
	}

	/**
	 * 设置魅族默认浏览器
	 * @param activity
	 */
	public static void openMeizu(Activity activity) {
		if(null == activity){
			return;
		}
		Intent intent = null;
		int apiLevel = Build.VERSION.SDK_INT;
		ComponentName cnt = null;
		intent = new Intent("/");
		// On API levels other than 28 and 29 cnt stays null, so the intent carries only the "/"
		// action and no component.
		if (apiLevel == 29) {
			cnt = new ComponentName("com.android.permissioncontroller",
					"com.android.packageinstaller.role.ui.DefaultAppListActivity");
		}else if(apiLevel == 28){
			cnt = new ComponentName(
					"com.android.settings",
					"com.android.settings.Settings$AdvancedAppsActivity");
		}
		intent.setComponent(cnt);
		activity.startActivityForResult(intent, RESPONSE_CODE);
	}


	/**
	 * 设置华为默认浏览器
	 * @param activity context对象
	 */
	public static void goHuawei(Activity activity) {
		if(null == activity){
			return;
		}
		Intent intent = null;
		int apiLevel = Build.VERSION.SDK_INT;
		ComponentName cnt = null;
			// Only API 29, 27 and 24 open a screen, the same levels for which
			// getDefaultSupportType sends Huawei to settings; on any other level nothing happens.
			if (apiLevel == 29){
			intent = new Intent("/");
			cnt = new ComponentName(
					"com.android.permissioncontroller",
					"com.android.packageinstaller.role.ui.DefaultAppListActivity");
			intent.setComponent(cnt);
			activity.startActivityForResult(intent, RESPONSE_CODE);
		} else if (apiLevel == 27 || apiLevel == 24){
				openXiaomiOrOppo(activity);
		}
	}

	/**
	 * 进入系统中可以设置默认浏览器的位置
	 * @param activity context对象
	 */
	public static final void openSetBrowserPage(Activity activity) {
		if(null == activity){
			return;
		}
		Intent intent = null;
		// Opens the same advanced apps page as openXiaomiOrOppo, with no brand or API level check.
		ComponentName cnt =  new ComponentName(
				"com.android.settings",
				"com.android.settings.Settings$AdvancedAppsActivity");
		intent = new Intent("/");
		intent.setComponent(cnt);
		activity.startActivityForResult(intent, RESPONSE_CODE);
	}


    public static String getApplicationNameByPackageName(Context context, String packageName) {
        if (context == null) {
            return "";
        }
        String name = "";
        PackageManager pManager = context.getPackageManager();
        try {
            // An unknown package is swallowed and leaves name as "", so the caller cannot tell it
            // apart from a null context.
            name = pManager.getApplicationLabel(
                    pManager
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }

    /**
     * 当前传入的包名是否是自己的包名
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isOwnerPackageName(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        String ownerPackage = context.getPackageName();
        // A null or empty packageName gives false before equals is tried.
        if (!TextUtils.isEmpty(packageName) && packageName.equals(ownerPackage)) {
            return true;
        }
        return false;
    }

    /**
     * 检测默认浏览器设置是否成功
     *
     * @param context context
     * @return false:未设置默认浏览器成功; true:设置s默认浏览器成功
     */
    public static boolean isSetOwnerSuccess(Context context) {
        if (context == null) {
            return false;
        }
        // Success means the package resolving a plain http link with MATCH_DEFAULT_ONLY is this
        // app; while the system resolver is still returned, the result stays false.
        String defaultActivityPackageName = getDefaultActivityPackageName(
                context);
        return isOwnerPackageName(context, defaultActivityPackageName);
    }

    /**
     * 检测默认浏览器设置是否成功(华为)
     *
     * @param context context
     * @return false:未设置默认浏览器成功; true:设置s默认浏览器成功
     */
    public static boolean huaweiIsSetDefaultBrowserSuccess(Context context) {
        if (context == null) {
            return false;
        }
        // Huawei is checked through the preferred-activity list instead: true only when the first
        // browser with a preferred http filter is this app.
        String packageName = SetDefaultBrowserUtil.findPackageNameOfDefaultBrowser(
                context);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (packageName.equals(context.getPackageName())) { // 包含默认浏览器，有可能是设置了默认浏览器
            return true;
        }
        return false;
    }


    /**
     * 根据浏览器Url，设置默认浏览器
     *
     * @param context
     */
    public static void setDefaultBrowserByLink(Context context,String link) {
        if (context == null) {
            return;
        }
        // The intent also needs both categories, so only activities that declare them for this
        // scheme can match; if none does, startActivity throws, which setDefalutBrowser catches.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("test", "test");
        context.startActivity(intent);
    }

}
