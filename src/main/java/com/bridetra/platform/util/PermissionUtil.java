/*
 * Checks and requests the external-storage permission on Android 6.0 (API 23) and later, and
 * reports success to an OnApplyPermissionListener. The static applyPermission checks with a
 * throwaway instance and, when storage is missing, hands the listener to GamePermissionActivity.
 * An instance holds an Activity and an ordered list of PermissionBean entries.
 * requestPermissionsSimple fills that list and asks the system. The Activity must then forward
 * onRequestPermissionsResult and onActivityResult here. On denial the instance shows a
 * non-cancelable dialog that re-requests, opens the app settings screen or finishes the Activity.
 * Every listener call in this class passes true.
 */
package com.bridetra.platform.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bridetra.platform.permission.GamePermissionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统权限申请工具类
 */
public class PermissionUtil {
	
	private static final String TAG = "PermissionUtil";
	
    /**
     * User-facing explanation shown in the rationale dialog, looked up per permission through
     * findPermissionExplain.
     */
    public static final String EXPLAIN_STORAGE = "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据";
    
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    public static final int PERMISSION_STORAGE_GROUP_TAG = 30001;
    
    /**
     * Must be a real Activity, since it receives the permission and settings-screen results and
     * hosts the dialogs.
     */
    private Activity mActivity;
    private MyLogger mLog = MyLogger.getLogger(TAG);
    /**
     * Order of this list fixes the order of the permission array sent to the system and of the
     * flags returned by check.
     */
    private List<PermissionBean> mPermissionBeans = new ArrayList<PermissionBean>();
    /**
     * May stay null; each call site checks it before notifying.
     */
    private OnApplyPermissionListener mOnApplyPermissionListener;
    /**
     * Request code for the app details settings screen (0x63 is 99), matched in onActivityResult
     * after the user returns.
     */
    private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 0x63;
   
    /**
     * 进行简单的权限申请
     * @param activity				当前的游戏activity
     * @param callback 			申请结果回调
     * @return <true，先申请权限。此时onAfterApplyAllPermission()方法之中的传参必然为true> <false，之前所有权限都已经申请，此时直接回调onAfterApplyAllPermission(true)>
     */
    public static boolean applyPermission(final Activity activity, final OnApplyPermissionListener callback){
        // Below API 23 permissions are granted at install, so the listener is told true at once
        // and false is returned.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            callback.onAfterApplyAllPermission(true);
			return false;
        }
        // A fresh instance is used only for this check; its list holds just the storage bean, so
        // the array has one entry.
        final boolean[] flag = new PermissionUtil(activity).check();
        // The loop keeps the AND of the flags: for [true, false, true] it sets true, then false,
        // then breaks, leaving false.
        boolean isAllGranted = true;
        for (int i = 0; i <flag.length ; i++) {
            if (!isAllGranted) {
                break;
            }
            isAllGranted = flag[i];
        }
        if (!isAllGranted) {
        	final Intent intent = new Intent(activity, GamePermissionActivity.class);
			// The listener is stored statically on the permission Activity before it starts, so it
			// is in place when that screen reports back.
			GamePermissionActivity.setCallBack(callback);
			activity.startActivity(intent);
            return true;
        }else{
            // In this branch isAllGranted is always true.
            callback.onAfterApplyAllPermission(isAllGranted);
        }
		return false;
    }

    /**
     * 这个类的构造参数，必须是activity，不能是activity的上下文，
     * 因为这里要接收ActivityCompat.requestPermissions中的，onRequestPermissionsResult()方法的回调
     */
    public PermissionUtil(Activity activity) {
        super();
		this.mActivity = activity;
	}
    
	/**
	 * Wraps a permission string in a bean labelled with the storage name and explanation and
	 * tagged with the storage request code, whatever the permission is.
	 */
	private PermissionBean createBean(String permission) {
		if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {// 存储空间
    		return new PermissionBean("存储空间", permission, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG);
    	}else{
    		return new PermissionBean("存储空间", permission, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG);
    	}
    }
	
	/**
	 * 设置权限申请结果的监听器
	 */
	public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
		this.mOnApplyPermissionListener = listener;
	}
	
    /**
     * Appends one bean per permission without clearing the list; a null or empty array leaves it
     * unchanged.
     */
    private void setRequestPermissions(String[] permissions) {
    	if(permissions == null || permissions.length == 0)
    		return ;
    	for (String permission : permissions) {
    		mPermissionBeans.add(createBean(permission));
		}
    }
    
    /**
     * Appends one WRITE_EXTERNAL_STORAGE bean each time it runs, so repeated calls on one instance
     * add repeated entries.
     */
    private void setRequestPermissionsSimple() {
        mPermissionBeans.add(new PermissionBean("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE, EXPLAIN_STORAGE, PERMISSION_STORAGE_GROUP_TAG));
    }

	/**
	 * 检查权限<br>
	 * 这个方法是首先检查权限的方法
	 * @return 返回的boolean类型的数组，与权限的顺序相对应
	 */
    private boolean[] check() {
    	// check appends the storage bean itself, so it needs no earlier setup call.
    	setRequestPermissionsSimple();
    	boolean[] flag = new boolean[mPermissionBeans.size()];
    	for (int i = 0; i < mPermissionBeans.size(); i++) {
    		 // With a null Activity the entry keeps Java's default of false, which counts as not
    		 // granted.
    		 if(mActivity != null){
                    flag[i] = ContextCompat.checkSelfPermission(mActivity,
                            mPermissionBeans.get(i).permission) == PackageManager.PERMISSION_GRANTED;
    		 }
		}
   
    	return flag;
    }

    /**
     * Builds the permission array from the bean list, re-checks each grant, and either notifies
     * the listener at once or starts the system dialog. An empty list counts as all granted.
     */
    private void requestPermissions() {
        try {
            int count = mPermissionBeans.size();
            String[] permissions = new String[count];

            for (int i = 0; i < mPermissionBeans.size(); i++) {
                PermissionBean permissionBean = mPermissionBeans.get(i);
                permissions[i] = permissionBean.permission;
            }

            // For the case that the user has granted the permissions of the activity before the last check.
            boolean isAll = true;
            // Stops at the first missing permission; only when none is missing is the system
            // request skipped.
            for (PermissionBean permissionBean : mPermissionBeans) {
                if (ContextCompat.checkSelfPermission(mActivity, permissionBean.permission) != PackageManager.PERMISSION_GRANTED) {
                    isAll = false;
                    break;
                }
            }

            if (isAll) {
                if(mOnApplyPermissionListener != null) {
                    mOnApplyPermissionListener.onAfterApplyAllPermission(true);
                }
            } else {
            	// The result arrives asynchronously in the Activity's onRequestPermissionsResult,
            	// which must pass it to this instance.
            	ActivityCompat.requestPermissions(mActivity, permissions, PERMISSION_STORAGE_GROUP_TAG);
            }
        } catch (Throwable e) {
            // Any failure, such as a null Activity, is only logged; the listener is not called.
            mLog.e(e.getMessage());
        }
    }
    
    /**
     * 进行简单的权限申请
     */
    public void requestPermissionsSimple() {
    	setRequestPermissionsSimple();
		requestPermissions();
	}
    
    /**
     * 对权限的请求回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[]
                                                   permissions,
                                           int[] grantResults) {
        // grantResults lines up by index with permissions; an empty result array does nothing.
        if(requestCode == PERMISSION_STORAGE_GROUP_TAG) {
            for (int i = 0; i < grantResults.length; i++) {

                int grantResult = grantResults[i];
                // Only the first denied entry gets a dialog, because the loop breaks after showing
                // it.
                if (PackageManager.PERMISSION_DENIED == grantResult) {

                    // True when the user denied before without choosing never ask again, so
                    // another system request can still appear.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                        // The permission has been denied before. In this case, we should guide the user to grant it.

                        AlertDialog.Builder explainDialog = new AlertDialog.Builder(mActivity)
                                .setTitle("权限申请")
                                .setMessage(findPermissionExplain(permissions[i]))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Re-sends the whole list, which leads back into
                                        // onRequestPermissionsResult.
                                        requestPermissions();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining closes the host Activity and the listener is
                                        // never called.
                                        mActivity.finish();
                                    }
                                });
                        // Non-cancelable so the user must pick one of the two buttons.
                        explainDialog.setCancelable(false);
                        explainDialog.show();

                    } else {
                        // The permission request is denied by the user currently, this need to the application detail settings.
                        // We give the user a choice to jump to the settings.
                        AlertDialog.Builder gotoSettingsDialog = new AlertDialog.Builder(mActivity)
                                .setTitle("权限申请")
                                .setMessage("请在打开的窗口的权限中开启" + findPermissionName(permissions[i]) +
                                        "权限，以正常使用本应用")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The result comes back through onActivityResult with this
                                        // code.
                                        openApplicationSettings(REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.finish();
                                    }
                                });
                        gotoSettingsDialog.setCancelable(false);
                        gotoSettingsDialog.show();
                    }
                    // Leaves the loop so later entries, granted or not, are not examined after a
                    // denial.
                    break;
                } else {
                    // A granted entry notifies only when the whole list is held; with several
                    // granted entries the listener can be called once per entry.
                    if (isAllRequestedPermissionGranted()) {
                        if(mOnApplyPermissionListener != null) {
                            mOnApplyPermissionListener.onAfterApplyAllPermission(true);
                        }
                    }
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from settings the grants are re-read, since the settings screen gives no
        // usable result code.
        if (requestCode == REQUEST_OPEN_APPLICATION_SETTINGS_CODE) {
            if (isAllRequestedPermissionGranted()) {
                if(mOnApplyPermissionListener != null) {
                    mOnApplyPermissionListener.onAfterApplyAllPermission(true);
                }
            } else {
                // Still missing, so the system request is shown again, looping until granted or
                // the user cancels a dialog.
                requestPermissions();
            }
        }
    }

    /**
     * 是否所有的权限都已经被允许了
     * @return <true 表示所有的都已经被允许了> <false 表示还有权限没被允许>
     */
    public boolean isAllRequestedPermissionGranted() {
        // Below API 23 everything is granted at install.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mLog.d("The api level of system is lower than 23, so run app logic directly.");
            return true;
        }

        // An empty list counts as all granted.
        for (PermissionBean permissionBean: mPermissionBeans) {
            if (ContextCompat.checkSelfPermission(mActivity, permissionBean.permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Opens this app's system details page so the user can switch the permission on by hand. It
     * returns true once startActivityForResult returns without throwing.
     */
    private boolean openApplicationSettings(int requestCode) {
        boolean isSuccessful = false;
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + mActivity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Uses startActivityForResult so the return from settings reaches onActivityResult.
            mActivity.startActivityForResult(intent, requestCode);
            isSuccessful = true;
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        return isSuccessful;
    }

    /**
     * Returns the explain text of the first bean whose permission equals the argument, or null
     * when none matches.
     */
    private String findPermissionExplain(String permission) {
        if(mPermissionBeans != null) {
            for (PermissionBean permissionBean : mPermissionBeans) {
                if(permissionBean != null) {
                    if(permissionBean.permission != null && permissionBean.permission.equals(permission)) {
                        return permissionBean.explain;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as findPermissionExplain but returns the bean's display name.
     */
    private String findPermissionName(String permission) {
        if(mPermissionBeans != null) {
            for (PermissionBean permissionBean : mPermissionBeans) {
                if(permissionBean != null) {
                    if(permissionBean.permission != null && permissionBean.permission.equals(permission)) {
                        return permissionBean.name;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stateless check usable without an instance; an empty perms list returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        // The null check comes after the API check, so below API 23 a null context still returns
        // true.
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限结构类
     * add fields here if need more permission element
     */
    public static class PermissionBean {
        /**
         * requestCode is kept on the bean, but requests here pass PERMISSION_STORAGE_GROUP_TAG
         * directly.
         */
        public PermissionBean(String name, String permission, String explain, int requestCode) {
            super();
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
        }
        /** 权限名称*/
        public String name;
        /** 权限码 */
        public String permission;
        /** 权限说明 */
        public String explain;
        /** 请求返回码 */
        public int requestCode;
    }
  
    /**
     * 申请权限的回调接口
     */
    public interface OnApplyPermissionListener{
        /**
         * 所有权限都申请完后的回调
         * @param allApply true为所有权限都正常的执行完了；false有些权限还没开始申请
         */
        void onAfterApplyAllPermission(boolean allApply);
     }
}
