/*
 * Turns each Tencent location callback into a JSON reply on the UZModuleContext given at
 * construction; Loca uses it for single, multiple and background fixes. Success is judged by the
 * reason string, error codes 1 and 2 each get their own failure message, and status updates are
 * ignored.
 */
package com.example.loca;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationListener implements TencentLocationListener {
    private static final String TAG = "MyLocationListener";
    /**
     * Set only by the one-argument constructor and read on every reply.
     */
    private UZModuleContext uzModuleContext;


    /**
     * Leaves uzModuleContext null, so a listener built this way has no context to reply through.
     */
    public MyLocationListener() {

    }

    public MyLocationListener(UZModuleContext moduleContext) {
        this.uzModuleContext = moduleContext;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // 定位成功
        if ("OK".equals(reason)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("msg", "定位成功");
                ret.put("nation", tencentLocation.getNation());//得到国家
                ret.put("province", tencentLocation.getProvince());//得到省
                ret.put("city", tencentLocation.getCity());//得到市
                ret.put("address", tencentLocation.getAddress());//得到详细地址
                ret.put("buildingName", tencentLocation.getName());//得到建筑物名称（支持国内）
                ret.put("latitude", tencentLocation.getLatitude());//得到纬度
                ret.put("longitude", tencentLocation.getLongitude());//得到经度
                ret.put("provider", tencentLocation.getProvider());//得到定位类型，gps定位gps，网络定位lbs。
                // Fix replies pass false as the second argument, while the two error replies below
                // use the one-argument success.
                uzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error == 1) {//网络错误（一般是定位SDK无法访问网络）
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", false);
                ret.put("msg", "定位失败，请检查您的网络");
                uzModuleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error == 2) {//非法结果（一般是gps关闭，模拟位置，且gps权限开启时出现）
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", false);
                ret.put("msg", "定位失败，请检查是否打开定位权限");
                uzModuleContext.success(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {


    }
}
