// Stand-in for the camera cloud SDK (see EzvizAPI): one page of the camera list.
package com.videogo.openapi.bean.req;

public class GetCameraInfoList {
    private int pageSize = 10;
    private int pageStart;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageStart() {
        return pageStart;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }
}
