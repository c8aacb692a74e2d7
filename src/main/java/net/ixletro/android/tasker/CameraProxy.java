package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera argument rows need from a camera: its flash, white-balance and scene modes and
 * picture sizes (read through CameraParameters), the index of the front or rear camera, and the
 * translation between mode names and their labels.
 */
public final class CameraProxy {
    private static final String TAG = "CameraProxy";

    private CameraProxy() {}

    private static Camera.Parameters params(Camera camera) {
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            Logger.warn(TAG, "getParameters: " + e);
            return null;
        }
    }

    private static List copy(List modes, boolean withOff) {
        List result = new ArrayList();
        if (modes != null) {
            for (Object m : modes) {
                if (withOff || !"off".equals(m)) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    /** Flash modes; withOff keeps "off". Empty without a camera. */
    public static List getFlashModes(Camera camera, boolean withOff) {
        Camera.Parameters p = params(camera);
        return p == null ? new ArrayList() : copy(CameraParameters.getFlashModes(p), withOff);
    }

    public static List getWhiteBalances(Camera camera, boolean withOff) {
        Camera.Parameters p = params(camera);
        return p == null ? new ArrayList() : copy(CameraParameters.getWhiteBalanceModes(p), withOff);
    }

    public static List getSceneModes(Camera camera, boolean withOff) {
        Camera.Parameters p = params(camera);
        return p == null ? new ArrayList() : copy(CameraParameters.getSceneModes(p), withOff);
    }

    /**
     * Picture sizes as "WIDTHxHEIGHT", smallest first; largestFirst reverses that. Null without a
     * camera.
     */
    public static String[] getPictureSizes(Camera camera, boolean largestFirst) {
        Camera.Parameters p = params(camera);
        if (p == null) {
            return null;
        }
        List sizes = CameraParameters.getPictureSizes(p);
        if (sizes == null) {
            return new String[0];
        }
        List<Camera.Size> sorted = new ArrayList<Camera.Size>(sizes);
        java.util.Collections.sort(sorted, new java.util.Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return a.width * a.height - b.width * b.height;
            }
        });
        if (largestFirst) {
            java.util.Collections.reverse(sorted);
        }
        String[] result = new String[sorted.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = sorted.get(i).width + "x" + sorted.get(i).height;
        }
        return result;
    }

    /**
     * The entry of sizes equal to size (case ignored), or null.
     */
    public static String findSize(String size, String[] sizes) {
        if (size != null && sizes != null) {
            for (String s : sizes) {
                if (s.equalsIgnoreCase(size.trim())) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Index of the first camera facing that way (0 back, 1 front), -1 when there is none.
     */
    public static int getCameraIndex(int facing) {
        int count = MultiCamera.numberOfCameras();
        for (int i = 0; i < count; i++) {
            Object info = MultiCamera.getCameraInfo(i);
            if (info instanceof Camera.CameraInfo && ((Camera.CameraInfo) info).facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The labels of the modes, in the modes' order; modes without a label keep their name.
     * allModes[i] has the label labelIds[i].
     */
    public static List modesToLabels(Resources res, List modes, String[] allModes, int[] labelIds) {
        List labels = new ArrayList();
        for (Object mode : modes) {
            int index = TaskerUtils.indexOfString((String) mode, allModes);
            labels.add(index == -1 ? (String) mode : ResourceUtils.getString(res, labelIds[index], new Object[0]));
        }
        return labels;
    }

    /**
     * Position of the label among labelIds' texts, -1 when none matches.
     */
    public static int labelToIndex(Resources res, String label, int[] labelIds) {
        if (label != null) {
            for (int i = 0; i < labelIds.length; i++) {
                if (label.equals(ResourceUtils.getString(res, labelIds[i], new Object[0]))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
