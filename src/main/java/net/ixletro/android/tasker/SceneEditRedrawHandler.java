/*
 * Runs when a long press in the scene editor times out. It gives haptic feedback even if the
 * system setting disables it, and marks the press as long. With nothing selected it then adds a
 * new element at the press point; if the finger is on the selected element, it opens the element
 * menu instead.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;

final class SceneEditRedrawHandler extends Handler
{
    final SceneEdit scene;
    final int index;
    SceneEditRedrawHandler(SceneEdit scene, int index)
    {
        this.scene = scene;
        this.index = index;
    }
    @Override
    public final void handleMessage(Message msg)
    {
        // Clears this press's own slot in longPressHandlers, so the press is no longer pending.
        scene.longPressHandlers[index] = null;
        scene.sceneView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        scene.clearTouchState();
        scene.longPressed = true;
        // This local shadows the index field and holds the element under the current touch point.
        int index = scene.elementIndexAt(scene.touchX, scene.touchY);
        if (scene.selectedIndex == -1)
            scene.addElementAt(scene.pressX, scene.pressY);
        else if (index == scene.selectedIndex)
            scene.showElementMenu();
        // Touched state is cleared and the selection redrawn whichever branch ran.
        scene.setTouchedIndex(-1);
        scene.showSelection(scene.selectedIndex);
    }
}
