// Stand-in for the device-to-device video signalling library (com.xikang.xksocket), which no registry
// serves: the room details a peer device sends to start a video call.
package com.xikang.xksocket.bean;

public class VideoInfoBean {
    private String roomId;

    public String getRoomId() {
        return roomId;
    }
}
