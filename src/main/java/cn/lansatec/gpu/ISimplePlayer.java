/*
 * Callback contract reporting playback start and each received integer state.
 */
package cn.lansatec.gpu;

public interface ISimplePlayer {
    public void onPlayStart();
    public void onReceiveState(int state);
}
