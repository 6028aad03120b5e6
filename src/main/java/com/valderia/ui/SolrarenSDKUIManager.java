/*
 * Keeps one BaseView per Activity behind a lazily created singleton. getBaseView returns the
 * cached view or builds a new one, first by reflection from a fixed helper class name and
 * otherwise from the built-in adapter chosen by isCNGame, the distributor or the package. It also
 * remembers the view as the latest one. onActivityDestroyed tears a view down and drops its entry.
 */
package com.valderia.ui;

import android.app.Activity;

import com.IPublic;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.ui.oversea.BaseViewAdapterNutaku;
import com.valderia.ui.oversea.BaseViewAdapterQianGuo;
import com.valderia.ui.oversea.BaseViewAdapterGarveVio;
import com.solraren.sdk.service.QooSDKManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;

public class SolrarenSDKUIManager implements IPublic {
    /**
     * Keys are strong references to activities, so each entry stays until onActivityDestroyed
     * removes it.
     */
    private final Map<Activity, BaseView> baseViewMap = new HashMap<>();
    /**
     * Holds the view most recently returned by getBaseView(Activity), which the no-argument
     * getBaseView reads back.
     */
    private BaseView baseView;

    private SolrarenSDKUIManager() {
    }

    public static SolrarenSDKUIManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * The class must have a public constructor taking an Activity. Any failure, including a
     * missing class, is logged and yields null. For an exception thrown inside the constructor,
     * the log shows its cause rather than the reflection wrapper.
     */
    public static Object reflectClass(String className,Activity activity) {
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor = cls.getConstructor(Activity.class);
            return constructor.newInstance(activity);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            LogUtil.e("reflect class Exception:" + e.getCause());
        } catch (Exception e) {
            LogUtil.e("reflect class Exception:" + e);
            e.printStackTrace();
        }
        return null;
    }


    public BaseView getBaseView(@NonNull Activity activity) {
        baseView = baseViewMap.get(activity);    //取得这个Activity对应的BaseView
        if (baseView == null) {
            //尝试获取层叠项目中自己定制的BaseViewUIHelper
            baseView = (BaseView) reflectClass("com.valderia.ui.adapter.BaseViewUIHelper",activity);
            String distributor = SDKConfigManager.getInstance().getFinalDistributor(activity);
            if (baseView == null) {
                boolean isChn = AppUtils.isCNGame(activity);
                // Checked in order: isCNGame, then distributor "qianguo" ignoring case, then
                // QooSDKManager.isQooPackage, then distributor exactly "NUTAKU" with matching
                // case; anything else gets the oversea adapter.
                if (isChn) {
                    baseView = new com.valderia.ui.chn.BaseViewAdapter(activity);
                } else if (SDKConfigManager.getInstance().getFinalDistributor(activity).equalsIgnoreCase("qianguo")) {
                    baseView = new BaseViewAdapterQianGuo(activity);
                } else if (QooSDKManager.getInstance().isQooPackage(activity)) {
                    baseView = new BaseViewAdapterGarveVio(activity);
                } else {
                    if (distributor.equals("NUTAKU")) {
                        baseView = new BaseViewAdapterNutaku(activity);
                    } else {
                        baseView = new com.valderia.ui.oversea.BaseViewAdapter(activity);
                    }
                }
            }
            //store in the activity map.
            baseViewMap.put(activity, baseView);
        }
        return baseView;
    }

    /**
     * 释放该Activity对应的BaseView
     *
     * @param activity 被销毁的Activity
     */
    public void onActivityDestroyed(Activity activity) {

        BaseView baseView = baseViewMap.get(activity);
        //如果本类中存在此值，则进行释放
        if (baseView != null) {
            // onDestroyed runs only when the cached view still points at this same activity, but
            // the map entry is removed in every case.
            if (baseView.instanceActivityWeakRef != null && baseView.instanceActivityWeakRef.get() == activity) {
                baseView.onDestroyed();
            }
        }
        //再把这个Key从Map中拿掉
        baseViewMap.remove(activity);
    }

    public BaseView getBaseView() {
        return baseView;
    }

    //静态holder，懒加载模式，线程安全
    private static final class InstanceHolder {
        static final SolrarenSDKUIManager instance = new SolrarenSDKUIManager();
    }


}
