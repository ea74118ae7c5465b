/*
 * Keeps one shared manager that opens two video device nodes, one for visible light (Vis) and one
 * for near infrared (Nis), through the native CwCamera calls, and tracks each by a descriptor
 * where -1 means closed. Opening by index tries "/dev/video" paths from a candidate range, and a
 * failed camera's index moves to the next candidate so the next call tries another node. Once both
 * are open, callers pick a size from getSupportedSize, apply it with setPreviewSize, start
 * streaming, then poll getVisVideoData and getNisVideoData for frames. Device state changes go
 * through synchronized methods, and one preview width and height pair is shared by both cameras.
 */
package cn.lansatec;

import cn.lansatec.sdk.CwCamera;
import cn.lansatec.tool.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 摄像头管理器
 */

public class CameraManager {

    /**
     * Initial preview size; Math.min of these two, 480, is also the smallest edge a supported size
     * may have.
     */
    final int DEFAULT_WIDTH = 640;
    final int DEFAULT_HEIGHT = 480;
    /**
     * Area cap for supported sizes: a size passes if width times height is at most 1280 * 720 =
     * 921600 pixels, so both edges are not checked separately.
     */
    final int MAX_WIDTH = 1280;
    final int MAX_HEIGHT = 720;
    /**
     * Bytes per pixel used only to size the frame buffers below: 1280 * 720 * 4 = 3686400 bytes
     * each.
     */
    final int CHANNEL_COLORS = 4;
    /**
     * Holds the size from whichever setPreviewSizeVis or setPreviewSizeNis call last passed its
     * supported-size check.
     */
    int mPreviewWidth = DEFAULT_WIDTH;
    int mPreviewHeight = DEFAULT_HEIGHT;

    /**
     * Index-based opens append the index to this prefix, so index 3 gives "/dev/video3".
     */
    final String DEV_VIDEO_ = "/dev/video";
    final int CAMERA_COUNT = 2; // 摄像头个数，固定为可见光和近红外两个
    final int DEFAULT_BEGIN_CAM_INDEX = 0;
    final int DEFAULT_MAX_CAM_COUNT = 10;   // 默认最大摄像头数目
    /**
     * Candidate range used when opening by index: indices run from mTryBeginIndex up to
     * mTryMaxCount - 1 and wrap within it.
     */
    int mTryBeginIndex = DEFAULT_BEGIN_CAM_INDEX;
    int mTryMaxCount = DEFAULT_MAX_CAM_COUNT;
    /**
     * Next index to try for each camera; -1 means not chosen yet, and the open methods then set
     * Vis to begin and Nis to begin + 1.
     */
    int mLastIndexVis = -1;
    int mLastIndexNis = -1;
    /**
     * Descriptors from CwCamera.open; every open, close, stream and size method treats -1 as
     * closed.
     */
    int mFdVis = -1;
    int mFdNis = -1;
    /**
     * Set before each open attempt, so these hold the last node tried even when the open failed.
     */
    String mVideoNameVis = "";
    String mVideoNameNis = "";
    /**
     * Set only by a successful streamon and cleared by stop or close; the frame getters return
     * null while false.
     */
    boolean mIsStreamOnVis = false;
    boolean mIsStreamOnNis = false;

    /**
     * CwCamera.dqbuf writes each frame into this reused array; the getters copy the frame out
     * before returning it.
     */
    byte[] mDataVis = new byte[MAX_WIDTH * MAX_HEIGHT * CHANNEL_COLORS];    // 按最大帧尺寸分配
    byte[] mDataNis = new byte[MAX_WIDTH * MAX_HEIGHT * CHANNEL_COLORS];    // 按最大帧尺寸分配

    /**
     * Last copied frame, returned again when dqbuf gives no entries; null until the first frame is
     * copied.
     */
    byte[] mLastDataVis = null;
    byte[] mLastDataNis = null;

    /**
     * Single instance, created on the first getInstance call.
     */
    static CameraManager mInst = null;

    static {
        // Runs once when the class is initialized, before any instance exists.
        System.loadLibrary("CwCamera");
    }

    /**
     * Non-static inner class, so each Size keeps a reference to the manager that created it;
     * setPreviewSizeVis and setPreviewSizeNis compare its fields directly.
     */
    public class Size {
        int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        // generate the "widthxheight" style string
        @Override
        public String toString() {
            return String.format("%dx%d", this.width, this.height);
        }
    }


    private CameraManager() {
    }

    /**
     * The null check is repeated under the class lock so two first callers cannot both create an
     * instance.
     */
    public static CameraManager getInstance() {
        if (null == mInst) {
            synchronized (CameraManager.class) {
                if (null == mInst) {
                    mInst = new CameraManager();
                }
            }
        }

        return mInst;
    }

    /**
     * give dev/video0 .. dev/video(mTryMaxCount - 1) to this app's user with mode 660 via su, so
     * the owner and group may use them and no one else
     *
     * @param devName device name (not used, all candidate video devices are changed)
     * @return true if the commands were sent, false otherwise.
     */
    protected boolean setCamerasPermission(String devName) {
        // Starts false, so the su block below always runs.
        boolean isOK = false;
        if (!isOK) {
            try {
                Process su = Runtime.getRuntime().exec("/system/xbin/su");
                String cmd = "";
                for (int i = 0; i < mTryMaxCount; ++i) {
                    // Covers indices 0 to mTryMaxCount - 1 whatever the begin index is; with
                    // mTryMaxCount 10 this writes 20 command lines before "exit".
                    cmd += String.format("chown %d dev/video%d\n", android.os.Process.myUid(), i);
                    cmd += String.format("chmod 660 dev/video%d\n", i);
                }
                cmd += "exit\n";
                // This returns true once the commands are written to su's input and su has ended.
                // It does not check whether chown and chmod succeeded.
                su.getOutputStream().write(cmd.getBytes(), 0, cmd.getBytes().length);
                su.getOutputStream().flush();
                su.getOutputStream().close();
                // Blocks until su exits; any exception on the way is swallowed and leaves the
                // result false.
                su.waitFor();
                su.destroy();
                isOK = true;
            } catch (Exception err) {

            }
        }

        return isOK;
    }

    // 将未打开成功的摄像头索引移到下一个候选，并避免两个摄像头使用相同索引
    private synchronized void redirectLastCameraIndex() {
        // Works on local copies and writes both back at the end, so the collision checks see the
        // already stepped values.
        int indexVis = mLastIndexVis;
        int indexNis = mLastIndexNis;

        if (-1 == mFdVis) {
            // Failed indices step forward and wrap within begin .. count - 1. For example, with
            // begin 0 and count 10, index 3 moves to 4 and index 9 moves back to 0.
            indexVis = (indexVis + 1 - mTryBeginIndex) % (mTryMaxCount - mTryBeginIndex) + mTryBeginIndex;
        }

        if (-1 == mFdNis) {
            indexNis = (indexNis + 1 - mTryBeginIndex) % (mTryMaxCount - mTryBeginIndex) + mTryBeginIndex;
        }

        // If only Vis failed and its new index lands on the open Nis index, Vis steps once more:
        // with begin 0 and count 10, Vis at 2 with Nis open at 3 moves to 3, collides, and ends at
        // 4.
        if (-1 == mFdVis && -1 != mFdNis) {
            if (indexVis == indexNis) {
                indexVis = (indexVis + 1 - mTryBeginIndex) % (mTryMaxCount - mTryBeginIndex) + mTryBeginIndex;
            }
        } else if (-1 != mFdVis && -1 == mFdNis) {
            if (indexVis == indexNis) {
                indexNis = (indexNis + 1 - mTryBeginIndex) % (mTryMaxCount - mTryBeginIndex) + mTryBeginIndex;
            }
        } else if (-1 == mFdVis && -1 == mFdNis) {
            if (indexVis == indexNis) {
                indexNis = (indexNis + 1 - mTryBeginIndex) % (mTryMaxCount - mTryBeginIndex) + mTryBeginIndex;
            }
        }

        mLastIndexVis = indexVis;
        mLastIndexNis = indexNis;
    }

    // 获取当前预览宽度
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    // 获取当前预览高度
    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    // 判断所有摄像头是否都（被）打开
    public boolean isOpened() {
        // True only when both descriptors are open; one open camera is not enough.
        return isOpenedVis() && isOpenedNis();
    }

    // 判断可见光摄像头是否（被）打开
    public boolean isOpenedVis() {
        return -1 != mFdVis;
    }

    // 判断近红外摄像头是否（被）打开
    public boolean isOpenedNis() {
        return -1 != mFdNis;
    }

    // 判断所有摄像头是否都在预览
    public boolean isPreviewing() {
        return isPreviewingVis() && isPreviewingNis();
    }

    // 判断可见光摄像头是否在预览
    public boolean isPreviewingVis() {
        return mIsStreamOnVis;
    }

    // 判断近红外摄像头是否在预览
    public boolean isPreviewingNis() {
        return mIsStreamOnNis;
    }

    // 获取已打开的可见光摄像头设备节点名称
    public String getVideoNameVis() { return mVideoNameVis; }

    // 获取已打开的近红外摄像头设备节点名称
    public String getVideoNameNis() { return mVideoNameNis; }

    /**
     * CamerasOpen 初始化并打开摄像头，使用默认的摄像头范围
     * @return 返回true表示成功
     */
    public synchronized boolean CamerasOpen() {
        return CamerasOpen(DEFAULT_BEGIN_CAM_INDEX, DEFAULT_MAX_CAM_COUNT);
    }

    /**
     * CamerasOpen
     * 初始化并打开摄像头，指定使用的摄像头范围
     * @param beginCamIndex 尝试的起始索引
     *  摄像头起始索引取值范围 >= 0
     * @param maxCamCount 尝试的最大摄像头数量
     *  摄像头最大数量取值范围 >= CAMERA_COUNT = 2
     *  且 beginCamIndex + CAMERA_COUNT <= maxCamCount
     * @return 返回true表示成功
     */
    public synchronized boolean CamerasOpen(int beginCamIndex, int maxCamCount) {
        // Rejects a range too small for two cameras: (0, 10) and (8, 10) pass, while (9, 10) fails
        // since 9 + 2 exceeds 10.
        if (beginCamIndex < 0 || maxCamCount < CAMERA_COUNT ||
                !(1 <= beginCamIndex + CAMERA_COUNT && beginCamIndex + CAMERA_COUNT <= maxCamCount)) {
            return false;
        }

        // A new range discards the remembered indices so they restart from the new begin index
        // below.
        if (mTryBeginIndex != beginCamIndex ||
                mTryMaxCount != maxCamCount) {
            mLastIndexVis = -1;
            mLastIndexNis = -1;
        }

        mTryBeginIndex = beginCamIndex;
        mTryMaxCount = maxCamCount;

        if (-1 == mLastIndexVis || -1 == mLastIndexNis) {
            mLastIndexVis = mTryBeginIndex + 0;
            mLastIndexNis = mTryBeginIndex + 1;
        }

        // With both cameras already open, returns before any device is touched.
        if (isOpened()) {
            return true;
        }

        // CamerasOpenRaw counts an already open camera as a success, so a call after a partial
        // open only retries the closed one.
        int ret = CamerasOpenRaw(DEV_VIDEO_ + mLastIndexVis, DEV_VIDEO_ + mLastIndexNis);
        if (CAMERA_COUNT == ret) {
            return true;
        } else {
            // Only counts 0 and 1 move indices, and redirectLastCameraIndex steps only the cameras
            // still closed, so repeated calls walk the range until both open.
            if (0 <= ret && ret <= (CAMERA_COUNT - 1)) {
                redirectLastCameraIndex();
            }
        }

        return false;
    }

    /**
     * 打开指定的可见光和近红外摄像设备
     * @param videoNameVis 可见光摄像头设备节点名称，如/dev/video2
     * @param videoNameNis 近红外摄像头设备节点名称，如/dev/video3
     * @return 是否打开成功
     */
    public synchronized boolean CamerasOpen(String videoNameVis, String videoNameNis) {
        // Returns true when both are open even if they were opened on other nodes than the names
        // given.
        if (isOpened()) {
            return true;
        }

        // Unlike the index-based open, a failure here leaves mLastIndexVis and mLastIndexNis
        // unchanged.
        int ret = CamerasOpenRaw(videoNameVis, videoNameNis);
        if (CAMERA_COUNT == ret) {
            return true;
        }

        return false;
    }

    // 返回成功打开的摄像头个数
    private synchronized int CamerasOpenRaw(String videoNameVis, String videoNameNis) {
        // Starts at 2 and drops one for each camera that is not open after its attempt.
        int n = CAMERA_COUNT;
        // The Nis attempt runs even when Vis fails, so both cameras are always tried.
        if (!CameraOpenVis(videoNameVis)) {
            --n;
        }
        if (!CameraOpenNis(videoNameNis)) {
            --n;
        }

        return n;
    }

    /**
     * 打开指定的可见光摄像头设备
     * @param videoNameVis 可见光摄像头设备节点名称，如/dev/video2
     * @return 是否打开成功
     */
    public synchronized boolean CameraOpenVis(String videoNameVis) {
        // ++++ 获取摄像头权限 ++++
        if (!getInstance().setCamerasPermission(videoNameVis)) {
            // TODO 提示没有超级权限用户
        }
        // ---- 获取摄像头权限 ----

        if (-1 == mFdVis) {
            // The name is stored before the open so it records the node tried even on failure; a
            // new descriptor also starts with streaming off.
            mVideoNameVis = videoNameVis;
            mFdVis = CwCamera.open(videoNameVis);
            mIsStreamOnVis = false;
        }


        // The result depends only on the descriptor; the outcome of the permission step is not
        // used.
        return -1 != mFdVis;
    }

    /**
     * 打开指定的近红外摄像头设备
     * @param videoNameNis 近红外摄像头设备节点名称，如/dev/video3
     * @return 是否打开成功
     */
    public synchronized boolean CameraOpenNis(String videoNameNis) {
        // ++++ 获取摄像头权限 ++++
        if (!getInstance().setCamerasPermission(videoNameNis)) {
            // TODO 提示没有超级权限用户
        }
        // ---- 获取摄像头权限 ----

        if (-1 == mFdNis) {
            // Same as the Vis path: name stored first, stream flag cleared for the new descriptor.
            mVideoNameNis = videoNameNis;
            mFdNis = CwCamera.open(videoNameNis);
            mIsStreamOnNis = false;
        }

        return -1 != mFdNis;
    }

    /**
     * 按当前尝试的索引打开可见光摄像设备，失败时切换到下一个候选索引
     * @return 是否打开成功
     */
    public synchronized boolean CameraOpenVis() {
        if (isOpenedVis()) {
            return true;
        }

        if (-1 == mLastIndexVis || -1 == mLastIndexNis) {
            mLastIndexVis = mTryBeginIndex + 0;
            mLastIndexNis = mTryBeginIndex + 1;
        }

        // Only this one camera is opened here; the Nis camera is not touched.
        if (!CameraOpenVis(DEV_VIDEO_ + mLastIndexVis)) {
            // Only this camera was tried, so the other one keeps its index.
            int other = mLastIndexNis;
            // redirectLastCameraIndex also steps the Nis index when Nis is closed, so the saved
            // value is written back afterwards.
            redirectLastCameraIndex();
            mLastIndexNis = other;
            return false;
        }

        return true;
    }

    /**
     * 按当前尝试的索引打开近红外摄像设备，失败时切换到下一个候选索引
     * @return 是否打开成功
     */
    public synchronized boolean CameraOpenNis() {
        if (isOpenedNis()) {
            return true;
        }

        if (-1 == mLastIndexVis || -1 == mLastIndexNis) {
            mLastIndexVis = mTryBeginIndex + 0;
            mLastIndexNis = mTryBeginIndex + 1;
        }

        if (!CameraOpenNis(DEV_VIDEO_ + mLastIndexNis)) {
            // Only this camera was tried, so the other one keeps its index.
            int other = mLastIndexVis;
            // Restores the Vis index after the redirect, which would also have stepped it when Vis
            // is closed.
            redirectLastCameraIndex();
            mLastIndexVis = other;
            return false;
        }

        return true;
    }

    /**
     * 关闭并释放所有摄像设备
     */
    public synchronized void CamerasClose() {
        // Each close skips a camera that is already closed, so calling this with one or both
        // closed still works.
        CameraCloseVis();
        CameraCloseNis();
    }

    /**
     * 关闭并释放可见光摄像设备
     */
    public synchronized void CameraCloseVis() {
        // This is safe to repeat: a closed camera (-1) is skipped. Closing clears the stream flag.
        if (-1 != mFdVis) {
            // The descriptor is released before being reset to -1, after which the open methods
            // see the camera as closed.
            CwCamera.release(mFdVis);
            mFdVis = -1;
            mIsStreamOnVis = false;
        }
    }

    /**
     * 关闭并释放近红外摄像设备
     */
    public synchronized void CameraCloseNis() {
        // Same order as the Vis close: release, mark closed, clear the stream flag.
        if (-1 != mFdNis) {
            CwCamera.release(mFdNis);
            mFdNis = -1;
            mIsStreamOnNis = false;
        }
    }

    /**
     * 开始预览。请依次调用setPreviewSize()，startPreview()
     * @return 成功返回true
     */
    public synchronized boolean startPreview() {
        // With &&, Nis is started only when Vis starts; if Vis is already streaming,
        // startPreviewVis returns false and Nis is never started.
        return startPreviewVis() && startPreviewNis();
    }

    /**
     * 开始预览可见光摄像头
     * @return 成功返回true
     */
    public synchronized boolean startPreviewVis() {
        // Returns false when the camera is closed, already streaming, or streamon returns a
        // negative value.
        if (-1 != mFdVis && !mIsStreamOnVis) {
            if (CwCamera.streamon(mFdVis) >= 0) {
                mIsStreamOnVis = true;
                return true;
            }
        }

        return false;
    }

    /**
     * 开始预览近红外摄像头
     * @return 成功返回true
     */
    public synchronized boolean startPreviewNis() {
        // Same rules as the Vis start, applied to the Nis descriptor.
        if (-1 != mFdNis && !mIsStreamOnNis) {
            if (CwCamera.streamon(mFdNis) >= 0) {
                mIsStreamOnNis = true;
                return true;
            }
        }

        return false;
    }

    /**
     * 停止预览
     * @return 成功返回true
     */
    public synchronized boolean stopPreview() {
        // Both stops always run, so a visible-light stop that returns false still lets near
        // infrared stop.
        return stopPreviewVis() & stopPreviewNis();
    }

    /**
     * 停止预览可见光摄像头
     * @return 成功返回true
     */
    public synchronized boolean stopPreviewVis() {
        // Returns true only when an open, streaming camera accepts streamoff.
        if (-1 != mFdVis && mIsStreamOnVis) {
            if (CwCamera.streamoff(mFdVis) >= 0) {
                mIsStreamOnVis = false;
                return true;
            }
        }

        // The flag is cleared even on failure, so frame reads stop and a later start calls
        // streamon again.
        mIsStreamOnVis = false;
        return false;
    }

    /**
     * 停止预览近红外摄像头
     * @return 成功返回true
     */
    public synchronized boolean stopPreviewNis() {
        if (-1 != mFdNis && mIsStreamOnNis) {
            if (CwCamera.streamoff(mFdNis) >= 0) {
                mIsStreamOnNis = false;
                return true;
            }
        }

        // As for Vis, a failed or skipped stop still marks the Nis stream as off.
        mIsStreamOnNis = false;
        return false;
    }

    // 解析 "宽x高" 形式的键，按最小边和最大面积过滤，并按面积升序排序
    private List<Size> getMapSupportedSizeFilter(Map<String, String> sizeMap, int min, int maxW, int maxH) {
        // Only the map keys are read; the values are ignored.
        List<Size> ret = new ArrayList<>();

        Iterator<Map.Entry<String, String>> it =  sizeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> obj = it.next();
            String sWH = obj.getKey();
            // A key such as "1280x720" splits into "1280" and "720"; a key without an "x" gives
            // one part and is skipped, and parts after the second are ignored.
            String[] datas = sWH.split("x");
            if (datas.length >= 2) {
                try {
                    int w = Integer.valueOf(datas[0]);
                    int h = Integer.valueOf(datas[1]);

                    // Both edges must reach min and the area must fit the cap: 800x600 passes,
                    // 640x360 fails on the 360 edge, 1920x1080 fails on area 2073600.
                    if (w >= min && h >= min && w * h <= maxW * maxH)
                        ret.add(new Size(w, h));
                } catch (Exception e) {
                    // A part that is not a number throws here; the entry is printed and skipped.
                    e.printStackTrace();
                }

            }
        }

        // Ascending by area, so the smallest accepted size comes first; equal areas keep the order
        // the map iteration gave.
        Collections.sort(ret, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                return (o1.getHeight() * o1.getWidth()) - (o2.getHeight() * o2.getWidth());
            }
        });

        return ret;
    }

    /**
     * 获取支持的宽高列表，已经根据最大最小宽高过滤，两个摄像头支持都支持该尺寸的返回
     * @return 两个摄像头都支持的宽高列表，有摄像头未打开时返回空组
     */
    public synchronized List<Size> getSupportedSize() {
        // Both cameras must be open, otherwise an empty list is returned.
        if (-1 == mFdVis || -1 == mFdNis) {
            return new ArrayList<>();
        }

        Map<String, String> mapVis = CwCamera.getSupportedSizeList(mFdVis);
        Map<String, String> mapNis = CwCamera.getSupportedSizeList(mFdNis);
        Map<String, String> sizeMap = new HashMap<>();
        Iterator<Map.Entry<String, String>> it1 = mapVis.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry<String, String> one = it1.next();

            // A Vis key is kept only when the Nis map has a non-empty value for the same key,
            // giving the sizes both cameras report.
            String val = mapNis.get(one.getKey());
            if (!Utils.isEmpty(val)) {
                sizeMap.put(one.getKey(), one.getValue());
            }
        }
        return getMapSupportedSizeFilter(sizeMap, Math.min(DEFAULT_WIDTH, DEFAULT_HEIGHT), MAX_WIDTH, MAX_HEIGHT);
    }

    /**
     * 获取支持的宽高列表，已经根据最大最小宽高过滤，仅返回可见光摄像头支持的宽高，当前摄像头未打开，返回空组
     * @return 返回当前摄像头支持的宽高列表
     */
    public synchronized List<Size> getSupportedSizeVis() {
        if (-1 == mFdVis) {
            return new ArrayList<>();
        }

        Map<String, String> sizeMap = CwCamera.getSupportedSizeList(mFdVis);

        return getMapSupportedSizeFilter(sizeMap, Math.min(DEFAULT_WIDTH, DEFAULT_HEIGHT), MAX_WIDTH, MAX_HEIGHT);
    }

    /**
     * 获取支持的宽高列表，已经根据最大最小宽高过滤，仅返回近红外摄像头支持的宽高，当前摄像头未打开，返回空组
     * @return 返回当前摄像头支持的宽高列表
     */
    public synchronized List<Size> getSupportedSizeNis() {
        if (-1 == mFdNis) {
            return new ArrayList<>();
        }

        Map<String, String> sizeMap = CwCamera.getSupportedSizeList(mFdNis);

        return getMapSupportedSizeFilter(sizeMap, Math.min(DEFAULT_WIDTH, DEFAULT_HEIGHT), MAX_WIDTH, MAX_HEIGHT);
    }

    /**
     * 设置预览尺寸，同时设置可见光和近红外，只有两个摄像头都支持该尺寸才能成功
     * @param width 预览宽度
     * @param height 预览高度
     * @return 成功返回true
     */
    public synchronized boolean setPreviewSize(int width, int height) {
        // With &&, Nis is set only after Vis succeeds; if Nis then fails, Vis has already been
        // reinitialized and the shared size updated.
        return setPreviewSizeVis(width, height) && setPreviewSizeNis(width, height);
    }

    /**
     * 设置预览尺寸，仅对可见光摄像头有效，摄像头不支持该尺寸时返回false
     * @param width 预览宽
     * @param height 预览高度
     * @return 成功返回true
     */
    public synchronized boolean setPreviewSizeVis(int width, int height) {
        if (-1 == mFdVis) {
            return false;
        }

        // One stored size is shared by both cameras. The supported-list check runs on every call,
        // since the stored size may have been set by the other camera.
        boolean exists = false;
        // Checked against the filtered list, so a size the device reports but outside the 480 edge
        // or area cap is rejected.
        List<Size> list = getSupportedSizeVis();
        for (Size it : list) {
            if (it.width == width && it.height == height) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            return false;
        }

        // The shared size is stored before init, so it stays changed even when init fails.
        mPreviewWidth = width;
        mPreviewHeight = height;

        // A negative result from init is treated as failure.
        int ret = CwCamera.init(mFdVis, mPreviewWidth, mPreviewHeight);
        if (ret < 0) {
            return false;
        }

        return true;
    }

    /**
     * 设置预览尺寸，仅对近红外摄像头有效，摄像头不支持该尺寸时返回false
     * 注意：继设置可见光摄像头尺寸后设置
     * @param width 预览宽
     * @param height 预览高度
     * @return 成功返回true
     */
    public synchronized boolean setPreviewSizeNis(int width, int height) {
        if (-1 == mFdNis) {
            return false;
        }

        boolean exists = false;
        List<Size> list = getSupportedSizeNis();
        for (Size it : list) {
            if (it.width == width && it.height == height) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            return false;
        }

        // Overwrites the size stored by the Vis call; both calls pass the same values when made
        // through setPreviewSize.
        mPreviewWidth = width;
        mPreviewHeight = height;

        int ret = CwCamera.init(mFdNis, mPreviewWidth, mPreviewHeight);
        if (ret < 0) {
            return false;
        }

        return true;
    }

    /**
     * 获取可见光摄像头的视频流字节数组，失败返回null
     * @return 当前帧数据，未取到新帧时返回上一帧
     */
    public synchronized byte[] getVisVideoData() {
        if (!mIsStreamOnVis) {
            return null;
        }

        // dqbuf fills mDataVis and returns a map with "index" and "datalen"; a null or empty map
        // falls back to the last frame.
        HashMap<String, Object> map = CwCamera.dqbuf(mFdVis, mDataVis);
        if (null != map && map.size() > 0) {
            int index = Utils.getIntVal(map.get("index"), -1);
            if (index < 0) return null;
            // The buffer index is handed back with qbuf before the copy; a negative index or qbuf
            // result returns null and leaves the last frame unchanged.
            if (CwCamera.qbuf(mFdVis, index) < 0) return null;
            // A missing "datalen" becomes -1, and ByteBuffer.allocate throws
            // IllegalArgumentException for a negative length; the length must also fit in
            // mDataVis.
            int datalen = Utils.getIntVal(map.get("datalen"), -1);
            ByteBuffer bf = ByteBuffer.allocate(datalen);
            bf.put(mDataVis, 0, datalen);
            // array() returns the newly allocated backing array, so each frame gets its own array
            // and earlier returned frames are not overwritten.
            mLastDataVis = bf.array();
            return mLastDataVis;
        }

        // null until a first frame has been copied.
        return mLastDataVis;
    }

    /**
     * 获取近红外摄像头的视频流字节数组，失败返回null
     * @return 当前帧数据，未取到新帧时返回上一帧
     */
    public synchronized byte[] getNisVideoData() {
        if (!mIsStreamOnNis) {
            return null;
        }

        // Same dequeue, requeue and copy steps as the Vis getter, using the Nis descriptor and
        // buffers.
        HashMap<String, Object> map = CwCamera.dqbuf(mFdNis, mDataNis);
        if (null != map && map.size() > 0) {
            int index = Utils.getIntVal(map.get("index"), -1);
            if (index < 0) return null;
            if (CwCamera.qbuf(mFdNis, index) < 0) return null;
            int datalen = Utils.getIntVal(map.get("datalen"), -1);
            ByteBuffer bf = ByteBuffer.allocate(datalen);
            bf.put(mDataNis, 0, datalen);
            mLastDataNis = bf.array();
            return mLastDataNis;
        }

        return mLastDataNis;
    }
}
