// Stand-in for the camera cloud SDK's API (a cloud and sign-in service that can't be had here):
// it keeps the account's cameras in memory, and its sign-in and add-device pages answer at once
// with the broadcasts the app's receiver reads. Only the members the app calls.
package com.videogo.openapi;

import android.app.Application;
import android.content.Intent;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EzvizAPI {
    public static final String OAUTH_SUCCESS_ACTION = "com.videogo.action.OAUTH_SUCCESS_ACTION";
    public static final String ADD_DEVICE_SUCCESS_ACTION = "com.videogo.action.ADD_DEVICE_SUCCESS_ACTION";

    private static EzvizAPI instance;
    private Application application;
    private String accessToken = "";
    private final List<CameraInfo> cameras = new ArrayList<CameraInfo>();
    private int added;

    private EzvizAPI() {
        cameras.add(new CameraInfo("C10000001", "Front door"));
        cameras.add(new CameraInfo("C10000002", "Garden"));
    }

    public static synchronized EzvizAPI getInstance() {
        if (instance == null) {
            instance = new EzvizAPI();
        }
        return instance;
    }

    /** The app hands its Application over, for the broadcasts. */
    public static void init(Application application) {
        getInstance().application = application;
    }

    public void refreshNetwork() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token == null ? "" : token;
    }

    /** Signs in: a saved token is kept, otherwise a new one is issued. */
    public void gotoLoginPage(boolean showBack) {
        if (accessToken.isEmpty()) {
            accessToken = UUID.randomUUID().toString();
        }
        broadcast(OAUTH_SUCCESS_ACTION);
    }

    /** Adds the next camera to the account. */
    public void gotoAddDevicePage() {
        synchronized (cameras) {
            added++;
            cameras.add(new CameraInfo("C2000000" + added, "Camera " + (cameras.size() + 1)));
        }
        broadcast(ADD_DEVICE_SUCCESS_ACTION);
    }

    public List<CameraInfo> getCameraInfoList(GetCameraInfoList request) throws BaseException {
        checkSignedIn();
        synchronized (cameras) {
            int from = Math.min(request.getPageStart() * request.getPageSize(), cameras.size());
            int to = Math.min(from + request.getPageSize(), cameras.size());
            return new ArrayList<CameraInfo>(cameras.subList(from, to));
        }
    }

    public boolean deleteDevice(String deviceId) throws BaseException {
        checkSignedIn();
        synchronized (cameras) {
            for (CameraInfo camera : cameras) {
                if (camera.getDeviceId().equals(deviceId)) {
                    return cameras.remove(camera);
                }
            }
        }
        return false;
    }

    /** The camera with this id, or null. */
    public CameraInfo findCamera(String deviceId) {
        synchronized (cameras) {
            for (CameraInfo camera : cameras) {
                if (camera.getDeviceId().equals(deviceId)) {
                    return camera;
                }
            }
        }
        return null;
    }

    private void checkSignedIn() throws BaseException {
        if (accessToken.isEmpty()) {
            throw new BaseException("not signed in");
        }
    }

    private void broadcast(String action) {
        if (application != null) {
            application.sendBroadcast(new Intent(action).setPackage(application.getPackageName()));
        }
    }
}
