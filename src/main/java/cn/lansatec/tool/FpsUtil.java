package cn.lansatec.tool;

import android.util.Log;

public class FpsUtil {
    String name = "";
    int total_sec = 1;

    long _fps_time = 0;
    long _fps_count = 0;


    public FpsUtil(String name) {
        this.name = name;
    }

    public FpsUtil(String name, int total_sec) {
        this.name = name;
        this.total_sec = total_sec;
    }

    /**
     * Call once per frame. The first call opens a window. The first call after total_sec seconds
     * logs the window's average and opens the next window with its own frame. For example, 150
     * calls in a 5-second window log "30.0 fps".
     */
    public void update() {
        if (0 == _fps_time) {
            _fps_time = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - _fps_time >= total_sec * 1000) {
                Log.w(getClass().getSimpleName() + "-" + name,
                       String.format("%.1f fps", 1.0f * _fps_count / total_sec));
                _fps_time = System.currentTimeMillis();
                _fps_count = 0;
            }
        }
        _fps_count++;
    }
}
